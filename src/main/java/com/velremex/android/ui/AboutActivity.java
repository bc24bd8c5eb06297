/*
 * About screen that shows the app version and opens related screens from a list of rows. Its views
 * are bound by InjectCore from the field annotations, and the rows marked with onClick send their
 * clicks to onClick here. On creation it shows the installed version and checks for an update
 * without dialog or loading, replacing the info text with a notice when a different version is
 * reported. Tapping the version row repeats the check with both shown, and the other rows open the
 * function, protocol and feedback screens.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppVersionManager;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_about_layout)
public final class AboutActivity extends AppFlowActivity {

	@InjectView(id = R.id.version_update_layout, onClick = "this")
	private RelativeLayout versionUpdateLayout    ;
	@InjectView(id = R.id.function_instruction_layout, onClick = "this")
	private RelativeLayout functionLayout     ;
	@InjectView(id = R.id.user_protocal_layout, onClick = "this")
	private RelativeLayout userProtocallLayout    ;
	@InjectView(id = R.id.idea_put_layout, onClick = "this")
	private RelativeLayout ideaLayout;
	@InjectView(id = R.id.about_version_text)
	private TextView version;
	@InjectView(id = R.id.version_info)
	private TextView versionInfo;
	TextView home;
	TextView weiboHome;
	private String lversion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the version text views are used, because they are only assigned by this
		// injection.
		InjectCore.injectUIProperty(this);
		
		enableLeftButton();
		disableRightButton();
		setTitleText("关于途图乐");

		// Stored so the update callback can compare the reported version against it.
		lversion = getVersion();
		version.setText("v" + lversion);
		versionInfo.setText("v" + lversion);
		
		checkVersion(false, false);
	}

	private void checkVersion(boolean showDialog, boolean showLoading){
		AppVersionManager.checkVersion(this, new AppVersionManager.VersionListener() {
			
			@Override
			public void notUpdate() {
				
			}
			
			@Override
			public void newVersion(String version) {
				// Any difference, not only a higher version, shows the notice; a null on either
				// side leaves the text unchanged.
				if (lversion != null && version != null
						&& !lversion.equals(version)) {
					versionInfo.setText("发现新版本");
				}
			}
		}, showDialog, showLoading);
	}
 
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		// The top bar's left button closes this screen with the transition animation.
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.version_update_layout:
			checkVersion(true, true);
			break;
		case R.id.function_instruction_layout:
			intent.setClass(this, FunctionActivity.class);
			startActivity(intent);
			break;
		case R.id.user_protocal_layout:
			intent.setClass(this, ProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.idea_put_layout:
			intent.setClass(this, IdeaPutActivity.class);
			// Only the feedback screen opens with the animated transition; the others use a plain
			// startActivity.
			startActivityWithAnim(intent);
			break;
		}
	}

}
