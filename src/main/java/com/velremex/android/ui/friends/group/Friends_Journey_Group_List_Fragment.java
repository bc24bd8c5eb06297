/*
 * Shows the logged-in user's journey groups in a pull-to-refresh list. onReload reads them from
 * IMGroupsDao on a new thread, stores them in mList and posts MSG_RELOAD_GROUP, which the handler
 * answers by loading mList into the adapter. A pull-down asks the IM service to reload groups:
 * success closes the header and re-runs onReload, and failure only closes the header. A tapped row
 * or a detail-query success message opens Friends_Travel_Group_Main, passing the group and its
 * name as the group id. Failed detail queries and failed journey list loads show a network error
 * message.
 */
package com.velremex.android.ui.friends.group;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.adapter.GroupListAdapter;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.v2.sync.BaseSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.ui.R;
import com.velremex.android.ui.friends.AbstactFragment;
import com.velremex.android.ui.friends.Friends_Travel_Group_Main;
import com.velremex.android.view.PullRefreshLinearLayout;

import java.util.List;

/**
 * 圈里 - 行程群组列表
 */
public final class Friends_Journey_Group_List_Fragment extends AbstactFragment {

    static final String TAG = "Friends_Journey_Group_List_Fragment";

    static final int MSG_RELOAD_GROUP = 0x5A;

    private PullRefreshLinearLayout root;
    private ListView mListView;
    private GroupListAdapter mAdapter;

    /**
     * Written by the background task in onReload and read by the handler for MSG_RELOAD_GROUP; the
     * write happens before the message is sent.
     */
    private List<VelremexGroup> mList;

    public Friends_Journey_Group_List_Fragment(Context context) {
        this(context, null);
    }

    public Friends_Journey_Group_List_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater.inflate(R.layout.group_journey_list_layout, this);

        root = (PullRefreshLinearLayout) findViewById(R.id.root_layout);
        mListView = (ListView) findViewById(R.id.journey_group_list);
        mListView.setDividerHeight(9);
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);

        // Same adapter class as the friends group list, built here with "1" instead of "0".
        mAdapter = new GroupListAdapter(context, "1");
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VelremexGroup group = mAdapter.getItem(position);
                switchGroupMain(group);
            }
        });

        // A pull-down refresh fetches groups through the IM service. Replies arrive as messages
        // handled in getVelremexHandler.
        root.setOnHeaderRefreshListener(new PullRefreshLinearLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                // 通过接口重新拉取群信息
                IMServiceFactory.defaultSevice().reloadVelremexGroup(mHandler);
            }
        });
    }

    /**
     * Only closes the pull-refresh header; it runs after a reload is scheduled and when an IM
     * reload succeeds or fails.
     */
    private void resetAllState() {
        root.onHeaderRefreshComplete();
    }

    /**
     * 列表为空时重新加载, 否则刷新群列表.
     */
    public void onResume() {
        // Nothing loaded yet means the journey groups are read from the store; otherwise the
        // current rows are only redrawn.
        if (mAdapter.getCount() == 0) {
            onReload();
        } else {
            mAdapter.notifyDataSetChanged();
        }
        resetAllState();
    }

    @Override
    public synchronized void onReload() {
        Log.d(TAG, "zhouwei : onReload()");
        SyncTaskExecutor.executeTaskInNewThread(new BaseSyncTask() {
            @Override
            public void process() {
                String uname = IMAuthorizationData.getLoginInfo().getUsername();
                // Unlike the friends list, the field is overwritten even when the query returns
                // null.
                mList = IMGroupsDao.defaultGroupsDao().queryJourneyGroups(uname);
                // This message is sent even when the query returns null, so loadVelremexGroupList
                // may receive null.
                mHandler.sendMessage(MSG_RELOAD_GROUP);
            }
        });
        // Runs as soon as the task is scheduled, before any data has returned.
        resetAllState();
    }

    public void onDestory() {
        mAdapter.onDestory();
    }

    /**
     * group must not be null, because its name is read for the group id extra.
     */
    private void switchGroupMain(VelremexGroup group) {
        Intent intent = new Intent();
        // The whole group object and its name both travel with the intent, so the target screen
        // can use either.
        intent.putExtra("_key_group_obj", group);
        intent.putExtra("_key_data_from", 1);
        intent.putExtra(GlobalConstants.INTENT_GROUP_ID, group.getName());
        intent.setClass(mContext, Friends_Travel_Group_Main.class);
        mContext.startActivity(intent);
    }

    @Override
    protected VelremexHandler getVelremexHandler() {
        return new VelremexHandler(mContext) {
            @Override
            public void doMessage(Message msg) {
                switch (msg.what) {
                case IMessageDefine.MSG_GROUP_QUERY_DETAIL_SUCCEED:
                    // msg.obj must hold a VelremexGroup, which is opened straight away.
                    switchGroupMain((VelremexGroup) msg.obj);
                    break;
                // A failed IM reload leaves the current rows and only closes the header.
                case IMDefine.IM_MSG_RELOAD_GROUP_FAILED:
                    resetAllState();
                    break;
                // Messages MSG_GROUP_QUERY_DETAIL_FAILED and MSG_JOURNEY_GROUP_LIST_FAILED both show the same network error text.
                case IMessageDefine.MSG_GROUP_QUERY_DETAIL_FAILED:
                    showText("网络异常");
                    break;
                case IMessageDefine.MSG_JOURNEY_GROUP_LIST_FAILED:
                    showText("网络异常");
                    break;
                case IMDefine.IM_MSG_RELOAD_GROUP_SUCCEED:
                    // Closing the header first and then re-reading the store shows the reloaded
                    // journey groups.
                    resetAllState();
                    onReload();
                    break;
                case MSG_RELOAD_GROUP:
                    // The adapter is given whatever the last query stored, replacing its rows.
                    mAdapter.loadVelremexGroupList(mList);
                    break;
                }
            }
        };
    }
}
