/*
 * Holds a saved login for the localUser table. Username and password are shared by both login
 * types, session and token fields serve normal login, and the other-prefixed fields serve
 * third-party login. loginType and rememberPwd hold the "0" or "1" string codes defined as
 * constants here. The constructor starts each instance as a normal login that remembers the
 * password, with empty username and password. Column lengths are declared per field in the
 * annotations, but the setters do not check values against them.
 */
package com.velremex.bean;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * @category 本地User
 *
 */
@Table(TableName = "localUser")
public final class LocalUser {
    public static final String DEFAULT_ACCOUNT_USERNAME = "default_account_username";
    /**
     * These codes are Strings, so compare them with equals, not ==.
     */
    public static final String LOGIN_TYPE_NORMAL = "0";
    public static final String LOGIN_TYPE_OTHER = "1";
    public static final String REMEMBER_PWD_NO = "0";
    public static final String REMEMBER_PWD_YES = "1";
    /**
     * Primary key of AUTO type; it stays 0 until set. numberId below is a separate int column with
     * no default.
     */
    @ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.AUTO)
    @ColumnInt
    private int id;
    @ColumnInt
    private int numberId;
    @ColumnString(length = 2)//0：不记住密码，1：记住密码
    private String rememberPwd;
    @ColumnString(length = 8)//0：本地登录，1：第三方登录
    private String loginType;//登录类型 0：本地登录,1：第三方登录
    @ColumnString(length = 32)
    private String username;//登录时的用户名  normal/other type 共用
    /**
     * Declared length is 20 characters, and setPassword accepts any length.
     */
    @ColumnString(length = 20)
    private String password;//登录时的密码  normal/other type 共用

    /**
     * Fields from session to expiresin belong to normal login; the other-prefixed ones belong to
     * third-party login. Changing loginType does not clear either group, so both can hold values
     * at once.
     */
    @ColumnString(length = 64)
    private String session;//normal type
    @ColumnString(length = 64)
    private String openid;//normal type
    @ColumnString(length = 64)
    private String token;//normal type
    @ColumnString(length = 64)
    private String expiresin;//normal type
    @ColumnString(length = 8)
    private String otherType;//other type
    @ColumnString(length = 64)
    private String otherUserid;//other type
    @ColumnString(length = 64)
    private String otherOpenid;//other type
    @ColumnString(length = 64)
    private String otherToken;//other type
    @ColumnString(length = 64)
    private String otherExpiresin;//other type
    @ColumnString(length = 32)
    private String otherNickname;//other type
    @ColumnString(length = 8)
    private String otherGender;//other type
    @ColumnString(length = 256)
    private String otherIcon;//other type

    /**
     * Username and password start empty rather than null. Every other string field stays null, and
     * numberId stays 0.
     */
    public LocalUser() {
        setLoginType(LOGIN_TYPE_NORMAL);
        setRememberPwd(REMEMBER_PWD_YES);
        setUsername("");
        setPassword("");
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(String rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpiresin() {
        return expiresin;
    }

    public void setExpiresin(String expiresin) {
        this.expiresin = expiresin;
    }

    public String getOtherType() {
        return otherType;
    }

    public void setOtherType(String otherType) {
        this.otherType = otherType;
    }

    public String getOtherUserid() {
        return otherUserid;
    }

    public void setOtherUserid(String otherUserid) {
        this.otherUserid = otherUserid;
    }

    public String getOtherOpenid() {
        return otherOpenid;
    }

    public void setOtherOpenid(String otherOpenid) {
        this.otherOpenid = otherOpenid;
    }

    public String getOtherToken() {
        return otherToken;
    }

    public void setOtherToken(String otherToken) {
        this.otherToken = otherToken;
    }

    public String getOtherExpiresin() {
        return otherExpiresin;
    }

    public void setOtherExpiresin(String otherExpiresin) {
        this.otherExpiresin = otherExpiresin;
    }

    public String getOtherNickname() {
        return otherNickname;
    }

    public String getOtherGender() {
        return otherGender;
    }

    public void setOtherGender(String otherGender) {
        this.otherGender = otherGender;
    }

    public void setOtherNickname(String otherNickname) {
        this.otherNickname = otherNickname;
    }

    public String getOtherIcon() {
        return otherIcon;
    }

    public void setOtherIcon(String otherIcon) {
        this.otherIcon = otherIcon;
    }

    public int getNumberId() {
        return numberId;
    }

    public void setNumberId(int numberId) {
        this.numberId = numberId;
    }


}
