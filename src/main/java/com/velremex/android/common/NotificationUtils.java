/*
 * Posts status-bar notifications for chat, group, notice and system events, and cancels them.
 * Every add method first calls checkInit. checkInit drops the call when the last successful post
 * was less than SPACE_TIME ms ago, and it caches the NotificationManager in nm on first use. The
 * method then builds a Notification with the logo icon, ticker, timestamp and auto-cancel flag,
 * and wraps a target Intent in a PendingIntent. It finishes the notification through
 * Notification.Builder.recoverBuilder, posts it under a fixed per-category id and stamps lastTime.
 * Because lastTime is a single static field, the throttle is shared across all categories rather
 * than kept per type.
 */
package com.velremex.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.xmpp.XMPPNotice;
import com.velremex.android.ui.R;
import com.velremex.android.ui.friends.Friends_Group_Main;
import com.velremex.android.ui.friends.Friends_Travel_Group_Main;
import com.velremex.android.ui.friends.Friends_Travel_Group_Publish_Look;
import com.velremex.android.ui.message.Message_Chat_Person;
import com.velremex.android.ui.message.Message_System_Detail;

public final class NotificationUtils {

    static final String         TAG                     = "NotificationProxy";
    /**
     * Time in ms of the last posted notification, shared by every add method; it starts at 0, so
     * the first call passes the interval check.
     */
    static long                 lastTime                = 0;
    /**
     * Set by checkInit on first use and reused afterwards; the two cancel methods look up their
     * own manager instead of using this one.
     */
    private static NotificationManager nm                = null;
    // 两次通知之间的最小间隔（毫秒）
    private static long         SPACE_TIME              = 1000;

    // 系统通知
    public static final int     ID_SYSTEM_NOTIFY        = 10000;
    // 系统动作
    public static final int     ID_SYSTEM_ACTION        = 10001;
    // 人申请
    public static final int     ID_GROUP_APPLYING       = 10002;
    // 群申请或人申请结果
    public static final int     ID_GROUP_APPLYING_RESULT= 10003;
    // 群通知
    public static final int     ID_GROUP_NOTICE         = 10004;
    // 群聊天
    public static final int     ID_CHAT_GROUP           = 10005;
    // 普通聊天
    public static final int     ID_CHAT_PERSON          = 10006;

    /**
     * 取消所有消息
     */
    public static void cancelAllNotifications(Context context) {
        // A null context is ignored; the manager is fetched here rather than taken from the cached
        // nm, so cancelling works even before anything was posted.
        if (context != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        }
    }

    /**
     * Cancels only the notification with this id. A null context does nothing.
     */
    public static void cancelNotification(Context context, int id) {
        if (context != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Pass one of the ID_ constants to remove that category alone, since each add method
            // always posts under its own fixed id.
            nm.cancel(id);
        }
    }

    /**
     * 距上次通知不足 SPACE_TIME 时返回 false，否则确保 NotificationManager 已初始化
     */
    private static boolean checkInit(Context context) {
        // Worked case: with lastTime 5000, a call at 5600 gives 600 < 1000 and is dropped, while a
        // call at 6000 gives 1000 and proceeds; dropped calls are not queued or retried.
        if (System.currentTimeMillis() - lastTime < SPACE_TIME) {
            return false;
        }
        // context must be non-null the first time, while nm is still unset; later calls reuse the
        // cached manager.
        if (nm == null)
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return true;
    }

