/*
 * Runs the profile screen under Robolectric against a local StandInServer to check the avatar and
 * album flows from start to end. Each test starts a fresh server in the rule's temporary folder,
 * points both the API and the image host at it, and registers a user, then logs in through
 * ProfileTest's helpers. The gallery, crop and preview steps are played by answering the profile's
 * pending startActivityForResult intents in the order the screen makes them. The gallery pick must
 * be answered before the crop request exists. Every picture is a small blue PNG written into the
 * temporary folder.
 */
package com.velremex.android.ui.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.widget.PhotosItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** My avatar and album: pictures picked from the gallery, cropped or previewed, then uploaded. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	private static final String PHONE = "13600136003";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		Screens.newProcess();
		// A new server for each test, given the TemporaryFolder root, which the rule deletes once
		// the test ends.
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		// images go to and come from the same server
		VelremexConfig.VELREMEX_IMAGE_HOST = "127.0.0.1";
		// The port comes from the running server, so these settings must follow start().
		VelremexConfig.VELREMEX_IMAGE_PORT = server.httpPort();
		ImageManager.updateImageHost("127.0.0.1", server.httpPort(), null);
		// Registration comes after every host setting already points at this server.
		Screens.register(server, PHONE, "secret");
	}

	@After
	public void stopServer() {
		// @After runs even when the test fails, so the server is stopped either way.
		server.stop();
	}

	/** A picture in the gallery. */
	private File picture(String name) throws Exception {
		File file = dir.newFile(name);
		// The 40 by 30 shape matters: after one quarter turn in the preview the width becomes 30,
		// which the album step checks.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Answers the screen's newest request for a result as the app that handles it would. */
	private static void answer(Activity screen, int resultCode, Intent data) {
		// getNextStartedActivityForResult removes the intent it returns from the shadow's queue,
		// so the next call sees the request the screen makes after this one.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, resultCode, data);
	}

	/**
	 * Polls through Screens.runUntil until the newest toast equals text, for toasts that follow a
	 * background upload.
	 */
	private static void waitForToast(final String text) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(Screens.toast());
			}
		});
	}

	@Test
	public void avatarAndAlbumPhotos() throws Exception {
		Activity profile = ProfileTest.open(ProfileTest.moreTab(PHONE), R.id.more_person_info);
		// An age of "0" is the sign that the profile has loaded from the server.
		ProfileTest.waitForText(profile, R.id.activity_userinfo_age, "0");

		// without a storage card the avatar can't be changed
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Screens.click(profile, R.id.activity_userinfo_gravatar_bg_layout);
		// The refusal shows as a toast, and no picker dialog opens.
		assertEquals("没有存储卡", Screens.toast());
		assertNull(Screens.dialog());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screens.click(profile, R.id.activity_userinfo_gravatar_bg_layout);
		// The first choice in the source dialog makes the request that is answered next with a
		// gallery file.
		ProfileTest.pick(Screens.dialog(), 0);
		answer(profile, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("face.png"))));
		// the crop app writes the square it cut where it was asked to
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		// The crop request carries an "output" Uri, and the screen later reads the cropped picture
		// from that path.
		Uri output = crop.intent.getParcelableExtra("output");
		picture("cut.png").renameTo(new File(output.getPath()));
		// The result data is empty, so the screen has to take the crop from the output file.
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitForToast("头像上传成功");

		// a photo for the album goes through the preview, where it is turned once
		Screens.click(profile, R.id.activity_userinfo_selectimg);
		answer(profile, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("trip.png"))));
		// The preview is built from the exact intent the profile started, so its own getIntent()
		// can later serve as the request for the reply.
		Activity preview = Screens.open(shadowOf(profile).getNextStartedActivityForResult().intent);
		Screens.click(preview, R.id.bnt_rotate);
		Screens.click(preview, R.id.bnt_finish);
		String out = shadowOf(preview).getResultIntent().getStringExtra("_output_bitmap_path");
		// The source is 40 wide and 30 high, so one turn gives a width of 30.
		assertEquals(30, BitmapFactory.decodeFile(out).getWidth());
		// Robolectric does not deliver the preview's result to the profile by itself, so it is
		// passed here with the preview's code and data.
		shadowOf(profile).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(),
				shadowOf(preview).getResultIntent());
		waitForToast("图片上传成功");
		ProfileTest.waitForText(profile, R.id.activity_userinfo_img_count, "1");

		// seen large
		LinearLayout photos = (LinearLayout) profile.findViewById(R.id.activity_userinfo_imgs);
		photos.getChildAt(0).performClick();
		Activity large = Screens.next(profile);
		ViewPager pager = (ViewPager) large.findViewById(R.id.atcivity_photos_viewpager);
		final PhotosItem item = (PhotosItem) pager.getChildAt(0);
		// The large image loads from the image host in the background, so the test waits for a
		// drawable before it checks the view.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) item.findViewById(R.id.activity_photos_item_img)).getDrawable() != null;
			}
		});
		// The rotate control stays hidden in this large view.
		assertEquals(View.GONE, item.findViewById(R.id.rorate_image).getVisibility());

		// and deleted
		photos.getChildAt(0).performLongClick();
		ProfileTest.pick(Screens.dialog(), 0);
		waitForToast("删除图片成功");
		ProfileTest.waitForText(profile, R.id.activity_userinfo_img_count, "0");
	}
}
