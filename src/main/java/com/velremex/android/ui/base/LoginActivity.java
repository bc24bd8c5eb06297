/*
 * Login screen. setView loads the default account from PropertiesManager, fills the fields and
 * collects saved accounts for a drop-down popup. onClick handles five paths: normal login through
 * the IM proxy, anonymous "passby" login through mService, and QQ or Sina authorization through
 * ShareSDK, plus navigation to the register, help and password-recovery screens. ShareSDK
 * callbacks and login replies all arrive as messages on mHandler. On success the handler persists
 * the account settings and enters the main activity. remember and offline hold the strings
 * "true"/"false"; onClick toggles them and the update methods and handler persist them.
 */
package com.velremex.android.ui.base;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.AuthorizeInfo;
import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.SpecialLoginData;
import com.velremex.android.api.exception.ApiException;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.db.ProAccount;
import com.velremex.android.api.v2.db.PropertiesManager;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.IMAuthorizationProxy;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexActivityManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.share.SharePlatform;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.setting.HelpActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @类描述 登录
 */

public final  class LoginActivity extends ParentActivity {
	
	private EditText usernameEdt, passwordEdt;
	private String username;
	private String password;
	private TextView rememberPwdTv, forgetPassword, offlineTv, passBy;
	private ImageView passwordImg, offlineImg;
	private String remember, offline;
	private ListView listView;
	private PopupWindow pop;
	private RelativeLayout accountLayout, accountList;
	/**
	 * Saved accounts shown in the popup; filled in setView and shrunk when an entry is deleted.
	 */
	private ArrayList<ProAccount> proAccountList = new ArrayList<ProAccount>();
	private IMAuthorizationProxy proxy;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		proAccountList.clear();
		proxy = IMAuthorizationProxy.getAuthorizationProxy();
		ShareSDK.initSDK(this);
		setView();

	}

	public void setView()
	{
		// Two-step lookup: the "app" section names the default account, and that account's own
		// section supplies username, password and the two flags.
		username = PropertiesManager.getInstance().get("app",
				"default_account");
		username = PropertiesManager.getInstance()
				.get(username, "username");
		password = PropertiesManager.getInstance().get(username,
				"password");
		remember = PropertiesManager.getInstance().get(username,
				"remember");
		// Defaulting to "false" keeps the later equals checks and toggles away from null.
		if (StringUtils.isEmpty(remember))
		{
			remember = "false";
		}
		offline = PropertiesManager.getInstance().get(username,
				"loginState");
		if (StringUtils.isEmpty(offline))
		{
			offline = "false";
		}
		usernameEdt = (EditText) findViewById(R.id.activity_login_username);
		passwordEdt = (EditText) findViewById(R.id.activity_login_passwordtxt);
		accountList = (RelativeLayout) findViewById(R.id.activity_login_pop);
		accountLayout = (RelativeLayout) findViewById(R.id.activity_login_account);
		accountList.setOnClickListener(this);
		usernameEdt.setText(username);
		passwordEdt.setText(password);
		rememberPwdTv = (TextView) findViewById(R.id.activity_login_checkpassword);
		passwordImg = (ImageView) findViewById(R.id.activity_login_checkpassword_img);
		rememberPwdTv.setOnClickListener(this);
		passwordImg.setOnClickListener(this);
		offlineImg = (ImageView) findViewById(R.id.activity_login_offline_img);
		offlineTv = (TextView) findViewById(R.id.activity_login_offline);
		offlineImg.setOnClickListener(this);
		offlineTv.setOnClickListener(this);
		passBy = (TextView) findViewById(R.id.activity_login_circusee);
		passBy.setOnClickListener(this);
		passBy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPassword = (TextView) findViewById(R.id.activity_login_forgetpassword);
		forgetPassword.setOnClickListener(this);
		forgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Passing false only refreshes the checkbox images from the loaded strings without writing
		// them back.
		updateRememberPassword(false);
		updateOffline(false);
		List<ProAccount> list = PropertiesManager.getInstance()
				.getAccountList();
		if (list != null)
		{
			for (ProAccount ac : list)
			{
				// Accounts whose username is null or blank are left out of the popup.
				if (ac.getUsername() != null && !ac.getUsername().trim().equals(""))
				{
					proAccountList.add(ac);
					
				}
			}
		}
	}

	/**
	 * Picks the checkbox image from remember; with update true it also stores the flag under the
	 * current username. Values other than "true"/"false" change nothing.
	 */
	private void updateRememberPassword(boolean update)
	{
		if (remember.equals("true"))
		{
			passwordImg.setBackgroundResource(R.drawable.check_select);
			if (update)
			{
				PropertiesManager.getInstance().set(username,
						"remember", "true");
			}
		}
		else if (remember.equals("false"))
		{
			passwordImg.setBackgroundResource(R.drawable.check_normal);
			if (update)
			{
				PropertiesManager.getInstance().set(username,
						"remember", "false");
			}
		}
	}

	/**
	 * Same pattern as updateRememberPassword, applied to offline and the "loginState" key.
	 */
	private void updateOffline(boolean update)
	{
		if (offline.equals("true"))
		{
			offlineImg.setBackgroundResource(R.drawable.check_select);
			if (update)
			{
				PropertiesManager.getInstance().set(username,
						"loginState", "true");
			}
		}
		else if (offline.equals("false"))
		{
			offlineImg.setBackgroundResource(R.drawable.check_normal);
			if (update)
			{
				PropertiesManager.getInstance().set(username,
						"loginState", "false");
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		int requestCode = v.getId();
		Intent intent = new Intent();

		switch (requestCode)
		{

		case R.id.bnt_help:
			Intent help = new Intent();
			help.setClass(LoginActivity.this,HelpActivity.class);
			startActivity(help);
			break;
		case R.id.activity_login_pop:
			// The popup opens only when saved accounts exist; a non-null pop means it is showing,
			// so a second click closes it.
			if (!proAccountList.isEmpty())
			{
				if (pop == null)
				{
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					AccountAdapter adapter = new AccountAdapter();
					listView = new ListView(this);
					listView.setDivider(null);
					// The popup matches the width of the account row and drops down beneath it.
					pop = new PopupWindow(listView, accountLayout.getWidth(),
							ViewGroup.LayoutParams.WRAP_CONTENT);
					listView.setAdapter(adapter);
					pop.showAsDropDown(accountLayout);
				}
				else
				{
					pop.dismiss();
					pop = null;
				}
			}
			break;
		case R.id.activity_login_checkpassword_img:
		case R.id.activity_login_checkpassword:
			colsePop();
			remember = remember.equals("true") ? "false" : "true";
			updateRememberPassword(true);
			break;
		case R.id.activity_login_offline_img:
		case R.id.activity_login_offline:
			colsePop();
			offline = offline.equals("true") ? "false" : "true";
			updateOffline(true);
			break;
		case R.id.activity_login_login:
			colsePop();
			username = usernameEdt.getText().toString().trim();
			password = passwordEdt.getText().toString().trim();
			VelremexUtils.hideVirtualKeyPad(this, usernameEdt);
			if (StringUtils.isEmpty(username))
			{
				showText(R.string.username_not_null_error);
				return;
			}
			if (StringUtils.isEmpty(password))
			{
				showText(R.string.password_not_null_error);
				return;
			}
			// login_type is set before the request so later code can tell normal, anonymous and
			// third-party sessions apart.
			ApplicationContext.login_type = VelremexConfig.USER_TYPE_NORMAL;
			LoginInfo info = new LoginInfo(username, password, true, true);
			info.setClientversion(getVersion());
			info.setLogintype("0");
			proxy.loginByNormal(info, false, mHandler);
			break;
		case R.id.activity_login_regist:
			// Clears the activity stack but re-adds this activity, so the login screen stays
			// registered under the next screen.
			VelremexActivityManager.clearAllStack();
			VelremexActivityManager.addActivity(this);
			colsePop();
			intent.setClass(LoginActivity.this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_login_circusee:
			colsePop();
			ApplicationContext.login_type = VelremexConfig.USER_TYPE_ANONYMITY;
			// Setting username to "passby" makes the success handler skip saving per-account
			// settings for this anonymous login.
			username = "passby";
			password = "123456";
			LoginInfo passbyInfo = new LoginInfo("passby",
					"123456", false, false);
			mService.loginPassBy(passbyInfo, mHandler);
			break;
		case R.id.activity_login_forgetpassword:
			colsePop();
			VelremexActivityManager.clearAllStack();
			VelremexActivityManager.addActivity(this);
			intent.setClass(LoginActivity.this, FindActivity_Password.class);
			startActivity(intent);
			break;
		case R.id.activity_login_qq: {
			loginQQ();
		}
			break;
		case R.id.activity_login_xinlang: {
			loginSinaWeibo();
		}
		default:
			break;
		}
	}

	/**
	 * Gets the "QZone" platform and forwards its callbacks to mHandler as messages, with the
	 * platform as payload. Later work then runs in the handler rather than in the SDK callback. A
	 * cancel is ignored.
	 */
	private void loginQQ() {
		Platform qq = ShareSDK.getPlatform(LoginActivity.this,"QZone");
		qq.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				t.printStackTrace();
				mHandler.sendMessage(IMessageDefine.MSG_QQ_LOGIN_FAILED, platform);
			}

			@Override
			public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
				mHandler.sendMessage(IMessageDefine.MSG_QQ_LOGIN_SUCCEED, platform);
			}

			@Override
			public void onCancel(Platform platform, int action) {}
		});
		qq.SSOSetting(true);
		qq.authorize();
	}

	/**
	 * Same flow as loginQQ for the "SinaWeibo" platform, using the XINLANG message codes.
	 */
	private void loginSinaWeibo() {
		Platform sina = ShareSDK.getPlatform(LoginActivity.this,"SinaWeibo");
		sina.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				t.printStackTrace();
				mHandler.sendMessage(IMessageDefine.MSG_XINLANG_LOGIN_FAILED, platform);
			}

			@Override
			public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
				mHandler.sendMessage(IMessageDefine.MSG_XINLANG_LOGIN_SUCCEED, platform);
			}

			@Override
			public void onCancel(Platform platform, int action) {}
		});
		sina.SSOSetting(true);
		sina.authorize();
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {

			@Override
			public void doMessage(Message msg) {
				Platform platform;
				PlatformDb db;
				switch (msg.what) {
				// Saves the username, the remember and offline flags, and the password only when
				// remember is "true". Recording the account as default_account makes setView
				// preselect it on the next launch.
				case IMessageDefine.MSG_LOGIN_SUCCEED : {
					VelremexPreferences pf = VelremexPreferences.getPreferences();
					if (!username.equals("passby")) {
						PropertiesManager.getInstance().set(username,"username", username);
						if (remember != null && remember.equals("true")) {
							PropertiesManager.getInstance().set(username,"remember","true");
							PropertiesManager.getInstance().set(username,"password",password);
							pf.putBoolean("auto_login", true);
						} else {
							PropertiesManager.getInstance().set(username,"remember","false");
							PropertiesManager.getInstance().set(username,"password","");
							pf.putBoolean("auto_login", false);
						}
						if (offline != null && offline.equals("true")){
							PropertiesManager.getInstance().set(username,"loginState","true");
						}else {
							PropertiesManager.getInstance().set(username,"loginState","false");
						}
					}
					PropertiesManager.getInstance().set("app", "isUsed", "true");
					PropertiesManager.getInstance().set("app", "default_account", username);
					VelremexActivityManager.enterMainActivity(LoginActivity.this, true);
				}
					break;
				case IMessageDefine.MSG_QQ_LOGIN_FAILED:
				case IMessageDefine.MSG_XINLANG_LOGIN_FAILED: {
					showText("认证失败");
				}
					break;
				// Builds SpecialLoginData from the authorized platform's stored user id (passed
				// twice), token and expiry plus the app version. loginBySpecial then reports back
				// to mHandler.
				case IMessageDefine.MSG_QQ_LOGIN_SUCCEED: {
					showText("QQ认证成功");
					platform = (Platform) msg.obj;
					String qq_name = platform.getName();
					SharePlatform.share(platform);
					db = platform.getDb();
					SpecialLoginData info = new SpecialLoginData(
							AuthorizeInfo.TYPE_QQ, db.getUserId(),
							db.getUserId(), db.getToken(), db.getExpiresIn(),
							getVersion());
					proxy.loginBySpecial(info, mHandler);
				}
					break;
				case IMessageDefine.MSG_XINLANG_LOGIN_SUCCEED: {
					showText("Sina认证成功");
					platform = (Platform) msg.obj;
					SharePlatform.share(platform);
					db = platform.getDb();
					SpecialLoginData logininfo = new SpecialLoginData(
							AuthorizeInfo.TYPE_XINLANG, db.getUserId(),
							db.getUserId(), db.getToken(), db.getExpiresIn(),
							getVersion());
					proxy.loginBySpecial(logininfo, mHandler);
				}
					break;
				// Stores the returned account and key, makes it the default account and, if
				// remember is on, turns on auto login before entering the main screen.
				case IMessageDefine.MSG_AUTH_LOGIN_SUCCEED: {
					AuthorizeInfo authorizeInfo = (AuthorizeInfo) msg.obj;
					String authoUsername = authorizeInfo.getAccount();
					PropertiesManager.getInstance().set(authoUsername,
							"username", authoUsername);
					PropertiesManager.getInstance().set(authoUsername,
							"autho_key",
							authorizeInfo.getKey());
					PropertiesManager.getInstance().set(
							"app",
							"isUsed",
							"true");
					PropertiesManager.getInstance().set("app", "default_account", authoUsername);
					if (remember != null && remember.equals("true")) {// 如果"记住密码"
						PropertiesManager.getInstance().set(authoUsername,"remember","true");
						PropertiesManager.getInstance().set(authoUsername,"password", "123456");
						VelremexPreferences.getPreferences().putBoolean("auto_login", true);
					}
					VelremexActivityManager.enterMainActivity(LoginActivity.this,true);

				}
					break;
				case IMessageDefine.MSG_LOGIN_FAILED:
					showText("登陆失败");
					break;
				// An ApiException code can arrive as msg.what; the exception itself travels in
				// msg.obj and its message is shown.
				case ApiException.ACCOUNT_USER_PASSWORD_ERROR:
					showText(((ApiException)msg.obj).getMessage());
					break;
				}
			}
		};

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touching the activity outside the fields closes the account popup.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP)
		{
			colsePop();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Nulling pop after dismissing lets the next popup click build a fresh popup and adapter.
	 */
	private void colsePop()
	{
		if (pop != null)
		{
			pop.dismiss();
			pop = null;
		}
	}

	/**
	 * Feeds proAccountList directly into the popup list, so list changes show after
	 * notifyDataSetChanged.
	 */
	private class AccountAdapter extends BaseAdapter
	{
		class Holder
		{
			TextView accountTxt;
			RelativeLayout button;
		}

		private LayoutInflater mInflater;

		public AccountAdapter()
		{
			mInflater = LayoutInflater.from(LoginActivity.this);
		}

		@Override
		public int getCount()
		{
			return proAccountList.size();
		}

		@Override
		public ProAccount getItem(int position)
		{
			return proAccountList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			ProAccount item = getItem(position);
			// Inflates a row only when no recycled view exists; the Holder stored as the tag
			// avoids repeated findViewById calls.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.account_popup, null);
				Holder holder = new Holder();

				holder.accountTxt = (TextView) convertView
						.findViewById(R.id.account_popup_account);

				holder.button = (RelativeLayout) convertView
						.findViewById(R.id.account_popup_delete);
				convertView.setTag(holder);
			}
			Holder holder = (Holder) convertView.getTag();
			holder.accountTxt.setText(item.getUsername());
			// Any touch on a name copies that account's username and stored password into the
			// fields and closes the popup. Returning true consumes the event.
			holder.accountTxt.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					usernameEdt.setText(proAccountList.get(position)
							.getUsername());
					passwordEdt.setText(proAccountList.get(position)
							.getPassword());
					colsePop();
					return true;
				}
			});
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					// Removes the account from storage, closes the popup and drops the first entry
					// with the same username from the in-memory list. Breaking right after the
					// removal ends the loop before the iterator is used again on the changed list.
					String uname = proAccountList.get(position).getUsername();
					PropertiesManager.getInstance().removeAccount(
							proAccountList.get(position).getUsername());
					colsePop();
					for (ProAccount pro : proAccountList)
					{
						if (pro.getUsername().equals(uname))
						{
							proAccountList.remove(pro);
							break;
						}
					}
					notifyDataSetChanged();
				}

			});
			return convertView;
		}
	}
}
