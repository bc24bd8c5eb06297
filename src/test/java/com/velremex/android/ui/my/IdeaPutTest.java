/*
 * Walks from the me tab's settings through the about screen to the feedback screen. It checks that
 * empty feedback gets a toast and adds nothing to the server's store, while typed feedback closes
 * the screen, shows a toast and appears in store.json.
 */
package com.velremex.android.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velremex.android.ui.AboutActivity;
import com.velremex.android.ui.IdeaPutActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Feedback, from the "me" tab's settings through the about screen. */
public class IdeaPutTest extends V1Users {

	@Test
	public void feedbackReachesTheServerAndAnEmptyOneIsNotSent() throws Exception {
		logIn(A);
		Activity main = main("tab_4");
		Screens.click(main, R.id.head_top_bar_right);
		Activity settings = Screens.next(main);
		Screens.click(settings, R.id.about_velremex);
		Activity about = Screens.next(settings);
		assertEquals(AboutActivity.class, about.getClass());
		Screens.click(about, R.id.idea_put_layout);
		final Activity idea = Screens.next(about);
		assertEquals(IdeaPutActivity.class, idea.getClass());

		// nothing typed: the screen says so and sends nothing
		Screens.click(idea, R.id.head_top_bar_right);
		assertEquals("回复内容不能为空", Screens.toast());
		// After the empty send, the store must not contain the word feedback anywhere.
		assertFalse(stored().contains("feedback"));

		Screens.type(idea, R.id.idea_edit, "地图打不开");
		Screens.click(idea, R.id.head_top_bar_right);
		// Polls until the screen is finishing, and only then reads the toast and the store.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return idea.isFinishing();
			}
		});
		assertEquals("发送成功", Screens.toast());
		assertTrue(stored().contains("地图打不开"));
	}

	/**
	 * Reads the whole store.json in the test directory as UTF-8 on each call, so each check sees
	 * the file's current contents.
	 */
	private String stored() throws Exception {
		return new String(Files.readAllBytes(new File(dir.getRoot(), "store.json").toPath()), StandardCharsets.UTF_8);
	}
}
