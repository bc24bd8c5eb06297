/*
 * Friend search list that pages results for the keyword mKey through FriendlyComponent. With no
 * keyword yet, it can show a single page of recommended friends instead. Responses arrive on the
 * AppHandler, update the paging counters, fill the adapter and write a summary into the
 * searchResult view. setSearchResultText must be called before a refresh or a search response,
 * because both read the views it sets.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.ui.my.FriendlyInfoActivity;
import com.velremex.bean.Friendly;
import com.velremex.bean.PageInfo;
import com.velremex.component.FriendlyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.StringUtils;

import java.util.List;

public final class FriendlySearchListView extends PullRefreshListView implements AdapterView.OnItemClickListener {

	private TextView searchResult;
	private EditText searchEdit;

	public FriendlySearchListView(Context context) {
		this(context, null);
	}

	private UserFriendlyAdapter mAdapter;

	public FriendlySearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new UserFriendlyAdapter(context);
		mAdapter.setFriendRelation(false);
		setHeaderContentView(false);
		setAdapter(mAdapter);
		setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Paging is reset before the reload chosen below.
				mPageCount = 1;
				mPageIndex = 1;
				addNextPageView(false);
				setIdleState();
				// With an empty box and no earlier search, recommendations are loaded. With an
				// empty box after a search, the last keyword mKey is searched again instead of the
				// blank text.
				if (StringUtils.isEmpty(searchEdit.getEditableText().toString().trim())) {// 搜索框为空
					if (mKey == null) {// 初始值，进入该页面尚未发送请求之前
						getRecommandFriends();
					} else {
						onReload();
					}
				} else {
					onReload();
				}

			}
		});
		addNextPageView(false);
		setOnItemClickListener(this);
		mHandler.showProgressDialog(false);
	}

	/**
	 * 搜索好友
	 *
	 * 
	 * @param key
	 */
	public void searchFriendly(String key) {
		// A new search drops the old rows and paging before asking for page 1.
		mKey = key;
		mPageIndex = 1;
		mPageCount = 1;
		mAdapter.clear();
		mComponent.searchFriendlys(mKey, mPageIndex, mHandler);
	}

	/**
	 * 搜索好友或群组关键字
	 */
	private String mKey;

	private int mPageIndex = 1;

	private int mPageCount = 1;

	private FriendlyComponent mComponent = FriendlyComponent.defaultComponent();

	@Override
	protected AppHandler getMessageHandler() {
		return new AppHandler(getContext()) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_SEARCH_FRIENDLY_SUCCEED:
					PageInfo<Friendly> info = (PageInfo<Friendly>) msg.obj;
					// The counters follow the server's reply, so hasNextPage and the footer use
					// the page that was actually returned.
					mPageIndex = info.getPageIndex();
					mPageCount = info.getPageCount();
					if (mPageIndex >= 1) {
						mHandler.showProgressDialog(false);
					}
					addNextPageView(mPageCount > mPageIndex ? true : false);
					// Unlike ForumListView, page 1 does not clear here. Fresh searches clear the
					// adapter before they send the request.
					mAdapter.loadPageData(info.getDatas(), info.getPageIndex(), info.getPageCount());

					resetAll();
					// A null or empty page reports no users. Otherwise the text shows the total
					// count from the reply, not the number of rows on this page.
					if (info.getDatas() == null || info.getDatas().isEmpty()) {
						searchResult.setText("没有搜索到用户");
					} else {
						searchResult.setText("搜索到" + info.getTotal() + "个用户");
					}
					break;

				case IMessageDefine.MSG_SEARCH_FRIENDLY_FAILED:
					resetAll();
					break;

				case IMessageDefine.MSG_ADD_FRIENDLY_SUCCEED:
					Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show();
					resetAll();
					break;

				case IMessageDefine.MSG_ADD_FRIENDLY_FAILED:
					showToastText("添加好友失败");
					resetAll();
					break;

				case IMessageDefine.MSG_RECOMMAND_FRIENDLY_FAILED:
					showToastText("推荐好友失败");
					resetAll();
					break;

				case IMessageDefine.MSG_RECOMMAND_FRIENDLY_SUCCEED:
					// Recommendations arrive as a plain list. They replace the rows and are loaded
					// as page 1 of 1, so no footer follows them.
					List<Friendly> dataInfo = (List<Friendly>) msg.obj;
					mAdapter.clear();
					mAdapter.loadPageData(dataInfo, 1, 1); // 这里一般不分页
					resetAll();
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public void onResume() {
		// An empty adapter runs a search with the current mKey, which is still null if nothing was
		// searched yet.
		if (mAdapter.isEmpty()) {
			onReload();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Always restarts from page 1 with the stored keyword and discards the loaded rows.
	 */
	@Override
	public void onReload() {
		mAdapter.clear();
		mPageIndex = 1;
		mPageCount = 1;
		mComponent.searchFriendlys(mKey, mPageIndex, mHandler);
	}

	@Override
	public void onDestory() {
		mAdapter.onDestory();
	}

	@Override
	protected boolean hasNextPage() {
		return mPageIndex < mPageCount;
	}

	@Override
	protected void onLoadNextPage() {
		mComponent.searchFriendlys(mKey, mPageIndex + 1, mHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions are one ahead of adapter items. Position 0 is ignored and position 1 opens
		// adapter item 0.
		if (position - 1 >= 0) {
			Friendly f = mAdapter.getItem(position - 1);
			Intent intent = new Intent();
			intent.setClass(mContext, FriendlyInfoActivity.class);
			// FriendlyInfoActivity gets the friend's number id and an origin flag of 1.
			intent.putExtra("_key_friendly_account", f.getNumberid());
			intent.putExtra("_key_friendly_from", 1);
			AppActivityManager.startActivityWithAnim(mContext, intent);
		}
	}

	/**
	 * Gives the list the summary label it writes results into and the search box it reads on
	 * refresh.
	 */
	public void setSearchResultText(TextView view, EditText editText) {
		searchResult = view;
		searchEdit = editText;
	}

	/** 推荐好友 **/
	public void getRecommandFriends() {
		mComponent.recommandFriendlys(mHandler);
	}

}
