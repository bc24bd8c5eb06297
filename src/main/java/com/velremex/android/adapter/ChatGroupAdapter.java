/*
 * Backs a group-chat list with three structures: a message list sorted by id, a cache of group
 * members keyed by sender id, and a list of time headers that runs parallel to the messages.
 * loadMessageList and insertNewGroupMessage add messages without duplicates and resolve each
 * sender through loadGroupMember. They then call notifyDataSort, which re-sorts the messages and
 * rebuilds the headers so that the two lists share indexes. getView reads all three to pick the
 * right-hand bubble (own message) or the left-hand bubble (other member), fill in text or image
 * content, and attach long-press, photo and image click actions. loadGroupInfo must run before any
 * message is added, because loadGroupMember reads the group's name.
 */
package com.velremex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.local.UserDao;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPMultiMessage;
import com.velremex.android.api.xmpp.util.MessageParser;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexService;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_ChatMenu;
import com.velremex.android.ui.accessory.Dialog_Menber_Menu;
import com.velremex.android.ui.bitmap.BitmapPreviewActivity;
import com.velremex.android.utils.ExpressionParser;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

public final class ChatGroupAdapter extends VelremexAdapter {

    static final String TAG = "ChatGroupAdapter";

    /**
     * Kept in ascending id order by notifyDataSort; a position here is also the index into
     * mDateList and the position handed to the chat menu.
     */
    private final List<XMPPMessage> mList = new ArrayList<XMPPMessage>();
    /**
     * Keyed by sender id (getSubfromid); each sender gets one entry that is reused for every later
     * message, and clear() leaves the entries in place.
     */
    private HashMap<String, VelremexGroupMember> memberMap = new HashMap<String, VelremexGroupMember>();
    /**
     * Entry i is the header text for mList entry i, where an empty string means no header is
     * shown.
     */
    private final List<String> mDateList = new ArrayList<String>();

    /**
     * 3 * 60 * 1000 = 180000 ms; a message gets a header only when it comes more than this long
     * after the last message that received a header.
     */
    private final long TIME_INTERVAL = 3 * 60 * 1000; // 3min内的消息( xx:xx )

    private VelremexGroup group;
    /**
     * Passed to Dialog_Menber_Menu only when that dialog is first created.
     */
    private int editMode;
    /**
     * Created lazily and then reused, so it keeps the editMode and group that were current at its
     * first creation.
     */
    private Dialog_Menber_Menu menberMenu;

    /**
     * Redraws the list when message MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED arrives. This handler is passed to the member user query
     * in getView.
     */
    private VelremexHandler mHandler = new VelremexHandler(mContext) {

        @Override
        public void doMessage(Message msg) {
            switch (msg.what) {
            case IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED:
                notifyDataSetChanged();
                break;
            }
        }
    };

    /**
     * Used by getView to fetch the user record of a member that does not have one yet.
     */
    private VelremexService mService;

    public ChatGroupAdapter(Context activity) {
        super(activity);

        mService = VelremexServiceImpl.getVelremexService();
    }

    /**
     * Only stores the values and does not redraw; group must be set before messages arrive.
     */
    public void loadGroupInfo(VelremexGroup group, int editMode) {
        this.group = group;
        this.editMode = editMode;
    }

    /**
     * A null or empty list returns without a redraw; membership uses XMPPMessage.equals, and the
     * sort runs once after the whole batch.
     */
    public void loadMessageList(List<XMPPMessage> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        List<XMPPMessage> current = mList;

        for (XMPPMessage message : list) {
            if (!current.contains(message)) {
                current.add(message);
            }
            // Runs even for duplicate messages, which costs nothing once the sender is cached.
            loadGroupMember(message);
        }

        notifyDataSort();
    }

    /**
     * A null id is rejected here because the sort comparator unboxes every id; a message that is
     * already present causes no resort.
     */
    public void insertNewGroupMessage(XMPPMessage message) {
        if (message == null || message.getId() == null) {
            return;
        }

        List<XMPPMessage> current = mList;
        if (!current.contains(message)) {
            current.add(message);
            loadGroupMember(message);
            notifyDataSort();
        }

    }

