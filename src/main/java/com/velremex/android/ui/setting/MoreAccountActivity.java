/*
 * Account screen: its entries open the password-change screen or ask, in a delete dialog, to clear
 * every stored chat message. The left title-bar button closes the screen and the right one does
 * nothing.
 */
package com.velremex.android.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_Delete;
import com.velremex.android.ui.base.ResetActivity_Change_Password;

public final class MoreAccountActivity extends ParentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_more_account_layout);
		enableLeftButtonText();
		disableRightButton();
		setTitleText("账号管理");
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.activity_setting_reset_password:
				Intent resetIntent = new Intent();
				resetIntent.setClass(this, ResetActivity_Change_Password.class);
				startActivity(resetIntent);
				break;
			case R.id.activity_setting_clean:
				ensureClear();
				break;
			case R.id.head_top_bar_left:
				finish();
				break;
			case R.id.head_top_bar_right:
				break;
		}
	}
	
	private void ensureClear()
	{
		// Nothing is deleted until the user confirms in the dialog, which then calls onRemove.
		Dialog_Delete mDialog = new Dialog_Delete(this);
		mDialog.setTitle("警告!");
		mDialog.setContent("确认删除消息记录 ?");
		mDialog.setOnRemoveListener(new Dialog_Delete.RemoveListener()
		{
			@Override
			public void onRemove()
			{
				IMVelremexApi api = VelremexServiceImpl.getVelremexService().getIMVelremexApi();
				// Without the IM API nothing is deleted, and no broadcast or toast follows.
				if (api != null)
				{
					api.getMessageOperations().deleteAllMessage();
					// 发送广播
					sendBroadcast(new Intent("action_delete_all_message"));
					showText("清除所有数据成功");
				}
			}
		});
		mDialog.show();
	}
}
