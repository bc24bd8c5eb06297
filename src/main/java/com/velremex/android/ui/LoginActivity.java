/*
 * Runs the login screen: password login with a dropdown of remembered normal accounts, plus
 * third-party login through ShareSDK's QQ and SinaWeibo platforms. getAccountData fills username,
 * password, remember and the dropdown list from preferences and LocalUserDao. Login requests go to
 * IMProxyImpl with mHandler, and their outcome comes back through disposeMessage. The third-party
 * path runs authorize, then onComplete, then handleMessage, which fills localUser and sets type to
 * "1" before calling loginSpecial. On success the handler persists credentials according to type
 * and remember, using tempList to cap stored accounts, and finishes with a result code.
 */
package com.velremex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppContext;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.view.CirclePhotos;
import com.velremex.android.view.VelremexProgressDialog;
import com.velremex.bean.LocalUser;
import com.velremex.bean.VelremexUser;
import com.velremex.config.IMessageDefine;
import com.velremex.config.VelremexConfig;
import com.velremex.db.LocalUserDao;
import com.velremex.db.SystemDao;
import com.velremex.db.VelremexPreferences;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;
import org.zw.android.framework.util.NetworkUtil;

@InjectLayout(layout = R.layout.ac_login)
public final class LoginActivity extends AppFlowActivity implements PlatformActionListener, Handler.Callback {

    /**
     * The injected views are assigned only by InjectCore.injectUIProperty in onCreate, so they are
     * null before that call.
     */
    @InjectView(id = R.id.activity_login_account)
    private RelativeLayout accountLayout;

    @InjectView(id = R.id.activity_login_pop)
    private RelativeLayout accountList;

    @InjectView(id = R.id.activity_login_username)
    private EditText usernameEdt;

    @InjectView(id = R.id.activity_login_passwordtxt)
    private EditText passwordEdt;

    @InjectView(id = R.id.activity_login_checkpassword)
    private TextView rememberPwdTv;

    @InjectView(id = R.id.activity_login_checkpassword_img)
    private ImageView passwordImg;

    @InjectView(id = R.id.activity_login_forgetpassword)
    private TextView forgetPassword;

    /**
     * Working credentials. On success the message handler reads them, so both login paths assign
     * them before calling IMProxyImpl.
     */
    private String username;

    private String password;

    /**
     * Holds "1" when the password is remembered and "0" otherwise. The checkbox icon and the saved
     * password follow it.
     */
    private String remember;

    /**
     * "0" for password login and "1" once authorize starts a third-party login. The success
     * handler branches on it.
     */
    private String type;

    private PopupWindow pop;

    private ListView listView;

    /**
     * The dropdown rows: stored accounts with login type "0" and a non-blank name, excluding the
     * auto-login account.
     */
    private List<LocalUser> proAccountList = new ArrayList<LocalUser>();
    private LocalUserDao localUserDao = LocalUserDao.defaultDao();

    @InjectView(id = R.id.user_icon)
    private CirclePhotos userIcon;

    @InjectView(id = R.id.user_nickname)
    private TextView userNickName;

    /**
     * The record saved on success. handleMessage fills it on the third-party path; the success
     * handler fills it on the password path.
     */
    private LocalUser localUser = new LocalUser();

    /**
     * 返回码
     */
    public static final int REQUEST_LOGIN_CODE = 99;
    
    public static final int RESULT_CODE_SUCCESS = Activity.RESULT_OK;
    public static final int RESULT_CODE_FAILED = Activity.RESULT_CANCELED;

    // 窗口对象
    private VelremexProgressDialog mDialog;

    // 私有的变量
    private boolean loginBySpecial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setView, which dereferences the injected views.
        InjectCore.injectUIProperty(this);

        proAccountList.clear();

        loginBySpecial = false;

        type = "0";
        username = "";
        password = "";
        remember = "1";

        // Read before setView but applied after it, so a non-empty last username overrides the
        // auto-login username that setView put in the field.
        String luname = IMProxyImpl.getLastUsername();