    /**
     * Resolves a sender from the cache first, then from the group DAO, and otherwise builds a
     * placeholder with an empty nickname and remark; a null user on the placeholder is requested
     * later by getView.
     */
    private void loadGroupMember(XMPPMessage message) {

        HashMap<String, VelremexGroupMember> members = memberMap;

        String userid = message.getSubfromid();
        // The group's name serves as the group id for the DAO lookup, so this throws if
        // loadGroupInfo has not run.
        String groupId = group.getName();

        UserDao udao = UserDao.defaultUserDao();
        IMGroupsDao dao = IMGroupsDao.defaultGroupsDao();

        VelremexGroupMember member = members.get(userid);

        if(member == null){

            member = dao.queryGroupMemberDetail(groupId, userid);

            if (member == null) {
                member = new VelremexGroupMember();
                member.setGroupname(groupId);
                member.setUsername(userid);
                member.setNickname("");
                member.setRemark("");
                member.setVelremexUser(udao.queryUser(userid));
            }
            // Placeholders are cached too, so later messages from the same sender skip the DAO.
            members.put(userid, member);
        }

    }

    /**
     * Sorts by id ascending, then rebuilds mDateList so entry i is the time header for message i,
     * or "" for none. The comparator unboxes getId(), so every message in mList needs a non-null
     * id. Equal ids compare as 0.
     */
    private void notifyDataSort() {
        Collections.sort(mList, new Comparator<XMPPMessage>() {
            @Override
            public int compare(XMPPMessage pre, XMPPMessage next) {
                int pid = pre.getId().intValue();
                int nid = next.getId().intValue();
                // Compares explicitly rather than returning pid - nid, so large opposite-signed
                // ids cannot overflow into the wrong sign.
                return pid < nid ? -1 : (pid == nid ? 0 : 1);
            }
        });

        mDateList.clear();

        // The current time decides whether a header also needs the month and day.
        Date currentDate = DateUtils.getCurrtentTimes();

        String dateText;
        Date sendDate;
        long days;
        Date lastDate = null;

        int size = mList.size();

        for (int index = 0; index < size; index++) {

            XMPPMessage msg = mList.get(index);

            // The first message always gets a header and becomes the reference time for the
            // messages after it.
            if (lastDate == null) {
                lastDate = msg.getSendtime();
                sendDate = msg.getSendtime();
                days = DateUtils.getDaysBetween(currentDate, lastDate);
                String stringDate = VelremexUtils.getShortTime(sendDate);
                // A send time on an earlier day gets a month-day prefix before the short time;
                // today's messages get the short time alone.
                if (days > 0) {
                    dateText = DateUtils.toDateString(sendDate, "MM-dd") + " : " + VelremexUtils.getShortTime(sendDate);
                } else {
                    dateText = VelremexUtils.getShortTime(sendDate);
                }

                mDateList.add(dateText);

            } else {
                // Measured against the last message that received a header, not the message just
                // before it. For example, messages at 10:00, 10:02, 10:04 and 10:05 get headers at
                // 10:00 and 10:04 only, because 10:04 is four minutes after 10:00, while 10:05 is
                // one minute after 10:04.
                long dateInterval = DateUtils.compare(msg.getSendtime(), lastDate);

                if (dateInterval > TIME_INTERVAL) {
                    lastDate = msg.getSendtime();
                    sendDate = msg.getSendtime();
                    days = DateUtils.getDaysBetween(currentDate, lastDate);
                    String stringDate = VelremexUtils.getShortTime(sendDate);
                    if (days > 0) {
                        dateText = DateUtils.toDateString(sendDate, "MM-dd") + " : " + VelremexUtils.getShortTime(sendDate);
                    } else {
                        dateText = VelremexUtils.getShortTime(sendDate);
                    }
                    mDateList.add(dateText);
                } else {
                    // getView hides the time row for this empty marker.
                    mDateList.add("");
                }
            }

        }

        // A single redraw after both the order and the headers are consistent.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public XMPPMessage getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are not selectable as list items; all interaction goes through listeners on child
     * views.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Returns an empty header for any position past the end of mDateList.
     */
    private String getMessageShowTime(int position) {
        List<String> dateList = mDateList;
        if (position < dateList.size()) {
            return dateList.get(position);
        }
        return "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final XMPPMessage message = getItem(position);

        final String time = getMessageShowTime(position);
        // Unboxing requires that this message has a non-null id.
        final long id = message.getId();
        // Present for every message that came through loadMessageList or insertNewGroupMessage,
        // since both call loadGroupMember.
        final VelremexGroupMember groupMember = memberMap.get(message.getSubfromid());
        final XMPPMultiMessage multiMessage = message.getMultiMessage();

        final ViewHolder views;

        final int from = VelremexUtils.parseChatFrom(message.getType());

        // A member without a user triggers a service query whose success message redraws the list
        // through mHandler; the query can repeat on each redraw while the user stays null.
        if (from == GlobalConstants.CHAT_FROM_WITH) {
            VelremexUser user = groupMember.getVelremexUser();

            if (user == null) {
                // Load user for memberMap
                mService.queryVelremexUserByGroupMember(groupMember, false, mHandler);
            }

        }

        // Inflates and looks up the child views only for a new row; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            views = new ViewHolder();

            convertView = this.mInflater.inflate(R.layout.item_message_group_chat, null);

            views.right = convertView.findViewById(R.id.item_message_group_chat_right);
            views.left = convertView.findViewById(R.id.item_message_group_chat_left);
            views.rightPop = convertView.findViewById(R.id.item_message_group_chat_right_pop);
            views.leftPop = convertView.findViewById(R.id.item_message_group_chat_left_pop);
            views.rightImg = (RecyclingImageView) convertView.findViewById(R.id.item_message_group_chat_right_img);
            views.rightWord = (TextView) convertView.findViewById(R.id.item_message_group_chat_right_word);
            views.time = (TextView) convertView.findViewById(R.id.item_message_group_chat_time);
            views.leftImg = (RecyclingImageView) convertView.findViewById(R.id.item_message_group_chat_left_img);
            views.leftPhoto = (RecyclingImageView) convertView.findViewById(R.id.item_message_group_chat_left_photo);
            views.leftWord = (TextView) convertView.findViewById(R.id.item_message_group_chat_left_word);
            views.leftNick = (TextView) convertView.findViewById(R.id.item_message_group_chat_left_nick);
            views.sendProgress = (ProgressBar) convertView.findViewById(R.id.item_message_chat_send_progress);

            convertView.setTag(views);

        } else {
            views = (ViewHolder) convertView.getTag();

        }

        // GONE rather than INVISIBLE, so rows without a header take up no space for it.
        if (!StringUtils.isEmpty(time)) {
            views.time.setVisibility(View.VISIBLE);
            views.time.setText(time);
        } else {
            views.time.setVisibility(View.GONE);
        }

        // Reduces the full type string to the one-character code that fillContent switches on.
        String type = getMessageType(message.getType());
        // This requires a non-null send state; only "1" counts as success for the progress bar.
        boolean sendSuccess = message.getSendstate().equals("1");

        // Both branches set the visibility of both sides, because a recycled row may last have
        // shown the other side.
        if (from == GlobalConstants.CHAT_FROM_ME) {
            views.left.setVisibility(View.GONE);
            views.right.setVisibility(View.VISIBLE);
            addLongClickListener(views.rightPop, id, position);
            // The raw body is captured and parsed again only when the image is clicked.
            addClickImageListener(views.rightImg, message.getBody());
            if (multiMessage != null) {
                fillContent(views.rightWord, views.rightImg, views.sendProgress, message.isSendFinish(), sendSuccess, type,
                        multiMessage.getBody(), multiMessage.getData(), multiMessage.getKey());
            } else {
                Log.d(TAG, "xiaoming : Message error ");
            }
        } else if (from == GlobalConstants.CHAT_FROM_WITH) {
            views.right.setVisibility(View.GONE);
            views.left.setVisibility(View.VISIBLE);
            addLongClickListener(views.leftPop, id, position);
            addPhotoClickListener(views.leftPhoto, message.getSubfromid());
            addClickImageListener(views.leftImg, message.getBody());
            if (multiMessage != null) {
                fillContent(views.leftWord, views.leftImg, views.sendProgress, message.isSendFinish(), sendSuccess, type,
                        multiMessage.getBody(), multiMessage.getData(), multiMessage.getKey());
            } else {
                Log.d(TAG, "xiaoming : Message error ");
            }
            // The nickname and photo appear only on other members' messages.
            fillVcard(groupMember, views.leftNick, views.leftPhoto);
        }

        return convertView;
    }

