package com.velremex.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;

/**
 * v1's screen helpers: the soft keyboard, image files, the invitation SMS and the app's own
 * receivers, mostly v2's (com.velremex.android.common.VelremexUtils).
 */
public final class VelremexUtils {

	private VelremexUtils() {
	}

	public static void hideVirtualKeyPad(Context context, View view) {
		com.velremex.android.common.VelremexUtils.hideVirtualKeyPad(context, view);
	}

	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		com.velremex.android.common.VelremexUtils.registerAppReceiver(context, receiver, filter);
	}

	/**
	 * Hides the keyboard and takes the focus from the field, so it does not come back by itself.
	 */
	public static void forceHideVirtualKeyPad(Context context, EditText edit) {
		hideVirtualKeyPad(context, edit);
		edit.clearFocus();
	}

	/**
	 * Focuses the field and shows the keyboard for it.
	 */
	public static void showVirtualKeyPad(Context context, EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * The image file fileName in velremex/image on the external storage; null when none is mounted.
	 */
	public static File getImgFilePath(Context context, String fileName) {
		return com.velremex.android.common.VelremexUtils.getImgFilePath(context, fileName);
	}

	/**
	 * The text of the SMS inviting a friend to the app.
	 */
	public static String getVelremexMsg(String from, String username) {
		return com.velremex.android.common.VelremexUtils.getVelremexText(from, username);
	}

	/**
	 * Sends the parts to the phone as one multipart SMS. Each part asks for the SENT_SMS_ACTION and
	 * DELIVERED_SMS_ACTION broadcasts.
	 */
	public static void sendInviteSms(Context context, String phone, ArrayList<String> parts) {
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
		for (int i = 0; i < parts.size(); i++) {
			sentIntents.add(PendingIntent.getBroadcast(context, 0,
					new Intent("SENT_SMS_ACTION"), PendingIntent.FLAG_IMMUTABLE));
			deliveryIntents.add(PendingIntent.getBroadcast(context, 0,
					new Intent("DELIVERED_SMS_ACTION"), PendingIntent.FLAG_IMMUTABLE));
		}
		SmsManager.getDefault().sendMultipartTextMessage(phone, null, parts, sentIntents,
				deliveryIntents);
	}
}
