/*
 * Pull-to-refresh list for one group chat that reads messages page by page from MessageDao into a
 * GroupChatAdapter. setGroup must be called before data loads, since loadData queries by groupid.
 * Each pull loads the next page and the adapter merges it in id order; footer paging is disabled.
 */
package com.velremex.android.ui.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.velremex.android.im.MessageDao;
import com.velremex.android.im.XMPPMessage;
import com.velremex.android.im.XMPPType;
import com.velremex.android.view.PullRefreshListView;

import java.util.List;

public class GroupChatListView extends PullRefreshListView {
	private GroupChatAdapter mAdapter;
	private int groupid;
	/**
	 * Next page to query; 0 is the first page, and onReload resets it.
	 */
	private int pageIndex = 0;

	public GroupChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new GroupChatAdapter(context);
		setHeaderContentView(false);
		setAdapter(mAdapter);
		setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Loads the next page, which the adapter sorts in among the rows already shown.
				loadData();
				resetAll();
			}
		});
		addNextPageView(false);
	}

	public GroupChatListView(Context context) {
		this(context, null);
	}

	public void setGroup(int id) {
		groupid = id;
	}

	public void insertMessage(XMPPMessage bean) {
		mAdapter.insertXMPPMessage(bean);
		if (mAdapter.getCount() > 0) {
			// Scrolls to the new last row, as long as the list is not empty.
			setSelection(mAdapter.getCount() - 1);
		}
	}

	public void notifyStatusChange() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected boolean hasNextPage() {
		return false;
	}

	@Override
	protected void onLoadNextPage() {

	}

	@Override
	public void onResume() {
		// An empty adapter reloads from page 0; otherwise rows are only rebound, so send-status
		// changes show.
		if (mAdapter.isEmpty()) {
			onReload();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReload() {
		pageIndex = 0;
		mAdapter.clear();
		loadData();
	}

	private void loadData() {
		List<XMPPMessage> list = MessageDao.defaultDao()
				.queryChatMessageList(groupid, XMPPType.GROUP_CHAT, pageIndex);
		// The page counter advances only when the query returns a list, even an empty one.
		if (list != null) {
			mAdapter.loadDatas(list);
			pageIndex++;
			setSelection(9);
		}
	}

	@Override
	public void onDestory() {
		mAdapter.onDestory();
	}

}
