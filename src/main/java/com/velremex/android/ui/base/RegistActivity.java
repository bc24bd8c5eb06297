/*
 * Registers a new account by phone or by email, with the two forms shown as pages of a ViewPager
 * under two title tabs and an underline image that slides between the tab halves. The phone page
 * validates the number, asks the service for a verification code and starts a background countdown
 * thread that posts ticks back to the handler until the request button is enabled again. Its next
 * button hands the number and code on to RegistActivity_Phone. The email page validates the
 * address and passwords and calls registerUser directly. Each page requires its own agreement
 * checkbox flag to be set first, and on login success the handler stores the account as the
 * default with auto-login on and offers to open the profile editor.
 */
package com.velremex.android.ui.base;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.api.RegistrationInfo;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.db.PropertiesManager;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexActivityManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.userinfo.UserInfoActivity;
import com.velremex.android.widget.MyDialog;
import com.velremex.android.widget.OnMyClickListener;

import java.util.ArrayList;
import java.util.List;

/** 
 * 
 * className：RegistActivity 
 * 
 * function： User Regist
 * 
 * NetRequest：registerUser
 * 
 */
public final class RegistActivity extends FlowActivity {

	/**
	 * Pager holding the phone page at index PHONE and the email page at index EMAIL.
	 */
	private ViewPager viewPager;
	private List<View> pageViews;
	private TextView leftTxt, rightTxt,dealTxt;
	private ImageView img;
	/**
	 * Screen width in pixels; half of it is both the indicator width and the distance the
	 * indicator slides between tabs.
	 */
	private int sreenW;
	/**
	 * Position of the last selected page, starting at 0 (PHONE); onPageSelected reads it to pick
	 * the animation start point before overwriting it.
	 */
	private int currIndex;

	private ImageView phoneDealImg, emailDealImg;
	private TextView phoneLabel, emailLabel;
	private EditText passwordEdt, repeatPasswordEdt, emailEdt, phoneEdt,
			verifyEdit;
	private View phoneView, emailView;
	private Button mBntApplyCode;
	/**
	 * Values captured from the inputs on click; email and password are reused later by the handler
	 * as the account name and stored password once login succeeds.
	 */
	private String password, repeatPassword, email, phone, verifyCode;
	private final static int PHONE = 0;
	private final static int EMAIL = 1;
	/**
	 * Agreement checkbox state for each page, toggled by the checkbox image or its label; both
	 * start unchecked and block moving on until set.
	 */
	private boolean isChoosePhone = false, isChooseEmail = false;