    /**
     * Posts a group chat message under ID_CHAT_GROUP; isStable picks Friends_Group_Main, otherwise
     * Friends_Travel_Group_Main, and the group object travels as an extra.
     */
    public static void addGroupChatNotification(Context context, VelremexGroup group, String personId, boolean isStable, String personName, String content) {
        if (checkInit(context)) {
            Log.d(TAG, "jdoe : addGroupChatNotification ()" + Thread.currentThread().getName());
            Notification n = new Notification();
            n.icon = R.drawable.logo;
            // Ticker reads personName(groupName):content, so "Ann", group "Hikers" and "hi" give
            // "Ann(Hikers):hi"; a null personName becomes the text "null".
            n.tickerText = new StringBuilder(String.valueOf(personName)).append("(").append(group.getNaturalname()).append("):").append(content).toString();
            n.when = System.currentTimeMillis();
            // Auto-cancel removes the notification once the user taps it.
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent intent = new Intent();
            intent.putExtra("_key_group_obj", group);
            intent.putExtra("_key_data_from", 1);
            intent.putExtra("_notice_mode", 0);
            // CLEAR_TOP brings an existing instance of the target activity to the top and closes
            // the activities above it, instead of stacking a duplicate.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (isStable) {
                intent.setClass(context, Friends_Group_Main.class);
            } else {
                intent.setClass(context, Friends_Travel_Group_Main.class);
            }
            // Most methods here use request code 0 with FLAG_UPDATE_CURRENT. Extras do not tell
            // PendingIntents apart, so a later call aimed at the same activity overwrites the
            // extras of any earlier one still shown.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // recoverBuilder starts from the fields set above, so the built notification keeps the
            // icon, ticker, time and auto-cancel flag and adds the title, text and tap intent; the
            // title is the ticker minus the content, e.g. "Ann(Hikers):".
            n = Notification.Builder.recoverBuilder(context, n).setContentTitle(new StringBuilder(String.valueOf(personName)).append("(").append(group.getNaturalname()).append("):").toString()).setContentText(content).setContentIntent(pi).build();
            // Posting under a fixed id replaces any group chat notification still shown, so only
            // the latest one stays visible.
            nm.notify(ID_CHAT_GROUP, n);
            // lastTime is stamped only after a post, so skipped calls do not extend the quiet
            // period.
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Posts a one-to-one chat message under ID_CHAT_PERSON; tapping it opens Message_Chat_Person
     * for userId.
     */
    public static void addChatNotification(Context context, long userId, String nickname, String content) {
        if (checkInit(context)) {
            Log.d(TAG, "jdoe : addChatNotification ()" + Thread.currentThread().getName());
            Notification n = new Notification();
            n.icon = R.drawable.logo;
            n.tickerText = new StringBuilder(String.valueOf(nickname)).append(":").append(content).toString();
            n.when = System.currentTimeMillis();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, Message_Chat_Person.class);
            // userId travels as its decimal string, so 42 becomes "42".
            intent.putExtra(GlobalConstants.INTENT_PERSON_ACCOUNT, String.valueOf(userId));
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n = Notification.Builder.recoverBuilder(context, n).setContentTitle(nickname).setContentText(content).setContentIntent(pi).build();
            nm.notify(ID_CHAT_PERSON, n);
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Posts a system action message under ID_SYSTEM_ACTION that opens Message_System_Detail with
     * its type, account and message id, then broadcasts action_recevice_system_message.
     */
    public static void addSystemNotification(Context context, long userId, String nickname, String content, long messageId, String type) {
        if (checkInit(context)) {
            Log.d(TAG, "jdoe : addSystemNotification ()" + Thread.currentThread().getName());
            Notification n = new Notification();
            n.icon = R.drawable.logo;
            n.tickerText = new StringBuilder(String.valueOf(nickname)).append(":").append(content).toString();
            n.when = System.currentTimeMillis();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent intent = new Intent();
            intent.setClass(context, Message_System_Detail.class);
            intent.putExtra(GlobalConstants.INTENT_TYPE, type);
            intent.putExtra(GlobalConstants.INTENT_PERSON_ACCOUNT, String.valueOf(userId));
            intent.putExtra(GlobalConstants.INTENT_MESSAGE_ID, messageId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n = Notification.Builder.recoverBuilder(context, n).setContentTitle(new StringBuilder(String.valueOf(nickname)).append(":").toString()).setContentText(content).setContentIntent(pi).build();
            nm.notify(ID_SYSTEM_ACTION, n);
            // The broadcast goes out only when the notification was posted, so a throttled call
            // sends nothing.
            context.sendBroadcast(new Intent("action_recevice_system_message"));
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Posts plain system text (title and display) under ID_SYSTEM_NOTIFY and sends the same
     * system-message broadcast.
     */
    public static void addSystemNoHandleMessage(Context context, String title, String display) {
        if (checkInit(context)) {
            Log.d(TAG, "jdoe : addSystemNoHandleMessage ()" + Thread.currentThread().getName());
            Notification n = new Notification();
            n.icon = R.drawable.logo;
            // Ticker example: title "Notice" and display "Hello" give "Notice:Hello".
            n.tickerText = new StringBuilder(String.valueOf(title)).append(":").append(display).toString();
            n.when = System.currentTimeMillis();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent intent = new Intent();
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n = Notification.Builder.recoverBuilder(context, n).setContentTitle(new StringBuilder(String.valueOf(title)).append(":").toString()).setContentText(display).setContentIntent(pi).build();
            nm.notify(ID_SYSTEM_NOTIFY, n);
            context.sendBroadcast(new Intent("action_recevice_system_message"));
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Posts a join application under ID_GROUP_APPLYING and opens Message_System_Detail with the
     * same extras as addSystemNotification.
     */
    public static void addGroupApplying(Context context, String userId, String nickName, long messageId, String content, String type) {
        if (checkInit(context)) {
            Log.d(TAG, "jdoe : addGroupApplying ()" + Thread.currentThread().getName());
            Notification n = new Notification();
            n.icon = R.drawable.logo;
            // The ticker uses a full-width colon, while the title below uses an ASCII one.
            n.tickerText = new StringBuilder(String.valueOf(nickName)).append("：").append(content).toString();
            n.when = System.currentTimeMillis();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent intent = new Intent();
            intent.setClass(context, Message_System_Detail.class);
            intent.putExtra(GlobalConstants.INTENT_TYPE, type);
            intent.putExtra(GlobalConstants.INTENT_PERSON_ACCOUNT, String.valueOf(userId));
            intent.putExtra(GlobalConstants.INTENT_MESSAGE_ID, messageId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code ID_GROUP_APPLYING keeps this PendingIntent separate from the
            // request-code-0 ones, so other methods that open Message_System_Detail do not
            // overwrite its extras.
            PendingIntent pi = PendingIntent.getActivity(context, ID_GROUP_APPLYING, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n = Notification.Builder.recoverBuilder(context, n).setContentTitle(new StringBuilder(String.valueOf(nickName)).append(":").toString()).setContentText(content).setContentIntent(pi).build();
            nm.notify(ID_GROUP_APPLYING, n);
            context.sendBroadcast(new Intent("action_recevice_system_message"));
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Same flow as addGroupApplying, but for the result of an application, under
     * ID_GROUP_APPLYING_RESULT.
     */
    public static void addGroupApplyingResult(Context context, String userId, String nickName, long messageId, String content, String type) {
        if (checkInit(context)) {
            Log.d(TAG, "jdoe : addGroupApplyingResult ()" + Thread.currentThread().getName());
            Notification n = new Notification();
            n.icon = R.drawable.logo;
            n.tickerText = new StringBuilder(String.valueOf(nickName)).append("：").append(content).toString();
            n.when = System.currentTimeMillis();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent intent = new Intent();
            intent.setClass(context, Message_System_Detail.class);
            intent.putExtra(GlobalConstants.INTENT_TYPE, type);
            intent.putExtra(GlobalConstants.INTENT_PERSON_ACCOUNT, String.valueOf(userId));
            intent.putExtra(GlobalConstants.INTENT_MESSAGE_ID, messageId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Its own request code also separates it from addGroupApplying's PendingIntent, even
            // though both target the same activity and carry the same extra keys.
            PendingIntent pi = PendingIntent.getActivity(context, ID_GROUP_APPLYING_RESULT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n = Notification.Builder.recoverBuilder(context, n).setContentTitle(new StringBuilder(String.valueOf(nickName)).append(":").toString()).setContentText(content).setContentIntent(pi).build();
            nm.notify(ID_GROUP_APPLYING_RESULT, n);
            context.sendBroadcast(new Intent("action_recevice_system_message"));
            // A second broadcast, action_reload_permanent_group, follows the system-message one.
            context.sendBroadcast(new Intent("action_reload_permanent_group"));
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Posts a travel group notice under ID_GROUP_NOTICE that opens
     * Friends_Travel_Group_Publish_Look with the notice object and TYPE_TRAVEL_NOTICE.
     */
    public static void addNoticeNotification(Context context, String jourName, XMPPNotice notice) {
        if (checkInit(context)) {
            Log.d(TAG, "jdoe : addNoticeNotification ()" + Thread.currentThread().getName());
            Notification n = new Notification();
            n.icon = R.drawable.logo;
            // Ticker is 行程公告：（jourName) followed directly by the notice text, so jourName "Day1"
            // and content "Meet at 8" give 行程公告：（Day1)Meet at 8; notice must be non-null.
            n.tickerText = new StringBuilder("行程公告：").append("（").append(jourName).append(")").append(notice.getContent()).toString();
            n.when = System.currentTimeMillis();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent intent = new Intent();
            intent.setClass(context, Friends_Travel_Group_Publish_Look.class);
            intent.putExtra(GlobalConstants.INTENT_TYPE, GlobalConstants.TYPE_TRAVEL_NOTICE);
            intent.putExtra("_key_obj", notice);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n = Notification.Builder.recoverBuilder(context, n).setContentTitle(new StringBuilder("行程公告：").append("（").append(jourName).append(")").toString()).setContentText(notice.getContent()).setContentIntent(pi).build();
            nm.notify(ID_GROUP_NOTICE, n);
            // Unlike the system methods, this one broadcasts action_recevice_notice_message.
            context.sendBroadcast(new Intent("action_recevice_notice_message"));
            lastTime = System.currentTimeMillis();
        }
    }

}
