/*
 * Converts between dp, sp and pixels using the display metrics of a Context stored once by
 * initContext; until that call each conversion just returns its input truncated to int.
 */
package com.velremex.utils;

import android.content.Context;
import android.content.res.Resources;

public class PixelUtil {
    private static Context mContext;

    public static void initContext(Context ct) {
        PixelUtil.mContext = ct;
    }

    /**
     * Scales by densityDpi / 160 and rounds by adding 0.5 before truncating: at 480 dpi, 10 dp
     * gives 3 × 10 + 0.5 = 30.5, so 30 px.
     */
    public static int dp2px(float dp) {
        if (mContext == null)
            return (int) dp;
        final float densityDpi = mContext.getResources().getDisplayMetrics().densityDpi;
        return (int) (densityDpi / 160F * dp + 0.5F);
    }

    public static int px2dp(float px) {
        if (mContext == null)
            return (int) px;
        final float densityDpi = mContext.getResources().getDisplayMetrics().densityDpi;
        return (int) (160F * px / densityDpi + 0.5F);
    }

    public static int sp2px(float sp) {
        if (mContext == null)
            return (int) sp;
        final Resources res;
        if (mContext == null)
            res = Resources.getSystem();
        else
            res = mContext.getResources();
        // scaledDensity includes the user's font scale, so sp results can differ from dp for the
        // same number.
        float spvalue = sp * res.getDisplayMetrics().scaledDensity;
        return (int) (0.5f + spvalue);
    }

    public static int px2sp(float px) {
        if (mContext == null)
            return (int) px;

        final float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scaledDensity + 0.5F);
    }
}
