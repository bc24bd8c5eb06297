/*
 * Posts and cancels status-bar notifications for personal chat, group chat, system and dynamic
 * events. Every notify method takes the application context from AppContext and must pass the
 * checkInit gate. It then fills a legacy Notification, calls RemindManager.remind and wraps a
 * target Intent in a PendingIntent. Finally it rebuilds the notification through
 * Notification.Builder.recoverBuilder and posts it under one of three fixed ids. Static fields
 * hold the shared state: checkInit caches nm, and notify_id is the gate that the cancel methods
 * reset. Some target objects reach their pages through MemoryUtil keys instead of Intent extras.
 */
package com.velremex.android.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velremex.android.AppContext;
import com.velremex.android.im.DynamicBean;
import com.velremex.android.im.XMPPMessage;
import com.velremex.android.ui.ForumDetailActivity;
import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.chat.GroupChatActivity;
import com.velremex.android.ui.chat.MessageDetailActivity;
import com.velremex.android.ui.chat.PersonalChatActivity;
import com.velremex.bean.Friendly;
import com.velremex.bean.Journey;
import com.velremex.bean.VelremexGroup;
import com.velremex.bean.TravelNewBean;
import com.velremex.utils.MemoryUtil;

/**
 * 状态栏通知工具
 * 
 */
public final class NotificationUtils {

    static final String TAG = "NotificationProxy";
    /**
     * Gate read by checkInit: posting goes ahead only while it is zero. Both cancel methods set it
     * back to zero, and no shown code gives it another value.
     */
    private static int notify_id;
    /**
     * Manager fetched lazily by checkInit and reused by every notify method; the cancel methods
     * fetch their own instead.
     */
    private static NotificationManager nm;
    /**
     * Each kind has a fixed id, and posting again with the same id replaces the visible
     * notification. Personal and group chats therefore share one slot, and both system kinds share
     * another.
     */
    public static final int ID_XMPP_CHAT_NOTIFY = 2;
    public static final int ID_SYSTEM_NOTIFY = 4;
    public static final int ID_DYNAMIC_NOTIFY = 8;

    /**
     * 取消所有通知
     */
    public static void cancelAllNotifications() {
        // A null application context makes both cancel methods do nothing and leaves notify_id
        // unchanged.
        Context context = AppContext.getInstance();
        if (context != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notify_id = 0;
            nm.cancelAll();
        }
    }

    /**
     * 取消通知
     * 
     * @param id
     */
    public static void cancelNotification(int id) {
        Context context = AppContext.getInstance();
        if (context != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notify_id = 0;
            nm.cancel(id);
        }
    }

    /**
     * Caches the manager on first use, so context must be non-null then. Returns whether notify_id
     * is zero, which each notify method uses as its go-ahead.
     */
    private static boolean checkInit(Context context) {
        if (nm == null) nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notify_id == 0;
    }

    /**
     * 单聊通知
     * 
     * @param userId
     * @param nickname
     * @param content
     */
    public static void nofityPersonalChat(int userId, String nickname, String content) {
        Context context = AppContext.getInstance();
        if (checkInit(context)) {
            Notification n = new Notification();
            n.icon = R.drawable.logo;
            // Ticker reads nickname:content; for example, nickname nick and content hello give
            // nick:hello. A null nickname or content appears as the text null.
            n.tickerText = new StringBuilder(String.valueOf(nickname)).append(":").append(content).toString();
            n.when = System.currentTimeMillis();
            // Auto-cancel removes the notification once the user taps it.
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            // Only the user id is set on the Friendly object, which travels to the chat page as
            // the _key_friendly_object extra.
            Friendly friendly = new Friendly();
            friendly.setNumberid(userId);
            Intent intent = new Intent();
            // If a chat page already exists in the task, CLEAR_TOP finishes the activities above
            // it instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, PersonalChatActivity.class);
            intent.putExtra("_key_friendly_object", friendly);
            // RemindManager.remind runs on each post, before the notification is shown.
            RemindManager.remind(AppContext.getInstance());
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching earlier pending intent
            // takes on this intent's extras instead of keeping its own.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // recoverBuilder carries over the icon, ticker, time and flags set above; title, text
            // and tap action are then added before build.
            n = Notification.Builder.recoverBuilder(context, n).setContentTitle(nickname).setContentText(content).setContentIntent(pi).build();
            nm.notify(ID_XMPP_CHAT_NOTIFY, n);
        }
    }

