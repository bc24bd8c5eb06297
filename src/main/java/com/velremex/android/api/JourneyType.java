/*
 * Lists the journey filters with integer codes 0, 1 and 2, which getType returns.
 */
package com.velremex.android.api;

public enum JourneyType {
    ALL(0),//全部
    CREATE(1),//创建的
    JOIN(2);//加入的
    private int code;

    JourneyType(int type){
        code = type;
    }

    public int getType(){
        return code;
    }
}
