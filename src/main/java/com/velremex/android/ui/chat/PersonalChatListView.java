/*
 * Shows the conversation with one friend in a pull-to-refresh list backed by PersonalChatAdapter.
 * setFriendly must be called before any loading, because the friend's number id selects which
 * messages MessageDao returns. Each load fetches page pageIndex, merges it into the adapter and
 * moves to the next page. A pull refresh loads the next page, while onReload clears the adapter
 * and starts again at page 0.
 */
package com.velremex.android.ui.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velremex.android.im.MessageDao;
import com.velremex.android.im.XMPPMessage;
import com.velremex.android.im.XMPPType;
import com.velremex.android.view.PullRefreshListView;
import com.velremex.bean.Friendly;

import java.util.List;

public class PersonalChatListView extends PullRefreshListView {
	private int pageIndex = 0;
	private int friendlyId;

	public PersonalChatListView(Context context) {
		this(context, null);
	}

	private PersonalChatAdapter mAdapter;

	public PersonalChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new PersonalChatAdapter(context);
		setHeaderContentView(false);
		setAdapter(mAdapter);
		// Each pull-down merges the next page into the same adapter.
		setonRefreshListener(new OnRefreshListener() {
			@Override public void onRefresh() {
				PersonalChatListView.this.loadData();
				PersonalChatListView.this.resetAll();
			}
		});
		addNextPageView(false);
	}

	public void setFriendly(Friendly friendly) {
		this.friendlyId = friendly.getNumberid();
		mAdapter.setFriendlyId(friendly);
	}

	public void setFriendlyIconClick(View.OnClickListener click) {
		mAdapter.setFriendlyIconClick(click);
	}

	/**
	 * Jumps to the last row after the adapter has re-sorted.
	 */
	public void insertMessage(XMPPMessage bean) {
		mAdapter.insertXMPPMessage(bean);
		if (mAdapter.getCount() > 0) {
			setSelection(mAdapter.getCount() - 1);
		}
	}

	public void notifyStatusChange() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		// An empty adapter means nothing has been loaded yet, so a full reload from page 0 runs.
		if (mAdapter.isEmpty()) {
			onReload();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestory() {
	}

	@Override
	public void onReload() {
		pageIndex = 0;
		mAdapter.clear();
		loadData();
	}

	@Override
	protected boolean hasNextPage() {
		// Always false, so paging happens only through pull-to-refresh.
		return false;
	}

	@Override
	protected void onLoadNextPage() {
	}

	private void loadData() {
		List<XMPPMessage> queryChatMessageList = MessageDao.defaultDao().queryChatMessageList(friendlyId,
				XMPPType.PERSONAL_CHAT,
				pageIndex);
		// A null result leaves pageIndex unchanged, so the same page is requested again on the
		// next load.
		if (queryChatMessageList != null) {
			mAdapter.loadDatas(queryChatMessageList);
			pageIndex++;
			setSelection(9);
		}
	}
}
