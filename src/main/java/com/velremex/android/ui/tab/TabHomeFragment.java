/*
 * Home tab showing an ad pager, three home sections, a search popup and buttons that open other
 * screens. Home data is requested from SystemComponent.loadHomeInfo and comes back as
 * MSG_HOME_API_SUCCEED on the handler built in getAppHandler. That handler refills the ads, passes
 * the HomeInfo to each section and stores a timestamp in preferences. onResume does a full load
 * with a progress message when no classifies are stored. Otherwise it shows cached ads from
 * SystemDao and reloads only when the timestamp is over six hours old. Pull-to-refresh also
 * triggers a load.
 */
package com.velremex.android.ui.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.ConveneActivity;
import com.velremex.android.ui.ConveneDetailActivity;
import com.velremex.android.ui.ForumDetailActivity;
import com.velremex.android.ui.JourneyBoutiqueActivity;
import com.velremex.android.ui.JourneyCreateActivity;
import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.android.ui.JourneyListActivity;
import com.velremex.android.ui.R;
import com.velremex.android.view.AdvertiseLayout;
import com.velremex.android.view.HomeConvokeLayout;
import com.velremex.android.view.HomeJourneyLayout;
import com.velremex.android.view.HomeRoadBookLayout;
import com.velremex.android.view.HomeSearchView;
import com.velremex.android.view.PullRefreshScrollView;
import com.velremex.bean.AdvertiseBean;
import com.velremex.bean.HomeInfo;
import com.velremex.bean.Journey;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.KeyJson;
import com.velremex.bean.TravelNewBean;
import com.velremex.bean.parser.SystemInfoParser;
import com.velremex.component.SystemComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.SystemDao;
import com.velremex.db.VelremexPreferences;
import com.velremex.utils.MemoryUtil;

import java.util.ArrayList;
import java.util.List;

public final class TabHomeFragment extends BaseFragment {

	/**
	 * Filled either from the cached "_adjson" entry in onResume or from a HomeInfo in the handler.
	 * Both paths then call loadAdvertise.
	 */
	private List<AdvertiseBean> mAds = new ArrayList<AdvertiseBean>();
	private HomeRoadBookLayout mRbLayout;
	private View rootLayout;
	private AdvertiseLayout mAdvertisePager;
	private HomeConvokeLayout mConvokeLayout;
	private HomeJourneyLayout mJourneyLayout;
	private EditText mSearchInput;
	private PullRefreshScrollView mScrollView;
	
	private HomeSearchView mSearchView;
	private Button createJnyButton;
	
