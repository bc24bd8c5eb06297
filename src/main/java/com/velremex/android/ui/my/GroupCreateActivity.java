/*
 * Lets the user create a group, or edit the one passed in under KEY_GROUP_OBJECT, by collecting a
 * name, an introduction and an icon. onCreate fills the form from an existing group. onClick
 * handles the protocol checkbox, image selection and the save request. onActivityResult takes the
 * chosen image path and, for a group with a positive group name, uploads it at once. Save and
 * upload results come back as messages to the handler from getAppHandler, which closes the screen
 * after a successful save and records an icon change for the broadcast sent when leaving through
 * the left button.
 */
package com.velremex.android.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.image.ImageSelectorActivity;
import com.velremex.android.image.ImageSelectorDirActivity;
import com.velremex.android.ui.AppInputActivity;
import com.velremex.android.ui.R;
import com.velremex.android.view.InputLayout;
import com.velremex.bean.VelremexGroup;
import com.velremex.component.GroupComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_group_create_layout)
public class GroupCreateActivity extends AppInputActivity {

	/**
	 * Key under which a caller hands over the group to edit; if nothing is found under it, the
	 * screen creates a new group.
	 */
	public static final String KEY_GROUP_OBJECT = "_key_group_object";

	@InjectView(id = R.id.bnt_group_create, onClick = "this")
	private Button bntCreate;

	@InjectView(id = R.id.group_headimage, onClick = "this")
	private RelativeLayout groupIconLayout;

	@InjectView(id = R.id.group_creat_check_img, onClick = "this")
	private ImageView bntProtocol;
	@InjectView(id = R.id.group_icon)
	private RecyclingImageView groupIcon;

	@InjectView(id = R.id.group_nickname)
	private InputLayout groupNickname;

	@InjectView(id = R.id.group_introduce)
	private InputLayout groupIntroduce;

	@InjectView(id = R.id.group_creat_check_link, onClick = "this")
	private TextView viewProtocol;

	@InjectView(id = R.id.group_check_layout)
	private RelativeLayout checkLayout;

	/**
	 * Null while creating until the save button first creates it; icon uploads from
	 * onActivityResult need it to exist with a positive group name.
	 */
	private VelremexGroup group;

	/**
	 * Set only after an icon upload succeeds, and sent as "ischange" in the broadcast when leaving
	 * through the left button.
	 */
	private boolean change = false;

	/**
	 * Must be true for the save button to go on; the check image toggles it and opening the
	 * protocol page forces it to true.
	 */
	private boolean readProtocol;

	/**
	 * Holds either the existing group's icon location or a path from the image selector; saving is
	 * refused while it is empty.
	 */
	private String iconPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fills the annotated view fields and wires their click handlers, so it must run before
		// any of those fields is used below.
		InjectCore.injectUIProperty(this);

		enableLeftButton();
		disableRightButton();
		group = (VelremexGroup) findObject(KEY_GROUP_OBJECT);
		if (group == null) {
			setTitleText("创建群");
		} else {
			setTitleText("编辑群");
		}

		loadInputLayout(groupNickname, groupIntroduce);

