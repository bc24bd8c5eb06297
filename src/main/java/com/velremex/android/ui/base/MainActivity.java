/*
 * Hosts the app's four main screens (journey, chat, friend, setting) as tabs in a TabHost,
 * switched by a RadioGroup footer. The static ApplicationContext.mainCheckedId records the chosen
 * tab and is reset to 0 whenever the activity closes. A broadcast receiver reacts to app actions
 * in two ways. For action_get_groupid it queries the journey on a sync task; the handler then
 * saves a temporary group, announces it and joins it. The other listed actions refresh the chat
 * button's count. The static _instance lets other screens check for or close the running instance.
 */
package com.velremex.android.ui.base;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.velremex.android.ApplicationContext;
import com.velremex.android.GlobalConstants;
import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyComponent;
import com.velremex.android.common.NotificationUtils;
import com.velremex.android.common.VelremexActivityManager;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.friends.Friends_Main;
import com.velremex.android.ui.journey.JourneyActivity_List;
import com.velremex.android.ui.message.Message_Main;
import com.velremex.android.ui.netstate.VelremexBackendService;
import com.velremex.android.ui.setting.TabMoreActivity;
import com.velremex.android.widget.MessageRadioButton;

import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.cache.ImageDownloader;

public final class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	static final String TAG = "MainActivity";

	private RadioGroup maintab;
	private TabHost tabhost;
	private Intent journey;
	private Intent chat;
	private Intent friend;
	private Intent setting;
	private RadioButton journeyBtn;
	private MessageRadioButton messageRadioButton;
	private RadioButton friendBtn;
	private RadioButton settingBtn;
	public ApplicationContext applicationContext;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to that instance, so
	 * destroying an older instance cannot clear a newer one. Both accesses lock
	 * MainActivity.class, the same lock the static synchronized closeActivity holds.
	 */
	private static MainActivity _instance;
	private BroadcastReceiver mReceiver;
	private DisplayMetrics displayMetrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		applicationContext = (ApplicationContext) getApplication();

		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// setView must run before the receiver is registered, because the receiver and onResume
		// call messageRadioButton, which setView assigns.
		setView();
		_instance = this;

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, final Intent intent) {
				String action = intent.getAction();
				if (action.equals("action_get_groupid")) {
					Bundle bundle = intent.getExtras();
					// The sender must put a Serializable Journey in the extras under "_key_obj".
					final Journey journey = (Journey) bundle.getSerializable("_key_obj");
					// The query runs off the main thread on SyncTaskExecutor. Its result comes
					// back through the handler field, which already exists by then because it is
					// built when the activity object is constructed.
					SyncTaskExecutor.executeTask(new NormalSyncTask() {
						@Override
						public void process() {
							JourneyComponent.defaultComponent().queryJourney(journey, handler);
						}
					});

				} else if (action.equals("action_reload_message_statistics") || action.equals("action_recevice_system_message")
						|| action.equals("action_delete_all_message") || action.equals("action_delete_journey")
						|| action.equals("action_dispose_system_message") || action.equals("action_delete_stable_group")) {
					messageRadioButton.nofityChange();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_get_groupid");
		filter.addAction("action_reload_message_statistics");
		filter.addAction("action_recevice_system_message");
		filter.addAction("action_delete_all_message");
		filter.addAction("action_delete_journey");
		filter.addAction("action_delete_stable_group");
		filter.addAction("action_dispose_system_message");

		// This receiver is unregistered in onDestroy.
		VelremexUtils.registerAppReceiver(this, mReceiver, filter);
		// 设置2G网络下是否自动下载
		IBitmapDownloader d = VelremexServiceImpl.getVelremexService().getDownloader();
		// When GlobalConstants.is2GDownload is true the downloader state is STATE_ON, otherwise
		// STATE_OFF.
		d.setState(GlobalConstants.is2GDownload ? ImageDownloader.State.STATE_ON : ImageDownloader.State.STATE_OFF);

		Intent serviceIntent = new Intent();
		serviceIntent.setClass(this, VelremexBackendService.class);
		startService(serviceIntent);
	}

	/**
	 * The running instance is finished and the remembered tab is reset to 0, so the next
	 * MainActivity opens on the journey tab. Every activity tracked by VelremexActivityManager is
	 * also finished.
	 */
	public static synchronized void closeActivity() {
		if (_instance != null) {
			_instance.close();
		}
		ApplicationContext.mainCheckedId = 0;
		VelremexActivityManager.finishAllActivity();
	}

	/**
	 * Returns true only while an instance is registered and not already finishing.
	 */
	public static boolean isMainActivityRun() {
		return (_instance != null && !_instance.isFinishing());
	}

	public void setView() {
		maintab = (RadioGroup) findViewById(R.id.main_tab);
		maintab.setOnCheckedChangeListener(this);

		tabhost = getTabHost();
		journey = new Intent(this, JourneyActivity_List.class);
		chat = new Intent(this, Message_Main.class);
		friend = new Intent(this, Friends_Main.class);
		setting = new Intent(this, TabMoreActivity.class);
		// Tabs are added in index order 0 to 3, and these indexes match the mainCheckedId values
		// that onCheckedChanged stores. The tags are the names setCurrentTabByTag uses.
		tabhost.addTab(tabhost.newTabSpec("journey").setIndicator("0", getResources().getDrawable(R.drawable.journey_btn_normal)).setContent(journey));
		tabhost.addTab(tabhost.newTabSpec("chat").setIndicator("1", getResources().getDrawable(R.drawable.chat_normal)).setContent(chat));
		tabhost.addTab(tabhost.newTabSpec("friend").setIndicator("2", getResources().getDrawable(R.drawable.friend_normal)).setContent(friend));
		tabhost.addTab(tabhost.newTabSpec("setting").setIndicator("3", getResources().getDrawable(R.drawable.setting_normal)).setContent(setting));

		journeyBtn = (RadioButton) findViewById(R.id.main_footer_journey);
		messageRadioButton = (MessageRadioButton) findViewById(R.id.main_footer_chat);
		friendBtn = (RadioButton) findViewById(R.id.main_footer_friend);
		settingBtn = (RadioButton) findViewById(R.id.main_footer_setting);

		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For login_type USER_TYPE_ANONYMITY, tapping chat, friend or setting opens the
				// login screen, and onCheckedChanged ignores the switch, so the current tab stays.
				if (ApplicationContext.login_type == VelremexConfig.USER_TYPE_ANONYMITY) {
					ParentActivity.switchLoginActivity(MainActivity.this);
				}
			}
		};
		messageRadioButton.setOnClickListener(l);
		friendBtn.setOnClickListener(l);
		settingBtn.setOnClickListener(l);

		// Only 0 and 3 are restored here. A stored 1 or 2 matches no case, so the tab host stays
		// where it is and no button background changes.
		switch (ApplicationContext.mainCheckedId) {
		case 0:
			tabhost.setCurrentTab(0);
			journeyBtn.setBackgroundResource(R.drawable.journey_btn_select);
			break;
		case 3:
			tabhost.setCurrentTab(3);
			settingBtn.setBackgroundResource(R.drawable.setting_select);
			break;
		}
	}

	/**
	 * Only MSG_JOURNEY_QUERY_SUCCEED is handled. Any other message is ignored.
	 */
	private VelremexHandler handler = new VelremexHandler(this) {
		@Override
		public void doMessage(Message msg) {
			switch (msg.what) {
			// journey loaded: store its group as a temporary group and join it
			case IMessageDefine.MSG_JOURNEY_QUERY_SUCCEED: {
				Journey journey = (Journey) msg.obj;
				VelremexGroup group = new VelremexGroup();
				// The new group is owned by the logged-in user, and the journey's organizer is its
				// admin.
				group.setOwner(IMAuthorizationData.getLoginInfo().getUsername());
				group.setGroupadmin(journey.getOrganizer());
				group.setName(journey.getGroupname());
				group.setGrouptype("1");
				// The group is saved first and then broadcast as the same object under "_key_obj".
				// If no IM API is available, the join is skipped, but the saved group and the
				// broadcast remain.
				DatabaseServiceFactory.defaultDatabase().save(group);
				Intent intent = new Intent("action_add_temp_group");
				intent.putExtra("_key_obj", group);
				MainActivity.this.sendBroadcast(intent);

				IMVelremexApi api = VelremexServiceImpl.getVelremexService().getIMVelremexApi();
				if (api != null) {
					api.getGroupOperations().join(journey.getGroupname(), true);
				}
			}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Each time this screen returns to the front, every tracked activity is finished and the
		// chat count is refreshed.
		VelremexActivityManager.finishAllActivity();
		messageRadioButton.nofityChange();
	}

	private synchronized void close() {

		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// For login_type USER_TYPE_ANONYMITY the selection changes nothing: the backgrounds and the
		// current tab stay as they were.
		if (ApplicationContext.login_type != VelremexConfig.USER_TYPE_ANONYMITY) {
			// Each case stores the tab index, gives the chosen button its selected background and
			// the other three their normal ones, and then switches the tab by tag. An id outside
			// these four changes nothing.
			switch (checkedId) {
			case R.id.main_footer_journey:
				ApplicationContext.mainCheckedId = 0;
				journeyBtn.setBackgroundResource(R.drawable.journey_btn_select);
				messageRadioButton.setBackgroundResource(R.drawable.chat_normal);
				friendBtn.setBackgroundResource(R.drawable.friend_normal);
				settingBtn.setBackgroundResource(R.drawable.more_normal);
				tabhost.setCurrentTabByTag("journey");
				break;
			case R.id.main_footer_chat:
				ApplicationContext.mainCheckedId = 1;
				messageRadioButton.setBackgroundResource(R.drawable.chat_select);
				journeyBtn.setBackgroundResource(R.drawable.journey_btn_normal);
				friendBtn.setBackgroundResource(R.drawable.friend_normal);
				settingBtn.setBackgroundResource(R.drawable.more_normal);
				tabhost.setCurrentTabByTag("chat");
				break;
			case R.id.main_footer_friend:
				ApplicationContext.mainCheckedId = 2;
				friendBtn.setBackgroundResource(R.drawable.friend_select);
				journeyBtn.setBackgroundResource(R.drawable.journey_btn_normal);
				messageRadioButton.setBackgroundResource(R.drawable.chat_normal);
				settingBtn.setBackgroundResource(R.drawable.more_normal);
				tabhost.setCurrentTabByTag("friend");
				break;
			case R.id.main_footer_setting:
				ApplicationContext.mainCheckedId = 3;
				settingBtn.setBackgroundResource(R.drawable.more_select);
				journeyBtn.setBackgroundResource(R.drawable.journey_btn_normal);
				messageRadioButton.setBackgroundResource(R.drawable.chat_normal);
				friendBtn.setBackgroundResource(R.drawable.friend_normal);
				tabhost.setCurrentTabByTag("setting");
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "devuser : onDestroy() ");
		// The receiver is only null if onCreate did not reach its assignment.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// Resets the remembered tab, stops all sync tasks, clears notifications and finishes
		// tracked activities, then releases _instance below.
		ApplicationContext.mainCheckedId = 0;
		VelremexServiceImpl.getVelremexService().shutdownAllSyncTask();
		NotificationUtils.cancelAllNotifications(this);
		VelremexActivityManager.finishAllActivity();
		synchronized (MainActivity.class) {
			if (_instance == this) {
				_instance = null;
			}
		}
	}
}
