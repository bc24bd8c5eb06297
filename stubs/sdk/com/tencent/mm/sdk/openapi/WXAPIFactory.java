/*
 * Stand-in for the WeChat SDK: makes the app's IWXAPI. There is no WeChat here, so every
 * request sent is answered as cancelled by the user (errCode -2), the way WeChat answers: by
 * starting the app's <package>.wxapi.WXEntryActivity, whose handleIntent then calls onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	private static final int ERR_USER_CANCEL = -2;
	private static final String EXTRA_ERR_CODE = "velremex_wx_errcode";
	private static final String EXTRA_TRANSACTION = "velremex_wx_transaction";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new LocalWXAPI(context);
	}

	private static final class LocalWXAPI implements IWXAPI {

		private final Context context;

		LocalWXAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Intent answer = new Intent();
			answer.setClassName(context.getPackageName(),
					context.getPackageName() + ".wxapi.WXEntryActivity");
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			answer.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
			answer.putExtra(EXTRA_TRANSACTION, req.transaction);
			context.startActivity(answer);
			return true;
		}
	}
}
