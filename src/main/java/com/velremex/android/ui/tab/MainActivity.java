/*
 * Hosts the four bottom tabs (home, forum, message, user) in a FragmentTabHost. Statics expose the
 * live instance and hold the tab to show on the next resume. A broadcast receiver registered in
 * onCreate and unregistered in onDestroy reacts to app actions, mostly by refreshing the
 * unread-count badge on the message tab. On "user offline" it clears activities and resets the IM
 * session. Leaving with the back key needs two presses within one second.
 */
package com.velremex.android.ui.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppBaseActivity;
import com.velremex.android.AppFragmentObserver;
import com.velremex.android.AppVersionManager;
import com.velremex.android.im.ChatUtils;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.im.MessageDao;
import com.velremex.android.notify.NotificationUtils;
import com.velremex.android.ui.R;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexPlayer;
import com.velremex.utils.VelremexUtils;

public final class MainActivity extends AppBaseActivity {
	
	public static final String TAB_1 = "tab_1";
	public static final String TAB_2 = "tab_2";
	public static final String TAB_3 = "tab_3";
	public static final String TAB_4 = "tab_4";
	
	private FragmentTabHost mTabHost;
	/**
	 * Starts at construction time, so a back press within the first second after creation exits
	 * without the toast.
	 */
	private long lastTime = System.currentTimeMillis();
	private BroadcastReceiver mReveiver;
	
	private static MainActivity _instance;
	/**
	 * Static, so it outlives a single resume. The tab listener and switchCurrentTab write it,
	 * onResume reads it and onDestroy clears it.
	 */
	private static String currentTab;
	
	/**
	 * Set only in getIndicatorView for tab 3, so it exists once onCreate has added the tabs.
	 */
	private TabMessageView messageTab;
	/**
	 * True from onResume until onStop; isVisible() reports it.
	 */
	private boolean isVisible;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main_layout);
        AppFragmentObserver.initFragmentObserver(this);
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // The host must be set up before any addTab call.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_1).setIndicator(getIndicatorView(R.drawable.tab_1_selector)),
        		 TabHomeFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_2).setIndicator(getIndicatorView(R.drawable.tab_2_selector)),
        		TabForumFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_3).setIndicator(getIndicatorView(R.drawable.tab_3_selector)),
        		TabMessageFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_4).setIndicator(getIndicatorView(R.drawable.tab_4_selector)),
        		TabUserFragment.class, null);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Records the user's choice so onResume can restore it if another tab was selected
				// meanwhile.
				MainActivity.currentTab = tabId;
			}
		});
        _instance = this;
        mReveiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("action_login_success")) {
					
				} else if(action.equals("action_notify_message") || action.equals("action_notify_dynamic")) {
					notifyHint();
				} else if(action.equals("action_person_chat_message") || action.equals("action_group_chat_message") ||
						action.equals("action_logout_success")) {
					notifyHint();
				} else if(action.equals("action_reload_session_list")) {
					notifyHint();
				} else if(action.equals("action_user_offline")) {
					AppActivityManager.clearAllActivity();
					// Zeroes the badge directly instead of querying unread messages, since the
					// session is being reset.
					messageTab.notifyHint(0);
					IMProxyImpl.resetSession();
				} else if(action.equals("action_refresh_message_tab")) {
					notifyHint();
				} else if(action.equals("action_refresh_offline_message")) {
					notifyHint();
					// Re-broadcasts action_reload_session_list, which this receiver also listens
					// to, so notifyHint runs a second time.
					sendBroadcast(new Intent("action_reload_session_list"));
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_login_success");
		filter.addAction("action_logout_success");
		filter.addAction("action_notify_message");
		filter.addAction("action_notify_dynamic");
		filter.addAction("action_person_chat_message");
		filter.addAction("action_group_chat_message");
		filter.addAction("action_reload_session_list");
		filter.addAction("action_user_offline");
		filter.addAction("action_refresh_message_tab");
		filter.addAction("action_refresh_offline_message");
		// Registers for every action the receiver above tests for.
		VelremexUtils.registerAppReceiver(this, mReveiver, filter);
    	checkVersion();
    	ChatUtils.reset();
    }
    
    public void checkVersion() {
    	// Both listener callbacks are empty, so nothing in this activity reacts to the result.
    	AppVersionManager.checkVersion(this, new AppVersionManager.VersionListener() {
			
			@Override
			public void notUpdate() {}
			
			@Override
			public void newVersion(String version) {}
		},true, false);
    }
    
    /**
     * Only the tab_3 selector gets a TabMessageView, which becomes the badge target used by
     * notifyHint. Every other tab gets a plain ImageView.
     */
    private View getIndicatorView(int rid) {
    	ImageView tv ;
    	if(rid == R.drawable.tab_3_selector) {
    		messageTab = new TabMessageView(this);
    		tv = messageTab;
    	} else {
    		tv = new ImageView(this);
    	}
    	tv.setImageResource(rid);
    	return tv;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	notifyHint();
    	isVisible = true;
		// If currentTab differs from the tab shown, the host switches. For example,
		// switchCurrentTab(TAB_3) called while tab_1 is shown makes the next resume select tab_3.
		String tag = mTabHost.getCurrentTabTag();
		// Stops any playback whenever the tabs come back to the front.
		VelremexPlayer.stopAll();
		if(MainActivity.currentTab != null && tag != null) {
			if(!tag.equals(MainActivity.currentTab)) {
				mTabHost.setCurrentTabByTag(MainActivity.currentTab);
			}
		}
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	isVisible = false;
    }
    
    /**
     * With no logged-in account, the badge is set to zero. Otherwise it shows the unread count
     * from MessageDao.
     */
    private void notifyHint() {
		if(StringUtils.isEmpty(IMProxyImpl.getLoginAccount())) {
			messageTab.notifyHint(0);
		} else {
			int count = MessageDao.defaultDao().queryUnReadCount();
			if(messageTab != null) messageTab.notifyHint(count);
		}
    }
    
    public static MainActivity getHomeActivity() {
    	return _instance;
    }
    
    public static boolean isRunning() {
    	// Running means an instance exists and is not finishing.
    	return _instance != null && !_instance.isFinishing();
    }
    
    public static boolean isVisible() {
    	return _instance != null && _instance.isVisible;
    }
    
    public static void closeActivity() {
    	if(_instance != null) _instance.finish();
    }
    
    public static void switchCurrentTab(String tab) {
    	// A null tab is ignored. The choice takes effect on the next onResume.
    	if(tab != null) MainActivity.currentTab = tab;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
    	if(keyCode == KeyEvent.KEYCODE_BACK) {    		
    		// When disposeCommonView returns true, the press is consumed by it and no exit logic
    		// runs.
    		if(!disposeCommonView()) {
    			// Example: with lastTime at 5000, a press at 7000 (gap 2000) shows the toast and
    			// sets lastTime to 7000. A press at 7600 (gap 600) passes to super, which handles
    			// back.
    			if(System.currentTimeMillis() - lastTime > 1000L) {
    				lastTime = System.currentTimeMillis();
    				showShortToast("再按一次退出途图乐程序");
    			} else {
    				result =super.onKeyDown(keyCode, event);
    			}
    		}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
    	return result;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Clears both statics so the static queries report no running activity and a new instance
    	// starts on the default tab.
    	_instance = null;
    	currentTab = null;
    	AppActivityManager.finishAllActivity();
    	NotificationUtils.cancelAllNotifications();
    	// Pairs with the registration at the end of onCreate.
    	unregisterReceiver(mReveiver);
    }
}
