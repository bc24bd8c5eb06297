/*
 * One root view and list are kept across view re-creation. onAttach registers a receiver that
 * reloads the list on "action_refresh_forum_list", onResume refreshes the list, and onDestroy
 * tears both down. The list reports praise, comment and share taps through IOnForumClick. A praise
 * request is sent through ForumComponent with mHandler, and its outcome returns as a message to
 * the handler built in getAppHandler.
 */
package com.velremex.android.ui.tab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.AppShareUtil;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.ForumAddActivity;
import com.velremex.android.ui.ForumCommentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.view.ForumListView;
import com.velremex.bean.TravelNewBean;
import com.velremex.component.ForumComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.VelremexUtils;

/**
 * The travel news (途闻) tab: everyone's travel news, newest first, with praise, comment and share
 * on each item; the top bar's right button publishes one (ForumAddActivity), after which the list
 * reloads.
 */
public final class TabForumFragment extends BaseFragment {

	private View rootLayout;
	private ForumListView mListView;
	private BroadcastReceiver mReceiver;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The null check covers a broadcast that arrives after onAttach but before onCreateView
		// has found the list.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mListView != null) {
					mListView.onReload();
				}
			}
		};
		VelremexUtils.registerAppReceiver(activity, mReceiver, new IntentFilter("action_refresh_forum_list"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once and kept, like the other tabs, so the list keeps its pages between switches.
		if (rootLayout == null) {
			// Inflated without a parent because the same view is returned on later calls and is
			// detached from any old container just below.
			rootLayout = inflater.inflate(R.layout.tab_2_layout, null);
			mListView = (ForumListView) rootLayout.findViewById(R.id.list_view);
			initHeaderLayout(rootLayout);
			mListView.setIOnForumClick(new ForumListView.IOnForumClick() {
				@Override
				public void onPraise(TravelNewBean bean) {
					// As on the detail screen: once per user.
					if (IMProxyImpl.checkLogin(getActivity(), true)) {
						// A value of "Y" is treated as already praised: only a toast is shown and
						// no request is sent.
						if ("Y".equals(bean.getCanPraises())) {
							mHandler.showToastText("你已经赞过");
						} else {
							// The dialog is shown before the request. Success or failure comes
							// back to mHandler as one of the two messages handled in
							// getAppHandler.
							mHandler.showProgressDialog(false);
							ForumComponent.defaultComponent().praiseTravelNewBy(bean,
									IMProxyImpl.getLoginAccount(), true, mHandler);
						}
					}
				}

				@Override
				public void onComment(TravelNewBean bean) {
					if (IMProxyImpl.checkLogin(getActivity(), true)) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), ForumCommentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("forum_id", bean.getId());
						bundle.putInt("floor_id", -1);
						bundle.putInt("floor", -1);
						bundle.putBoolean("ranonymous", true);
						bundle.putString("_key_reply_name", null);
						intent.putExtras(bundle);
						AppActivityManager.startActivityWithAnim(getActivity(), intent);
					}
				}

				@Override
				public void onShare(TravelNewBean bean) {
					// Sharing has no login check, unlike praise and comment.
					AppShareUtil.shareTravelNewBean(mAppActivity, bean, mHandler);
				}
			});
		}
		// A kept view may still be attached to its previous container, and a view can have only
		// one parent, so it is removed before being returned.
		if (rootLayout.getParent() != null) {
			((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
		}
		// Set on every call, including when the kept view is reused, so the bar shows this tab's
		// title and buttons each time the view is returned.
		disableLeftButton();
		enableRightButtonText("发布");
		setTitle("途闻");
		return rootLayout;
	}

	@Override
	public void onClick(View view) {
		// Publishing requires a login, the same as praise and comment.
		if (view.getId() == R.id.head_top_bar_right && IMProxyImpl.checkLogin(getActivity(), true)) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ForumAddActivity.class);
			AppActivityManager.startActivityWithAnim(getActivity(), intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the list every time the fragment resumes, not only on the first showing.
		mListView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mListView.onDestory();
		// Removes the receiver that onAttach registered.
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	protected AppHandler getAppHandler() {
		// Builds a new handler on each call. A successful praise refreshes the list so the new
		// state shows; a failure only shows a toast.
		return new AppHandler(getActivity()) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_TRAVEL_NEW_PRIASE_SUCCEED:
					mListView.onResume();
					break;
				case IMessageDefine.MSG_TRAVEL_NEW_PRIASE_FAILED:
					showToastText("点赞失败");
					break;
				}
			}
		};
	}
}
