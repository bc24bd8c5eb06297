/*
 * Decides whether the IM connection needs a new login and, if so, starts one with stored
 * credentials. initiativeReconnection checks, in order: network, the needConnect flag, manager and
 * user, connection, the 3000 ms interval, and a login already in progress. It then passes the work
 * to reloginInThread, which queues relogin on SyncTaskExecutor. The static needConnect,
 * ReConnectCount and lastTry are shared by every caller, and preparedConnect and disConnect switch
 * the flag that gates all reconnection.
 */
package com.velremex.android.api.v2.im;

import android.util.Log;

import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.util.NetworkUtil;
import com.velremex.android.api.v2.sync.BaseSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.xmpp.account.Connection;
import com.velremex.android.api.xmpp.user.User;

import org.jivesoftware.smack.XMPPConnection;

public class IMConnectionManager {

    public static void setLoginStateListener(IMLoginStateListener loginStateListener) {
        IMConnectionManager.loginStateListener = loginStateListener;
    }

    private static final String TAG = "IMConnectionManager";
    /**
     * Gets reconnecting() when a login is already in progress, so it must be set through
     * setLoginStateListener before that branch is reached.
     */
    private static IMLoginStateListener loginStateListener;
    private static boolean needConnect = true;
    /**
     * Set to 2 by preparedConnect and 0 by disConnect, and read only through getReconnnectCount.
     */
    private static int ReConnectCount = 2;
    //尝试重连的间隔
    private static final long TRY_INTERVAL = 3000;
    /**
     * Set when the class loads and each time a relogin is started below, so calls within 3000 ms
     * of either are refused by the interval check.
     */
    private static long lastTry = System.currentTimeMillis();

    /**
     * Returns true only when the user's connection is already connected; every other path returns
     * false, including those that start a relogin.
     */
    public static boolean initiativeReconnection(ImManager imManager) {
        //判断网络状态
        if (!NetworkUtil.isNetworkConnected()) {
            Log.v(TAG, "no network");
            return false;
        }

        //判断是否需要重连
        if (!needConnect) {
            Log.v(TAG, "No reconnection need");
            return false;
        }

        if (imManager == null || imManager.getUser() == null) {
            return false;
        }

        User user = imManager.getUser();
        XMPPConnection xmppConnection = user.getConnection();
        if (xmppConnection == null) {
            // A missing connection starts a relogin without the interval check or a lastTry
            // update.
            reloginInThread(imManager);
            return false;
        }

        //判断用户是否已经登录
        if (xmppConnection.isConnected()) {
            return true;
        }

        //判断IM是否正在重连
        long now = System.currentTimeMillis();
        // Example: with lastTry at 10000 ms, a call at 12000 gives 2000 < 3000 and is refused,
        // while a call at 13000 goes on.
        if (now - lastTry < TRY_INTERVAL) {
            return false;
        }
        if (Connection.isConnecting()) {
            Log.v(TAG, "IM is reconnecting now. Thread TAG:" + Connection.getConnectThreadTag());
            loginStateListener.reconnecting();
            return false;
        }

        // Stamped before queuing, so calls in the next 3000 ms return early even if the task has
        // not run yet.
        lastTry = now;
        reloginInThread(imManager);
        return false;
    }

    private static void reloginInThread(final ImManager im) {
        SyncTaskExecutor.executeTask(new BaseSyncTask() {
            @Override
            public void process() {
                relogin();
            }
        });
    }

    private static boolean relogin() {
        String uname = IMAuthorizationData.getUsername();
        String pwd = IMAuthorizationData.getPassword();
        boolean isStealth = IMAuthorizationData.getLoginState(uname);
        LoginInfo logininfo = new LoginInfo(uname, pwd, true, true);
        logininfo.setLogintype("0");
        IMAuthorizationProxy proxy = IMAuthorizationProxy.getAuthorizationProxy();
        // The callback ignores code and result, so relogin returns true whatever the login
        // outcome.
        proxy.connectAndLogin(false, isStealth, false, logininfo, null, new IMAuthorizationCallback() {
            @Override
            public void onCallback(int code, String result) {
            }
        }, null);
        return true;
    }

    public static void preparedConnect() {
        needConnect = true;
        ReConnectCount = 2;
    }

    public static void disConnect() {
        needConnect = false;
        ReConnectCount = 0;
    }

    public static boolean isNeedConnect() {
        return needConnect;
    }

    public static int getReconnnectCount() {
        return ReConnectCount;
    }
}
