/*
 * System menu screen: feedback opens the feedback activity supplied by the feedback library, and
 * help and about open HelpActivity and AboutActivity. The left title-bar button closes the screen
 * and the right one does nothing.
 */
package com.velremex.android.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.umeng.fb.FeedbackAgent;

public final class MoreSystemActivity extends ParentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_more_system_layout);
		enableLeftButtonText();
		disableRightButton();
		setTitleText("系统管理");
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.activity_setting_faceback:
				// A new feedback agent is built on each click, with this activity as its context.
				FeedbackAgent agent = new FeedbackAgent(this);
				agent.startFeedbackActivity();
				break;
			case R.id.activity_setting_help:
				// 帮助
				Intent help = new Intent();
				help.setClass(this, HelpActivity.class);
				startActivity(help);
				break;
			case R.id.activity_setting_about:
				Intent about = new Intent();
				about.setClass(this, AboutActivity.class);
				startActivity(about);
				break;
			case R.id.head_top_bar_left:
				finish();
				break;
			case R.id.head_top_bar_right:
				break;
		}
	}
}
