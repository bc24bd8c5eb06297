/*
 * A pull-to-refresh list of one group's members, backed by UserGroupMembersAdapter. onReload asks
 * GroupComponent for the members of mGroupname and passes mHandler. Its disposeMessage replaces
 * the rows on success or shows a toast on failure, then calls resetAll in both cases. onResume
 * starts that load whenever the adapter is empty. A long press on a member opens a selection
 * dialog built from the menus array.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.velremex.android.AppHandler;
import com.velremex.android.ui.my.FriendlyInfoActivity;
import com.velremex.bean.VelremexGroupMember;
import com.velremex.component.GroupComponent;
import com.velremex.config.IMessageDefine;

import java.util.ArrayList;
import java.util.List;

public final class UserGroupMembersListView extends PullRefreshListView
		implements AdapterView.OnItemClickListener {

	private UserGroupMembersAdapter mAdapter;
	private GroupComponent component;
	/**
	 * Stays -1 until setGroupname is called. Set it before onResume or a refresh, because onReload
	 * sends whatever value it holds.
	 */
	private int mGroupname = -1;
	/**
	 * onReload sets this to 1, so each success that follows a reload clears the old members first.
	 */
	private int mFlag = 0;
	private MultipleInputDialog inputDialog;
	/**
	 * The menu entries are in order; the index chosen in the dialog is compared with 0 and 1
	 * below.
	 */
	private static final String[] menus = {"TA的备注", "TA的资料", "加为好友",
		"删除成员"};
	
	public UserGroupMembersListView(Context context) {
		this(context, null);
	}
	
	public UserGroupMembersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new UserGroupMembersAdapter(context);
		setHeaderContentView(false);
		setAdapter(mAdapter);
		setCacheColor(this);
		component = GroupComponent.defaultComponent();
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				mHandler.showProgressDialog(false);
				UserGroupMembersListView.this.onReload();
			}
		});
		addNextPageView(false);
		setOnItemClickListener(this);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// List position 0 comes before the adapter's items and is skipped, so position 1 maps
			// to the first member.
			int pos = position - 1;
			if (pos >= 0) {
				final VelremexGroupMember friendly = mAdapter
						.getItem(pos);
				SingleSelectDialog dialogSelectImg = new SingleSelectDialog(
						mContext, null, menus, new OnMyItemClickListener() {

					@Override
					public void onMyItemClick(int id) {
						// Index 0 is the first menu entry; it opens an input dialog for the
						// member's remark.
						if (id == 0) {
							inputDialog = new MultipleInputDialog(
									mContext,
									new MultipleInputDialog.MultipleInputListener() {

										@Override
										public void confirmInput(
												int whichButton,
												String input) {
										}
									});

							inputDialog.setMaxLength(12);
							inputDialog.addButton("修改备注", "", "确定");
							inputDialog.show();
						} else if (id == 1) {
							Intent intent = new Intent();
							intent.setClass(mContext,
									FriendlyInfoActivity.class);
						}
					}				
				});
				dialogSelectImg.show();
			}
				// Returning false leaves the long press unreported as consumed.
				return false;
			}
		});
	}

	public void setGroupname(int groupname) {
		mGroupname = groupname;
	}

	@Override
	protected AppHandler getMessageHandler() {
		AppHandler msgHandler = new AppHandler(getContext()) {
			@SuppressWarnings("unchecked")
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_QUERY_GROUP_MEMBERS_SUCCEED:
					if (mFlag == 1) {
						mAdapter.clear();
					}
					List<VelremexGroupMember> friendlys = (ArrayList<VelremexGroupMember>) msg.obj;
					// The full member list arrives as a single page, so it is loaded as page 1 of
					// 1.
					mAdapter.loadPageData(friendlys, 1, 1);
					resetAll();
					break;
				case IMessageDefine.MSG_QUERY_GROUP_MEMBERS_FAILED:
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
		// An empty adapter triggers the first query; otherwise the existing rows are only redrawn.
		if (mAdapter.isEmpty()) {
			onReload();
		} else {
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onReload() {
		mFlag = 1;
		component.queryGroupMembers(mGroupname, mHandler);
	}

	@Override
	public void onDestory() {
		mAdapter.onDestory();
	}

	@Override
	protected boolean hasNextPage() {
		return false;
	}

	@Override
	protected void onLoadNextPage() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