    /**
     * 群聊通知
     * 
     * @param groupid
     * @param nickname
     * @param content
     */
    public static void nofityGroupChat(int groupid, String nickname, String content) {
        Context context = AppContext.getInstance();
        if (checkInit(context)) {
            Notification n = new Notification();
            n.icon = R.drawable.logo;
            n.tickerText = new StringBuilder(String.valueOf(nickname)).append(":").append(content).toString();
            n.when = System.currentTimeMillis();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            // Only the group id is set, through setGroupname, and the object goes to the group
            // page as the _key_group_object extra.
            VelremexGroup friendly = new VelremexGroup();
            friendly.setGroupname(groupid);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, GroupChatActivity.class);
            intent.putExtra("_key_group_object", friendly);
            RemindManager.remind(AppContext.getInstance());
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n = Notification.Builder.recoverBuilder(context, n).setContentTitle(nickname).setContentText(content).setContentIntent(pi).build();
            nm.notify(ID_XMPP_CHAT_NOTIFY, n);
        }
    }

    /**
     * 系统消息通知
     * 
     * @param title
     * @param content
     */
    public static void nofitySystem(String title, String content) {
        Context context = AppContext.getInstance();
        if (checkInit(context)) {
            Notification n = new Notification();
            n.icon = R.drawable.logo;
            n.tickerText = new StringBuilder(String.valueOf(title)).append(":").append(content).toString();
            n.when = System.currentTimeMillis();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            RemindManager.remind(context);
            // Unlike the other kinds, this tap intent names no target activity.
            PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            n = Notification.Builder.recoverBuilder(context, n).setContentTitle(title).setContentText(content).setContentIntent(pi).build();
            nm.notify(ID_SYSTEM_NOTIFY, n);
        }
    }

    /**
     * 系统互动消息通知
     * 
     * @param msg
     * @param title
     * @param content
     */
    public static void nofitySystemHandle(XMPPMessage msg, String title, String content) {
        Context context = AppContext.getInstance();
        if (checkInit(context)) {
            Notification n = new Notification();
            n.icon = R.drawable.logo;
            n.tickerText = new StringBuilder(String.valueOf(title)).append(":").append(content).toString();
            n.when = System.currentTimeMillis();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, MessageDetailActivity.class);
            // The message is handed over through MemoryUtil under _key_message_object rather than
            // as an Intent extra, so it is not part of the pending intent.
            MemoryUtil.putObject("_key_message_object", msg);
            RemindManager.remind(context);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n = Notification.Builder.recoverBuilder(context, n).setContentTitle(title).setContentText(content).setContentIntent(pi).build();
            nm.notify(ID_SYSTEM_NOTIFY, n);
        }
    }

    /**
     * 动态消息通知
     * 
     * @param title
     * @param content
     * @param bean
     */
    public static void nofityDynamic(String title, String content, DynamicBean bean) {
        Context context = AppContext.getInstance();
        if (checkInit(context)) {
            Notification n = new Notification();
            n.icon = R.drawable.logo;
            n.tickerText = new StringBuilder(String.valueOf(title)).append(":").append(content).toString();
            n.when = System.currentTimeMillis();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            // Type 1100 or 1104 opens the journey page with the bean's own Journey. Type 1103
            // builds a stub holding only the post id: a TravelNewBean for forum 3 or a Journey for
            // forum 1. Type 1102, 1105 or 1106 opens the forum page with the bean's TravelNewBean.
            // Any other type, or 1103 with another forum id, leaves the intent without a target or
            // flags.
            int operType = bean.getType();
            Intent intent = new Intent();
            if (bean.getType() == 1100 || bean.getType() == 1104) {
                // getObj must hold a Journey here, or the cast throws ClassCastException.
                Journey jny = (Journey) bean.getObj();
                MemoryUtil.putObject("_key_journey_obj", jny);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(context, JourneyDetailActivity.class);
            } else if (bean.getType() == 1103) {
                if (bean.getForumid() == 3) {
                    TravelNewBean tn = new TravelNewBean();
                    tn.setId(bean.getPostid());
                    MemoryUtil.putObject("_key_travel_detail", tn);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(context, ForumDetailActivity.class);
                } else if (bean.getForumid() == 1) {
                	Journey jny = new Journey();
                	jny.setId(bean.getPostid());
                    MemoryUtil.putObject("_key_journey_obj", jny);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(context, JourneyDetailActivity.class);
                }
            } else if (bean.getType() == 1102 || bean.getType() == 1105 || bean.getType() == 1106) {
                // getObj must hold a TravelNewBean for these types, or the cast throws.
                TravelNewBean tn = (TravelNewBean) bean.getObj();
                MemoryUtil.putObject("_key_travel_detail", tn);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(context, ForumDetailActivity.class);
            }
            RemindManager.remind(context);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            n = Notification.Builder.recoverBuilder(context, n).setContentTitle(title).setContentText(content).setContentIntent(pi).build();
            // Dynamic events have their own id, so they never replace chat or system
            // notifications.
            nm.notify(ID_DYNAMIC_NOTIFY, n);
        }
    }


}
