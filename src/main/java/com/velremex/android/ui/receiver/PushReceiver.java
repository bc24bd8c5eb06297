/*
 * Receives callbacks from the XG push SDK and turns a clicked notification's custom content into a
 * bean that carries only an id. Every receiver callback is left empty. Each of the three static
 * helpers parses the custom content as a JSON object and reads one integer key. Each returns null
 * when the result or its content is null, the JSON is malformed or the key is absent.
 */
package com.velremex.android.ui.receiver;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.velremex.bean.ConvokeBean;
import com.velremex.bean.Journey;
import com.velremex.bean.TravelNewBean;

import org.json.JSONObject;

public final class PushReceiver extends XGPushBaseReceiver {
	
	public PushReceiver() {
		
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tag) {

	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult result) {
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult result) {
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult result) {
		
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tag) {
		
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		
	}
	
	
	/**
	 * Builds a Journey from the "jnyid" key, so content {"jnyid":42} gives a Journey with id 42.
	 */
	public static Journey parserPushJourney(XGPushClickedResult xgResult) {
		try {
			if(xgResult != null && xgResult.getCustomContent() != null) {
				JSONObject jo = new JSONObject(xgResult.getCustomContent());
				Journey mJourney = new Journey();
				// getInt throws when the key is missing or not numeric; the catch below turns that
				// into a null return.
				mJourney.setId(jo.getInt("jnyid"));
				return mJourney;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same pattern as parserPushJourney, but reads "tnid" into a TravelNewBean.
	 */
	public static TravelNewBean parserPushTravelNew(XGPushClickedResult xgResult) {
		try {
			if(xgResult != null && xgResult.getCustomContent() != null) {
				JSONObject jo = new JSONObject(xgResult.getCustomContent());
				TravelNewBean mjourney = new TravelNewBean();
				mjourney.setId(jo.getInt("tnid"));
				return mjourney;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same pattern again, reading "cid" into a ConvokeBean.
	 */
	public static ConvokeBean parserPushConvokeBean(XGPushClickedResult xgResult) {
		try {
			if(xgResult != null && xgResult.getCustomContent() != null) {
				JSONObject jo = new JSONObject(xgResult.getCustomContent());
				ConvokeBean mjourney = new ConvokeBean();
				mjourney.setId(jo.getInt("cid"));
				return mjourney;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
