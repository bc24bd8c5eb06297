/*
 * Tracks live activities in one static stack so they can all be finished at once, and routes the
 * user into MainActivity when it is not running. Activities register through addActivity and leave
 * through removeActivity. finishAllActivity finishes each tracked activity that is not already
 * finishing, then empties the stack.
 */
package com.velremex.android.common;

import android.app.Activity;
import android.content.Intent;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.ui.base.MainActivity;

import java.util.Stack;

public final class VelremexActivityManager {
    /**
     * Shared by all callers; adding the same activity twice stores it twice, and each
     * removeActivity call drops only its first occurrence.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();

    public static void addActivity(Activity activity) {
        if (activity != null) {
            activityStack.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * The activity is destroy, not going to resume again.
     */
    public static void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // The stack is cleared after the loop, so later adds start from an empty stack, including
        // entries that were already finishing.
        clearAllStack();
    }

    public static void clearAllStack() {
        activityStack.clear();
    }

    /**
     * 应用退出操作
     */
    public static void AppExit() {
        // Exceptions raised while finishing are swallowed, so AppExit does not pass them on to its
        // caller.
        try {
            finishAllActivity();
        } catch (Exception e) {
        }
    }

    public static void checkMainActivity(Activity activity, boolean finishSelf) {
        if (activity != null) {
            // When MainActivity is not running, it is launched and the tracked activities are
            // finished; otherwise only the caller is finished, and only when finishSelf is set.
            if (!MainActivity.isMainActivityRun()) {
                enterMainActivity(activity, finishSelf);
            } else {
                if (finishSelf) {
                    activity.finish();
                }
            }
        }
    }

    public static void enterMainActivity(Activity activity, boolean finishSelf) {
        String username = IMAuthorizationData.getUsername();
        // username must be non-null. "passby" selects login_type USER_TYPE_ANONYMITY and anything
        // else selects USER_TYPE_NORMAL.
        if (username.equals("passby")) {
            ApplicationContext.login_type = VelremexConfig.USER_TYPE_ANONYMITY;
        } else {
            ApplicationContext.login_type = VelremexConfig.USER_TYPE_NORMAL;
        }

        // MainActivity is requested before finishAllActivity runs, so the launch is already under
        // way when the tracked activities are closed.
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        activity.startActivity(intent);
        VelremexActivityManager.finishAllActivity();
        if (finishSelf) {
            activity.finish();
        }
    }
}
