/*
 * Shows a list of help topics under a titled bar. Each topic's click opens a matching help page on
 * the web through a view intent, and the left title-bar button closes the screen.
 */
package com.velremex.android.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

/**
 * 系统帮助
 */
public final class HelpActivity extends ParentActivity
{
	@Override
	protected void onCreate(
			Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		// 在左侧显示文字
		enableLeftButtonText();
		// 禁用右边的按钮
		disableRightButton();
		// 设置标题
		setTitleText("系统帮助");
	}

	@Override
	public void onClick(
			View v)
	{
		Uri uri = null;
		// A click on any id not listed here does nothing.
		switch (v.getId())
		{
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.help_hot_request:
			uri = Uri.parse("http://www.travelapp.example/hotQuest_p.html");
			// it is declared in this case and reused by the later cases, which Java allows because
			// a switch body is one scope; each case assigns it before use, so moving or deleting
			// this case breaks compilation of the rest.
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// Each of these startActivity calls throws ActivityNotFoundException when no installed
			// app can handle the address.
			startActivity(it);
			break;
		case R.id.help_login_request:
			uri = Uri.parse("http://www.travelapp.example/help_log_quest_p.html");
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.help_journey_request:
			uri = Uri.parse("http://www.travelapp.example/help_joy_p.html");
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.help_group_request:
			uri = Uri.parse("http://www.travelapp.example/help_creatGroup_p.html");
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.help_person_info:
			uri = Uri.parse("http://www.travelapp.example/help_info_p.html");
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.help_chat:
			uri = Uri.parse("http://www.travelapp.example/help_chat_p.html");
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.help_friend:
			uri = Uri.parse("http://www.travelapp.example/help_friends_p.html");
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.help_location_connect:
			uri = Uri.parse("http://www.travelapp.example/help_connect_p.html");
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		}
	}
}
