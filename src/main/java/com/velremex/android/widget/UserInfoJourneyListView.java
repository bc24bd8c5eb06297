/*
 * Shows one account's journeys as a pull-to-refresh list that grows page by page. Every page comes
 * from JourneyComponent.queryPersonalJourney, and the answer arrives as a message on the handler
 * built in getMessageHandler. That handler copies the page counters into mPageInfo and appends the
 * rows to the adapter. onResume loads page 0 only while the list is empty, onReload clears the
 * list and fetches page 0 again, and onLoadNextPage asks for the page after the current one.
 * setAccount must be called with a non-empty account first, or each of these loads only shows a
 * toast.
 */
package com.velremex.android.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneyPageList;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.JourneyType;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyComponent;

import java.util.List;

/**
 * 显示个人行程控件
 * 
 * 
 */
public final class UserInfoJourneyListView extends VelremexRefreshListView implements AdapterView.OnItemClickListener {

    /**
     * Fixed filter passed to every query, so all journey types are always requested.
     */
    private final JourneyType mType = JourneyType.ALL;

    private JourneyAdapter mAdapter;
    private JourneyOnclick mOnclick;
    /**
     * Holds only the current and total page numbers from the last successful response, not the
     * rows themselves.
     */
    private JourneyPageList mPageInfo;
    private String mAccount;

    private JourneyComponent mComponent;

    public UserInfoJourneyListView(Context context) {
        this(context, null);
    }

    public UserInfoJourneyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new JourneyAdapter(context);
        mPageInfo = new JourneyPageList();
        mComponent = JourneyComponent.defaultComponent();
        setOnItemClickListener(this);
        setonRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                onReload();
            }
        });
        setAdapter(mAdapter);
        // Uses the base-class styling: divider height 9, cache color hint 0 and no divider
        // drawable.
        setCacheColor(this);
        // Unlocks paging so the first scroll to the bottom can call onLoadNextPage.
        setIdleState();
    }

    @Override
    protected VelremexHandler getMessageHandler() {
        return new VelremexHandler(mContext) {

            @Override
            public void doMessage(Message msg) {
                // Code MSG_JOURNEY_USER_LOAD_OK carries a JourneyPageList. Codes MSG_SYNC_NETWORK_TASK_START and MSG_SYNC_NETWORK_TASK_END are ignored. Any other code
                // shows a failure toast and unlocks paging.
                switch (msg.what) {
                case IMessageDefine.MSG_SYNC_NETWORK_TASK_START:
                case IMessageDefine.MSG_SYNC_NETWORK_TASK_END:

                    break;
                case IMessageDefine.MSG_JOURNEY_USER_LOAD_OK:
                    JourneyPageList info = (JourneyPageList) msg.obj;
                    // The counters are copied before notifyDataChange so the adapter gets the new
                    // page numbers with the rows.
                    mPageInfo.setTotalPage(info.getTotalPage());
                    mPageInfo.setCurrentPage(info.getCurrentPage());
                    notifyDataChange(true, info.getDatas());
                    break;
                default:
                    Toast.makeText(mContext, "个人行程加载失败!", Toast.LENGTH_SHORT).show();
                    // A null list adds nothing, but resetAllState still runs, so paging is
                    // unlocked and a later scroll can retry.
                    notifyDataChange(false, null);
                }
            }

        };
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public void setJourneyOnclick(JourneyOnclick l) {
        mOnclick = l;
    }

    /**
     * An account counts only when it is neither null nor empty.
     */
    private boolean checkAccount() {
        return mAccount != null && !mAccount.equals("");
    }

    @Override
    public void onResume() {
        if (!checkAccount()) {
            Toast.makeText(getContext(), "个人资料为空", Toast.LENGTH_SHORT).show();
        } else {
            // Page 0 is requested only for an empty list, so coming back to a list that has rows
            // keeps them.
            if (mAdapter.getCount() == 0) {
                mComponent.queryPersonalJourney(mAccount, 0, mType, false, mHandler);
            }
            resetAllState();
        }
    }

    @Override
    public void onReload() {
        if (!checkAccount()) {
            Toast.makeText(getContext(), "个人资料为空", Toast.LENGTH_SHORT).show();
        } else {
            // Clearing first makes the page-0 result replace the list rather than append to it.
            mAdapter.clear();
            mHandler.showProgressDialog(false);
            mComponent.queryPersonalJourney(mAccount, 0, mType, false, mHandler);
            setIdleState();
        }
    }

    @Override
    protected void onLoadNextPage() {
        // Pages start at 0. With currentPage 0 and totalPage 3, page 1 is requested; at
        // currentPage 2, 3 is not below 3, so loading stops and the show-more flag is turned off.
        int curpage = mPageInfo.getCurrentPage();
        int totalpage = mPageInfo.getTotalPage();
        if (curpage + 1 < totalpage) {
            mHandler.showProgressDialog(false);
            mComponent.queryPersonalJourney(mAccount, curpage + 1, mType, false, mHandler);
        } else {
            setIdleState();
            mAdapter.setShowMore(false);
        }
    }

    private void resetAllState() {
        setIdleState();
        onRefreshComplete();
    }

    @Override
    public void onDestory() {
        mAdapter.onDestory();
    }

    /**
     * An empty list shows a toast but, on success, is still handed to the adapter; a null list
     * shows no toast. Every path ends by unlocking paging and finishing the refresh.
     */
    private void notifyDataChange(boolean success, List<Journey> list) {
        if (list != null && list.isEmpty()) {
            mHandler.showToastText("没有查询到数据");
        }
        if (success) {
            mAdapter.addJourneyList(list, mPageInfo.getCurrentPage(), mPageInfo.getTotalPage());
        }
        resetAllState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped, and position n maps to adapter item n-1.
        if (position >= 1) {
            int pos = position - 1;
            Journey j = mAdapter.getItem(pos);
            if (mOnclick != null) {
                mOnclick.onClick(j);
            }
        }
    }
}