    /**
     * Name falls back in order: the member's remark, then the user's nickname, then the username;
     * the photo falls back to the default avatar when there is no user.
     */
    private void fillVcard(VelremexGroupMember member, TextView nick, RecyclingImageView photo) {
        VelremexUser user = member.getVelremexUser();
        String nickname = member.getRemark();

        if (StringUtils.isEmpty(nickname) && user != null) {
            nickname = user.getNickname();
        }

        if (StringUtils.isEmpty(nickname)) {
            nickname = member.getUsername();
        }

        nick.setText(nickname);

        if (user != null) {
            getPhoto(user.getIcon(), photo);
        } else {
            photo.setImageResource(R.drawable.gravatar);
        }

    }

    /**
     * A type of four or more characters yields only its fourth character; shorter or null types
     * pass through unchanged and reach fillContent as they are.
     */
    private String getMessageType(String type) {
        return (type != null && type.length() >= 4) ? type.substring(3, 4) : type;
    }

    /**
     * Handles four codes: "0" shows text through ExpressionParser, "1" shows a downloadable image
     * with a progress bar, and "4" and "5" show fixed drawables; any other code is only logged,
     * and the row keeps whatever it displayed before.
     */
    private void fillContent(TextView word, RecyclingImageView img, ProgressBar bar, boolean sendFinish, boolean sendSuccess,
            String type, String content, byte[] data, String key) {
        if ("0".equals(type)) {
            bar.setVisibility(View.GONE);
            word.setText(ExpressionParser.parse(content, mContext));
            word.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
        } else if ("1".equals(type)) {

            // The bar stays visible until the send has finished and also succeeded, so a finished
            // but failed send keeps showing it.
            if (sendFinish && sendSuccess) {
                bar.setVisibility(View.GONE);
            } else {
                bar.setVisibility(View.VISIBLE);
            }

            setImage(img, data, key);
            img.setVisibility(View.VISIBLE);
            word.setVisibility(View.GONE);
        } else if ("4".equals(type)) {
            bar.setVisibility(View.GONE);
            img.setImageResource(R.drawable.adult);
            img.setVisibility(View.VISIBLE);
            word.setVisibility(View.GONE);
        } else if ("5".equals(type)) {
            bar.setVisibility(View.GONE);
            img.setImageResource(R.drawable.children);
            img.setVisibility(View.VISIBLE);
            word.setVisibility(View.GONE);
        } else {
            Log.e(TAG, "xiaoming : 未知消息类型 >> " + type);
        }
    }

