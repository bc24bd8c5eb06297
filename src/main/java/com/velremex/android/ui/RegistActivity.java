/*
 * Runs a two-page registration screen where the user enters either a phone number or an email
 * address, ticks the licence agreement, and is sent on to RegistVerifyCodeActivity with request
 * code 201. A ViewPager holds the phone page and the email page, and the two title tabs switch
 * between them while an underline image slides between the screen halves. The next buttons
 * validate the input and record the account in VelremexPreferences. They then either reopen the
 * verify screen directly or ask SystemComponent to check the account. Replies arrive as messages
 * in the AppHandler, which requests a verification code or opens the verify screen. Typing "@" in
 * the email field opens a dropdown of domain suffixes.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.R;
import com.velremex.bean.ResultObject;
import com.velremex.component.SystemComponent;
import com.velremex.config.GlobalConstants;
import com.velremex.config.IMessageDefine;
import com.velremex.db.VelremexPreferences;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.util.NetworkUtil;

/** 用户注册Activity */
public final class RegistActivity extends AppFlowActivity {
	/**
	 * PHONE and EMAIL are used both as indices into pageViews and as the page positions reported
	 * by the ViewPager; display adds the pages in this order so the two agree.
	 */
	private static final int PHONE = 0;
	private static final int EMAIL = 1;
	/**
	 * Suffixes the dropdown appends to the text typed before "@", shown in this order.
	 */
	static final String[] EmailList = new String[] { "@qq.com", "@163.com",
			"@sina.com", "@gmail.com" };
	private TextView rightTxt;
	private TextView leftTxt;
	private ViewPager viewPager;
	private List<View> pageViews;
	private View emailView;
	private View phoneView;
	/**
	 * Starts at 0, which is PHONE, matching the page the ViewPager shows first.
	 */
	private int currIndex; // 当前页卡编号
	private int sreenW; // 屏幕的宽度
	private EditText emailEdt; // 邮箱输入框
	private EditText phoneEdt; // 手机号码输入框
	private TextView phoneLabel;
	private TextView emailLabel;
	private TextView dealTxt; // 许可协议
	private ImageView img; // 动画图片
	private ImageView phoneDealImg; // 勾选图标
	private ImageView emailDealImg;// 勾选图标
	private PopupWindow emailPop; // 邮箱后缀弹出框
	/**
	 * Both agreement flags start true, so each page opens with the box ticked; onCreate paints the
	 * icons to match.
	 */
	private boolean isChoosePhone = true; // 是否勾选许可协议
	private boolean isChooseEmail = true; // 是否勾选许可协议
	private String emailPrefix = ""; // 邮箱前缀
	/**
	 * Chooses which account the handler's messages act on; set by whichever next button was
	 * pressed last.
	 */
	private boolean isPhone = true;
	/**
	 * The value passed to getVerifyCodeResgister when a new code is requested.
	 */
	private String accountString; // 账号字符串
	/**
	 * Set in onActivityResult and never reset in this class, so once the user has returned from
	 * the verify screen it stays true for the rest of this activity's life.
	 */
	private boolean isFromVerifyCode = false; // 判断是否从验证码界面返回
	/**
	 * True when the entered account equals the one saved on the previous attempt; the handler then
	 * opens the verify screen instead of requesting a new code.
	 */
	private boolean phoneIsRegister = false; // 当前手机号是否已注册
	private boolean emailIsRegister = false; // 当前邮箱是否已注册
	private String phone; // 输入的手机号
	private String email; // 输入的邮箱
	public static boolean isRegisted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_regist);

		// setView must run before the two check calls, because the agreement icons are only looked
		// up when display inflates the pages.
		setView();
		checkPhoneChoose();
		checkEmailChoose();
	}

	/** 设置通用view */
	public void setView() {
		setTitleText(R.string.user_regsit); // 标题设置
		enableLeftButton();
		disableRightButton();
		leftTxt = ((TextView) findViewById(R.id.child_title_left_txt));
		rightTxt = ((TextView) findViewById(R.id.child_title_right_txt));
		leftTxt.setText(R.string.phone_regsit);
		rightTxt.setText(R.string.email_regsit);
		leftTxt.setOnClickListener(this);
		rightTxt.setOnClickListener(this);

		// 获取屏幕信息
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: on a 1080 px wide screen the image is 520 px wide with a 20 px left margin,
		// filling the left half minus 20 px on each side.
		sreenW = dm.widthPixels;
		img = (ImageView) findViewById(R.id.child_title_img);
		// 动画图片宽度为屏幕的一半减去左右边距
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((sreenW >> 1) - 40, onePixel);
		lp.leftMargin = 20;
		img.setLayoutParams(lp);

		display();
	}

	public void display() {
		// The pages must exist before setPageChange installs the adapter, since getCount and
		// instantiateItem read pageViews.
		pageViews = new ArrayList<View>();
		setViewPhone();
		setViewEmail();
		pageViews.add(PHONE, phoneView);// 手机注册
		pageViews.add(EMAIL, emailView);// 邮箱注册
		viewPager = (ViewPager) findViewById(R.id.activity_regist_viewpager);
		setPageChange();// 设置页面切换
	}

	/**
	 * Creates the popup lazily on the first call, sized to the email field's current width, and
	 * shows it at once; later calls only reshow it if it is hidden.
	 */
	private void showEmailPop() {
		if (emailPop == null) {
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);

			EmailAdapter adapter = new EmailAdapter();
			ListView listView = new ListView(this);
			listView.setDivider(null);
			emailPop = new PopupWindow(listView, emailEdt.getWidth(),
					WindowManager.LayoutParams.WRAP_CONTENT);
			listView.setAdapter(adapter);

			// After this call isShowing is true, so the check below does not show it a second
			// time.
			emailPop.showAsDropDown(emailEdt);

		}
		if (!emailPop.isShowing()) {
			emailPop.showAsDropDown(emailEdt);
		}
	}

	/**
	 * Does nothing if the popup has not been created yet.
	 */
	private void dismissEmailPop() {
		if (emailPop != null) {
			emailPop.dismiss();
		}
	}

	/** 设置页面切换及动画 */
	public void setPageChange() {
		// The adapter adds and removes the same pre-inflated page views instead of building new
		// ones; isViewFromObject compares by identity because instantiateItem returns the page
		// view itself.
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
			// one is the x offset of the right half and two the full width, e.g. 540 and 1080 on a
			// 1080 px screen.
			int one = sreenW / 2;
			int two = one * 2;

			@Override
			public void onPageSelected(int position) {
				int tar = 0;
				Animation animation = null;

				// The animation moves the image from the old tab's x to the new one's: selecting
				// PHONE from EMAIL slides 540 to 0, selecting EMAIL from PHONE slides 0 to 540; if
				// currIndex already equals the position it starts from the full width.
				switch (position) {
				case PHONE:
					checkPhoneChoose();
					if (currIndex == EMAIL) {
						animation = new TranslateAnimation(one, tar, 0, 0);
					} else if (currIndex == PHONE) {
						animation = new TranslateAnimation(two, tar, 0, 0);
					}
					break;
				case EMAIL:
					checkEmailChoose();
					if (currIndex == PHONE) {
						animation = new TranslateAnimation(tar, one, 0, 0);
					} else if (currIndex == EMAIL) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					break;
				}
				// Updated only after the start point is chosen, since the start depends on the
				// previous page.
				currIndex = position;
				// Keeps the image at the end position once the animation finishes; the view's
				// layout position itself is not moved.
				animation.setFillAfter(true);
				animation.setDuration(300);
				img.startAnimation(animation);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// 延迟聚焦手机输入框，并弹软键盘
		this.mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				phoneEdt.requestFocus();
				VelremexUtils.showVirtualKeyPad(
						RegistActivity.this, phoneEdt);
			}
		}, 400);
	}

	/** 修改勾选状态 */
	private void checkPhoneChoose() {
		// Only mirrors the flag onto the icon, so it must be called after every change to
		// isChoosePhone.
		if (isChoosePhone) {
			phoneDealImg.setImageResource(R.drawable.ic_check_select_state);
		} else {
			phoneDealImg.setImageResource(R.drawable.ic_check_normal_state);
		}
	}

	/** 修改勾选状态 */
	private void checkEmailChoose() {
		if (isChooseEmail) {
			emailDealImg.setImageResource(R.drawable.ic_check_select_state);
		} else {
			emailDealImg.setImageResource(R.drawable.ic_check_normal_state);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request 201 marks a return from the verify screen, whatever the result
		// code.
		if (requestCode == 201) {
			isFromVerifyCode = true;
		}
	}

	@Override
	public void onClick(View view) {
		// Shared click handler for the tabs, both next buttons, the back button and the agreement
		// link; the intent is only filled in the next-button branches.
		Intent intent = new Intent();

		switch (view.getId()) {
		case R.id.child_title_left_txt:
			viewPager.setCurrentItem(PHONE);
			break;
		case R.id.child_title_right_txt:
			viewPager.setCurrentItem(EMAIL);
			break;
		case R.id.activity_regist_phone_next_btn:// 下一步，进入验证码界面
			// Read before anything is saved, so this is the phone stored on the previous attempt.
			String lastPhone = VelremexPreferences.getPreferences().getString(
					"_key_register_input_phone_account");
			phone = phoneEdt.getText().toString();
			if ("".equals(phone) || phone == null) {
				showShortToast("请输入手机号码");
				break;
			}
			// Checks run in the order empty, format, agreement; the first failure shows a toast
			// and stops.
			if (!StringUtils.isPhone(phone)) {
				showShortToast(this.getResources().getString(R.string.phone_error));
				break;
			} else if (!isChoosePhone) {
				showShortToast(this.getResources().getString(
						R.string.no_read_protocol));
				break;
			} else {
				VelremexUtils.hideVirtualKeyPad(RegistActivity.this,
						phoneEdt);
				accountString = phone;
				isPhone = true;
				// Called after isPhone is set, because isFromVerifyActivity picks the saved key by
				// isPhone.
				isFromVerifyActivity(phone);
				// Without a connection only a toast is shown and nothing is sent.
				if (!NetworkUtil.isNetworkConnected()) {
					showShortToast("暂时没有网络信号或数据连接");
				} else {
					// Returning from the verify screen with the same phone skips the account check
					// and reopens the verify screen with account type "1".
					if (isFromVerifyCode && lastPhone.equals(phone)) {
						intent.putExtra("_key_register_account", phone);
						intent.putExtra("_key_register_account_type", "1");
						intent.setClass(this, RegistVerifyCodeActivity.class);
						startActivityWithAnim(intent, 201);
					} else {
						// Otherwise the phone is remembered first, then the account check is sent;
						// its reply comes back as an MSG_VERIFY_ACCOUNT message.
						VelremexPreferences
								.getPreferences()
								.putString(
										"_key_register_input_phone_account",
										phone);
						SystemComponent
								.defaultComponent()
								.checkAccountAndApplyVerifyCode(phone,
										mHandler, true, "reg");
					}
				}
			}
			break;

		case R.id.activity_regist_email_regist_btn:// 进入验证码界面
			// This key, including its trailing space, is the same string written below and read in
			// isFromVerifyActivity, so reads and writes match.
			String lastEmail = VelremexPreferences.getPreferences().getString(
					"_key_register_input_email_account ");
			email = emailEdt.getText().toString();
			// Here the keyboard is hidden before validation, so it closes even when a toast
			// follows.
			VelremexUtils.hideVirtualKeyPad(RegistActivity.this, emailEdt);
			if (StringUtils.isEmpty(email)) {
				showShortToast("请输入邮箱");
				break;
			} else if (!StringUtils.isEmail(email)) {
				showShortToast(getResources().getString(R.string.email_error));
			} else if (!isChooseEmail) {
				showShortToast(this.getResources().getString(
						R.string.no_read_protocol));
			} else {
				accountString = email;
				isPhone = false;
				isFromVerifyActivity(email);
				// Same shortcut as the phone branch, with account type "2" for email.
				if (isFromVerifyCode && lastEmail.equals(email)) {
					intent.putExtra("_key_register_account", email);
					intent.putExtra("_key_register_account_type", "2");
					intent.setClass(this, RegistVerifyCodeActivity.class);
					startActivityWithAnim(intent, 201);
				} else {
					VelremexPreferences.getPreferences().putString(
							"_key_register_input_email_account ", email);
					SystemComponent.defaultComponent()
							.checkAccountAndApplyVerifyCode(email, mHandler,
									false, "reg");
				}
			}
			break;
		case R.id.head_top_bar_left:// 返回
			finishWithAnim();
			break;
		case R.id.regist_layout_deal:
			Intent protocolIntent = new Intent();
			protocolIntent.setClass(this, ProtocolActivity.class);
			startActivity(protocolIntent);
			break;
		}
	}

	/** 判断是否从验证码界面返回 */
	private void isFromVerifyActivity(final String enteredAccount) {
		// Does nothing until the user has returned from the verify screen. Then it compares the
		// entered account with the saved one for the current type. For example, saved
		// "13800000000" and entered "13800000000" sets phoneIsRegister true. A different entry
		// overwrites the saved value with the phone or email field, which onClick has just set to
		// the entered account, and clears the flag.
		if (isFromVerifyCode) {
			// 1.判断最近的有没有保存此次已输账号码，保存则说明此前此号码已执行过获取验证码操作
			String accountPhone = VelremexPreferences.getPreferences()
					.getString("_key_register_input_phone_account");
			String accountEmail = VelremexPreferences.getPreferences()
					.getString("_key_register_input_email_account ");

			String account = isPhone ? accountPhone : accountEmail;
			// 上次的账号和最近输入的账号一致则说明两次输入的账户相同
			if (isPhone) {
				if (account.equals(enteredAccount)) {
					phoneIsRegister = true;
				} else {
					VelremexPreferences.getPreferences().putString(
							"_key_register_input_phone_account", phone);
					phoneIsRegister = false;
				}
			} else {
				if (account.equals(enteredAccount)) {
					emailIsRegister = true;
				} else {
					VelremexPreferences.getPreferences().putString(
							"_key_register_input_email_account ", email);
					emailIsRegister = false;
				}
			}
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		// Messages posted by the SystemComponent calls made in onClick are handled here.
		return new AppHandler(this) {

			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				// The account and type put on the intent follow isPhone, i.e. the last next button
				// pressed.
				case IMessageDefine.MSG_APPLY_VERIFY_CODE_SUCCEED:// 获取验证码成功
					showShortToast("验证码已发送，请查收");
					Intent intent = new Intent();
					if (isPhone) {
						intent.putExtra("_key_register_account", phone);
						intent.putExtra("_key_register_account_type", "1");
					} else {
						intent.putExtra("_key_register_account", email);
						intent.putExtra("_key_register_account_type", "2");
					}
					intent.setClass(RegistActivity.this,
							RegistVerifyCodeActivity.class);
					startActivityWithAnim(intent, 201);

					break;
				case IMessageDefine.MSG_APPLY_VERIFY_CODE_FAILED:// 获取失败
					// The default text is replaced by the ResultObject's content when present;
					// content "6" and "5" are mapped to fixed messages and any other content is
					// shown as-is.
					String errorMessage = "验证码获取失败";
					if (msg.obj instanceof ResultObject) {
						ResultObject object = (ResultObject) msg.obj;
						errorMessage = object.getContent();
						if ("6".equals(errorMessage)) {
							showShortToast("验证码发送过于频繁");
							break;
						} else if ("5".equals(errorMessage)) {
							showShortToast("验证码请求每天不得超过5次");
							break;
						}
					}
					showShortToast(errorMessage);
					break;

				// The account is free: the posted runnable either requests a code for
				// accountString or, when the flag shows the same account as last time, opens the
				// verify screen directly.
				case IMessageDefine.MSG_VERIFY_ACCOUNT_SUCCEED:// 用户不存在
					// 向后台发送获取验证码请求
					mHandler.post(new Runnable() {

						@Override
						public void run() {// 获取用户不存在时也是直接发送获取验证码的请求
							if (isPhone) {
								if (!phoneIsRegister) { // 不相同则向后台发送获取验证码的请求
									SystemComponent.defaultComponent()
											.getVerifyCodeResgister(
													accountString, mHandler,
													"reg");
								} else { // 相同则直接跳转界面
									Intent intent = new Intent();
									intent.putExtra("_key_register_account",
											phone);
									intent.putExtra(
											"_key_register_account_type", "1");
									intent.setClass(RegistActivity.this,
											RegistVerifyCodeActivity.class);
									startActivityWithAnim(intent, 201);
								}
							} else {
								if (!emailIsRegister) {
									SystemComponent.defaultComponent()
											.getVerifyCodeResgister(
													accountString, mHandler,
													"reg");
								} else {
									Intent intent = new Intent();
									intent.putExtra("_key_register_account",
											email);
									intent.putExtra(
											"_key_register_account_type", "2");
									intent.setClass(RegistActivity.this,
											RegistVerifyCodeActivity.class);
									startActivityWithAnim(intent, 201);
								}
							}
						}
					});

					break;

				case IMessageDefine.MSG_VERIFY_ACCOUNT_FAILED:// 账号已注册
					// Assumes obj is a ResultObject; code ERROR_HTTP_EXECUTE is reported as a server connection
					// error.
					ResultObject result = (ResultObject) msg.obj;
					if (result.getCode() == GlobalConstants.ERROR_HTTP_EXECUTE) {
						showShortToast("连接服务器出现异常");
					} else {
						showShortToast("账号已被注册");
					}
					break;
				}

			}
		};
	}

	/** 添加手机验证界面 */
	private void setViewPhone() {
		// Inflated without a parent; the pager adapter attaches it later. setViewEmail reassigns
		// dealTxt, so afterwards the field points at the email page's link, though both links
		// still route to onClick.
		phoneView = getLayoutInflater().inflate(R.layout.ac_regist_phone, null);
		dealTxt = (TextView) phoneView.findViewById(R.id.regist_layout_deal);
		phoneEdt = (EditText) phoneView
				.findViewById(R.id.activity_regist_phone_edit);
		phoneDealImg = (ImageView) phoneView
				.findViewById(R.id.regist_layout_deal_choose);
		phoneLabel = (TextView) phoneView
				.findViewById(R.id.regist_layout_deal_title);
		// setFlags replaces the paint flags with the underline flag alone.
		dealTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		dealTxt.setOnClickListener(this);

		// 添加勾选协议监听
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isChoosePhone = !isChoosePhone;
				checkPhoneChoose();
			}
		};
		phoneDealImg.setOnClickListener(click);
		phoneLabel.setOnClickListener(click);
	}

	/** 添加邮箱验证界面 */
	private void setViewEmail() {
		emailView = getLayoutInflater().inflate(R.layout.ac_regist_email, null);
		dealTxt = (TextView) emailView.findViewById(R.id.regist_layout_deal);
		emailDealImg = (ImageView) emailView
				.findViewById(R.id.regist_layout_deal_choose);
		emailLabel = (TextView) emailView
				.findViewById(R.id.regist_layout_deal_title);
		emailEdt = (EditText) emailView
				.findViewById(R.id.activity_regist_email_edit);
		dealTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		dealTxt.setOnClickListener(this);

		// 添加勾选协议监听
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isChooseEmail = !isChooseEmail;
				checkEmailChoose();
			}
		};
		// 添加邮箱输入监听
		emailEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edt) {
				// The prefix is the text before the first "@". For "tom@", index 3 plus 1 equals
				// the length 4, so the popup opens. For "tom@q" the prefix stays "tom" and the
				// popup is left as it is. For "@x", index 0 clears the prefix and closes the
				// popup.
				String temp = edt.toString();
				int index = temp.indexOf("@");
				if (index > 0) {
					emailPrefix = temp.substring(0, index);
					if (index + 1 == temp.length()) { // 用户输入@后显示弹出框
						showEmailPop();
					}

				} else {
					emailPrefix = "";
					dismissEmailPop(); // 隐藏弹出框
				}
			}
		});
		emailDealImg.setOnClickListener(click);
		emailLabel.setOnClickListener(click);
	}

	// 触屏隐藏email弹框
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch down or up delivered to the activity closes the popup before normal dispatch
		// continues.
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				|| ev.getAction() == MotionEvent.ACTION_UP) {
			dismissEmailPop();
		}
		return super.dispatchTouchEvent(ev);
	}

	// 返回键隐藏弹框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the popup and is then still passed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissEmailPop();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 下拉适配器 */
	class EmailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return EmailList.length;
		}

		@Override
		public String getItem(int position) {
			return EmailList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String email = emailPrefix + getItem(position);
			// A recycled row is reused and only its text and listener are replaced.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.regist_email_popup, null);
			}
			TextView account = (TextView) convertView
					.findViewById(R.id.account_email);
			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.account_popup_linear);
			account.setText(email);

			// 点击后填充输入框并隐藏弹出框
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting the text triggers afterTextChanged again; "@" is no longer the last
					// character, so the popup is not reopened.
					dismissEmailPop();
					emailEdt.setText(email);
				}
			});
			return convertView;
		}

	}

}
