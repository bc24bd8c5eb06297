/*
 * Checks the server for a newer app version and, depending on how the version numbers differ,
 * either starts a system download at once or posts a prompt to the UI. checkVersion builds a
 * handler bound to the calling activity, runs the network check on a worker thread and compares
 * the server version against the installed versionName. A found update sends MSG_UPDATE back to
 * the handler, which shows the prompt; confirming it hands the URL to DownloadManager, whose
 * completion broadcast launches the package installer. All state is static and shared across
 * calls, so checkVersion must run before any method that posts to mHandler.
 */
package com.velremex.android;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.widget.Toast;

import com.velremex.android.view.DialogDelete;
import com.velremex.asynctask.AsyncNetworkTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VersionInfo;
import com.velremex.utils.FileUtils;
import com.velremex.web.SystemApi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 应用程序版本更新管理器
 *
 */
public final class AppVersionManager {

	/**** version update MessageWhat ****/
	private static final int MSG_UPDATE 			= 1;	// 显示更新信息
	/**
	 * These what codes are dispatched by the handler created in checkVersion; progress messages
	 * carry total and received bytes in arg1 and arg2.
	 */
	private static final int MSG_DOWN_PROGRESS 		= 2;	// 显示下载进度
	private static final int MSG_HIDE_DOWN_PROGRESS = 3; 	// 隐藏更新进度
	private static final int MSG_APK_FILE_ERROR = 4;		// Apk文件下载错误
	/**
	 * Connect timeout, in milliseconds, for the direct download in downloadApkFile.
	 */
	private static final int TIME_OUT = 20 * 1000; 			// 20秒

	static final String TAG = "VersionManager";

	private static final String TEXT_NEW_VERSION = "检测到新版本,是否升级?";
	private static final String TEXT_PROGRESS_TITLE = "正在下载更新";

	/**
	 * Set while a version check is running and cleared in the worker's finally block, so
	 * overlapping calls to checkVersion return without doing anything.
	 */
	private static AtomicBoolean mLock = new AtomicBoolean(false);
	
	/**
	 * Copied from checkVersion's showDialog; when false, a found minor or patch update only
	 * reaches the listener and no prompt appears.
	 */
	private static boolean mShowUpdate;
	private static VersionListener mListener ;
	private static AppHandler mHandler;
	
	/**
	 * Non-null while the download progress dialog exists; checkVersion and showUpdateDialog both
	 * refuse to start while it is set.
	 */
	static ProgressDialog mProgressDialog;
	private static DialogDelete mHintDialog; 	// 升级提示
	
	/**
	 * Set when the user cancels the progress dialog; the download loop checks it after each chunk
	 * and stops, returning no file.
	 */
	static boolean mCancel;
	