		if (group != null) {
			// 修改引入群协议
			readProtocol = true;
			checkLayout.setVisibility(View.GONE);
			groupNickname.setContentText(group.getNickname());
			groupIntroduce.setContentText(group.getDescription());

			iconPath = group.getIcon();
			// The icon is fetched only when the group has one; otherwise the view keeps its
			// current image.
			if (iconPath != null) {
				mDownloader.downloadBitmap(group.getIcon(), groupIcon,
						R.drawable.ic_journey_def);
			}
		} else {
			readProtocol = true;
			bntProtocol.setBackgroundResource(R.drawable.ic_check_select_state);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaving through the top bar tells listeners whether the icon was uploaded during this
		// visit.
		case R.id.head_top_bar_left:
			Intent intent = new Intent();
			intent.setAction("refresh_group_head_icon");
			intent.putExtra("ischange", change);
			sendBroadcast(intent); // 发送广播
			finishWithAnim();
			break;
		case R.id.group_headimage: // 头像
			Intent intent_ = new Intent();
			intent_.setClass(this, ImageSelectorDirActivity.class);
			intent_.putExtra("_key_has_camera", true);
			intent_.putExtra("_key_select_mode", 4);
			// Asks for a 116 by 116 crop and at most one file; the result arrives in
			// onActivityResult under the same request code.
			intent_.putExtra("_key_crop_width", 116);
			intent_.putExtra("_key_crop_height", 116);
			intent_.putExtra("_key_file_max_count", 1);
			startActivityWithAnim(intent_, ImageSelectorActivity.REQUEST_CODE_SELECT_FILE);
			break;
		case R.id.group_creat_check_img: // 协议
			readProtocol = !readProtocol;
			updateIcon();
			break;
		case R.id.group_creat_check_link: // 协议
			Intent groupProtocol = new Intent();
			groupProtocol.setClass(this, GroupProtocolActivity.class);
			startActivityWithAnim(groupProtocol);
			// Opening the protocol page counts as reading it, without waiting for that page to
			// close.
			readProtocol = true;
			updateIcon();
			break;
		case R.id.bnt_group_create: // 创建群

			if (!readProtocol) {
				showShortToast("请仔细阅读Totoole群协议");
				return;
			}

			if (group == null) {
				group = new VelremexGroup();
			}

			// The fields are copied before validation, so a rejected attempt still leaves the
			// typed text on the group object.
			group.setNickname(groupNickname.getContentText());
			group.setDescription(groupIntroduce.getContentText());

			if (StringUtils.isEmpty(group.getNickname())) {
				showShortToast("请输入群组名称");
				return;
			}

			if (StringUtils.isEmpty(iconPath)) {
				showShortToast("请选择群头像");
				return;
			}

			if (!readProtocol) {
				showShortToast("请先阅读群协议");
				return;
			}

			File icon = null;
			if (iconPath.indexOf("http://") < 0) {
				icon = new File(iconPath);
			}

			mHandler.setMessageText("正在保存群资料...");
			// Runs asynchronously, and the outcome returns to the handler below as a
			// MSG_CREATE_GROUP message.
			GroupComponent.defaultComponent().saveGroup(mAccount, group, icon,
					mHandler);
			break;
		}
	}

	/**
	 * Keeps the check image in step with readProtocol; call it after every change to that flag.
	 */
	private void updateIcon() {
		if (readProtocol) {
			bntProtocol.setBackgroundResource(R.drawable.ic_check_select_state);
		} else {
			bntProtocol.setBackgroundResource(R.drawable.ic_check_normal_state);
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_CREATE_GROUP_SUCCEED: // 群资料保存成功
					showShortToast("保存成功");
					sendBroadcast(new Intent("action_refresh_my_group"));
					// Joins the IM group under the saved group's name before closing with
					// RESULT_OK.
					IMProxyImpl.defaultComponent().joinGroup(group.getGroupname());
					finishWithAnim(RESULT_OK);
					break;
				case IMessageDefine.MSG_CREATE_GROUP_FAILED: // 群资料保存失败
					showShortToast("保存失败");
					break;
				case IMessageDefine.MSG_UPLOAD_GROUP_ICON_SUCCEED: // 群头像上传成功
					showShortToast("群头像保存成功");
					change = true; // 群头像是否改变
					break;
				case IMessageDefine.MSG_UPLOAD_GROUP_ICON_FAILED: // 群头像上传失败
					showShortToast("群头像保存失败,请稍后再试");
					break;
				}
			};
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent value) {
		super.onActivityResult(requestCode, resultCode, value);
		// REQUEST_CODE_SELECT_FILE must match the one used when the image selector is opened.
		if (requestCode == ImageSelectorActivity.REQUEST_CODE_SELECT_FILE
				&& resultCode == RESULT_OK) {
			ArrayList<String> list = value
					.getStringArrayListExtra("_key_select_value");
			// A cancelled or empty selection keeps the previous icon path.
			if (list == null || list.isEmpty()) {
				return;
			}
			iconPath = list.get(0);
			mDownloader.downloadBitmap(iconPath, groupIcon,
					R.drawable.ic_journey_def);

			// A group without a positive group name gets its icon later through saveGroup; an
			// existing group uploads it right away and reports back through MSG_UPLOAD_GROUP_ICON
			// messages.
			if (group != null && group.getGroupname() > 0) {
				mHandler.setMessageText("正在上传头像...");
				GroupComponent.defaultComponent().uploadGroupIcon(group,
						new File(iconPath), mHandler);
			}
		}
	}
}
