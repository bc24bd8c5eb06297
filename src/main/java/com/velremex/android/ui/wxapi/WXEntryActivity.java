/*
 * Hands each incoming intent to the WeChat SDK, which calls back onReq or onResp. onReq just
 * closes the screen. onResp turns the result code into a message, reports it through SharePlatform
 * under the wechat or wechat_moments channel, shows a toast and closes.
 */
package com.velremex.android.ui.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.share.SharePlatform;

public class WXEntryActivity extends AppFlowActivity implements IWXAPIEventHandler {

    static final String TAG = "WXEntryActivity";

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	
	public static final String WECHAT = "wechat";
	public static final String WECHAT_MOMENTS = "wechat_moments";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		Log.d(TAG,"jdoe : onCreate()");
		
		// api must be created here because onNewIntent reuses it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.d(TAG,"jdoe : onNewIntent()");
		
		// Kept so that getIntent returns the newest intent, not the one that launched the
		// activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onClick(View v) {}
	
	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq bean) {

		Log.d(TAG,"jdoe : onReq()");
		
		finish();
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp bean) {
		
		Log.d(TAG,"jdoe : onResp()");
		
		String key = bean.transaction;
		
		Log.d(TAG,"jdoe : wechat :  transaction=" + bean.transaction + " code=" + bean.errCode);
		
		String result;
		
		// errcode@[-4:发送被拒绝,-2:用户取消,0:发送成功]
		switch (bean.errCode) {
		case 0:
			result = "分享成功";
			break;
		case -2:
			result = "分享失败";
			break;
		case -4:
			result = "发送拒绝";
			break;
		default:
			result = "微信未知错误";
			break;
		}
		
		Log.d(TAG,"jdoe : result=" + result);
		
		// The channel comes from the transaction prefix. "wechat_1" gives windex 0 and wmindex -1,
		// so wechat. "wechat_moments_1" gives 0 and 0, so moments, and so does any text that does
		// not start with wechat.
		int windex = key.indexOf(WECHAT);
		int wmindex = key.indexOf(WECHAT_MOMENTS);
		
		// SharePlatform 分享完成后发送事件
		if(windex == 0 && wmindex < 0) {
			// Only errCode 0 reports "0"; every other code reports "-1".
			SharePlatform.sendSharedEvent(this, WECHAT,bean.errCode == 0 ? "0":"-1");
		}else {
			SharePlatform.sendSharedEvent(this, WECHAT_MOMENTS,bean.errCode == 0 ? "0":"-1");
		}
		
		showShortToast(result);
		
		// 微信分享完毕后结束当前界面
		finish();
	}
}
