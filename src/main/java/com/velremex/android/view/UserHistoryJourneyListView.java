/*
 * A paged, pull-to-refresh list of one account's journeys, backed by JourneyAdapter. onReload and
 * onLoadNextPage ask JourneyComponent for a page and pass mHandler. The success message carries a
 * PageInfo whose index and count decide clearing, the next-page view and hasNextPage. A pull
 * refresh hides the next-page view, calls showProgressDialog(true) and restarts from page 1. The
 * handler later calls showProgressDialog(false) once a page arrives. Tapping a journey opens its
 * detail screen.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.bean.Journey;
import com.velremex.bean.PageInfo;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.MemoryUtil;

/**
 * 用户的历史记录
 */
public final class UserHistoryJourneyListView extends PullRefreshListView implements AdapterView.OnItemClickListener {

    private JourneyAdapter mAdapter;

    /**
     * Stays -1 until setAccount is called; every query sends this value.
     */
    private int mAccount = -1;
    private int mPageIndex = 1; // 当前页
    /**
     * The total page count as last reported. Together with mPageIndex, it decides whether another
     * page can be loaded.
     */
    private int mPageCount = 1;

    public UserHistoryJourneyListView(Context context) {
        this(context, null);
    }

    public UserHistoryJourneyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new JourneyAdapter(context);
        setHeaderContentView(false);
        setAdapter(mAdapter);
        setCacheColor(this);
        setonRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The next-page view stays hidden until the first page reports whether more pages
                // follow.
                addNextPageView(false);
                mHandler.showProgressDialog(true);
                setIdleState();
                UserHistoryJourneyListView.this.onReload();
            }
        });
        addNextPageView(false);
        setOnItemClickListener(this);
    }

    public void setAccount(int account) {
        mAccount = account;
    }

    @Override
    protected AppHandler getMessageHandler() {
        AppHandler msgHandler = new AppHandler(getContext()) {
            @SuppressWarnings("unchecked")
            @Override
            public void disposeMessage(Message msg) {
                switch (msg.what) {
                case IMessageDefine.MSG_SEARCH_JOURNEY_SUCCEED:
                    PageInfo<Journey> pageInfo = (PageInfo<Journey>) msg.obj;
                    // The index and count come from the response, not the request, so mPageIndex
                    // only moves forward once a page has actually arrived.
                    mPageIndex = pageInfo.getPageIndex();
                    mPageCount = pageInfo.getPageCount();
                    // Page 1 means a fresh load, so the old rows are dropped; later pages are
                    // appended.
                    if (mPageIndex == 1) {
                        mAdapter.clear();
                    }
                    if (mPageIndex >= 1) {
                        mHandler.showProgressDialog(false);
                    }
                    // Page 1 of 3 shows the next-page view. When page 3 of 3 arrives, the view is
                    // hidden.
                    addNextPageView((mPageCount > mPageIndex ? true : false));
                    mAdapter.loadPageData(pageInfo.getDatas(), mPageIndex, mPageCount);
                    resetAll();
                    break;
                case IMessageDefine.MSG_SEARCH_JOURNEY_FAILED:
                    showToastText("查询失败");
                    resetAll();
                    break;
                default:
                    break;
                }
            }
        };
        return msgHandler;
    }

    @Override
    public void onResume() {
        if (mAdapter.isEmpty()) {
            onReload();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReload() {
        // Resetting to 1 of 1 keeps hasNextPage false until the first response sets the real
        // count.
        mPageCount = 1;
        mPageIndex = 1;
        JourneyComponent.defaultComponent().queryAccountJourney(mAccount, mPageIndex, true, mHandler);
    }

    @Override
    public void onDestory() {
        mAdapter.onDestory();
    }

    @Override
    protected boolean hasNextPage() {
        return (mPageIndex < mPageCount);
    }

    @Override
    protected void onLoadNextPage() {
        // Asks for the page after the last one received: after page 2 arrives, this requests page
        // 3. Repeated calls before a response all ask for the same page.
        JourneyComponent.defaultComponent().queryAccountJourney(mAccount, mPageIndex + 1, true, mHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The first list row comes before the adapter's items, so position 0 is ignored and
    	// position 1 is the first journey.
    	int pos = position - 1;
    	if (pos >= 0) {
    		Journey journey = mAdapter.getItem(pos);
    		Intent intent = new Intent();
    		intent.setClass(mContext, JourneyDetailActivity.class);
    		// The journey is handed over through MemoryUtil under this key, not as an Intent
    		// extra, so the detail screen must read it from there.
    		MemoryUtil.putObject("_key_journey_obj", journey);
    		AppActivityManager.startActivityWithAnim(mContext, intent);
    	}
        
    }

}
