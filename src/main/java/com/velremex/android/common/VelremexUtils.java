package com.velremex.android.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.xmpp.GlobalConstants;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.ui.friends.Friends_Group_Chat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.Message;
import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;

/**
 * Helpers shared by the v2 screens: soft keyboard, local files, display texts and group chat
 * routing.
 */
public class VelremexUtils {

	/**
	 * Key for BMapManager.init; the stand-in Baidu map SDK takes any key.
	 */
	public static final String mapKey = "velremex";

	/**
	 * For avatar downloads: every bitmap is shown through ImageManager.createBitmap.
	 */
	public static final IDownloaderCallback callback = new IDownloaderCallback() {
		@Override
		public Bitmap handleBitmap(ImageItem item, Bitmap src, boolean hd) {
			return ImageManager.createBitmap(src);
		}
	};

	/**
	 * Date and time as the server reads them (the expiry of a third-party sign-in).
	 */
	public static final SimpleDateFormat FORMAT_5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	private static final String IMAGE_DIR = "velremex/image/";
	private static final String TEMP_DIR = "velremex/temp/";

	protected VelremexUtils() {
	}

	/**
	 * Registers a receiver of the app's own broadcasts. From API 33 the export flag can be given;
	 * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out while this app's own
	 * sendBroadcast calls still arrive. Before API 33 the app's signature permission does the same.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.APP_BROADCAST", null);
		}
	}

	public static void hideVirtualKeyPad(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The folder dir (e.g. "velremex/audio/") on the external storage, or in the app's files when
	 * none is mounted; made if missing. The path ends with a separator.
	 */
	public static String createLocalDevicePath(Context context, String dir) {
		File root = isExternalStorageMounted() ? Environment.getExternalStorageDirectory() : context.getFilesDir();
		File path = new File(root, dir);
		path.mkdirs();
		return path.getAbsolutePath() + File.separator;
	}

	/**
	 * The image file fileName in velremex/image on the external storage; null when none is mounted.
	 */
	public static File getImgFilePath(Context context, String fileName) {
		if (!isExternalStorageMounted()) {
			return null;
		}
		return new File(createLocalDevicePath(context, IMAGE_DIR), fileName);
	}

	/**
	 * Start of a new image file name, from the current time.
	 */
	public static String getImgFrontName() {
		return "img" + com.velremex.android.api.util.DateUtils.toDateString(new Date(), "yyyyMMddHHmmss") + "_";
	}

	/**
	 * The file path of a file:// uri; null for any other uri.
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : null;
	}

	/**
	 * The file path the media store holds for a content:// image uri; null when it has none.
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column);
			}
			cursor.close();
		}
		return path;
	}

	private static File getTempDir() {
		return new File(Environment.getExternalStorageDirectory(), TEMP_DIR);
	}

	/**
	 * Path of a new empty file in the temporary folder; null without external storage.
	 */
	public static String createBitmapTempFile() {
		if (!isExternalStorageMounted()) {
			return null;
		}
		File dir = getTempDir();
		dir.mkdirs();
		try {
			return File.createTempFile("img", ".tmp", dir).getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Deletes the files of the temporary folder.
	 */
	public static void clearTempFile() {
		File[] files = getTempDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG to the temporary folder under name; its path, or null when it
	 * could not be written.
	 */
	public static String writeBitmapToFile(Context context, String name, Bitmap bitmap) {
		File file = new File(createLocalDevicePath(context, TEMP_DIR), name);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Time of day, as in "09:15".
	 */
	public static String getShortTime(Date date) {
		return com.velremex.android.api.util.DateUtils.toDateString(date, "HH:mm");
	}

	/**
	 * How long ago, as in "5分钟前".
	 */
	public static String getPublishFrontTime(Date date) {
		return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/**
	 * A time given in milliseconds: the time of day when it is today, otherwise the date.
	 */
	public static String parseMS(long milliseconds) {
		return DateUtils.formatSameDayTime(milliseconds, System.currentTimeMillis(),
				java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).toString();
	}

	/**
	 * Distance between two points, as in "800米" or "12.5公里".
	 */
	public static String getDistance(double lat1, double lot1, double lat2, double lot2) {
		float[] meters = new float[1];
		Location.distanceBetween(lat1, lot1, lat2, lot2, meters);
		if (meters[0] < 1000) {
			return Math.round(meters[0]) + "米";
		}
		return String.format(Locale.US, "%.1f公里", meters[0] / 1000);
	}

	/**
	 * Who sent a chat message of this type: the tens digit of the type code is 0 for the user
	 * (2000, 2101, ...) and 1 for the other side (2010, 2111, ...). -1 for any other code.
	 */
	public static int parseChatFrom(String type) {
		if (type != null && type.length() == 4) {
			switch (type.charAt(2)) {
			case '0':
				return GlobalConstants.CHAT_FROM_ME;
			case '1':
				return GlobalConstants.CHAT_FROM_WITH;
			}
		}
		return -1;
	}

	/**
	 * The SMS inviting a friend to the app, split into the parts one SMS can carry.
	 */
	public static List<String> getVelremexMsg(String from, String username) {
		return SmsManager.getDefault().divideMessage(getVelremexText(from, username));
	}

	/**
	 * The text of the SMS inviting a friend to the app.
	 */
	public static String getVelremexText(String from, String username) {
		return "你的好友" + username + "邀请你加入途途乐" + (from == null ? "" : from)
				+ ", 下载地址: " + VelremexConfig.VELREMEX_HOME;
	}

	/**
	 * A group chat message (fromid the group, subfromid the sender) goes to the group's chat screen
	 * when it is open; otherwise the user is reminded, the message statistics are reloaded and a
	 * notification shows it.
	 */
	public static void handleGroupChatMsg(XMPPMessage bean, Context context, Message msg, boolean isImage) {
		String groupname = bean.getFromid();
		if (groupname != null && groupname.equals(Friends_Group_Chat.withId)) {
			Intent intent = new Intent("action_recevice_group_message");
			intent.putExtra(VelremexConfig.ActionKey.KEY_XMPP_MESSAGE_BEAN, bean);
			context.sendBroadcast(intent);
			return;
		}

		RemindManager.remind(context);
		context.sendBroadcast(new Intent("action_reload_message_statistics"));

		IMGroupsDao dao = IMGroupsDao.defaultGroupsDao();
		VelremexGroup group = dao.queryGroup(groupname, bean.getOwner());
		if (group == null) {
			return;
		}
		String sender = bean.getSubfromid();
		VelremexGroupMember member = dao.queryGroupMember(groupname, sender);
		String name = member == null || member.getNickname() == null || member.getNickname().length() == 0 ? sender
				: member.getNickname();
		NotificationUtils.addGroupChatNotification(context, group, sender, "0".equals(group.getGrouptype()), name,
				isImage ? "[图片]" : msg.getBody());
	}
}
