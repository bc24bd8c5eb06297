/*
 * Handler that turns task and error message codes into feedback for the user. handleMessage shows
 * a toast for the fixed error codes and for SHOWHINTTEXT, opens a progress dialog on START_TASK
 * and closes it on END_TASK. Every other code goes to disposeMessage, which subclasses override.
 * setMessageText, setProgressView and showProgressDialog configure the next dialog. END_TASK
 * clears the text and the dialog and then calls onTaskEnd.
 */
package com.velremex.android;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.velremex.android.view.VelremexProgressDialog;
import com.velremex.asynctask.BaseHandler;
import com.velremex.bean.ResultObject;
import com.velremex.config.GlobalConstants;
import com.velremex.config.VelremexConfig;
import com.velremex.utils.Logger;

public class AppHandler extends BaseHandler {
	public static final int DIALOG_MODE_NORMAL = 1;
	public static final int DIALOG_MODE_CUSTOM = 2;

	public static final int SHOWHINTTEXT = 268435443;

	static String TAG = "AppHandler";

	private boolean mShowConnect = true;
	private String mConnectText;
	private View mLoadingView;
	private int mShowMode;

	private VelremexProgressDialog mConnectDialog;

	private Context mOwner;

	public AppHandler(Context context) {
		super(context);
		mLoadingView = null;
		mShowMode = DIALOG_MODE_NORMAL;
	}

	public AppHandler(AppBaseActivity owner) {
		super(owner);
		mOwner = owner;
		mLoadingView = null;
		mShowMode = DIALOG_MODE_NORMAL;
	}

	@Override
	public final boolean isConnecting() {
		// True only in normal mode while the dialog is on screen; custom mode always reports
		// false.
		if (mShowMode == DIALOG_MODE_NORMAL && mConnectDialog != null) {
			return mConnectDialog.isShowing();
		}
		return false;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (VelremexConfig.DEBUG) {
			Logger.d(TAG, "devuser >>" + msg.toString());
		}
		// An owning activity wins over the base context. Only an Activity context can show the
		// dialog, so handlers built from an application context never show one.
		Context context = null;
		if (mOwner != null) {
			context = mOwner;
		} else {
			context = mContext;
		}
		switch (msg.what) {
		case GlobalConstants.ERROR_HTTP_EXECUTE:
			// There is no break here: after the toast, this code also reaches disposeMessage.
			showText("暂时没有网络信号或者数据连接");
		default:
			disposeMessage(msg);
			break;
		case SHOWHINTTEXT:
			String txt = null;
			if (msg.obj != null) {
				txt = msg.obj.toString();
			}
			showText(txt);
			break;
		case GlobalConstants.ERROR_INPUT_PARAMETER:
			showText("输入参数错误");
			break;
		case GlobalConstants.ERROR_HTTP_PARAM:
			showText("Http 请求参数错误");
			break;
		case ERROR_NETOWRK:
			showText("网络连接错误");
			break;
		case GlobalConstants.ERROR_API_RESULT:
			showText("API 返回错误");
			break;
		case GlobalConstants.ERROR_API_PARSER_JSON:
			showText("API 返回json 错误");
			break;
		// 任务开始
		case START_TASK:
			if (mShowMode == DIALOG_MODE_NORMAL) {
				if (mShowConnect && context != null) {
					// An open dialog is kept, so a second START_TASK before END_TASK opens no
					// second dialog.
					if (mConnectDialog == null) {
						try {
							if (context instanceof Activity) {
								Activity act = (Activity) context;
								// A finishing activity gets no dialog, and any failure while
								// creating it is only printed.
								if (!act.isFinishing()) {
									String hint = "";
									if (mConnectText == null || mConnectText.equals("")) {
										hint = DefaultText;
									} else {
										hint = mConnectText;
									}
									mConnectDialog = VelremexProgressDialog.showDialog(context, hint);
									mConnectDialog.attachWorker(getWorker());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				if (mLoadingView != null) {

				}
			}
			break;
		// 任务结束
		case END_TASK:
			if (mShowMode == DIALOG_MODE_NORMAL) {
				try {
					if (mConnectDialog != null && mConnectDialog.isShowing()) {
						mConnectDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Clearing the text makes setMessageText apply to one task only; the next task
				// falls back to DefaultText.
				mConnectText = null;
				mConnectDialog = null;
			}
			onTaskEnd();
			break;
		}
	}

	/**
	 * 设置提示文字
	 * 
	 * @param text
	 * 
	 */
	@Override
	public void setMessageText(String text) {
		// Null or empty text is ignored and the earlier text is kept.
		if (text != null && !text.equals("")) {
			mConnectText = text;
		}
	}

	/**
	 * 设置显示插入的自定义进度条,如果为空则显示默认提示框 设置显示模式为DIALOG_MODE_CUSTOM
	 * 
	 * @param view
	 * 
	 */
	@Override
	public void setProgressView(View view) {
		mLoadingView = view;
		// A null view means normal mode with the dialog on; a view means custom mode with the
		// dialog off.
		mShowMode = mLoadingView == null ? DIALOG_MODE_NORMAL : DIALOG_MODE_CUSTOM;
		showProgressDialog(mLoadingView == null);
	}

	/**
	 * (默认true)设置是否显示进度框
	 * 
	 * @param b
	 */
	@Override
	public void showProgressDialog(boolean b) {
		mShowConnect = b;
	}

	/**
	 * Hook for the codes handleMessage passes on; by default it does nothing.
	 */
	public void disposeMessage(Message msg) {

	}

	public void onTaskEnd() {

	}

	/**
	 * Uses the ResultObject content when the message carries one, otherwise the fallback text, and
	 * sends the text through the SHOWHINTTEXT case.
	 */
	public final void showErrorMessage(Message msg) {
		String error = "错误";
		if (msg.obj instanceof ResultObject) {
			ResultObject ro = (ResultObject) msg.obj;
			error = ro.getContent();
		}
		showToastText(error);
	}

	public final void showToastText(String message) {
		sendMessage(SHOWHINTTEXT, message);
	}

	private void showText(String txt) {
		Context context = null;
		if (mOwner != null) {
			context = mOwner;
		} else {
			context = mContext;
		}
		// Skips null text or a missing context instead of failing.
		if (txt != null && context != null) {
			Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
		}
	}

	private static String DefaultText = "正在连接,请稍等...";

}