        ShareSDK.initSDK(this);
        setView();

        // The avatar is a square of one eighth of the screen height. For example, a height of 1920
        // gives a 240 px side and a top margin of 1920 / 25 = 76 px by integer division.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(VelremexConfig.SCREEN_HEIGHT / 8, VelremexConfig.SCREEN_HEIGHT / 8);
        params.topMargin = VelremexConfig.SCREEN_HEIGHT / 25;
        userIcon.setLayoutParams(params);
        AppContext.getInstance().closeAutoLogin();
        if (!StringUtils.isEmpty(luname)) {
            usernameEdt.setText(luname);
        }
    }

    /**
     * The watcher closes the account dropdown as soon as the field holds non-blank text.
     */
    public void setView() {
        getAccountData();
        accountList.setOnClickListener(this);
        usernameEdt.setText(username);
        passwordEdt.setText(password);
        rememberPwdTv.setOnClickListener(this);
        passwordImg.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        forgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        updateRememberPassword();

        usernameEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                if (!StringUtils.isEmpty(str) && pop != null && pop.isShowing()) {
                    closePop();
                }
            }
        });
    }

    // 数据库获取数据
    private void getAccountData() {
        String account = VelremexPreferences.getPreferences().getString("_key_auto_login_account");

        String lastAccount = VelremexPreferences.getPreferences().getString("_key_last_login_account");
        String lastPwd = VelremexPreferences.getPreferences().getString("_key_last_login_pwd");
        List<LocalUser> list = localUserDao.queryAllNormal();
        LocalUser lastUser = new LocalUser();
        lastUser.setPassword(lastPwd);
        lastUser.setUsername(lastAccount);
        lastUser.setRememberPwd(StringUtils.isEmpty(lastPwd) ? "0" : "1");

        userIcon.setImageResource(R.drawable.ic_friend_2);// 清空头像

        if (list != null) {
            for (LocalUser user : list) {
                if (user.getUsername().equals(lastAccount)) {
                    VelremexUser entity = SystemDao.defaultDao().queryVelremexUser(user.getNumberId());
                    if (entity != null) {
                        mDownloader.downloadBitmap(entity.getIcon(), userIcon, R.drawable.ic_friend_2, ImageUtils.getBigIconOption());
                        userNickName.setText(entity.getNickname());
                    }
                    lastUser.setNumberId(user.getNumberId());
                    // Removing and inserting during the for-each is immediately followed by break,
                    // so the loop ends before its iterator is advanced again.
                    list.remove(user);
                    list.add(0, lastUser);
                    break;
                }
            }
        }

        if (list != null) {
            for (LocalUser user : list) {
                String uname = user.getUsername().trim();
                // The entry matching the auto-login account supplies the initial field values and
                // is kept out of the dropdown.
                if (account != null && uname.equals(account)) {
                    username = uname;
                    password = user.getPassword();
                    remember = user.getRememberPwd();
                } else if (!StringUtils.isEmpty(uname) && !StringUtils.isEmpty(user.getLoginType()) && user.getLoginType().equals("0")) {
                    proAccountList.add(user);
                }
            }
        }

        // Keeps the list, with the last-login entry first, for the success handler's three-account
        // check.
        tempList = list;
    }

    private List<LocalUser> tempList;

    /**
     * Any value other than "1" or "0" leaves the icon unchanged.
     */
    private void updateRememberPassword() {
        if (remember.equals("1")) {
            passwordImg.setBackgroundResource(R.drawable.ic_check_select_state);
        } else if (remember.equals("0")) {
            passwordImg.setBackgroundResource(R.drawable.ic_check_normal_state);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {

            case R.id.activity_login_pop:

                // The dropdown toggles. The first click builds a new ListView, adapter and popup
                // as wide as the account row. The next click dismisses it and nulls pop, so each
                // opening starts fresh. It does nothing when no other normal accounts are stored.
                if (!proAccountList.isEmpty()) {
                    if (pop == null) {
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);

                        AccountAdapter adapter = new AccountAdapter();
                        listView = new ListView(this);
                        listView.setDivider(null);
                        pop = new PopupWindow(listView, accountLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

                        listView.setAdapter(adapter);

                        pop.showAsDropDown(accountLayout);
                    } else {
                        pop.dismiss();
                        pop = null;
                    }
                }
                break;

            case R.id.activity_login_checkpassword://勾选记住密码
            case R.id.activity_login_checkpassword_img:
                closePop();
                // Flips between "1" and "0". The choice only takes effect when the success handler
                // saves credentials.
                remember = remember.equals("1") ? "0" : "1";
                updateRememberPassword();
                break;

            case R.id.activity_login_login:
                closePop();
                username = usernameEdt.getText().toString();
                password = passwordEdt.getText().toString();
                VelremexUtils.hideVirtualKeyPad(this, usernameEdt);
                // Checks run in order (empty username, empty password, then
                // StringUtils.isPassword), and only the first failure is shown. Only when all pass
                // does IMProxyImpl get the request, and its result arrives in disposeMessage.
                if (StringUtils.isEmpty(username)) {
                    showShortToast(getResources().getString(R.string.username_not_null_error));
                } else if (StringUtils.isEmpty(password)) {
                    showShortToast("密码不能为空");
                } else if (!StringUtils.isPassword(password)) {
                    showShortToast(getResources().getString(R.string.password_format_error));
                } else {
                    mHandler.showToastText("正在登录,请稍等...");
                    IMProxyImpl.defaultComponent().login(username, password, true, mHandler);

                }
                break;

            case R.id.activity_login_qq:
                authorize(new QQ(this));

                break;

            case R.id.activity_login_xinlang:
                authorize(new SinaWeibo(this));
                break;

            case R.id.activity_login_forgetpassword:
                closePop();
                // Both navigation cases reset AppActivityManager's stack to just this activity
                // before starting the next screen.
                AppActivityManager.clearAllStack();
                AppActivityManager.addActivity(this);
                intent.setClass(this, FindPasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.activity_login_regist:
                AppActivityManager.clearAllStack();
                AppActivityManager.addActivity(this);
                closePop();
                intent.setClass(this, RegistActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the platform's authorization screen while a third-party login is pending
        // shows a progress dialog, unless one is already showing.
        if (loginBySpecial) {
            if (mDialog == null || !mDialog.isShowing()) {
                mDialog = VelremexProgressDialog.showDialog(this, "第三方授权");
            }
        }
    }
    
    /**
     * Maps the outcome to RESULT_OK or RESULT_CANCELED for the activity that started this screen.
     */
    private void closeLogin(boolean success){
        if (success) {
            setResult(RESULT_CODE_SUCCESS);
        }else{
            setResult(RESULT_CODE_FAILED);
        }
        finishWithAnim();
    }

    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // Clearing the flag here stops onResume from reopening the dialog after any auth callback.
        loginBySpecial = false;
    }

    @Override
    protected AppHandler getAppHandler() {
        return new AppHandler(this) {

            @Override
            public void disposeMessage(Message msg) {
                // The failure cases only show a toast, using msg.obj's text when present, and keep
                // the screen open so the user can retry.
                switch (msg.what) {

                    // login / register failures
                    case IMProxyImpl.MSG_XMPP_ERROR_OTHER:
                    case IMProxyImpl.MSG_XMPP_ERROR_AUTHORIZED:
                    case IMProxyImpl.MSG_XMPP_ERROR_OPENID:
                    case IMProxyImpl.MSG_XMPP_ERROR_CONNECT:
                    case IMProxyImpl.MSG_XMPP_ERROR_NETWORK:
                    case IMessageDefine.MSG_LOGIN_FAILED:
                        String text = msg.obj != null ? msg.obj.toString() : "登录失败";
                        LoginActivity.this.showShortToast(text);
                        break;

                    // login finished successfully
                    case IMessageDefine.MSG_LOGIN_SUCCEED:
                        LoginActivity.this.dismissDialog();

                        VelremexPreferences pf = VelremexPreferences.getPreferences();
                        // Credentials are persisted only when the username has no uppercase "V".
                        // For example, "abcV1" skips all saving but still closes with success.
                        if (username.indexOf("V") < 0) {
                            // type only ever holds the literals "0" or "1" assigned in this class,
                            // so this branch is taken after authorize. It stores the platform user
                            // id as both auto-login account and password and saves the localUser
                            // prepared in handleMessage.
                            if (type == "1") {
                                pf.putString("_key_auto_login_type", "1");
                                pf.putString("_key_auto_login_account", username);
                                pf.putString("_key_auto_login_pwd", password);
                                localUserDao.saveOrUpdate(localUser);
                            } else {
                                localUser.setUsername(username);
                                pf.putString("_key_auto_login_type", "0");
                                pf.putString("_key_auto_login_account", username);

                                // Without "remember", empty passwords are written both to the
                                // record and to both preference keys.
                                if (remember != null && remember.equals("1")) {
                                    localUser.setRememberPwd("1");
                                    localUser.setPassword(password);
                                    pf.putString("_key_auto_login_pwd", password);
                                } else {
                                    localUser.setRememberPwd("0");
                                    localUser.setPassword("");
                                    pf.putString("_key_auto_login_pwd", "");
                                }
                                pf.putString("_key_last_login_account", username);
                                pf.putString("_key_last_login_pwd", "1".equals(remember) ? password : "");
                                LoginActivity.this.localUser.setNumberId(IMProxyImpl.getAccount());

                                // Caps stored accounts at three. If the list was [A', B, C] and a
                                // new account D logs in, D is not contained (by LocalUser.equals),
                                // so C, the last entry, is deleted before D is saved.
                                if (tempList != null && tempList.size() == 3) {
                                    if (!tempList.contains(localUser))
                                        localUserDao.delete(tempList.get(tempList.size() - 1));
                                }
                                localUserDao.saveOrUpdate(localUser);
                            }
                        }

                        LoginActivity.this.closeLogin(true);
                        break;

                    case IMessageDefine.MSG_LOGIN_REPEAT:
                        // A repeated login closes the screen without calling setResult itself.
                        LoginActivity.this.finishWithAnim();
                        break;
                }
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity unconsumed close the account dropdown.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            closePop();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Pairs with ShareSDK.initSDK in onCreate.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    private void closePop() {
        if (pop != null) {
            pop.dismiss();
            pop = null;
        }
    }

    // 数据列表适配器
    private class AccountAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public AccountAdapter() {
            mInflater = LayoutInflater.from(LoginActivity.this);
        }

        @Override
        public int getCount() {
            return proAccountList.size();
        }

        @Override
        public LocalUser getItem(int position) {
            return proAccountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final LocalUser item = getItem(position);
            if (view == null) {
                view = mInflater.inflate(R.layout.account_popup_layout, null);

                Holder holder = new Holder();
                holder.accountTxt = (TextView) view.findViewById(R.id.account_popup_account);
                holder.button = (RelativeLayout) view.findViewById(R.id.account_popup_delete);
                view.setTag(holder);
            }

            Holder holder = (Holder) view.getTag();
            holder.accountTxt.setText(item.getUsername());
            // The touch listener returns true, so the first touch event fills the fields and
            // closes the dropdown. The password is filled only when remembered, and a null
            // remember flag counts as "0".
            holder.accountTxt.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    usernameEdt.setText(item.getUsername());
                    remember = item.getRememberPwd() != null ? item.getRememberPwd() : "0";
                    if (remember.equals("1")) {
                        passwordEdt.setText(item.getPassword());
                    } else {
                        passwordEdt.setText("");
                    }
                    updateRememberPassword();

                    VelremexUser entity = SystemDao.defaultDao().queryVelremexUser(item.getNumberId());
                    // The avatar and nickname are reset first, so an account with no stored
                    // profile does not show the previous account's picture.
                    userIcon.setImageResource(R.drawable.ic_friend_2);// 清空头像
                    userNickName.setText("");
                    if (entity != null) {
                        mDownloader.downloadBitmap(entity.getIcon(), userIcon, R.drawable.ic_friend_2, ImageUtils.getBigIconOption());
                        userNickName.setText(entity.getNickname());
                    }

                    closePop();
                    return true;
                }
            });

            // Deletes the account from the database by username and removes the first matching
            // dropdown entry, where break avoids modifying the list mid-iteration. If that account
            // is in the username field, both fields are cleared.
            holder.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String sname = usernameEdt.getText().toString().trim();
                    String uname = item.getUsername();
                    LocalUserDao.defaultDao().deleteNormalUser(item.getUsername());
                    closePop();
                    for (LocalUser pro : proAccountList) {
                        if (pro.getUsername().equals(uname)) {
                            proAccountList.remove(pro);
                            break;
                        }
                    }

                    if (sname.equals(uname)) {
                        usernameEdt.setText("");
                        passwordEdt.setText("");
                    }
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        class Holder {
            TextView accountTxt;
            RelativeLayout button;
        }
    }

    /**
     * 第三方授权登陆
     * 
     * @param plat
     */
    private void authorize(Platform plat) {
        // A network check comes first. removeAccount drops any cached authorization so the user
        // authorizes again. showUser(null) requests the user's own profile, which answers through
        // onComplete, onError or onCancel with ACTION_USER_INFOR.
        if (plat == null) {
            return;
        }

        if (!NetworkUtil.isNetworkConnected()) {
            showShortToast("亲~网络有问题啦");
        } else {
            loginBySpecial = true;
            type = "1";
            plat.removeAccount();
            plat.setPlatformActionListener(this);
            plat.SSOSetting(false);
            plat.showUser(null);
        }
    }

    // 第三方登陆成功
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        dismissDialog();
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        dismissDialog();
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        // The stack trace is printed for every action, not just user-info.
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        dismissDialog();
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    /**
     * These codes are private to this Handler.Callback and are read only by handleMessage.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_AUTH_COMPLETE = 5;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_CANCEL = 3;

    /**
     * Always returns false after handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND:
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(this, "认证完成", Toast.LENGTH_SHORT).show();

                Platform platform = (Platform) msg.obj;
                String pname = platform.getDb().getPlatformNname();
                // Only QQ and SinaWeibo are authorized here, and any other platform name leaves
                // ltype null.
                String ltype = null;
                if (pname.equals(QQ.NAME)) {
                    ltype = "qq";
                } else if (pname.equals(SinaWeibo.NAME)) {
                    ltype = "sina";
                }
                PlatformDb db = platform.getDb();
                String uname = db.getUserName();
                String userid = db.getUserId();
                String icon = db.getUserIcon();
                String sex = db.getUserGender();
                String token = db.getToken();
                long expiresIn = db.getExpiresIn();

                // The platform user id becomes both username and password for the local record and
                // the IM login, so the success handler's type "1" branch saves these values.
                localUser.setLoginType("1");
                localUser.setOtherType(ltype);
                localUser.setOtherUserid(userid);
                localUser.setOtherNickname(uname);
                localUser.setOtherIcon(icon);
                localUser.setOtherToken(token);
                localUser.setOtherExpiresin(String.valueOf(expiresIn));
                localUser.setOtherGender(sex);
                localUser.setUsername(userid);
                localUser.setPassword(userid);
                username = userid;
                password = userid;
                mHandler.showToastText("正在登录,请稍等...");

                IMProxyImpl.defaultComponent().loginSpecial(ltype, userid, userid, uname, icon, sex, true, mHandler);
            }
                break;
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, "认证取消", Toast.LENGTH_SHORT).show();
            }
                break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(this, "认证错误", Toast.LENGTH_SHORT).show();
            }
                break;
        }
        return false;
    }

}
