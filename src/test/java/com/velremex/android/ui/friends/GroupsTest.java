package com.velremex.android.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** v2's permanent groups, from the friends tab's group page. */
public class GroupsTest extends TwoUsers {

	/** Answers the camera the screen opened with a photo, as the camera app does. */
	static void takePhoto(Activity screen) throws IOException {
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void createAPermanentGroup() throws Exception {
		Activity friends = tab(Screens.logIn(A, "secret"), R.id.main_footer_friend);
		Screens.click(friends, R.id.child_title2_mid_txt);
		Screens.click(friends, R.id.head_top_bar_left);
		Activity create = Screens.next(friends);

		// A group needs a name.
		Screens.click(create, R.id.activity_friends_group_creat_creat);
		assertEquals("请输入标题！", Screens.toast());

		Screens.type(create, R.id.activity_friends_group_creat_name, "周末骑行");
		Screens.type(create, R.id.activity_friends_group_creat_introduce, "每周六早上出发");
		// The cover: a photo, whose crop is left (its preview needs ImageView.setImageURI, which
		// Robolectric can't run here without opening java.io).
		Screens.click(create, R.id.activity_friends_group_creat_photo);
		tapInDialog(R.id.dialog_choosepic_carema);
		takePhoto(create);
		ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(create).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

		Screens.click(create, R.id.activity_friends_group_creat_creat);
		ListView groups = (ListView) friends.findViewById(R.id.activity_friends_group_listview);
		rowWith(groups, "周末骑行");
		assertEquals("创建成功！", Screens.toast());
		// The group shows its cover, kept on the server.
		assertNotNull(((VelremexGroup) groups.getAdapter().getItem(rowWith(groups, "每周六早上出发"))).getIcon());
	}
}