	private Button mBntRb;
	private Button mBntJourney;
	private Button mBntConvoke;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view and its children are built once and kept in fields, so later onCreateView
		// calls reuse the same views and listeners.
		if(rootLayout == null) {
			rootLayout = inflater.inflate(R.layout.tab_1_new_layout, null);
			mAdvertisePager = (AdvertiseLayout) rootLayout.findViewById(R.id.advertise_layout);
			mSearchInput = (EditText) rootLayout.findViewById(R.id.head_top_bar_search_input);
			createJnyButton = (Button) rootLayout.findViewById(R.id.head_top_bar_right);
			mScrollView = (PullRefreshScrollView) rootLayout.findViewById(R.id.scroll_view);
			mBntRb = (Button)rootLayout.findViewById(R.id.tab_1_bnt_rb);
			mBntJourney = (Button)rootLayout.findViewById(R.id.tab_1_bnt_journey);
			mBntConvoke = (Button)rootLayout.findViewById(R.id.tab_1_bnt_convoke);
			mRbLayout = (HomeRoadBookLayout)rootLayout.findViewById(R.id.tab_1_rb_layout);
			mConvokeLayout = (HomeConvokeLayout)rootLayout.findViewById(R.id.tab_1_convoke_layout);
			mJourneyLayout = (HomeJourneyLayout)rootLayout.findViewById(R.id.tab_1_journey_layout);
			createJnyButton.setOnClickListener(this);
			mBntRb.setOnClickListener(this);
			mBntJourney.setOnClickListener(this);
			mBntConvoke.setOnClickListener(this);
			mSearchInput.setOnClickListener(this);
			// Only pulling down from the top starts a refresh.
			mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// The label stays blank until the first pull writes the refresh time.
			mScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(" ");
			mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					String label = DateUtils.formatDateTime(mAppActivity, System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					mHandler.showProgressDialog(false);
					SystemComponent.defaultComponent().loadHomeInfo(mHandler);
				}
			});
		}
		
		// A view can have only one parent. The kept root is detached from its old container before
		// being returned, otherwise adding it again throws IllegalStateException.
		if(rootLayout.getParent()!= null) {
			ViewGroup parent = (ViewGroup)rootLayout.getParent();
			if(parent != null) {
				parent.removeView(rootLayout);
			}
		}
		mDownloader.onCancelTask();
		return rootLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mDownloader.onCancelTask();
		mAdvertisePager.onResume();
		// An empty or missing classify list is treated as first run, so a blocking load with a
		// wait message is shown.
		List<JourneyParam.Classify> list = SystemDao.defaultDao().queryClassify();
		if(list == null || list.isEmpty()) {
			mHandler.showProgressDialog(true);
			mHandler.setMessageText("初始化, 请耐心等待...");
			SystemComponent.defaultComponent().loadHomeInfo(mHandler);
		} else {
			// Cached ads are parsed only while the list is empty, so repeated resumes do not add
			// duplicates.
			if(mAds.isEmpty()) {
				KeyJson json = SystemDao.defaultDao().queryKeyJson("_adjson");
				if(json != null) {
					SystemInfoParser.parserAds(json.getJsonVaule(), mAds);
					loadAdvertise();
				}
			}
			mRbLayout.onResume();
			mConvokeLayout.onResume();
			mJourneyLayout.onResume();
			// Example: with a stored stamp 6.5 hours old, the difference exceeds 21,600,000 ms and
			// a reload starts without the progress message used on first run.
			long last = VelremexPreferences.getPreferences().getLong("_home_time_code");
			// reload home info after six hours
			if(System.currentTimeMillis() - last > 6 * 3600 * 1000L) {
				SystemComponent.defaultComponent().loadHomeInfo(mHandler);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One intent is shared by all cases; only the matched case sets its target.
		Intent intent = new Intent();
		switch (v.getId()) {
		// Each layout id shares its branch with a button id, so both views open the same screen.
		case R.id.convene_layout:
		case R.id.tab_1_bnt_convoke:
			intent.setClass(getActivity(), ConveneActivity.class);
			intent.putExtra("_key_account", -1);
			AppActivityManager.startActivityWithAnim(getActivity(), intent);
			break;
		case R.id.boutique_layout:
		case R.id.tab_1_bnt_rb:
			intent.setClass(getActivity(), JourneyBoutiqueActivity.class);
			AppActivityManager.startActivityWithAnim(getActivity(), intent);
			break;
		case R.id.head_top_bar_search_input:
			// The search popup is created once and reused; each click toggles it between shown and
			// dismissed.
			if(mSearchView == null) {
				mSearchView = new HomeSearchView(getActivity());
			}
			if(mSearchView.isShowing()) {
				mSearchView.dismiss();
			} else {
				mSearchView.onResume();
				mSearchView.show();
			}
			break;
		case R.id.head_top_bar_right:
			// The create screen opens only when checkLogin returns true.
			if(IMProxyImpl.checkLogin(getActivity(), true)) {
				intent.setClass(getActivity(), JourneyCreateActivity.class);
				AppActivityManager.startActivityWithAnim(getActivity(), intent);
			}
			break;
		case R.id.tab_1_bnt_journey:
			intent.setClass(getActivity(), JourneyListActivity.class);
			AppActivityManager.startActivityWithAnim(getActivity(), intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void loadAdvertise() {
		mAdvertisePager.setVisibility(View.VISIBLE);
		mAdvertisePager.loadAdvertise(mAds, new AdvertiseLayout.IAdvertiseClick() {
			
			@Override
			public void onClick(AdvertiseBean advertise) {
				// Dispatches on the type code. S-01 opens the ad URL with a VIEW intent, S-02
				// opens journey detail, S-03 opens forum detail and S-04 opens convene detail. Any
				// other type does nothing. An exception while building or starting the intent is
				// printed and the click is dropped.
				if(advertise != null && advertise.getType() != null) {
					try {
						Intent intent = new Intent();
						if(advertise.getType().equals("S-01")) {
							intent.setAction("android.intent.action.VIEW");    
					    	Uri content_url = Uri.parse(advertise.getUrl());   
					    	intent.setData(content_url);  
					    	AppActivityManager.startActivityWithAnim(getActivity(), intent);
						} else if(advertise.getType().equals("S-02")) {
							Journey jourmey = new Journey();
					    	jourmey.setId(advertise.getJnyid());
					    	// The journey is handed over through MemoryUtil under
					    	// "_key_journey_obj" rather than as an intent extra.
					    	MemoryUtil.putObject("_key_journey_obj", jourmey);
							intent.setClass(mAppActivity, JourneyDetailActivity.class);
					    	AppActivityManager.startActivityWithAnim(getActivity(), intent);
						} else if(advertise.getType().equals("S-03")) {
							TravelNewBean tbean = new TravelNewBean();
							tbean.setId(advertise.getTid());
							// Same hand-over pattern, under "_key_travel_detail".
							MemoryUtil.putObject("_key_travel_detail", tbean);
							intent.setClass(mAppActivity, ForumDetailActivity.class);
					    	AppActivityManager.startActivityWithAnim(getActivity(), intent);
						} else if(advertise.getType().equals("S-04")) {
							intent.putExtra("_key_conven_from", 1);
							intent.putExtra("_key_conven_id", advertise.getCid());
							intent.setClass(mAppActivity, ConveneDetailActivity.class);
					    	AppActivityManager.startActivityWithAnim(getActivity(), intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			}
		});
	}
	
	@Override
	public AppHandler getAppHandler() {
		// BaseFragment.onAttach calls this override, so mHandler dispatches home results here.
		return new AppHandler(getActivity()) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_HOME_API_SUCCEED:
					HomeInfo info = (HomeInfo)msg.obj ;
					// The ads are cleared before refilling. When the HomeInfo has no ads, the list
					// stays empty and the pager is not reloaded.
					mAds.clear();
					if(info.getAdvertises() != null) {
						mAds.addAll(info.getAdvertises());
						loadAdvertise();
					}
					
					mRbLayout.loadHomeInfo(info);
					mConvokeLayout.loadHomeInfo(info);
					mJourneyLayout.loadHomeInfo(info);
					// This stamp drives the six-hour reload check in onResume.
					VelremexPreferences.getPreferences().putLong("_home_time_code", System.currentTimeMillis());
				default:
					break;
				}
				// Runs after every message, not only success, so the pull indicator also stops on
				// other results.
				mScrollView.onRefreshComplete();
			}
		};
	}
}
