/*
 * Group search list that pages results for the keyword mKey through GroupComponent. When no search
 * has been made, it can show recommended groups instead. Responses come back on the AppHandler,
 * set the paging counters, fill the UserGroupsAdapter and write a count into the searchResult
 * view. setSearchResultText must be called first, because refresh and the search response both
 * read its views.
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
import com.velremex.android.ui.my.GroupDetailActivity;
import com.velremex.bean.PageInfo;
import com.velremex.bean.VelremexGroup;
import com.velremex.component.GroupComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.StringUtils;

import java.util.List;

public final class GroupSearchListView extends PullRefreshListView implements AdapterView.OnItemClickListener {

	private TextView searchResult;
	private EditText searchEdit;

	public GroupSearchListView(Context context) {
		this(context, null);
	}

	private UserGroupsAdapter mAdapter;

	public GroupSearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new UserGroupsAdapter(context);
		setHeaderContentView(false);
		setAdapter(mAdapter);
		setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh resets paging and hides the footer before choosing between
				// recommendations and a repeat search.
				mPageCount = 1;
				mPageIndex = 1;
				addNextPageView(false);
				setIdleState();
				// With an empty box and no earlier search, the rows are cleared and
				// recommendations requested. Otherwise the stored mKey is searched again, even
				// when the box is empty.
				if (StringUtils.isEmpty(searchEdit.getEditableText().toString().trim())) {// 搜索框为空
					if (mKey == null) {// 初始值，进入该页面尚未发送请求之前
						mAdapter.clear();
						getRecommandGroups();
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
	 * 搜索群组
	 * 
	 * @param key
	 */
	public void searchGroup(String key) {
		// A new keyword drops the old rows and paging, then requests page 1.
		mKey = key;
		mPageIndex = 1;
		mPageCount = 1;
		mAdapter.clear();
		mComponent.searchGroups(mKey, mPageIndex, mHandler);
	}

	/**
	 * 搜索好友或群组关键字
	 */
	private String mKey;

	private int mPageIndex = 1;

	private int mPageCount = 1;

	private GroupComponent mComponent = GroupComponent.defaultComponent();

	@Override
	protected AppHandler getMessageHandler() {
		return new AppHandler(getContext()) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_SEARCH_GROUP_SUCCEED:
					PageInfo<VelremexGroup> info = (PageInfo<VelremexGroup>) msg.obj;
					// The counters come from the reply. Example: page 1 of 3 shows the footer and
					// page 3 of 3 hides it.
					mPageIndex = info.getPageIndex();
					mPageCount = info.getPageCount();
					if (mPageIndex >= 1) {
						mHandler.showProgressDialog(false);
					}
					addNextPageView(mPageCount > mPageIndex ? true : false);
					mAdapter.loadPageData(info.getDatas(), info.getPageIndex(), info.getPageCount());

					resetAll();
					// An empty or null page shows a count of 0. Otherwise the total from the reply
					// is shown, which can exceed the rows loaded so far.
					if (info.getDatas() == null || info.getDatas().isEmpty()) {
						searchResult.setText("搜索到0个群");
					} else {
						searchResult.setText("搜索到" + info.getTotal() + "个群");
					}
					break;

				case IMessageDefine.MSG_SEARCH_GROUP_FAILED:
					resetAll();
					break;

				case IMessageDefine.MSG_APPLY_JOIN_GROUP_FAILED:
					showToastText("申请加入群组失败");
					resetAll();
					break;

				case IMessageDefine.MSG_APPLY_JOIN_GROUP_SUCCEED:
					Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show();
					resetAll();
					break;

				case IMessageDefine.MSG_RECOMMAND_GROUP_FAILED:
					showToastText("查询推荐的群组失败");
					resetAll();
					break;

				case IMessageDefine.MSG_RECOMMAND_GROUP_SUCCEED:
					// Recommended groups are loaded as page 1 of 1 without clearing the adapter
					// here. The refresh path clears it before asking, but a direct
					// getRecommandGroups call adds them to whatever rows are present.
					List<VelremexGroup> dataInfo = (List<VelremexGroup>) msg.obj;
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
		// An empty adapter triggers a search with the current mKey. Otherwise the rows already
		// loaded are redrawn.
		if (mAdapter.isEmpty()) {
			onReload();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReload() {
		// Reload always starts over at page 1 with the stored keyword.
		mAdapter.clear();
		mPageIndex = 1;
		mPageCount = 1;
		mComponent.searchGroups(mKey, mPageIndex, mHandler);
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
		mComponent.searchGroups(mKey, mPageIndex + 1, mHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is skipped. Other positions map to adapter item position - 1.
		if (position - 1 >= 0) {
			VelremexGroup g = mAdapter.getItem(position - 1);
			Intent intent = new Intent();
			intent.setClass(mContext, GroupDetailActivity.class);
			// GroupDetailActivity receives the group name under the "_key_group_id" extra and an
			// origin value of 10.
			intent.putExtra("_key_group_id", g.getGroupname());
			intent.putExtra("_key_group_from", 10);
			AppActivityManager.startActivityWithAnim(mContext, intent);
		}
	}

	public void setSearchResultText(TextView view, EditText editText) {
		searchResult = view;
		searchEdit = editText;
	}

	/** 推荐群 **/
	public void getRecommandGroups() {
		// The result arrives as MSG_RECOMMAND_GROUP_SUCCEED or MSG_RECOMMAND_GROUP_FAILED on
		// mHandler.
		mComponent.recommandGroups(mHandler);
	}

}