	// 等待消息
	private Thread wait;
	/**
	 * Countdown length in milliseconds; divided by 1000 it gives the 60 seconds shown on the
	 * button.
	 */
	final int WaitTime = 60 * 1000;
	/**
	 * Message code used only for the countdown ticks that the wait thread posts to mHandler.
	 */
	static final int MSG_WAIT = 1000000;
	/**
	 * Loop flag for the countdown thread; onDestroy clears it so the thread exits after at most
	 * one more one-second sleep.
	 */
	private boolean mStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// Resets the countdown state so the first successful code request can start a countdown.
		wait = null;
		mStart = true;
		setView();
		// Must run after setView, because the checkbox images are only looked up while display
		// inflates the pages; this paints both as unchecked.
		checkPhoneChoose();
		checkEmailChoose();
	}

	/**
	 * function：set Title and title button
	 */
	public void setView() {
		setTitleText(R.string.user_regsit);
		enableLeftButtonText();
		disableRightButton();
		leftTxt = (TextView) findViewById(R.id.child_title_left_txt);
		rightTxt = (TextView) findViewById(R.id.child_title_right_txt);
		leftTxt.setText(R.string.phone_regsit);
		rightTxt.setText(R.string.email_regsit);
		leftTxt.setOnClickListener(this);
		rightTxt.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sreenW = dm.widthPixels;
		img = (ImageView) findViewById(R.id.child_title_img);
		// The indicator under the tabs is half the screen wide and 8 pixels tall, so it covers
		// exactly one tab.
		img.setLayoutParams(new LinearLayout.LayoutParams(sreenW / 2, 8));
		display();
	}

	/**
	 * funciton： show View
	 */
	public void display() {
		pageViews = new ArrayList<View>();
		setViewPhone();
		setViewEmail();
		// The PHONE and EMAIL constants double as list indices and pager positions, so the phone
		// page must be added before the email page.
		pageViews.add(PHONE, phoneView);
		pageViews.add(EMAIL, emailView);
		viewPager = (ViewPager) findViewById(R.id.activity_regist_viewpager);
		setPageChange();
	}

	/**
	 * function：change layout according to disparate click event
	 */
	public void setPageChange() {
		// The adapter serves the two prebuilt page views, adding and removing the same instances
		// instead of inflating new ones.
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Width of one tab; on a 1080-pixel screen one is 540 and two is 1080.
			int one = sreenW / 2;// divide screen width
			int two = one * 2;
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Tracing the switch: going from phone to email slides from 0 to one, and from
				// email to phone slides from one to 0; the start point comes from currIndex before
				// it is updated below.
				Animation ani = null;
				switch (position) {
				case PHONE:
					// Refreshes this page's checkbox image from its flag on each switch.
					checkPhoneChoose();
					if (currIndex == EMAIL)
						ani = new TranslateAnimation(one, 0, 0, 0);
					else if (currIndex == PHONE)
						ani = new TranslateAnimation(two, 0, 0, 0);
					break;
				case EMAIL:
					checkEmailChoose();
					if (currIndex == PHONE)
						ani = new TranslateAnimation(0, one, 0, 0);
					else if (currIndex == EMAIL)
						ani = new TranslateAnimation(two, one, 0, 0);
					break;
				}
				// Stored after the animation is chosen so the next selection knows where the
				// indicator currently sits.
				currIndex = position;
				// Fill-after keeps the indicator at its end position once the 300 ms slide
				// finishes.
				ani.setFillAfter(true);
				ani.setDuration(300);
				img.startAnimation(ani);
			}

		});
	}

	private void checkPhoneChoose() {
		if (isChoosePhone)
			phoneDealImg.setImageResource(R.drawable.check_select);
		else
			phoneDealImg.setImageResource(R.drawable.check_normal);
	}

	private void checkEmailChoose() {
		if (isChooseEmail)
			emailDealImg.setImageResource(R.drawable.check_select);
		else
			emailDealImg.setImageResource(R.drawable.check_normal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Email registration submit; all validation for it happens in registCheck.
		case R.id.activity_regist_email_regist_btn:
			registCheck();
			break;
		case R.id.activity_regist_phone_test_number_btn:
			// Only the number is checked before asking for a code; a rejected number shows
			// phone_error and sends no request.
			phone = phoneEdt.getText().toString();
			// 判断手机号是否正确
			if (!StringUtils.isPhone(phone)) {
				showText(R.string.phone_error);
			} else {
				VelremexUtils.hideVirtualKeyPad(this, phoneEdt);
				// The reply arrives in the handler as MSG_APPLY_VERIFY_CODE_SUCCEED or
				// MSG_APPLY_VERIFY_CODE_FAILED.
				mService.applyVerifyCodeRegister(phone,mHandler);
			}
			break;
		case R.id.activity_regist_phone_next_btn:
			phone = phoneEdt.getText().toString();
			verifyCode = verifyEdit.getText().toString();
			// Checks run in order: empty number, bad number format, empty code, then the agreement
			// flag; only the first failing one is shown.
			if (StringUtils.isEmpty(phone)) {
				showText(R.string.phone_null);
			} else if (!StringUtils.isPhone(phone)) {
				showText(R.string.phone_error);
			} else if (StringUtils.isEmpty(verifyCode)) {
				showText(R.string.test_number_null);
			} else {
				if (isChoosePhone) {
					Intent regIntent = new Intent();
					// These extra keys equal RegistActivity_Phone.KEY_PHONE and KEY_VERIFY_CODE,
					// which that screen reads in onCreate; the code is only checked for being
					// non-empty and is passed on as typed.
					regIntent.putExtra("_key_phone", phone);
					regIntent.putExtra("_key_verify_code", verifyCode);
					regIntent.setClass(this, RegistActivity_Phone.class);
					startActivity(regIntent);
				} else {
					showText(R.string.no_read_protocol);
				}
			}
			break;
		// Tab taps only move the pager; the indicator slide and checkbox refresh happen in
		// onPageSelected.
		case R.id.child_title_left_txt:
			viewPager.setCurrentItem(PHONE);
			break;
		case R.id.child_title_right_txt:
			viewPager.setCurrentItem(EMAIL);
			break;
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.regist_layout_deal:
			Intent protocolIntent = new Intent();
			protocolIntent.setClass(this, ProtocolActivity.class);
			startActivity(protocolIntent);
			break;
		}

	}
	
	/**
	 * function: receives message and do operations according to what type message it is
	 */
	@Override
	protected VelremexHandler getHandler() {
		// Dispatches on msg.what for the results of the register, login and verification-code
		// requests and for the countdown ticks.
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
					switch (msg.what) {
					case IMessageDefine.MSG_REGISTER_SUCCEED: // register success
						showText("注册成功,正在登陆...");
						break;
					case IMessageDefine.MSG_LOGIN_SUCCEED: // login success
						// 登陆成功,会调用这个项
						String username = email;
						VelremexPreferences pf = VelremexPreferences
								.getPreferences();
						// Saves username, remember flag and password under the account key, turns
						// auto_login on, and records this account as the app's default account.
						PropertiesManager.getInstance().set(username,
								"username", username);
						PropertiesManager.getInstance().set(username,
								"remember", "true");
						PropertiesManager.getInstance().set(username,
								"password", password);
						pf.putBoolean("auto_login", true);
						PropertiesManager.getInstance().set(username,
								"loginState", "false");
						PropertiesManager.getInstance().set("app", "isUsed",
								"true");
						PropertiesManager.getInstance().set("app",
								"default_account", username);
						MyDialog dialog = new MyDialog(RegistActivity.this, 5,
								new OnMyClickListener() {

									@Override
									public void onButtonClick(int bt) {
										// OK opens UserInfoActivity in edit mode for the signed-in
										// user and closes this and all other tracked activities;
										// any other button goes to the main screen instead.
										if (bt == MyDialog.BUTTON_OK) {// ok
											Intent infoIntent = new Intent();
											infoIntent.putExtra(
													"_key_activity_mode", ACTIVITY_STATUS_EDIT);
											infoIntent.putExtra(
													"_key_account",
													IMAuthorizationData
															.getVelremexUser()
															.getUsername());
											infoIntent
													.setClass(
															RegistActivity.this,
															UserInfoActivity.class);
											startActivity(infoIntent);
											finish();
											VelremexActivityManager
											.finishAllActivity();
										} else {//cancel
											VelremexActivityManager.enterMainActivity(RegistActivity.this, true);
										}

									}
								});
						dialog.setMessage("注册成功,开始完善个人资料?");
						dialog.show();
						break;
					case IMessageDefine.MSG_LOGIN_FAILED: // login fail
						showText("登陆失败，请稍后再试");
						// Clearing wait and setting mStart lets the next successful code request
						// start a countdown again.
						wait = null;
						mStart = true;
						break;
					case IMessageDefine.MSG_APPLY_VERIFY_CODE_SUCCEED: // verify code sent
						showText("验证码已发送，请查收");
						// The button stays disabled until the countdown sends its final -1 tick.
						mBntApplyCode.setClickable(false);
						// A countdown that is already running is kept rather than started a second
						// time.
						if (wait == null) {
							// The start time is captured before the thread starts, so the
							// 60-second window counts from the moment the server reply is handled.
							long enter = System.currentTimeMillis();
							wait = new Thread(new Runnable() {
								@Override
								public void run() {
									// Example: ticks carry 60, 59, 58 and so on, one per second,
									// while fewer than 60000 ms have passed, so about 60 ticks are
									// sent.
									int time = WaitTime / 1000;
									while (mStart && System.currentTimeMillis() - enter < WaitTime) {
										mHandler.obtainMessage(MSG_WAIT, time--, 0).sendToTarget();
										try {
											Thread.sleep(1000);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// 时间到了
									wait = null;
									mHandler.obtainMessage(MSG_WAIT, -1, 0).sendToTarget();
								}
							});
							wait.start();
						}
						break;
					case IMessageDefine.MSG_REGISTER_FAILED: // register fail
					case IMessageDefine.MSG_APPLY_VERIFY_CODE_FAILED: // verify code request fail
						String errorContent = "操作失败";
						// Falls back to the generic text when the message carries no ResultObject.
						if (msg.obj instanceof ResultObject) {
							errorContent = ((ResultObject) msg.obj).getContent();
						}
						showText(errorContent);
						break;
					case MSG_WAIT: {
						int time = msg.arg1;
						// Non-negative values show the remaining seconds; -1 enables the button
						// again and restores its label.
						if (time >= 0) {
							mBntApplyCode.setText("请稍等. " + time);
						} else {
							mBntApplyCode.setClickable(true);
							mBntApplyCode.setText("获取验证码");
						}
					}
					break;
					}
			}
		};
	}

	/**
	 * function：Phone Registration layout
	 * parameter：NULL
	 * return：NULL
	 */
	private void setViewPhone() {
		// Inflated without a parent because the pager adapter attaches it when the page is
		// instantiated.
		phoneView = getLayoutInflater().inflate(R.layout.activity_regist_phone,
				null);
		dealTxt = (TextView) phoneView.findViewById(R.id.regist_layout_deal);
		phoneEdt = (EditText) phoneView
				.findViewById(R.id.activity_regist_phone_edit);
		phoneDealImg = (ImageView) phoneView
				.findViewById(R.id.regist_layout_deal_choose);
		phoneLabel = (TextView) phoneView
				.findViewById(R.id.regist_layout_deal_title);
		verifyEdit = (EditText) phoneView
				.findViewById(R.id.activity_regist_phone_verify_code);
		mBntApplyCode = (Button) phoneView.findViewById(R.id.activity_regist_phone_test_number_btn);

		// Underlines the agreement link, which opens ProtocolActivity through onClick.
		dealTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		dealTxt.setOnClickListener(this);
		// One listener serves both the image and its label, so tapping either toggles the phone
		// agreement flag and repaints the image.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isChoosePhone = !isChoosePhone;
				checkPhoneChoose();
			}
		};
		phoneDealImg.setOnClickListener(click);
		phoneLabel.setOnClickListener(click);
	}

	/**
	 * function: E-mail Registration layout and E-mail choose event
	 * parameter：NULL
	 * return：NULL
	 */
	private void setViewEmail() {
		emailView = getLayoutInflater().inflate(R.layout.activity_regist_email,
				null);
		// dealTxt now points at the email page's link; both links already have this activity as
		// their click listener, so either one opens the protocol.
		dealTxt = (TextView) emailView.findViewById(R.id.regist_layout_deal);
		emailDealImg = (ImageView) emailView
				.findViewById(R.id.regist_layout_deal_choose);
		emailLabel = (TextView) emailView
				.findViewById(R.id.regist_layout_deal_title);
		emailEdt = (EditText) emailView
				.findViewById(R.id.activity_regist_email_edit);
		passwordEdt = (EditText) emailView
				.findViewById(R.id.activity_regist_email_password);
		repeatPasswordEdt = (EditText) emailView
				.findViewById(R.id.activity_regist_email_repeat_password);

		dealTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		dealTxt.setOnClickListener(this);
		// Same toggle pattern as the phone page, but driving isChooseEmail and the email checkbox
		// image.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isChooseEmail = !isChooseEmail;
				checkEmailChoose();
			}
		};
		emailDealImg.setOnClickListener(click);
		emailLabel.setOnClickListener(click);
	}

	/**
	 * funciton: when choose email type, verify regist infornation and regist
	 * parameter：NULL
	 * return：NULL
	 */ 
	public void registCheck() {
		// Inputs are read untrimmed, so spaces count toward the password length.
		password = passwordEdt.getText().toString();
		repeatPassword = repeatPasswordEdt.getText().toString();
		email = emailEdt.getText().toString();
		// not null
		if (StringUtils.isEmpty(email)) {
			showText(R.string.email_null);
		} 
		// 邮箱是否正确
		else if (!StringUtils.isEmail(email)) {
			showText(R.string.email_error);
		} else if (StringUtils.isEmpty(password)
				|| StringUtils.isEmpty(repeatPassword)) {
			showText(R.string.password_not_null_error);
		} else if (password.length() < 6) {
			showText("密码不少于6位");
		} else if (!password.equals(repeatPassword)) {
			showText(R.string.ispassword_equal);
		} else if (!isChooseEmail) {
			showText(R.string.no_read_protocol);
		} else {
			// Results come back through mHandler as the register and login messages handled in
			// getHandler.
			RegistrationInfo info = new RegistrationInfo(email, password);
			mService.registerUser(info, mHandler);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown loop; the thread sends its final tick after at most one more sleep.
		mStart = false;
		wait = null;
	}

}
