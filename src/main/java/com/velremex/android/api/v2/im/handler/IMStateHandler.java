package com.velremex.android.api.v2.im.handler;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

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
	 * 2:连接已经断开
	 * 3:正在重新连接
	 * 4:对不起，连接超时
	 * 5:对不起，连接错误
	 * 6:对不起，登陆失败
	 * 7:连接成功
	 */
	@Override
	public void doMessage(Message msg) {
		// Toasts appear only while MainActivity runs; codes other than 2 to 7 show nothing.
		if(MainActivity.isMainActivityRun()){
			switch (msg.what) {
			case 2:
				showMessage("IM 连接已经断开");
				break;
			case 3:
				showMessage("正在重新连接");
				break;
			case 4:
				showMessage("对不起,连接超时");
				break;
			case 5:
				showMessage("对不起,连接错误");
				break;
			case 6:
				showMessage("对不起,登陆失败");
				break;
			case 7:
				showMessage("Hi,连接成功");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Shown with LENGTH_LONG on the handler's context.
	 */
	private void showMessage(String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	
}
