/*
 * Shows the logged-in user's stable groups in a pull-to-refresh list and opens a group's main
 * screen when a row is tapped. onReload queries IMGroupsDao on a new thread, stores the result in
 * mList and then posts MSG_RELOAD_GROUP, and the handler case for that message passes mList to the
 * adapter. A pull-down asks the IM service to reload groups with mHandler as the reply target. On
 * success the handler closes the header and runs onReload again to re-read the store, and on
 * failure it only closes the header.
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

import com.velremex.android.adapter.GroupListAdapter;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.v2.sync.BaseSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.ui.R;
import com.velremex.android.ui.friends.AbstactFragment;
import com.velremex.android.ui.friends.Friends_Group_Main;
import com.velremex.android.view.PullRefreshLinearLayout;

import java.util.List;

/**
 * 圈里 - 好友的群组列表
 */
public final class Friends_Group_List_Fragment extends AbstactFragment {

    static final String TAG = "Friends_Group_List_Fragment";

    /**
     * Local message code posted by the background query in onReload; doMessage answers it by
     * handing mList to the adapter.
     */
    static final int MSG_RELOAD_GROUP = 0x5A;

    private PullRefreshLinearLayout root;

    private ListView listView;
    private GroupListAdapter mAdapter;

    /**
     * Written on the background thread in onReload and read in doMessage; volatile makes the
     * background write visible to the thread that handles MSG_RELOAD_GROUP.
     */
    private volatile List<VelremexGroup> mList;

    public Friends_Group_List_Fragment(Context context) {
        this(context, null);
    }

    public Friends_Group_List_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater.inflate(R.layout.activity_friends_grouplist, this);

        root = (PullRefreshLinearLayout) findViewById(R.id.root_layout);

        listView = (ListView) findViewById(R.id.activity_friends_group_listview);
        mAdapter = new GroupListAdapter(mContext, "0");
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The adapter row may yield null, which switchGroupMain ignores.
                VelremexGroup group = mAdapter.getItem(position);
                switchGroupMain(group);
            }
        });
        // A pull-down refresh fetches groups through the IM service. Its result comes back as
        // messages to mHandler, handled in getVelremexHandler.
        root.setOnHeaderRefreshListener(new PullRefreshLinearLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                // 通过接口重新拉取群信息
                IMServiceFactory.defaultSevice().reloadVelremexGroup(mHandler);
            }
        });

    }

    /**
     * Closing the refresh header is the only reset; it runs after a reload starts and on both IM
     * reload outcomes, so the header does not stay open.
     */
    private void resetAllState() {
        root.onHeaderRefreshComplete();
    }

    /**
     * synchronized only covers scheduling the task, because the query itself runs on a new thread
     * and finishes later.
     */
    @Override
    public synchronized void onReload() {
        Log.d(TAG, "zhouwei : onReload() ");
        
        SyncTaskExecutor.executeTaskInNewThread(new BaseSyncTask() {
            @Override
            public void process() {
                String uname = IMAuthorizationData.getLoginInfo().getUsername();
                List<VelremexGroup> list = IMGroupsDao.defaultGroupsDao().queryStableGroups(uname);
                // A null result sends no message, so the adapter keeps whatever rows it already
                // shows.
                if (list != null) {
                    // mList is assigned before the message is sent, so the handler reads the new
                    // list.
                    mList = list;
                    mHandler.sendMessage(MSG_RELOAD_GROUP);
                }
            }
        });
        // Runs right after scheduling, before the query has returned.
        resetAllState();
    }

    /**
     * 列表为空时重新加载, 否则刷新群列表.
     */
    public void onResume() {
        // An empty adapter means nothing has been loaded yet, so the groups are read from the
        // store; otherwise the existing rows are only redrawn.
        if (mAdapter.getCount() == 0) {
            onReload();
        } else {
            mAdapter.notifyDataSetChanged();
        }
        resetAllState();
    }

    public void onDestory() {
        mAdapter.onDestory();
    }

    /**
     * A null group starts nothing.
     */
    private void switchGroupMain(VelremexGroup group) {
        if (group != null) {
            Intent intent = new Intent();
            intent.putExtra("_key_data_from", 1);
            intent.putExtra("_key_group_obj", group);
            intent.setClass(mContext, Friends_Group_Main.class);
            mContext.startActivity(intent);
        }
    }

    @Override
    protected VelremexHandler getVelremexHandler() {
        return new VelremexHandler(mContext) {
            @Override
            public void doMessage(Message msg) {
                switch (msg.what) {
                // After a successful IM reload the list is read again from IMGroupsDao, so it
                // shows what the store now holds.
                case IMDefine.IM_MSG_RELOAD_GROUP_SUCCEED:
                    resetAllState();
                    onReload();
                    break;
                case IMDefine.IM_MSG_RELOAD_GROUP_FAILED:
                    resetAllState();
                    break;
                case MSG_RELOAD_GROUP:
                    mAdapter.loadVelremexGroupList(mList);
                    break;
                }
            }
        };
    }
}
