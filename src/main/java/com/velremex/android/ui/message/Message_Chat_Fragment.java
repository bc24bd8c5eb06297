/*
 * Shows the list of chat sessions, one row per person or group conversation, and acts on taps and
 * long presses on those rows. Sessions are read from the message store on a background thread into
 * mList, then handed to the adapter on the handler's thread through MSG_RELOAD_MESSAGE_GROUP.
 * Tapping a person row opens the person chat screen. Tapping a group row opens a group screen,
 * either at once from the adapter's cached group or after an owner query that answers through the
 * same handler. A long press asks for confirmation, then deletes the stored messages and the row.
 */
package com.velremex.android.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.adapter.ChatListAdapter;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.xmpp.XMPPGroupMessage;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_Delete;
import com.velremex.android.ui.friends.AbstactFragment;
import com.velremex.android.ui.friends.Friends_Group_Main;
import com.velremex.android.ui.friends.Friends_Travel_Group_Main;

import java.util.List;

public final class Message_Chat_Fragment extends AbstactFragment {
    /**
     * Handler code for passing the session list, loaded off the main thread, to the adapter; it
     * shares one switch with the IMessageDefine query codes.
     */
    static final int MSG_RELOAD_MESSAGE_GROUP = 90;
    private ListView mListView;
    private ChatListAdapter mAdapter;
    /**
     * Written by the background reload task and read by the handler when MSG_RELOAD_MESSAGE_GROUP
     * arrives; it carries the loaded list between those two steps.
     */
    private List<XMPPGroupMessage> mList;

    public Message_Chat_Fragment(Context context) {
        this(context, null);
    }

    public Message_Chat_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view itself, so the findViewById call below finds the
        // list inside it.
        mInflater.inflate(R.layout.activity_message_chatlist, this);

        mListView = (ListView) findViewById(R.id.activity_message_chatlist_listview);
        mAdapter = new ChatListAdapter(context);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XMPPGroupMessage msg = mAdapter.getItem(position);

                // Group type "0" is a one-to-one chat keyed by the owner account and "1" is a
                // group chat; any other value does nothing on tap.
                if ("0".equals(msg.getGroupType())) {// 好友聊天
                    Intent intent = new Intent();
                    // Appending "" turns a null owner into the string "null" instead of passing
                    // null.
                    intent.putExtra(GlobalConstants.INTENT_PERSON_ACCOUNT, msg.getOwner() + "");
                    intent.setClass(mContext, Message_Chat_Person.class);// 好友聊天界面
                    mContext.startActivity(intent);
                } else if ("1".equals(msg.getGroupType())) {// 群聊
                    String owner = msg.getOwner();
                    VelremexGroup group = mAdapter.getGroupFromMap(owner);
                    // A cached group with a non-empty admin opens at once. Otherwise the group is
                    // queried and the answer arrives in the handler as MSG_QUERY_XMPP_MESSAGE_SUCCEED or MSG_QUERY_XMPP_MESSAGE_FAILED.
                    if (group != null && !StringUtils.isEmpty(group.getGroupadmin())) {
                        switchGroupActivity(group);
                    } else {
                        mHandler.showProgressDialog(true);
                        VelremexServiceImpl.getVelremexService().queryXMPPGroupMessageOwner(msg, mHandler);
                    }
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                XMPPGroupMessage message = mAdapter.getItem(position);
                delete(message);
                return true;
            }
        });
    }

    /**
     * Nothing is deleted until the dialog calls onRemove.
     */
    private void delete(final XMPPGroupMessage message) {
        Dialog_Delete mDialog = new Dialog_Delete(mContext);
        mDialog.setTitle("警告!");
        mDialog.setContent("确认删除消息记录 ?");
        mDialog.setOnRemoveListener(new Dialog_Delete.RemoveListener() {
            @Override
            public void onRemove() {
                IMMessageDao dao = IMMessageDao.defaultMessageDao();
                // Type "0" removes the person's history and any other type is treated as group
                // history, so unlike the tap handler an unrecognised type still deletes by group.
                if (message.getGroupType().equals("0")) {
                    dao.deleteMessageByPerson(message.getOwner());
                } else {
                    dao.deleteMessageByGroup(message.getOwner());
                }

                // The row leaves the adapter only after the store delete, so the screen matches
                // the store.
                mAdapter.remove(message);
            }
        });
        mDialog.show();
    }

    /**
     * A null group does nothing. Group type "0" opens the friends group screen and any other value
     * opens the travel group screen; both receive the same two extras.
     */
    private void switchGroupActivity(VelremexGroup group) {
        if (group != null) {
            Intent intent = new Intent();
            intent.putExtra("_key_data_from", 1);
            intent.putExtra("_key_group_obj", group);
            if ("0".equals(group.getGrouptype())) {
                intent.setClass(mContext, Friends_Group_Main.class);
            } else {
                // 旅行圈
                intent.setClass(mContext, Friends_Travel_Group_Main.class);
            }
            mContext.startActivity(intent);
        }
    }

    @Override
    public synchronized void onReload() {
        Log.d("Message_Chat_Fragment", "devuser : Message_Chat_Fragment >> onReload()");
        SyncTaskExecutor.executeTaskInNewThread(new NormalSyncTask() {

            @Override
            public void process() {
                mList = IMMessageDao.defaultMessageDao().getSessionList();
                mHandler.sendMessage(MSG_RELOAD_MESSAGE_GROUP);
            }
        });
    }

    public void markMessageReaded() {
        mAdapter.markMessageReaded();
    }

    @Override
    public void onResume() {
        // An empty adapter triggers a full reload from the store; otherwise the existing rows are
        // only redrawn, for example after markMessageReaded.
        if (mAdapter.getCount() == 0) {
            onReload();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onClear() {
        mAdapter.clear();
    }

    @Override
    public void onDestory() {
        // Emptying the adapter means a later onResume sees a count of 0 and reloads from the
        // store.
        mAdapter.clear();
    }

    @Override
    protected VelremexHandler getVelremexHandler() {
        return new VelremexHandler(mContext) {

            @Override
            public void doMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RELOAD_MESSAGE_GROUP:
                        // Runs on the handler's thread after process() has assigned mList, so the
                        // adapter is not filled from the background thread.
                        mAdapter.loadXMPPGroupMessageList(mList);
                        break;
                    case IMessageDefine.MSG_QUERY_XMPP_MESSAGE_SUCCEED:// 群信息查询成功
                        // The instanceof check also rejects a null obj.
                        if (msg.obj instanceof XMPPGroupMessage) {
                            XMPPGroupMessage m = (XMPPGroupMessage) msg.obj;
                            String type = m.getType();
                            Object tag = m.getTag();
                            // Only a type "1" result carrying a VelremexGroup tag opens a screen.
                            if (type.equals("1") && tag instanceof VelremexGroup) {
                                switchGroupActivity((VelremexGroup) tag);
                            }
                        }
                        break;
                    case IMessageDefine.MSG_QUERY_XMPP_MESSAGE_FAILED:// 群信息查询失败
                        // Only a text notice is shown and no screen opens.
                        showText("查询失败");
                        break;
                }

            }
        };
    }
}