    /**
     * A key containing "/" is used as the address directly; otherwise ImageManager builds the URL
     * from it, and a placeholder shows while the download runs.
     */
    private void setImage(RecyclingImageView imageView, byte[] data, String key) {

        if (key == null || key == null) {
            return;
        }

        String url;

        if (key.contains("/")) {
            url = key;
        } else {
            url = ImageManager.getURLByIconKey(key);
        }

        mDownloader.downloadBitmap(url, imageView, R.drawable.ic_msg_image_bg);
    }

    /**
     * Caches the child views of one inflated row so that recycled rows skip findViewById.
     */
    final class ViewHolder {
        private View left;
        private View right;

        private View rightPop;
        private View leftPop;

        private TextView time;

        private RecyclingImageView leftImg;
        private RecyclingImageView leftPhoto;

        private RecyclingImageView rightImg;

        private ProgressBar sendProgress;

        private TextView rightWord;
        private TextView leftWord;
        private TextView leftNick;
    }

    // 聊天菜单
    private Dialog_ChatMenu chatmenu;

    /**
     * Each long press builds a new menu carrying the id and position that were bound when the row
     * was drawn.
     */
    private void addLongClickListener(View view, final Long id, final int position) {

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                chatmenu = null;
                chatmenu = new Dialog_ChatMenu(mContext, listener, id, position);
                chatmenu.show();

                return true;
            }
        });
    }

    /**
     * One listener shared by every chat menu; positions refer to mList as it stood when the row
     * was bound.
     */
    private Dialog_ChatMenu.onChatMenuClickListener listener = new Dialog_ChatMenu.onChatMenuClickListener() {
        @Override
        public void onCopy(int position) {
            // Uses android.text.ClipboardManager, whose setText takes the plain string.
            ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            XMPPMessage message = mList.get(position);
            // Copies the parsed body text, not the raw message XML.
            clip.setText(MessageParser.parse(message.getBody()).getBody());
            showMessage("复制成功");
        }

        @Override
        public void onTransmit(int position) {
        }

        @Override
        public void onDelete(Long id, int position) {
            // When no IM service is available, nothing is deleted and the list is left unchanged.
            IMVelremexApi im = IMServiceFactory.defaultSevice().defaultIM();
            if (im != null) {
                // The stored message is deleted first, then the row is removed by position and the
                // headers are rebuilt to match.
                im.getMessageOperations().deleteMessage(id);
                mList.remove(position);
                notifyDataSort();
            }
        }
    };

    private void addPhotoClickListener(View view, final String userId) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenberMenu(userId);
            }
        });
    }

    /**
     * Opens only for senders already cached; the single dialog is rebound to the tapped member
     * each time.
     */
    private void showMenberMenu(String userId) {
        VelremexGroupMember member = memberMap.get(userId);
        if (member != null) {
            if (menberMenu == null) {
                menberMenu = new Dialog_Menber_Menu(mContext, editMode, group);
            }
            menberMenu.setUserId(member);
            menberMenu.show();
        }
    }

    /**
     * Matches ids with a null-safe comparison and updates only the first match; the order and
     * headers are unchanged, so a plain redraw is enough.
     */
    public void sendImageMessageFinish(XMPPMessage bean) {
        List<XMPPMessage> current = mList;

        for (XMPPMessage msg : current) {
            if (msg.getId() == null ? bean.getId() == null : msg.getId().equals(bean.getId())) {
                msg.setSendstate(bean.getSendstate());
                msg.setSendFinish(bean.isSendFinish());
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Matches ids the same null-safe way; the removal inside the for-each is followed at once by
     * break, so the iterator is never advanced after the change.
     */
    public void removeMessage(XMPPMessage bean) {
        List<XMPPMessage> current = mList;

        for (XMPPMessage msg : current) {
            if (msg.getId() == null ? bean.getId() == null : msg.getId().equals(bean.getId())) {
                current.remove(msg);
                break;
            }
        }

        // Rebuilds the headers, since removing a headered message shifts which later message
        // starts a new time group.
        notifyDataSort();
    }

    /**
     * Empties only mList; mDateList and memberMap keep their contents until the next
     * notifyDataSort, and with a count of zero getView is not called.
     */
    @Override
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * The body XML is parsed at click time, and its key is passed to BitmapPreviewActivity under
     * the "_bitmap_path" extra.
     */
    private void addClickImageListener(View view, final String xml) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XMPPMultiMessage multiMessage = MessageParser.parseMultiMessage(xml);
                Intent intent = new Intent();
                intent.putExtra("_bitmap_path", multiMessage.getKey());
                intent.setClass(mContext, BitmapPreviewActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * An empty or null icon key shows the default avatar without starting a download.
     */
    private void getPhoto(String key, RecyclingImageView image) {
        if (!TextUtils.isEmpty(key)) {
            String url = ImageManager.getURLByIconKey(key);
            mDownloader.downloadBitmap(url, image, R.drawable.gravatar, url, VelremexUtils.callback, true);
        } else {
            image.setImageResource(R.drawable.gravatar);
        }
    }

}
