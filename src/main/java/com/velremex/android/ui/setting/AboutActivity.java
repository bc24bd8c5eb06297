/*
 * Shows the about screen with the app version and two underlined links. Clicking the left
 * title-bar button closes it, and clicking either link opens its web address in whatever app
 * handles viewing it.
 */
package com.velremex.android.ui.setting;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.version.VersionManager;

public final class AboutActivity extends ParentActivity
{
	TextView weiboHome;
	TextView home;

	@Override
	protected void onCreate(
			Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		// 在左侧显示文字
		enableLeftButtonText();
		// 禁用右边的按钮
		disableRightButton();
		// 设置标题
		setTitleText("关于");

		weiboHome = (TextView)findViewById(R.id.weibo);
		home = (TextView)findViewById(R.id.velremex_home);
		weiboHome.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		home.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		TextView version = (TextView)findViewById(R.id.about_version_text);
		version.setText("版本: " + VersionManager.getVersionName(this).versionName);
	}

	@Override
	public void onClick(
			View v)
	{
		int id = v.getId();
		// A click on any other view is ignored.
		if (id == R.id.head_top_bar_left)
		{
			finish();
		}
		else if (id == R.id.weibo)
		{
			Uri uri = Uri.parse("http://weibo.com/1234567890");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// startActivity throws ActivityNotFoundException if no installed app can view the
			// address; the same holds for the second link below.
			startActivity(it);
		}
		else if (id == R.id.velremex_home)
		{
			Uri uri = Uri.parse("http://www.travelapp.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}
}
