/*
 * Edits A's sex, nickname and avatar from the me tab's edit screen. It hands the app the results
 * of its picker and input screens through Robolectric's shadow instead of running them. Each save
 * is matched by its toast, and the edits are checked on the tab and in the server's store.json. A
 * second test checks the nickname row's title and the hint toast that an empty nickname gets.
 */
package com.velremex.android.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.ui.AppInputActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My info, from the "me" tab: its sex, nickname and avatar edited and kept by the server. */
public class MyInfoTest extends V1Users {

	@Test
	public void editSexNicknameAndAvatar() throws Exception {
		logIn(A);
		Activity main = main("tab_4");
		waitForText(main, R.id.user_nickname, "阿甲");
		Screens.click(main, R.id.edit_data);
		Activity edit = Screens.next(main);
		assertEquals(UserEditInfoActivity.class, edit.getClass());

		// picking the sex it already has (男) sends nothing
		ShadowToast.reset();
		Screens.click(edit, R.id.user_sex);
		// menu(1) picks the sex A already has; menu(0) below picks the other one, which the store
		// later holds as W.
		menu(1);
		assertNull(ShadowToast.getLatestToast());
		Screens.click(edit, R.id.user_sex);
		menu(0);
		waitForToast("个人资料保存成功");

		// the nickname row is the input layout's inner item
		((ViewGroup) edit.findViewById(R.id.user_nickname)).getChildAt(0).performClick();
		Intent input = shadowOf(edit).getNextStartedActivity();
		shadowOf(edit).receiveResult(input, Activity.RESULT_OK, new Intent()
				.putExtra(AppInputActivity.KEY_INPUT_ID, R.id.user_nickname).putExtra(AppInputActivity.KEY_INPUT_VALUE, "小甲"));
		// The sex save left a toast with the same text, so clearing it means the wait below can
		// pass only on the nickname save's own toast.
		ShadowToast.reset();
		waitForToast("个人资料保存成功");

		// An 8 by 8 PNG written to the test directory is the picked avatar; its path goes back in
		// a list under _key_select_value.
		File photo = new File(dir.getRoot(), "face.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Screens.click(edit, R.id.activity_edit_my_headimage);
		Intent picker = shadowOf(edit).getNextStartedActivity();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo.getPath());
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("_key_select_value", picked));
		waitForToast("头像修改成功");

		// the server kept them: the tab shows them anew
		main = main("tab_4");
		waitForText(main, R.id.user_nickname, "小甲");
		String stored = new String(Files.readAllBytes(new File(dir.getRoot(), "store.json").toPath()), StandardCharsets.UTF_8);
		assertTrue(stored.contains("\"sex\":\"W\""));
		assertTrue(stored.contains("\"nickname\":\"小甲\""));
		assertTrue(stored.contains("/user/face"));
	}

	@Test
	public void theNicknameRowIsTitledAndAnEmptyNicknameIsAnsweredWithItsHint() {
		logIn(A);
		Activity main = main("tab_4");
		waitForText(main, R.id.user_nickname, "阿甲");
		Screens.click(main, R.id.edit_data);
		Activity edit = Screens.next(main);
		ViewGroup nickname = (ViewGroup) edit.findViewById(R.id.user_nickname);
		assertEquals("昵称", ((TextView) nickname.findViewById(R.id.input_item_title)).getText().toString());
		nickname.getChildAt(0).performClick();
		Activity input = Screens.next(edit);
		// An empty string, once confirmed, must bring up the nickname hint as a toast.
		Screens.type(input, R.id.input_edittext, "");
		Screens.click(input, R.id.head_top_bar_right);
		assertEquals("请输入昵称", Screens.toast());
	}
}
