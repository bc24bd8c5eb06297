/*
 * Shows the paged replies for one item id, fetched with ForumComponent.queryReplay, and opens a
 * WindowReplayView at the centre of a tapped row. setReplyId must run first, because it stores the
 * id that onReload and onLoadNextPage query with and creates the popup that item clicks and
 * touches use. Query results arrive on the handler built in getMessageHandler. That handler
 * updates the page counters and toggles the next-page footer; after a reload it replaces the
 * adapter rows, and otherwise it appends to them.
 */
package com.velremex.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.bean.ForumBean;
import com.velremex.bean.PageInfo;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.Visitor;
import com.velremex.component.ForumComponent;
import com.velremex.config.IMessageDefine;

import java.io.Serializable;

public final class ReplyListView extends PullRefreshListView {

	public  interface ReplayCallback {
		public void callback(int replyId, String replyName);
		
		public void addReplay();
	}
	
	private WindowReplayView replayView;

	/**
	 * The page counters come from the last successful query. With both at 1, hasNextPage stays
	 * false until a result reports more pages.
	 */
	private int mPageIndex = 1;

	private int mPageCount = 1;

	private ReplyAdapter mAdapter;

	private int mId;
	
	/**
	 * onReload sets this to 1 so the next successful result clears the adapter before loading; any
	 * result resets it to 0.
	 */
	private int mFlag;
	
	public ReplyListView(Context context) {
		this(context, null);
	}

	public ReplyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new ReplyAdapter(context);
		setHeaderContentView(false);
		setAdapter(mAdapter);
		setCacheColor(this);
		mId = 0;
		mFlag = 0;
		addNextPageView(false);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// the first row is the list header
					int next = position - 1;
					if (next >= 0) {
						Rect anchorRect = new Rect();
						view.getGlobalVisibleRect(anchorRect);
						ForumBean bean = mAdapter.getItem(next);
						// This is the centre of the row on screen: for example, a rect with left 0
						// and width 720 gives x = 360.
						int x = anchorRect.left + (anchorRect.width() >> 1);
						int y = anchorRect.top + (anchorRect.height() >> 1);
						// The name stays empty when the author is neither a Visitor nor a
						// VelremexUser.
						String name = "";
						Serializable obj = bean.getAuthor();
						if(obj instanceof Visitor){
							name = ((Visitor) obj).getName();
						}else if(obj instanceof VelremexUser){
							name = ((VelremexUser) obj).getNickname();
						}
						replayView.show(view, 10, name, x, y);
					}
				}
			});
	}

	public void setReplyId(int id, ReplayCallback callback) {
		mId = id;
		replayView = new WindowReplayView(mContext, callback);
	}

	@Override
	public void onResume() {
		// An empty adapter triggers a first load; otherwise the rows are only redrawn.
		if (mAdapter.isEmpty()) {
			onReload();
		} else
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the list first closes an open reply popup.
		replayView.dismiss();
		return super.onTouchEvent(event);
	}

	@Override
	public void onReload() {
		// Nothing is queried until setReplyId has stored a positive id.
		if (mId < 1)
			return;
		mFlag = 1;
		ForumComponent.defaultComponent().queryReplay(this.mId, 1, "desc", IMProxyImpl.getLoginAccount(), false, mHandler);
	}

	@Override
	public void onDestory() {
		mAdapter.onDestory();
	}

	@Override
	protected void onLoadNextPage() {
		// Requests the page after the last loaded one, for example page 3 after page 2.
		ForumComponent.defaultComponent().queryReplay(this.mId, mPageIndex + 1, "desc", IMProxyImpl.getLoginAccount(), false, mHandler);
	}

	@Override
	protected boolean hasNextPage() {
		return mPageIndex < mPageCount;
	}

	@Override
	protected AppHandler getMessageHandler() {
		return new AppHandler(mContext) {

			@SuppressWarnings({ "unchecked" })
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_CONVOKE_QUERY_SUCCEED:
					PageInfo<ForumBean> page = (PageInfo<ForumBean>) msg.obj;
					mPageIndex = page.getPageIndex();
					mPageCount = page.getPageCount();
					if (mPageIndex >= 1)
						mHandler.showProgressDialog(false);

					// The footer shows only while pages remain, for example at index 2 of 5.
					addNextPageView(mPageCount > mPageIndex);

					if(mFlag==1){
						mAdapter.clear();
					}
					mAdapter.loadPageData(page.getDatas(), page.getPageIndex(), page.getPageCount());
					resetAll();
					mFlag = 0;
					break;
				case IMessageDefine.MSG_CONVOKE_QUERY_FAILED:
					showToastText("召集帖查询失败!");
					resetAll();
					mFlag = 0;
					break;
				}
			}
		};
	}
}
