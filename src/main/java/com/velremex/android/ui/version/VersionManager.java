/*
 * Work is split between a background task and a VelremexHandler on the activity. checkVersion
 * reads the installed version name and shows a progress dialog. It then queries the server on a
 * new thread, compares the numbers there, and posts one of three message codes. The handler
 * downloads, shows the dialog, or calls the listener. initialize must run first; otherwise mApi is
 * null and every check ends in notUpdate. download registers a one-shot completion receiver that
 * opens the installer and finishes the activity.
 */
package com.velremex.android.ui.version;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.widget.Toast;

import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.UserAuthorizationApi;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.widget.MyDialog;
import com.velremex.android.widget.OnMyClickListener;

import org.json.JSONObject;

/**
 * Checks the server's newest version (v2's counterpart of AppVersionManager). The answer holds
 * major, accessory (the full version name), log (lines joined by "&") and updLink. A newer major
 * version is downloaded at once; a newer minor one is offered in a dialog; otherwise, on a refused
 * offer or on any failure the listener's notUpdate is called.
 */
public final class VersionManager {

	/**
	 * Codes passed from the background task to the handler inside checkVersion.
	 */
	private static final int MSG_NOT_UPDATE = 1;
	private static final int MSG_NEW_VERSION = 2;
	private static final int MSG_FORCE_UPDATE = 3;

	/**
	 * Static, set by initialize and shared by every check.
	 */
	private static UserAuthorizationApi mApi;

	private VersionManager() {
	}

	public static void initialize(UserAuthorizationApi api) {
		mApi = api;
	}

	public static void checkVersion(final ParentActivity activity, final VersionListener listener) {
		// Read on the calling thread before the task starts, so the task works only with the
		// string.
		final String current = versionName(activity);
		final VelremexHandler handler = new VelremexHandler(activity) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case MSG_NEW_VERSION:
					showUpdateDialog(activity, (JSONObject) msg.obj, listener);
					break;
				case MSG_FORCE_UPDATE:
					// A forced update downloads at once, with no dialog and no call to notUpdate.
					download(activity, ((JSONObject) msg.obj).optString("updLink"));
					break;
				case MSG_NOT_UPDATE:
					listener.notUpdate();
					break;
				}
			}
		};
		handler.showProgressDialog(false);
		SyncTaskExecutor.executeTaskInNewThread(new NormalSyncTask(handler) {
			@Override
			public void process() {
				ResultObject result = new ResultObject();
				try {
					// Code 0 carries a version; "no data" means none is published.
					if (mApi != null && mApi.queryVersion(result) && result.getCode() == BaseApi.STATUS_OK) {
						JSONObject update = new JSONObject(result.getContent());
						// Example: a server accessory of "2.3.0" gives [2,3,0,0] and a client of
						// "2.1.5" gives [2,1,5,0]. With major "2" the majors are equal, compare
						// finds 3 > 1, and the update is offered.
						int[] server = parts(update.getString("accessory"));
						int[] client = parts(current);
						// The major version comes from its own field and is checked against the
						// first number of the client's name; a higher value forces the update.
						int major = NumberUtils.toInt(update.getString("major"));
						if (major > client[0]) {
							sendMessage(MSG_FORCE_UPDATE, update);
							return;
						}
						// A server major lower than the client's, or an equal one with no higher
						// later number, falls through to notUpdate.
						if (major == client[0] && compare(server, client) > 0) {
							sendMessage(MSG_NEW_VERSION, update);
							return;
						}
					}
				} catch (Exception e) {
					// A missing field (getString throws) or unreadable JSON ends up here and also
					// leads to notUpdate below.
					e.printStackTrace();
				}
				// Reached on every path that did not return above, so each check posts exactly one
				// message.
				sendMessage(MSG_NOT_UPDATE);
			}
		});
	}

	/**
	 * The four numbers of a version name such as "2.1.3"; missing or negative ones count as 0.
	 */
	static int[] parts(String version) {
		int[] value = new int[4];
		// The dot is escaped because split takes a regex. "2.1" gives [2,1,0,0]; a fifth number is
		// ignored.
		String[] temp = version.split("\\.");
		for (int i = 0; i < temp.length && i < value.length; i++) {
			value[i] = Math.max(NumberUtils.toInt(temp[i]), 0);
		}
		return value;
	}

	/**
	 * Compares the second to fourth numbers.
	 */
	private static int compare(int[] server, int[] client) {
		// Starts at index 1 because the major was already compared using the major field. The
		// first number that differs decides: [2,1,9,0] against [2,2,0,0] gives -1.
		for (int i = 1; i < server.length; i++) {
			if (server[i] != client[i]) {
				return server[i] > client[i] ? 1 : -1;
			}
		}
		return 0;
	}

	private static void showUpdateDialog(final Activity activity, final JSONObject update, final VersionListener listener) {
		MyDialog dialog = new MyDialog(activity, 5, new OnMyClickListener() {
			@Override
			public void onButtonClick(int buttonId) {
				// Only OK starts the download; any other button calls notUpdate, and
				// setCancelable(false) keeps the dialog from closing without a button.
				if (buttonId == MyDialog.BUTTON_OK) {
					download(activity, update.optString("updLink"));
				} else {
					listener.notUpdate();
				}
			}
		});
		dialog.setMessage("检测到新版本 " + update.optString("accessory") + ",是否升级?\n"
				+ update.optString("log").replaceAll("&", "\n"));
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Downloads the apk in the background and opens the installer when it is done.
	 */
	private static void download(final Activity activity, String link) {
		final DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
		request.setTitle("Velremex").setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				"Velremex" + System.currentTimeMillis() + ".apk");
		final long id = dm.enqueue(request);
		Toast.makeText(activity, "Velremex 开始后台下载...", Toast.LENGTH_SHORT).show();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The completion broadcast covers every download, so only this enqueue id is
				// handled. The receiver then unregisters itself so it runs once.
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) == id) {
					activity.unregisterReceiver(this);
					// Null when the download did not succeed, in which case nothing is installed
					// and the activity stays open.
					Uri apk = dm.getUriForDownloadedFile(id);
					if (apk != null) {
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(apk, "application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						activity.startActivity(install);
						activity.finish();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// From API 33 a receiver registered at runtime must state whether it is exported; this one
		// waits for the system's download broadcast and is registered as exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
	}

	public static PackageInfo getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			// A failed lookup gives an empty PackageInfo, whose null versionName becomes "1.0.0"
			// in versionName.
			return new PackageInfo();
		}
	}

	public static String versionName(Context context) {
		String name = getVersionName(context).versionName;
		return name == null ? "1.0.0" : name;
	}
}
