/*
 * A pull-to-refresh list of convoke posts that pages through results from
 * ForumComponent.queryConvokes, either for an account or for a search key. Each query reports back
 * through mHandler. The handler built in getMessageHandler stores the returned page index and
 * count, clears the adapter when mFlag is 1, feeds the page to the adapter and resets the pull
 * state. mFlag, search, loadNext and key carry state from a query to its response, so reload,
 * refresh and search set them before calling queryConvokes.
 */
package com.velremex.android.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.AppHandler;
import com.velremex.bean.ConvokeBean;
import com.velremex.bean.PageInfo;
import com.velremex.component.ForumComponent;
import com.velremex.config.IMessageDefine;

public final class ConveneListView extends PullRefreshListView{
	private ConveneAdapter mAdapter;
	private int mPageIndex = 1;
	private int mPageCount = 1;
	private int mAccount;
	/**
	 * 1 makes the next successful response replace the list instead of appending to it; every
	 * successful response sets it back to 0.
	 */
	private int mFlag;
	private TextView textHint;
	private boolean search = false;
	private boolean loadNext = false;
	private String key;
	
	public ConveneListView(Context context) {
		this(context, null);
	}
	
	public ConveneListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new ConveneAdapter(context);
		setHeaderContentView(false);
		this.setAdapter(mAdapter);
		setCacheColor(this);
		
		this.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				mFlag = 1;
				// Setting both counters to 1 makes hasNextPage false until the first page arrives.
				mPageCount = mPageIndex = 1;
				addNextPageView(false);
				mHandler.showProgressDialog(false);
				ConveneListView.super.setIdleState();
				onReload();
			}
		});
		addNextPageView(false);
	}
	
	public void setHintTextView(TextView text){
		textHint = text;
	}
	
	public void setAccount(int account){
		mAccount = account;
	}
	
	@Override
	public void onResume() {
		if(mAdapter.isEmpty()){
			onReload();
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onReload() {
		mFlag = 1;
		search = false;
		// An account of -1 passes false as the last query argument; any other account passes true.
		if(mAccount == -1){
			ForumComponent.defaultComponent().queryConvokes("", 1, mAccount, mHandler, false);	
		}else{
			ForumComponent.defaultComponent().queryConvokes("", 1, mAccount, mHandler, true);
		}
	}
	
	public void searchConvoke(String key){
		mFlag = 1;
		search = true;
		// Cleared so the result-count toast shows for this first search page; onLoadNextPage sets
		// it so later pages stay silent.
		loadNext = false;
		this.key = key;
		mHandler.showProgressDialog(true);
		ForumComponent.defaultComponent().queryConvokes(key, 1, mAccount, mHandler, false);
		setSelection(0);
	}
	
	public ConvokeBean getItem(int position){
		return mAdapter.getItem(position);
	}
	
	@Override
	public void onDestory() {
		mAdapter.onDestory();
	}
	
	@Override
	protected void onLoadNextPage() {
		if(!search){
			if(mAccount == -1){
				ForumComponent.defaultComponent().queryConvokes("", mPageIndex + 1, mAccount, mHandler, false);
			}else{
				ForumComponent.defaultComponent().queryConvokes("", mPageIndex + 1, mAccount, mHandler, true);	
			}
		}else{
			loadNext = true;
			ForumComponent.defaultComponent().queryConvokes(key, mPageIndex + 1, mAccount, mHandler, false);
		}
	}
	
	@Override
	protected boolean hasNextPage() {
		// For example, page 2 of 5 gives true and page 5 of 5 gives false; before any response
		// both are 1, so it gives false.
		return mPageIndex < mPageCount;
	}
	
	@Override
	protected AppHandler getMessageHandler(){
		return new AppHandler(mContext){
			@SuppressWarnings("unchecked")
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_CONVOKE_QUERY_SUCCEED:
					PageInfo<ConvokeBean> beans = (PageInfo<ConvokeBean>) msg.obj;
					mPageIndex = beans.getPageIndex();
					mPageCount = beans.getPageCount();
					if(mFlag == 1){
						mAdapter.clear();
					}
					if(mPageIndex >=1){
						mHandler.showProgressDialog(false);
					}
					addNextPageView((mPageCount > mPageIndex));
					// textHint must be given through setHintTextView before the first successful
					// response. The hint shows only when an account other than -1 has no results.
					if(beans.getTotal() == 0 && mAccount != -1){
						textHint.setVisibility(View.VISIBLE);	
					}else{
						textHint.setVisibility(View.GONE);
					}
					if(search && !loadNext){
						showToastText("搜索到"+beans.getTotal()+"条召集帖");
					}
					mAdapter.loadPageData(beans.getDatas(), beans.getPageIndex(), beans.getPageCount());
					mFlag = 0;
					// Called for both the success and the failure message so the pull header
					// leaves its loading state.
					ConveneListView.super.resetAll();
					break;
				case IMessageDefine.MSG_CONVOKE_QUERY_FAILED:
					showToastText("召集帖查询失败!");
					ConveneListView.super.resetAll();
					break;
				}
			}
		};
	}
}
