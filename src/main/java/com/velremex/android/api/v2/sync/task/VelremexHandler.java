/*
 * Shows task progress and errors on the UI for messages that sync tasks post. In normal mode,
 * CONNECT_START opens one progress dialog linked to the handler's Worker, and CONNECT_END cancels
 * it and clears its text. In custom mode a caller-supplied view with a spinning image is shown and
 * hidden instead. Listed error codes produce a toast from the message payload and then go to
 * doMessage; all other codes go only to doMessage. When a ParentActivity owner is set, it is used
 * in preference to the plain context.
 */
package com.velremex.android.api.v2.sync.task;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.velremex.android.api.exception.ApiException;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.sync.BaseHandler;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexProgressDialog;

public class VelremexHandler extends BaseHandler {

	static final String TAG = "VelremexHandler";

	/**
	 * Read once when the class loads. When it is true, every incoming message is logged at warn
	 * level.
	 */
	static boolean debug = VelremexConfig.DEBUG;

	private static final int DIALOG_MODE_NORMAL = 1;

	/**
	 * The two modes are 1 and 2, and they are only ever compared for equality.
	 */
	private static final int DIALOG_MODE_CUSTOM = DIALOG_MODE_NORMAL << 1;

	protected Context mContext;
	/**
	 * Each constructor sets only one of mOwner and mContext. Custom-mode animation checks
	 * mContext, so it runs only for the Context constructor.
	 */
	private ParentActivity mOwner;
	private VelremexProgressDialog mConnectDialog;
	/**
	 * Used whenever mConnectText is null or empty.
	 */
	private static String DefaultText = "正在连接,请稍等...";
	private String mConnectText;
	/**
	 * Starts true. It only decides whether CONNECT_START creates a dialog in normal mode.
	 */
	private boolean mShowConnect = true;
	private int mShowMode;
	private View mLoadingView;

	public VelremexHandler(Context context) {
		mContext = context;
		mLoadingView = null;
		mShowMode = DIALOG_MODE_NORMAL;
	}

	public VelremexHandler(ParentActivity context) {
		mOwner = context;
		mLoadingView = null;
		mShowMode = DIALOG_MODE_NORMAL;
	}

	public final void setMessageText(String text) {
		// Null or empty text is ignored and the previous text is kept. CONNECT_END resets the text
		// to null, so custom text lasts for one connection.
		if(text != null && !text.equals("")) {
			mConnectText = text;
		}
	}

	/**
	 * A non-null view switches to custom mode. A null view switches back to normal mode, where
	 * mShowConnect becomes true and the default dialog is shown.
	 */
	public final void setProgressView(View view) {
		mLoadingView = view;

		mShowMode = mLoadingView == null ? DIALOG_MODE_NORMAL : DIALOG_MODE_CUSTOM;
		boolean show = (mLoadingView == null);
		showProgressDialog(show);
	}

	public final void showProgressDialog(boolean show) {
		mShowConnect = show;
	}

	@Override
	public final boolean isConnecting() {
		// True only in normal mode while a dialog is showing. Custom mode always gives false, so
		// NetworkSyncTask.onStart never skips in that mode.
		return mShowMode == DIALOG_MODE_NORMAL && mConnectDialog != null ? mConnectDialog.isShowing() : false;
	}

	public final void showErrorMessage(Message message) {
		String text = "错误";
		if(message.obj instanceof ResultObject) {
			ResultObject result = (ResultObject) message.obj;
			// Any payload that is not a ResultObject keeps the default text.
			text = result.getContent();
		}
		this.showToastText(text);
	}

