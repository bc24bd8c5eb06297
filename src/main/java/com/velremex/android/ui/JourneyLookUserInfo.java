/*
 * Shows another user's profile from a VelremexGroupMember passed in the launch extras under
 * "member": icon, sex, id, signature, nickname, age and a photo wall. onCreate injects the views,
 * reads the member and sets up the header, then setView and loadView fill in the views. The
 * journey, group and news rows open matching user screens with an id under "_key_account". The
 * photo wall offers a preview or a background edit through a choice dialog.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.ui.my.UserGroupsActivity;
import com.velremex.android.ui.my.UserJourneyActivity;
import com.velremex.android.ui.my.UserTravelNewActivity;
import com.velremex.android.view.CirclePhotos;
import com.velremex.android.view.OnMyItemClickListener;
import com.velremex.android.view.PhotoWallLayout;
import com.velremex.android.view.SingleSelectDialog;
import com.velremex.bean.VelremexGroupMember;
import com.velremex.utils.ImageUtils;

import org.zw.android.framework.cache.ImageOption;
import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 他人资料
 * 
 */
@InjectLayout(layout = R.layout.ac_look_user_information)
public class JourneyLookUserInfo extends AppFlowActivity {
	@InjectView(id = R.id.user_sex)
	private ImageView sexImage;
	@InjectView(id = R.id.journey_creator_icon)
	private CirclePhotos userIcon;
	@InjectView(id = R.id.user_info_numberid)
	private TextView numberIdTxt;
	// 个性签名
	@InjectView(id = R.id.user_info_signature)
	private TextView signatureTxt;
	// 个性签名残余部分展示
	@InjectView(id = R.id.user_info_signature_left)
	private TextView signatureLeftTxt;
	// 个性签名残余部分布局
	@InjectView(id = R.id.user_info_signature_left_layout)
	private RelativeLayout signatureLeftLayout;
	// 昵称
	@InjectView(id = R.id.user_nickname)
	private TextView nicknameTxt;
	@InjectView(id = R.id.user_age)
	private TextView ageTxt;
	// 新鲜事
	@InjectView(id = R.id.user_info_forumn_layout, onClick = "this")
	private RelativeLayout newsLayout;
	// 群组
	@InjectView(id = R.id.user_info_group_layout, onClick = "this")
	private RelativeLayout groupLayout;
	// 新建行程
	@InjectView(id = R.id.user_info_convene_layout, onClick = "this")
	private RelativeLayout conveneLayout;
	// 行程
	@InjectView(id = R.id.user_info_journey_layout, onClick = "this")
	private RelativeLayout journeyLayout;
	@InjectView(id = R.id.user_info_photos_layout)
	private PhotoWallLayout photos;
	private VelremexGroupMember member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		// setView and loadView both read this member.
		member = (VelremexGroupMember) findObject("member");
		setHeadTopBar();
		setView();
	}

	/**
	 * 加载头像,性别
	 */
	private void setView() {
		setUserIcon(userIcon, member.getIcon());
		int resId;
		// Only the exact value "M" selects the boy icon; any other value shows the girl icon.
		if (member.getSex().equals("M")) {
			resId = R.drawable.boy_group;
		} else {
			resId = R.drawable.girl_group;
		}
		sexImage.setImageResource(resId);
		loadView();
	}

	private void loadView() {
		if (member != null) {
			// 途图乐号ID
			numberIdTxt.setText(String.valueOf(member.getUserid()));
			// 个性签名
			signatureTxt.setText(member.getSignature());
			// Posted so it runs after layout, when getLineCount and getLayout reflect the wrapped
			// text.
			signatureTxt.post(new Runnable() {

				@Override
				public void run() {
					int line = signatureTxt.getLineCount();
					String str = signatureTxt.getText().toString();
					int length = signatureTxt.getText().length();
					// A multi-line signature is split: the first line stays in signatureTxt and
					// everything from the start of the second line moves to signatureLeftTxt. For
					// example, a 10-character text that wraps after 6 characters gives
					// secondLineStart 6, and the last 4 characters move down.
					if (line > 1) {
						int secondLineStart = signatureTxt.getLayout().getLineStart(1);
						signatureTxt.setLines(1);
						signatureLeftLayout.setVisibility(View.VISIBLE);
						signatureLeftTxt.setText(str.substring(secondLineStart, length));
					} else {
						signatureLeftLayout.setVisibility(View.GONE);
					}
				}

			});
			nicknameTxt.setText(member.getNickname());
			ageTxt.setText(String.valueOf(member.getAge()));
			// No photo list is passed; only taps on a photo open the dialog, and taps on an empty
			// wall do nothing.
			photos.loadPhotos(null, new PhotoWallLayout.IPhotoWallOnclick() {
				
				@Override
				public boolean onClick(final int index) {
					SingleSelectDialog dialogSelectImg = new SingleSelectDialog(
							JourneyLookUserInfo.this, getString(R.string.change_bg),
							new String[] { "查看大图", "编辑背景墙" }, new OnMyItemClickListener() {

						@Override
						public void onMyItemClick(int id) {
							// Choice 0 previews the tapped photo at index; choice 1 opens
							// JourneyCreatePublishActivity with _journey_id set to 2.
							if (id == 0) {
								photos.previewPhotos(index);
							} else if (id == 1) {
								Intent it = new Intent();
								it.setClass(JourneyLookUserInfo.this, JourneyCreatePublishActivity.class);
								it.putExtra("_journey_id", 2);
								AppActivityManager.startActivityWithAnim(JourneyLookUserInfo.this, it);
							}
						}
					});
					dialogSelectImg.show();
					return false;
				}
				
				@Override
				public void onEmptyClick() {
				}
			});
		}
	}

	private void setHeadTopBar() {
		enableLeftButton();
		enableRightButtonImage(R.drawable.bnt_top_more_selector);
		setTitleText("个人资料");
	}

	private void setUserIcon(RecyclingImageView imageview, String key) {
		// The member's icon is a key, turned into a URL before the download, with ic_journey_def
		// as the placeholder.
		String url = ImageUtils.getURLByIconKey(key);
		mDownloader.downloadBitmap(url, imageview, R.drawable.ic_journey_def, ImageOption.defOption);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 行程
		case R.id.user_info_journey_layout:
			intent = new Intent();
			intent.setClass(this, UserJourneyActivity.class);
			// The journey and news screens get the user id, while the group screen gets the group
			// id, all under the same _key_account extra.
			intent.putExtra("_key_account", member.getUserid());
			AppActivityManager.startActivityWithAnim(this, intent);
			break;
		// 群组
		case R.id.user_info_group_layout:
			intent = new Intent();
			intent.setClass(this, UserGroupsActivity.class);
			intent.putExtra("_key_account", member.getGroupid());
			AppActivityManager.startActivityWithAnim(this, intent);
			break;
		// 新鲜事
		case R.id.user_info_forumn_layout:
			intent = new Intent();
			intent.setClass(this, UserTravelNewActivity.class);
			intent.putExtra("_key_account", member.getUserid());
			AppActivityManager.startActivityWithAnim(this, intent);
			break;
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			final SingleSelectDialog dialogSelectImg = new SingleSelectDialog(
					JourneyLookUserInfo.this, getString(R.string.message_morehandle),
					new String[] { "修改备注名", "删除好友" }, new OnMyItemClickListener() {

						@Override
						public void onMyItemClick(int id) {
						}
					});
			dialogSelectImg.show();
			break;
		}

	}
}