	/**
	 * Clamps negative version segments to 0.
	 */
	public static int formatVersion(int ver) {
		return ver < 0 ? 0 : ver;
	}
	public static void initialize() {}
	/**
	 * 检测版本更新
	 */
	public synchronized static void checkVersion(final AppBaseActivity activity,
			final VersionListener listener, boolean showDialog, boolean showLoading) {
		// A check in flight or an open progress or prompt dialog blocks a new check, so at most
		// one flow runs at a time.
		if (mLock.get() || mProgressDialog != null || mHintDialog != null) {
			return;
		}
		mLock.set(true);
		mListener = listener;
		
		// Kept in a static field because the download and prompt code post to it outside this
		// method; each call replaces the previous handler and its activity.
		mHandler = new AppHandler(activity) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case MSG_UPDATE:
					showUpdateDialog(activity, (VersionInfo) msg.obj);
					break;
				case MSG_DOWN_PROGRESS:
					// The progress dialog is built lazily on the first progress message; if show()
					// throws, the dialog is dropped and this message is ignored.
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(activity);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						mProgressDialog.setMessage(TEXT_PROGRESS_TITLE);
						mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mCancel = true;
								mProgressDialog = null;
							}
						});
						try {
							mProgressDialog.show();
						} catch (Exception e) {
							mProgressDialog = null;
							break;
						}
					}
					// Sizes are shown in KB: a 5,242,880-byte file gives a max of 5120, and an
					// unknown length of -1 gives a max of 0.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.setMax(msg.arg1/1024);
						mProgressDialog.setProgress(msg.arg2/1024);
					}
					break;
				case MSG_HIDE_DOWN_PROGRESS:
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
					break;
				case MSG_APK_FILE_ERROR:
					Toast.makeText(activity, "文件下载错误", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		// Resets per-check state before the worker starts.
		mCancel = false;
		mShowUpdate = showDialog;
		mHandler.showProgressDialog(showLoading);
		mHandler.setMessageText("正在检测版本,请稍等...");
		AsyncTaskExecutor.executeTaskInNewThread(new AsyncNetworkTask(mHandler) {
			@Override
			public void dispose(ResultObject res) {
				try {
					// A null result means the server reports no update, so only the listener is
					// told.
					VersionInfo update = SystemApi.defaultApi().checkUpdateVersion(res);
					if (update == null) {
						if(mListener != null)
							mListener.notUpdate();
						return;
					}
					// If the package lookup failed, versionName is null and the replace below
					// throws, which the catch turns into notUpdate.
					PackageInfo pack = getVersionName(activity);
					String sSubVersion = update.getAccessoryVersion();
					String cSubVersion = pack.versionName;
					// Dots are swapped for & before splitting because split takes a regex and a
					// bare dot would match every character, leaving no segments.
					String[] sTemp = sSubVersion.replace(".", "&").split("&");
					String[] cTemp = cSubVersion.replace(".", "&").split("&");
					int sVersion1 = 0;
					int cVersion1 = 0;
					int sVersion2 = 0;
					int cVersion2 = 0;
					int sVersion3 = 0;
					int cVersion3 = 0;
					int sVersion4 = 0;
					int cVersion4 = 0;
					// The major number comes from the server's separate major field, not from the
					// first segment of the accessory version; segments past a string's end stay 0.
					sVersion1 = Integer.valueOf(update.getMajorVersion());
					cVersion1 = Integer.valueOf(cTemp[0]);
					if (sTemp != null && sTemp.length > 1) sVersion2 = formatVersion(Integer.valueOf(sTemp[1]));
					if (cTemp != null && cTemp.length > 1) cVersion2 = formatVersion(Integer.valueOf(cTemp[1]));
					if (sTemp != null && sTemp.length > 2) sVersion3 = formatVersion(Integer.valueOf(sTemp[2]));
					if (cTemp != null && cTemp.length > 2) cVersion3 = formatVersion(Integer.valueOf(cTemp[2]));
					if (sTemp != null && sTemp.length > 3) sVersion4 = formatVersion(Integer.valueOf(sTemp[3]));
					if (cTemp != null && cTemp.length > 3) cVersion4 = formatVersion(Integer.valueOf(cTemp[3]));
					// A higher major number downloads straight away with no prompt, even when
					// showDialog is false.
					if (sVersion1 > cVersion1) { // 大版本升级
						downloadAndInstall(activity, update);
					} else if (sVersion1 == cVersion1) {
						// With equal major and minor, a higher third or fourth segment prompts:
						// server 2.2.6 against client 2.2.5 compares 6 > 5 and sends MSG_UPDATE.
						// Server 2.3.1 against 2.2.5 takes the next branch since 3 > 2; 2.1.9
						// against 2.2.0 ends in notUpdate.
						if (sVersion2 == cVersion2 && (sVersion3 > cVersion3 || sVersion3 == cVersion3 && sVersion4 > cVersion4)) {
							mHandler.obtainMessage(MSG_UPDATE, update).sendToTarget();
						} else if (sVersion2 > cVersion2) { // 次版本升级
							mHandler.obtainMessage(MSG_UPDATE, update).sendToTarget();
						} else {
							if(mListener != null)
								mListener.notUpdate();
						}
					} else {
						if(mListener != null)
							mListener.notUpdate();
					}

				} catch (Exception e) {
					e.printStackTrace();
					if(mListener != null)
						mListener.notUpdate();
				} finally {
					// Released on every path, including exceptions, so a later checkVersion can
					// run; an open prompt dialog still blocks repeats.
					mLock.set(false);
				}
			}
		});
	}
	/**
	 * 检测当前网络类型
	 *
	 * @param context
	 * @return
	 */
	public static int getConnectedType(Context context) {
		// Returns the active network's ConnectivityManager type constant, or -1 when there is no
		// context or no available active network.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}
	/**
	 * Returns the installed package's info, or an empty PackageInfo with unset fields if the
	 * lookup throws, so callers never get null from here.
	 */
	public static PackageInfo getVersionName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			return packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return new PackageInfo();
		}
	}
	/**
	 * 对Context当前的版本进行获取
	 *
	 * @param context
	 * @return 若版本名称获取成功返回版本
	 */
	public static String versionName(Context context) {
		// Falls back to 1.0.0 when the package lookup throws.
		String versionName = "1.0.0";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}
	/**
	 * Major upgrades and confirmed prompts both come through here, so both use the DownloadManager
	 * path.
	 */
	private static void downloadAndInstall(Activity activity, final VersionInfo update) {
		downlaodAPK(activity, update);
	}
	/**
	 * 下载apk文件
	 *
	 * @param path
	 * @param context
	 */
	protected static File downloadApkFile(String path, Context context) {
		// Downloads the file at path into the app's version/ directory on the calling thread,
		// reporting progress through mHandler; returns the file, or null when no local path is
		// available, the user cancels or the transfer fails.
		InputStream inputStream = null;
		BufferedInputStream bufferInputStream = null;
		FileOutputStream outStream = null;
		HttpURLConnection conn = null;
		File file = null;
		try {
			String filePath = FileUtils.createLocalDevicePath(context, "version/");
			if (filePath == null) {
				return null;
			}
			// An initial 0/0 progress message puts the progress dialog on screen before the
			// connection opens.
			mHandler.obtainMessage(MSG_DOWN_PROGRESS, 0, 0).sendToTarget();
			File fileDir = new File(filePath);
			if (!fileDir.isDirectory()) {
				fileDir.mkdirs();
			}
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			// getContentLength gives -1 when the server sends no length, so the progress bar then
			// has no meaningful max.
			int length = conn.getContentLength();
			inputStream = conn.getInputStream();
			// The timestamp in the name keeps each download from overwriting an earlier file.
			file = new File(filePath, "Velremex" + System.currentTimeMillis() + ".apk");
			outStream = new FileOutputStream(file);
			int len = -1;
			byte[] buffer = new byte[1024];
			int records = 0;
			bufferInputStream = new BufferedInputStream(inputStream);
			while ((len = bufferInputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
				records += len;
				// Cancellation is checked after writing each 1 KB chunk, so a partial file can
				// stay on disk while null is returned.
				if(mCancel){
					break;
				}
				mHandler.obtainMessage(MSG_DOWN_PROGRESS, length, records).sendToTarget();
			}
			if(mCancel){
				file = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 下载异常
			file = null;
			// The error toast goes through the handler because this code runs off the UI thread.
			mHandler.obtainMessage(MSG_APK_FILE_ERROR, 0, 0).sendToTarget();
		} finally {
			try {
				if (outStream != null)
					outStream.close();
				if (bufferInputStream != null)
					bufferInputStream.close();
				if (inputStream != null)
					inputStream.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	/**
	 * Hands the download to the system DownloadManager, saving into the public Downloads directory
	 * over mobile or Wi-Fi with roaming allowed, then registers a receiver that installs the file
	 * once the system reports completion.
	 */
	private static void downlaodAPK(final Activity activity, final VersionInfo version) {
		try{
			final DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			String apkName = "Velremex" + System.currentTimeMillis() + ".apk";
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.getUrl()));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI).setAllowedOverRoaming(true).setTitle("Velremex (途图乐)")
			.setDescription(version.getAccessoryVersion())
			.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
			dm.enqueue(request);
			Toast.makeText(activity, "Velremex 开始后台下载...", Toast.LENGTH_SHORT).show();
			// The receiver looks up the download by the id in the broadcast, reads its status and
			// local URI, and installs only on STATUS_SUCCESSFUL.
			BroadcastReceiver receiver = new BroadcastReceiver()
		    {
				@Override
		        public void onReceive(Context context, Intent intent)
		        {
		            String action = intent.getAction();
		            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
		            {
		                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		                // 0 is the default returned when the id extra is missing, so such
		                // broadcasts skip the query.
		                if(downId > 0){
		                	Cursor c = null;
		                	try {
		                		DownloadManager.Query query = new  DownloadManager.Query();
		        				query.setFilterById(downId);
		   						c = dm.query(query);
		   						if (c.moveToFirst()) {      
		   							int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);      
		   							if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {      
		   								String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)); 
		   								// 运行安装
		   								installApk(activity, Uri.parse(uriString));
		   							}      
		   						}
		                	}catch(Exception e) {
		                		e.printStackTrace();
		                	} finally {
		                		if (c != null)
		                			c.close();
		                	}
		                }
		            }
		            // The receiver removes itself after the first broadcast it receives, whatever
		            // its outcome.
		            activity.unregisterReceiver(this);
		        }
		    };
		    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		    activity.registerReceiver(receiver, filter);
		}catch(Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * 展示更新信息对话框
	 *
	 */
	static void showUpdateDialog(final Activity activity, final VersionInfo update) {
		
		// The prompt appears only when dialogs were requested and no other dialog is open; the
		// listener below hears of the new version either way.
		if(mShowUpdate && mProgressDialog == null && mHintDialog == null) {
			mHintDialog = new DialogDelete(activity, false);
			mHintDialog.setTitle(TEXT_NEW_VERSION);
			mHintDialog.setContent(update.getDescription().replaceAll("&", "\n"));
			// Confirming clears the prompt and starts the download; the dialog's own cancel button
			// reports notUpdate, while a back-key cancel only clears the field.
			mHintDialog.setOnRemoveListener(new DialogDelete.RemoveListener() {
				@Override
				public void onRemove() {
					mHintDialog = null;
					downloadAndInstall(activity, update);
				}
				@Override
				public void onCancel() {
					mHintDialog = null;
					if(mListener != null)
						mListener.notUpdate();
				}
			});
			mHintDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					mHintDialog = null;
				}
			});
			// If show() fails the field is cleared so the next checkVersion isn't blocked.
			try {
				mHintDialog.show();
			} catch (Exception e) {
				mHintDialog = null;
			}
		}
		if(mListener != null)
			mListener.newVersion(update.getAccessoryVersion());
	}
	/**
	 * 运行安装apk文件
	 */
	protected static void installApk(Activity context, File file) {
		// Wraps a local file in a file URI for the shared installer path.
		installApk(context, Uri.fromFile(file));
	}
	/**
	 * Opens the APK with the system package installer via its MIME type, then finishes the calling
	 * activity.
	 */
	private static void installApk(Activity context, Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
		context.finish();
	}
	/**
	 * Receives a check's outcome: newVersion with the server's version string when a minor or
	 * patch update is offered, notUpdate when there is none, the check fails or the user declines.
	 */
	public interface VersionListener {
		void newVersion(String version);
		void notUpdate();
	}
}
