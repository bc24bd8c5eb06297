package com.example.totooleim_;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060005;
        public static final int activity_vertical_margin = 0x7f060006;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f02015d;
    }
    public static final class id {
        public static final int container = 0x7f05013d;
    }
    public static final class layout {
        public static final int activity_main = 0x7f03005e;
        public static final int fragment_main = 0x7f03006b;
    }
    public static final class string {
        public static final int action_settings = 0x7f070008;
        public static final int app_name = 0x7f070006;
        public static final int hello_world = 0x7f070007;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
    }
}
