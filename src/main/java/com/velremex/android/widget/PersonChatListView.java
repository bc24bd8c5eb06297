/*
 * Shows the stored chat history with one participant, read page by page from IMMessageDao, and
 * appends new messages as they arrive. mUsername must be set through setUsername before onReload
 * loads anything. mPageInfo keeps the current and total page of the last non-empty load. Older
 * pages are loaded through pull-to-refresh, not through onLoadNextPage. All three dao load calls
 * shown go through notifyChange, which ends the refresh state.
 */
package com.velremex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.velremex.android.adapter.ChatAdapter;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.im.MessagePageList;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPMultiMessage;
import com.velremex.android.api.xmpp.util.MessageParser;

import java.util.List;

public final class PersonChatListView extends VelremexRefreshListView {

	private ChatAdapter mAdapter;
	private MessagePageList mPageInfo;

	private String mUsername;

	public PersonChatListView(Context context) {
		this(context, null);
	}

	public PersonChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new ChatAdapter(context);
		mPageInfo = new MessagePageList();
		mPageInfo.setCurrentPage(0);
		setAdapter(mAdapter);

		setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				IMMessageDao dao = IMMessageDao.defaultMessageDao();
				int size = mAdapter.getCount();
				// An adapter count that is a multiple of 10 is treated as whole pages, so the next
				// page index is requested; a count of 0 also takes this path. Any other count,
				// such as 23, is passed to the dao together with 10.
				if (size % 10 == 0) {
					int currentPage = mPageInfo.getCurrentPage();
					int totalPage = mPageInfo.getTotalPage();
					if (currentPage + 1 < totalPage) {
						MessagePageList pageList = dao.getMsgsWithPtcpt(
								mUsername, currentPage + 1);
						notifyChange(pageList);
					} else {
						// No page is left, so only the refresh indicator stops.
						setAllState();
					}
				} else {
					MessagePageList pageList = dao.getMsgsWithPtcpt(mUsername,
							size, 10);
					notifyChange(pageList);
				}
			}
		});
	}

	private void setAllState() {
		onRefreshComplete();
	}

	public void setUsername(String userid) {
		mUsername = userid;
	}

	public void setPhotoKey(String iconKey) {
		mAdapter.setPhotoKey(iconKey);
	}

	public void onResume() {
		// Reloads only when nothing is shown, so coming back keeps the history that is already
		// loaded.
		if (mAdapter.getCount() == 0) {
			onReload();
		}
	}

	public void onReload() {
		Log.d("PullToRefreshListView", "tester : onReload()");
		IMMessageDao dao = IMMessageDao.defaultMessageDao();
		// Nothing happens without a DAO or a participant name.
		if (dao != null && !StringUtils.isEmpty(mUsername)) {
			mAdapter.clear();
			MessagePageList page = dao.getMsgsWithPtcpt(mUsername, 0);
			notifyChange(page);
			// The conversation is marked read after its first page has been loaded.
			dao.upateChatToRead(mUsername);
			// 滚到最底部
			setSelection(mAdapter.getCount());
		}
	}

	@Override
	public void onDestory() {
		mAdapter.clear();
	}

	public void sendImageMessageFinish(XMPPMessage bean) {
		mAdapter.sendImageMessageFinish(bean);
	}

	public void removeMessage(XMPPMessage bean) {
		mAdapter.removeMessage(bean);
	}

	/**
	 * Null messages are ignored. Parsing runs on a new thread and stores the parsed result on the
	 * message, so a message that already has one is not parsed again. The adapter is changed only
	 * inside the Runnable posted to mHandler, never on the worker thread.
	 */
	public synchronized void insertNewMessage(final XMPPMessage message) {
		if (message != null) {
			SyncTaskExecutor.executeTaskInNewThread(new NormalSyncTask() {
				public void process() {
					XMPPMultiMessage mm = message.getMultiMessage();
					if (mm == null) {
						String xml = message.getBody();
						mm = MessageParser.parseMultiMessage(xml);
						message.setMultiMessage(mm);
					}

					mHandler.post(new Runnable() {
						public void run() {
							mAdapter.insertNewMessage(message);
							// 滚到最底部
							setSelection(mAdapter.getCount());
						}
					});
				}
			});
		}
	}

	private void notifyChange(MessagePageList page) {
		List<XMPPMessage> datas = null;
		if (page != null) {
			datas = page.getDatas();
		}
		// A null page or empty data leaves the counters and rows as they are, but the refresh
		// state still ends.
		if (datas != null && !datas.isEmpty()) {
			mPageInfo.setCurrentPage(page.getCurrentPage());
			mPageInfo.setTotalPage(page.getTotalPage());
			mAdapter.loadMessageList(datas);
		}
		setAllState();
	}

	@Override
	protected void onLoadNextPage() {

	}
}
