/*
 * Wraps the context's default SharedPreferences in one shared instance that reads and writes typed
 * values by string key. initVelremexPreferences must run with a non-null context before
 * getPreferences returns anything but null, and later calls keep the first instance. Each put goes
 * through one reused Editor and commits at once on the calling thread. A read with a null or empty
 * key, or after clear, returns a fixed fallback without touching storage.
 */
package com.velremex.android.api.v2.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * totoole系统配置管理器
 */
public final class VelremexPreferences {
	
	private static VelremexPreferences _instance;	
	
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	
	private VelremexPreferences(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mEditor = mSharedPreferences.edit();
	}
	
	/**
     * 初始化系统配置器。
     */
	public static void initVelremexPreferences(Context context) {
		if(context != null && _instance == null) {
			_instance = new VelremexPreferences(context);
		}
	}
	
	/**
	 * 返回系统配置器。
	 */
	public static VelremexPreferences getPreferences() {
		return _instance;
	}
	
    /** 更新时间戳 */
    public static final String UPDATE_TIMESTAMP = "_update_timestamp";
    
    /** 首页引导版本 + _key_guide */
    public static final String KEY_GUIDE_VERSION = "_key_guide";
    
    // 应用设置 --滑动--
    public static final String SETTING_SHAKE            = "setting_shake";
    // 应用设置 --音频--
    public static final String SETTING_SOUND            = "setting_sound";
    // 应用设置 --获取图片--
    public static final String SETTING_GETIMG            = "setting_getimg";
    // 应用设置 --定位--
    public static final String SETTING_LOCATION            = "setting_location";
    // 应用设置 --获取地址名称--
    public static final String SETTING_ADDRESS            = "setting_address";
    
	/**
	 * 条件校验。
	 */
	private boolean checkGetInput(String key) {
		// False for a null or empty key and after clear has nulled the preferences. Each getter
		// then returns its own fallback.
		return key != null && !key.equals("") && mSharedPreferences != null;
	}	
	
	/**
	 * 条件校验
	 */
	private boolean checkPutInput(String key) {
		return key != null && !key.equals("") && mEditor != null;
	}
	
	public String getString(String key) {
		if(!checkGetInput(key)){
			return null;
		}
		// null means the key was rejected, while empty text means the key is simply not stored.
		return mSharedPreferences.getString(key, "");
	}
	
	public int getInt(String key) {
		if(!checkGetInput(key)) {
			return -1;
		}
		return mSharedPreferences.getInt(key, -1);
	}
	
	public long getLong(String key) {
		if(!checkGetInput(key)) {
			return -1;
		}
		return mSharedPreferences.getLong(key, -1);
	}
	
	public float getFloat(String key) {
		if(!checkGetInput(key)) {
			return -1.f;
		}
		// A rejected key gives -1 but a missing key gives 0, so the two cases differ here, unlike
		// getInt and getLong, where both give -1.
		return mSharedPreferences.getFloat(key, 0.f);
	}
	
	public boolean getBoolean(String key) {
		if (!checkGetInput(key)) {
			return false;
		}
		
		return mSharedPreferences.getBoolean(key, false);
	}
	
	public boolean getBoolean(String key, boolean defVal) {
		if(!checkGetInput(key)) {
			// A rejected key returns false here, not defVal.
			return false;
		}
		
		return mSharedPreferences.getBoolean(key, defVal);
	}
	
	public void putString(String key, String val) {		
		// A null value is dropped instead of stored, and the boolean result of commit is not
		// checked.
		if(checkPutInput(key) && val != null) {
			mEditor
			.putString(key, val)
			.commit();
		}
	}
	
	public void putInt(String key, int val) {
		if(checkPutInput(key)) {
			mEditor
			.putInt(key, val)
			.commit();
		}		
	}
	
	public void putLong(String key, long val) {
		if(checkPutInput(key)) {
			mEditor
			.putLong(key, val)
			.commit();
		}
	}
	
	public void putBoolean(String key, boolean val) {
		if(checkPutInput(key)) {
			mEditor
			.putBoolean(key, val)
			.commit();
		}
	}

	public void putFloat(String key, float val) {
		if (checkPutInput(key)) {
			mEditor.putFloat(key, val).commit();
		}
	}
	
	/**
	 * Only drops the references and leaves stored preferences in place. getPreferences returns
	 * null until initVelremexPreferences runs again. A reference kept elsewhere then gets the
	 * invalid-key results on reads, and its puts are ignored.
	 */
	public void clear() {
		mSharedPreferences = null;
		mEditor = null;
		_instance = null;
	}
}