	public final void showToastText(String text) {
		Context context;
		if(mOwner != null) {
			context = mOwner;
		} else {
			context = mContext;
		}

		// The owner's showText is tried first, then a ParentActivity context, then a plain Toast.
		// With no context at all, nothing is shown.
		if(mOwner != null) {
			mOwner.showText(text);
		} else if(context instanceof ParentActivity) {
			((ParentActivity) context).showText(text);
		} else {
			if(context != null) {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void handleMessage(Message message) {
		if(debug) {
			Log.w(TAG, message.toString());
		}

		Context context;
		if(mOwner != null) {
			context = mOwner;
		} else {
			context = mContext;
		}

		switch(message.what) {
		case BaseHandler.CONNECT_START:
			if(mShowMode == DIALOG_MODE_NORMAL) {
				if(mShowConnect && context != null) {
					// Only one dialog exists at a time. Repeated CONNECT_START messages while it
					// is set do nothing.
					if(mConnectDialog == null) {
						try {
							String text;
							if(mConnectText != null && !mConnectText.equals("")) {
								text = mConnectText;
							} else {
								text = DefaultText;
							}
							
							mConnectDialog = VelremexProgressDialog.showDialog(context, text);
							// The Worker comes from setWorker and is whatever was stored there,
							// including null.
							mConnectDialog.attachWorker(getWorker());
						} catch(Exception e) {
							// A failure is only printed. If showDialog itself threw,
							// mConnectDialog stays null and the next CONNECT_START tries again.
							e.printStackTrace();
						}
					}
				}
			} else {
				if(mLoadingView != null && mContext != null) {
					// The loading view must contain this image; no null check is done on it.
					View imageView = mLoadingView.findViewById(R.id.small_rorate_image);
					mLoadingView.setVisibility(View.VISIBLE);
					Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
					operatingAnim.setInterpolator(new LinearInterpolator());
					imageView.startAnimation(operatingAnim);
				}
			}
			break;
		case BaseHandler.CONNECT_END:
			if(mShowMode == DIALOG_MODE_NORMAL) {
				if(mConnectDialog != null) {
					mConnectDialog.cancel();
				}

				// Both fields are cleared even when no dialog existed, so the next CONNECT_START
				// builds a fresh dialog with the default text.
				mConnectText = null;
				mConnectDialog = null;
			} else {
				if(mLoadingView != null) {
					View view = mLoadingView.findViewById(R.id.small_rorate_image);
					// Clearing the animation stops the spin before the view is hidden.
					view.setAnimation(null);
					mLoadingView.setVisibility(View.INVISIBLE);
					mLoadingView.invalidate();
				}
			}
			break;
		case IMessageDefine.MSG_ERROR_COMMON_AUTO_LOGIN: {
			this.showToastText("自动登陆失败!");
			break;
		}
		case IMessageDefine.MSG_ERROR_COMMON_PARAMETER: {
			if(context != null) {
				// This uses Toast directly rather than showToastText, so an owner's showText is
				// bypassed.
				Toast.makeText(context, "输入参数错误", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case ApiException.IMG_UNKNOWN_TYPE_ERROR:
		case ApiException.FORMAT_ERROR:
		case ApiException.BEAN_VALIDATION_ERROR:
		case ApiException.NULL_POINT_ERROR:
		case ApiException.SESSION_TIMEOUT_ERROR:
		case ApiException.INSTANCE_SERVER_INTERNAL_ERROR:
		case ApiException.SERVER_INTERNAL_ERROR:
		case BaseHandler.UNKOWN_ERROR:
		case ApiException.CLIENT_INTERNAL_ERROR:
		case ApiException.CLIENT_HTTP_ERROR:
		case ApiException.CLIENT_NETWORK_ERROR:
		case ApiException.CLIENT_PARAMER_ERROR: {
			String text = "未知错误信息!";
			if(message.obj instanceof ApiException) {
				ApiException exception = (ApiException) message.obj;
				text = exception.getMessage();
			}

			// This is checked last, so ResultObject content wins. Other payloads keep the default
			// text.
			if(message.obj instanceof ResultObject) {
				ResultObject result = (ResultObject) message.obj;
				text = result.getContent();
			}

			this.showToastText(text);
			// After the toast, the error still reaches doMessage so subclasses can react to it.
			this.doMessage(message);

			break;
		}
		// All other codes, including task codes such as MSG_SYNC_TASK_START to MSG_SYNC_NETWORK_TASK_END, go only to doMessage.
		default:
			this.doMessage(message);
			break;
		}
	}

	/**
	 * An empty hook for subclasses. It receives every listed error code after its toast, plus
	 * every code without its own case.
	 */
	public void doMessage(Message msg) {

	}

}
