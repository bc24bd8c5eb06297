/*
 * Base activity that sets up shared services, a reusable custom toast and the header-bar helpers
 * in onCreate. Its onResume and onPause pair analytics calls with image-downloader lifecycle
 * calls. Subclasses must call super.onCreate before using mService, mDownloader, mHandler,
 * mPreferences or showText, because all of them are assigned there. The header helpers look up the
 * head_top_bar views lazily, so they work only after setContentView has inflated a layout that
 * contains those ids. Intent extras are read through the find* helpers, each of which returns a
 * fixed default when the intent has no extras.
 */
package com.velremex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexService;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.exception.ExceptionHandler;
import com.velremex.android.ui.base.NeedActivityLogin;
import com.velremex.android.ui.version.VersionManager;
import com.velremex.android.widget.VelremexDialogPlayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.zw.android.framework.IBitmapDownloader;

/**
 * 父Activity, 实现点击事件监听接口。
 * 
 */
public abstract class ParentActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Cast from getApplication() in onCreate, so the app must run with ApplicationContext as its
	 * Application class or the cast throws.
	 */
	protected ApplicationContext applicationContext;
	/**
	 * tv is the text view inside toast's custom layout, so setting tv changes what toast shows.
	 */
	private TextView tv;
	private Toast toast;
	public VelremexService mService;
	
	/**
	 * 是否是fragement
	 */
	public static final int DATA_FROM_BUNDLE = 1;
	
	/**
	 * 设置或获取用户信息, setObject:pair ; getString:account
	 */
	public static final String KEY_ACCOUNT = "_key_account";
	/**
	 * 设置或获取用户信息, setObject:pair ; getString:account
	 */
	public static final String KEY_ACCOUNT_OTHER = "_key_account_other";

	/**
	 * 设置或获取文本聊天对象, setObject:pair ; getString:pairid
	 */
	public static final String KEY_OBJECT = "_key_obj";
	
	/**
	 * 设置组聊天对象, setObject:pair ; getString:pairid
	 */
	public static final String KEY_GROUP_OBJECT = "_key_group_obj";

	/**
	 * 是否是fragement, setBoolean ; getBoolean
	 */
	public static final String KEY_DATA_FROM = "_key_data_from";

	/**
	 * 跳转activity状态, setInt; getInt
	 */
	public static final String KEY_ACTIVITY_STATUS = "_key_activity_mode";

	/**
	 * 消息提醒方式, setInt; getInt
	 */
	public static final String KEY_NOTICE_MODE = "_notice_mode";
	
	// 摇动提醒
	public static final int SHAKE_STATE = 1;
	
	// 声音提醒
	public static final int SOUND_STATE = 0;

	/**
	 * 新建状态
	 */
	public static final int ACTIVITY_STATUS_CREATE = 1;

	/**
	 * 编辑状态
	 */
	public static final int ACTIVITY_STATUS_EDIT = 2;
	
	/**
	 * 查看状态
	 */
	public static final int ACTIVITY_STATUS_LOOK = 3;
	// 定位位置
	public static final int LOCATION_STATE = 2;
	
	// 获取图片状态
	public static final int GETIMG_STATE = 3;
	// 正处于2G网络下的图片
	public static final int IN_2G_DOWNLOAD_BITMAP = 4;
	//　查看公告 类型
	public static final int LOOK_NOTICE=0X246;

	/**
	 * getHandler() is called inside this method, so a subclass override runs before the subclass's
	 * own onCreate body. Everything a subclass uses after super.onCreate returns is already set.
	 * Installing ExceptionHandler replaces the process-wide default handler each time any subclass
	 * is created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		MobclickAgent.onError(this);
		applicationContext = (ApplicationContext) getApplication();
		mService = VelremexServiceImpl.getVelremexService();
		LayoutInflater inflater = getLayoutInflater();

		// 加载布局文件
		View toastview = inflater.inflate(R.layout.toast, null);
		// One Toast holding the inflated view is kept and reused; showText only changes its text
		// instead of building a new toast per message.
		toast = new Toast(getApplicationContext());
		toast.setView(toastview);
		tv = (TextView) toastview.findViewById(R.id.mytoast_text);
		mDownloader=VelremexServiceImpl.getVelremexService().getDownloader();
		// Calls the overridable factory, so a subclass such as StartActivity installs its own
		// message handling here.
		mHandler = getHandler();
		mPreferences=VelremexPreferences.getPreferences();
	}
	
	
	protected VelremexPreferences mPreferences;
	
	/**
	 * 图片下载器
	 */
	public IBitmapDownloader mDownloader;
	/**
	 * 消息处理Handler
	 */
	protected VelremexHandler mHandler;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes image downloading whenever any subclass comes to the foreground; onPause pauses
		// it, so the two calls must stay paired.
		VelremexServiceImpl.getVelremexService().getDownloader().onResume();
		
		// 到umeng计数
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		VelremexServiceImpl.getVelremexService().getDownloader().onPause();
	}

	/**
	 * Before onCreate, tv and toast are null, so this must not be called earlier.
	 */
	public final void showText(String msg) {
		tv.setText(msg);
		toast.show();
	}

	public final void showText(int msgid) {
		showText(getString(msgid));
	}

	/**
	 * Header views are looked up once by id and cached. Every helper below checks for null first,
	 * so any of them can be the first call.
	 */
	private Button bntLeft;
	private Button bntRight;

	/**
	 * 显示左侧返回按钮
	 */
	protected final void enableLeftButtonText() {
		// The no-argument form uses the small back_btn background.
		enableLeftButtonText(true);
	}

	/**
	 * 启动左侧返回按钮
	 */
	protected final void enableLeftButtonText(boolean isSmall) {
		if (null == bntLeft) {
			bntLeft = (Button) findViewById(R.id.head_top_bar_left);
		}
		// true picks back_btn and false picks back_btn1. Either way the text becomes the back
		// string and clicks go to this activity's onClick.
		if (isSmall)
			bntLeft.setBackgroundResource(R.drawable.back_btn);
		else {
			bntLeft.setBackgroundResource(R.drawable.back_btn1);
		}
		bntLeft.setText(R.string.back);
		bntLeft.setOnClickListener(this);
	}

	/**
	 * 禁用右侧图标
	 */
	protected final void disableRightButton() {
		// INVISIBLE hides the button but keeps its space in the header layout.
		endableRightButton(View.INVISIBLE);
	}

	/**
	 * 显示右侧图标
	 */
	protected final void enableRightButton() {
		endableRightButton(View.VISIBLE);
	}

	/**
	 * 禁用左侧按钮
	 */
	protected final void disableLeftButton() {
		if (null == bntLeft) {
			bntLeft = (Button) findViewById(R.id.head_top_bar_left);
		}
		bntLeft.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shared by enableRightButton and disableRightButton; it changes only visibility and keeps any
	 * text, background or listener set earlier.
	 */
	private final void endableRightButton(int param) {
		if (null == bntRight) {
			bntRight = (Button) findViewById(R.id.head_top_bar_right);
		}
		bntRight.setVisibility(param);
	}

	/**
	 * 显示右侧文本按钮
	 * 
	 * @param resid
	 *            文本id
	 */
	protected final void enableRightButtonText(int resid) {
		enableRightButtonText(getString(resid), true);
	}

	/**
	 * 显示右侧文本按钮
	 * 
	 * @param msg
	 *            文本
	 */
	protected final void enableRightButtonText(String msg) {
		enableRightButtonText(msg, true);
	}

	/**
	 * 显示右侧文本按钮
	 * 
	 * @param msg
	 *            文本
	 * @param isSmall
	 *            是否使用小按钮背景
	 */
	protected final void enableRightButtonText(String msg, boolean isSmall) {
		if (null == bntRight) {
			bntRight = (Button) findViewById(R.id.head_top_bar_right);
		}
		// Forcing VISIBLE means this also undoes disableRightButton. isSmall chooses top_btn_bg
		// over top_btn_bg01.
		bntRight.setVisibility(View.VISIBLE);
		if (isSmall)
			bntRight.setBackgroundResource(R.drawable.top_btn_bg);
		else
			bntRight.setBackgroundResource(R.drawable.top_btn_bg01);

		bntRight.setText(msg);
		bntRight.setOnClickListener(this);
	}

	/**
	 * 显示右侧图标按钮
	 * 
	 * @param resid
	 *            图标资源id
	 */
	protected final void enableRightButtonImage(int resid) {
		if (null == bntRight) {
			bntRight = (Button) findViewById(R.id.head_top_bar_right);
		}
		// Unlike the text variant, this leaves visibility alone, so after disableRightButton the
		// button stays hidden until enableRightButton is called.
		bntRight.setBackgroundResource(resid);
		bntRight.setOnClickListener(this);
	}
	private TextView mTitle;

	protected final void setTitleText(int resid) {
		setTitleText(getString(resid));
	}

	protected final void setTitleText(String msg) {
		// Cached like the header buttons; needs a layout containing head_top_bar_title.
		if (null == mTitle) {
			mTitle = (TextView) findViewById(R.id.head_top_bar_title);
		}
		mTitle.setText(msg);
	}

	/**
	 * 获得Handler对象
	 */
	protected VelremexHandler getHandler() {
		// Factory called once from onCreate; subclasses override it to return a VelremexHandler
		// with their own message handling.
		return new VelremexHandler(this);
	}

	protected final int findInteger(String key) {
		// -1 is returned only when the intent carries no extras at all. If extras exist but lack
		// the key, Bundle.getInt returns 0, so a missing key and a stored 0 look the same.
		int value = -1;
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			value = bundle.getInt(key);
		}
		return value;
	}

	protected final long findLong(String key) {
		// Same defaults as findInteger: -1 with no extras, 0 when extras lack the key.
		long value = -1;
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			value = bundle.getLong(key);
		}
		return value;
	}
	protected final boolean findBoolean(String key) {
		// false both when there are no extras and when the key is absent.
		boolean value = false;
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			value = bundle.getBoolean(key);
		}
		return value;
	}

	protected final String findString(String key) {
		String value = null;
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			value = bundle.getString(key);
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	protected final <T> T findObject(String key) {
		T value = null;
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			// The cast is unchecked, so a wrong type surfaces as ClassCastException where the
			// caller assigns the result, not here.
			value = (T) bundle.getSerializable(key);
		}
		return value;
	}

	protected String findStringByResource(int resid) {
		String retrunValue = null;
		try {
			// Ids of 0 or below return null without a lookup; a failing lookup such as an unknown
			// id is swallowed and also yields null.
			if (resid > 0) {
				retrunValue = getResources().getString(resid);
			}
		} catch (Exception e) {
		}
		return retrunValue;
	}
	
	protected final void showPlayerDialog(String calendarVoiceIcon, Long voiceTimes) {
		// Null or blank values show a toast and open no player.
		if (null == calendarVoiceIcon || calendarVoiceIcon.trim().equals("")) {
			this.showText("没有语音描述");
			return;
		}
		int duration = 0;
		if (null != voiceTimes) {
			duration = voiceTimes.intValue();
		}
		String url = null;
		int index = -1;
		if (null != calendarVoiceIcon) {
			// A value containing File.separator, such as a path with "/", goes to the player
			// unchanged; a bare key like "abc" is first resolved to a URL by ImageManager.
			index = calendarVoiceIcon.indexOf(File.separator);
		}
		if (index >= 0) {
			url = calendarVoiceIcon;
		} else {
			// Resolve the URL from the icon key.
			url = ImageManager.getURLByIconKey(calendarVoiceIcon);
		}
		VelremexDialogPlayer.showPlayerDialog(this, url, duration);
	}
	
	protected final String getVersion() {
		// StartActivity compares this value with the saved guide version.
		return VersionManager.getVersionName(this).versionName;
	}

	protected final void startActivityWithAnim(Intent intent) {
		// push_left_in animates the new screen and not_move this one; finishActivityWithAnim uses
		// not_move and push_left_out instead.
		overridePendingTransition(R.anim.push_left_in, R.anim.not_move);
		startActivity(intent);
	}

	protected final void finishActivityWithAnim() {
		overridePendingTransition(R.anim.not_move, R.anim.push_left_out);
		finish();
	}

	/**
	 * 统一设置语音按钮背景
	 * 
	 * @param play
	 * @param voiceTimes
	 */
	public static void setPlayVoice(Button play, Long voiceTimes) {
		// The duration is shown in whole units of 1000 by integer division: 3500 gives "3'", and
		// null gives "0'". A null button is ignored.
		int duration = 0;
		if (null != voiceTimes) {
			duration = voiceTimes.intValue();
		}
		if (null != play) {
			play.setTextColor(Color.parseColor("#ffffff"));
			play.setTextSize(16);
			play.setPadding(0, 0, 12, 0);
			play.setText("" + duration / 1000 + "'");
			play.setBackgroundResource(R.drawable.play_voice);
		}
	}

	/**
	 * 用于登陆不成功时，跳转到登陆界面
	 * 
	 * @param activity
	 */
	public static final void switchLoginActivity(Activity activity) {
		// Starts NeedActivityLogin without finishing the caller, so the calling activity stays on
		// the back stack.
		final Intent intent = new Intent();
		intent.setClass(activity, NeedActivityLogin.class);
		activity.startActivity(intent);
	}
}
