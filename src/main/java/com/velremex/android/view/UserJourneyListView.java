/*
 * Shows one account's journeys as a paged pull-to-refresh list. onReload and the first onResume
 * request page 1 from JourneyComponent, and onLoadNextPage requests the page after mPageIndex. The
 * handler from getMessageHandler stores the returned page index and count, which hasNextPage and
 * the footer depend on. Page 1 replaces the adapter contents, and later pages are added through
 * loadPageData. A tap opens the create or detail screen depending on publish status. A long press
 * can dissolve a journey's group, and success removes that journey from the list. setHintTextView
 * must be called before any successful result, because that branch uses textHint.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.JourneyCreateActivity;
import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.bean.Journey;
import com.velremex.bean.PageInfo;
import com.velremex.component.GroupComponent;
import com.velremex.component.JourneyComponent;
import com.velremex.config.GlobalConstants;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.MemoryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 人的行程
 * 
 */
public final class UserJourneyListView extends PullRefreshListView implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private JourneyAdapter mAdapter;
	/**
	 * Stays -1 until setAccount is called. onItemLongClick offers dissolving only while this is
	 * negative.
	 */
	private int mAccount = -1;
	/**
	 * Holds one "history" journey built in the constructor.
	 */
	private List<Journey> mHistory = new ArrayList<Journey>();
	private int mPageIndex = 1;
	private int mPageCount = 1;
	/**
	 * The group id of the journey being dissolved, recorded before the request so the success
	 * branch knows what to remove.
	 */
	private int journeyId;
	private TextView textHint;
	private Context context;

	public UserJourneyListView(Context context) {
		this(context, null);
	}

	public UserJourneyListView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		mAdapter = new JourneyAdapter(context);
		mAdapter.setShowHistoryJourney(true);
		setHeaderContentView(false);
		setAdapter(mAdapter);
		setCacheColor(this);
		Journey tmp = new Journey();
		tmp.setSubject("历史行程");
		tmp.setDescription("已经过期的行程");
		mHistory.add(tmp);
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				mHandler.showProgressDialog(false);
				onReload();
			}
		});
		// The next-page footer stays off until a result reports more pages.
		this.addNextPageView(false);
		this.setOnItemLongClickListener(this);
		setOnItemClickListener(this);
	}

	public void setHintTextView(TextView textHint) {
		this.textHint = textHint;
	}

	public void setAccount(int account) {
		this.mAccount = account;
		mAdapter.setAccount(account);
	}

	@Override
	protected AppHandler getMessageHandler() {
		return new AppHandler(getContext()) {
			@SuppressWarnings("unchecked")
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_SEARCH_JOURNEY_SUCCEED:
					PageInfo<Journey> pages = (PageInfo<Journey>) msg.obj;
					mPageIndex = pages.getPageIndex();
					mPageCount = pages.getPageCount();
					// Page 1 clears the adapter, so a reload replaces the list instead of
					// appending to it.
					if (mPageIndex == 1) {
						mAdapter.clear();
					}
					if (mPageIndex >= 1) {
						mHandler.showProgressDialog(false);
					}
					// The footer shows only while pages remain. For example, page 2 of 3 shows it
					// and page 3 of 3 hides it.
					UserJourneyListView.this.addNextPageView(mPageCount > mPageIndex ? true
							: false);
					// With no data and an empty adapter, a blank journey is added so the adapter
					// has a row, and the adapter is told no journeys exist.
					if (pages.getDatas().isEmpty()
							&& mAdapter.mList.size() == 0) {
						Journey tmp = new Journey();
						tmp.setSubject("");
						tmp.setReplies(0);
						pages.addObject(tmp);
						mAdapter.setUserJourneyExist(false);
					}
					// The hint follows the server total, so the blank placeholder row does not
					// hide it.
					if(pages.getTotal() == 0) {
						textHint.setVisibility(View.VISIBLE);
					} else {
						textHint.setVisibility(View.GONE);
					}
					mAdapter.loadPageData(pages.getDatas(), mPageIndex,
							mPageCount);
					UserJourneyListView.this.resetAll();
					break;

				case GlobalConstants.ERROR_HTTP_EXECUTE:
				case IMessageDefine.MSG_SEARCH_JOURNEY_FAILED:
					// Failures only end the refresh state and leave the list as it was.
					UserJourneyListView.this.resetAll();
					break;
				case IMessageDefine.MSG_DISSOLVE_GROUP_SUCCEED://解散行程
					showToastText("解散成功");
					// Removes the journey by the group id saved in exitJourney.
					removeJourney(journeyId);
					break;
				case IMessageDefine.MSG_DISSOLVE_GROUP_FAILED://解散行程
					showToastText("解散失败");
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 删除行程
	 * 
	 * @param journeyId
	 */
	public void removeJourney(int journeyId) {
		mAdapter.removeJourney(journeyId);
	}

	@Override
	public void onResume() {
		// The first resume loads from the server, and later resumes only redraw the cached rows.
		if (mAdapter.isEmpty()) {
			onReload();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReload() {
		// 从服务器加载
		mPageCount = 1;
		mPageIndex = 1;
		JourneyComponent.defaultComponent().queryAccountJourney(mAccount,
				mPageIndex, false, mHandler);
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
		// mPageIndex is not advanced here. It changes only when the result arrives, so a failed
		// request can be retried for the same page.
		JourneyComponent.defaultComponent().queryAccountJourney(mAccount,
				mPageIndex + 1, false, mHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the list header, so list position 1 maps to adapter item 0.
		position--;
		if (position < 0) {
			return;
		}
		Journey item = mAdapter.getItem(position);
		Intent intent = new Intent();
		String isPublish = item.getPublishStatus();
		// Publish status "0" opens the create screen with the journey as an intent extra. Any
		// other status hands the journey to the detail screen through MemoryUtil. Both screens are
		// told whether the list belongs to the logged-in account.
		if (isPublish != null && isPublish.equals("0")) {
			intent.putExtra("_my_journey", mAccount == IMProxyImpl.getAccount() ? true : false);
			intent.setClass(mContext, JourneyCreateActivity.class);
			intent.putExtra("_key_journey_obj", item);
		} else {
			MemoryUtil.putObject(
					"_key_journey_obj", item);
			intent.putExtra("_my_journey", mAccount == IMProxyImpl.getAccount() ? true : false);
			intent.setClass(mContext, JourneyDetailActivity.class);
		}
		AppActivityManager.startActivityWithAnim(mContext, intent);
	}
	private void exitJourney(final Journey journey){
        DialogDelete dialog = new DialogDelete(context);
        dialog.setTitle("警告!");
        dialog.setContent("确定要解散行程吗?");
        dialog.setOnRemoveListener(new DialogDelete.RemoveListener() {
            @Override
            public void onRemove() {
                // Saved for the success branch of the handler, which removes the journey by this
                // id.
                journeyId = journey.getGroupId();
                // Dissolving uses the journey's group id with mode 1. The result comes back as
                // MSG_DISSOLVE_GROUP_SUCCEED or MSG_DISSOLVE_GROUP_FAILED.
                GroupComponent.defaultComponent().dissolveOrQuitGroup(journey.getGroupId(), 1, mHandler);
            }
            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		position--;
		if (position < 0) {
			return false;
		}
		Journey item = mAdapter.getItem(position);

		String isPublish = item.getPublishStatus();
		// Dissolving is offered only when no account is set and the journey's status is "0".
		// Returning true consumes the long press, and false lets it pass on.
		if (mAccount < 0) {
			if (isPublish != null && isPublish.equals("0")) {
				exitJourney(item);
				return true;
			}
		}
		return false;
	}
}
