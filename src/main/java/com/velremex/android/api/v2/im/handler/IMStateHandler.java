/*
 * Receives IM connection status codes posted to this VelremexHandler and shows each known code as
 * a long Toast. IMStateListenerImpl.sendMessage is one sender of these codes. The handler itself
 * keeps no state beyond the context passed to the base class.
 */
package com.velremex.android.api.v2.im.handler;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.velremex.android.api.v2.im.IMLoginStateListener;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.ui.base.MainActivity;

/**
 *
 * IM连接状态变化提示(前台)
 *
 */
public final class IMStateHandler extends VelremexHandler {
	
	public IMStateHandler(Context context){
		super(context);
	}
	
	/**
	 * 处理IM连接状态消息
	 * IM_STATUS_DISCONNECTED:连接已经断开
	 * IM_STATUS_RECONNECTION:正在重新连接
	 * IM_STATUS_CONNECT_TIMEOUT:对不起，连接超时
	 * IM_STATUS_CONNECT_ERROR:对不起，连接错误
	 * IM_STATUS_LOGIN_FAILED:对不起，登陆失败
	 * IM_STATUS_RECONNECT_SUCCESS:连接成功
	 */
	@Override
	public void doMessage(Message msg) {
		// Toasts appear only while MainActivity runs; codes other than IM_STATUS_DISCONNECTED to IM_STATUS_RECONNECT_SUCCESS show nothing.
		if(MainActivity.isMainActivityRun()){
			// msg.what carries the status code that the sender passed to sendMessage.
			switch (msg.what) {
			case IMLoginStateListener.IM_STATUS_DISCONNECTED:
				showMessage("IM 连接已经断开");
				break;
			case IMLoginStateListener.IM_STATUS_RECONNECTION:
				showMessage("正在重新连接");
				break;
			case IMLoginStateListener.IM_STATUS_CONNECT_TIMEOUT:
				showMessage("对不起,连接超时");
				break;
			case IMLoginStateListener.IM_STATUS_CONNECT_ERROR:
				showMessage("对不起,连接错误");
				break;
			case IMLoginStateListener.IM_STATUS_LOGIN_FAILED:
				showMessage("对不起,登陆失败");
				break;
			case IMLoginStateListener.IM_STATUS_RECONNECT_SUCCESS:
				showMessage("Hi,连接成功");
				break;
			default:
				break;
			}
		}
	}
	
	private void showMessage(String msg){
		// mContext is not declared here, so it comes from VelremexHandler, which receives the
		// context through super(context).
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	
}
