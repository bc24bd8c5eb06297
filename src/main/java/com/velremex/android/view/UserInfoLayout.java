/*
 * Shows one user's profile and opens that user's related screens. setAccount either redraws from
 * the cached profile or asks UserComponent for the account's details. The handler built in
 * getAppHandler takes the result, stores it in the static profile, redraws through onResume and
 * loadView, and saves it via SystemDao. The row clicks in onClick pass the static account id as
 * "_key_account", while the edit button passes the whole profile. The profile and account are
 * static, so every instance shares them until reset() clears them.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.ConveneActivity;
import com.velremex.android.ui.PhotoWallEditActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.my.UserEditInfoActivity;
import com.velremex.android.ui.my.UserFriendlyActivity;
import com.velremex.android.ui.my.UserGroupsActivity;
import com.velremex.android.ui.my.UserJourneyActivity;
import com.velremex.android.ui.my.UserTravelNewActivity;
import com.velremex.bean.ImageBean;
import com.velremex.bean.VelremexUser;
import com.velremex.component.UserComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.SystemDao;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;

import java.util.ArrayList;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 用户资料页面
 * 
 */
@InjectLayout(layout = R.layout.ac_user_info_layout)
public class UserInfoLayout extends BaseLinearlayout implements
		View.OnClickListener {

	@InjectView(id = R.id.edit_data, onClick = "this")
	private Button bntEdit;
	@InjectView(id = R.id.user_info_convene_layout, onClick = "this")
	private RelativeLayout conveneLayout;
	@InjectView(id = R.id.user_info_journey_layout, onClick = "this")
	private RelativeLayout journeyLayout;
	@InjectView(id = R.id.user_info_group_layout, onClick = "this")
	private RelativeLayout groupLayout;
	@InjectView(id = R.id.user_info_forumn_layout, onClick = "this")
	private RelativeLayout newsLayout;
	@InjectView(id = R.id.user_info_friendly_layout, onClick = "this")
	private RelativeLayout friendlyLayout;

	@InjectView(id = R.id.journey_creator_icon)
	private CirclePhotos userIcon;
	@InjectView(id = R.id.user_info_photos_layout)
	private PhotoWallLayout photos;
	@InjectView(id = R.id.user_nickname)
	private TextView nicknameTxt;
	@InjectView(id = R.id.user_age)
	private TextView ageTxt;
	@InjectView(id = R.id.user_sex)
	private ImageView sexImageView;
	@InjectView(id = R.id.user_info_numberid)
	private TextView numberIdTxt;
	@InjectView(id = R.id.user_info_signature)
	private TextView signatureTxt;
	/**
	 * Static, so the loaded profile and account are shared by every instance and outlive this
	 * view. reset() clears both, and getVelremexUser() returns the last loaded profile.
	 */
	private static VelremexUser user;
	/**
	 * Set by setAccount and set to -1 by reset().
	 */
	private static int account;

	public UserInfoLayout(Context context) {
		this(context, null);
	}

	public UserInfoLayout(Context context, AttributeSet attr) {
		super(context, attr);
		// The @InjectView fields are assigned nowhere else in this class, so this must run before
		// any of them is used.
		InjectCore.injectUIProperty(this);
	}

	/**
	 * 设置用户id
	 * 
	 * @param accountId
	 */
	public void setAccount(int accountId) {
		// The account is stored before the check, so row clicks use the new id even while the
		// detail query is still pending.
		account = accountId;
		// A cached profile for the same account is redrawn without a query. For example, a cached
		// numberid of 1001 with accountId 1002 calls queryUserDetail(1002, ...).
		if (user != null && user.getNumberid() == accountId) {
			onResume();
		} else {
			UserComponent.defaultComponent().queryUserDetail(account, mHandler);
		}
	}

	/**
	 * After this, user is null, so the next setAccount always queries, and loadView draws nothing
	 * until a result arrives.
	 */
	public static void reset() {
		account = -1;
		user = null;
	}

	public static VelremexUser getVelremexUser() {
		return user;
	}

	@Override
	public void onClick(View v) {
		// Each row opens its screen with the shown account id, not the logged-in one.
		switch (v.getId()) {
		case R.id.user_info_journey_layout:
			Intent intent = new Intent();
			intent.setClass(mActivity, UserJourneyActivity.class);
			intent.putExtra("_key_account", account);
			mActivity.startActivityWithAnim(intent);
			break;

		case R.id.user_info_convene_layout://召集
			Intent i = new Intent();
            i.setClass(mActivity, ConveneActivity.class);//跳转界面
            i.putExtra("_key_account", account);
            mActivity.startActivityWithAnim(i);
			break;
		case R.id.user_info_group_layout:
			Intent pp = new Intent();
			pp.setClass(mActivity, UserGroupsActivity.class);
			pp.putExtra("_key_account", account);
			// Only the groups screen gets "_key_look_group_from", set to 1.
			pp.putExtra("_key_look_group_from", 1);
			mActivity.startActivityWithAnim(pp);
			break;
		case R.id.edit_data:
			pp = new Intent();
			pp.setClass(mActivity, UserEditInfoActivity.class);
			// Edit hands over the cached profile object as "userdata" instead of an account id.
			pp.putExtra("userdata", user);
			mActivity.startActivityWithAnim(pp);
			break;
		case R.id.user_info_forumn_layout:
			pp = new Intent();
			pp.setClass(mActivity, UserTravelNewActivity.class);
			pp.putExtra("_key_account", account);
			mActivity.startActivityWithAnim(pp);
			break;
		case R.id.user_info_friendly_layout:
			pp = new Intent();
			pp.setClass(mActivity, UserFriendlyActivity.class);
			pp.putExtra("_key_account", account);
			mActivity.startActivityWithAnim(pp);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// The base onResume runs first, then the views are filled from the cached profile.
		super.onResume();
		loadView();
	}

	/**
	 * 加载用户信息视图
	 */
	@SuppressWarnings("deprecation")
	private void loadView() {
		// With no profile loaded, every view keeps whatever it showed before.
		if (user != null) {
			// The id field shows the username, not the numeric id.
			numberIdTxt.setText(user.getUsername());
			// The signature is visible only when it is non-null, non-empty and not empty by
			// StringUtils. Its text is set in every case.
			if (user.getSignature() != null && !user.getSignature().isEmpty()
					&& !StringUtils.isEmpty(user.getSignature())) {
				signatureTxt.setVisibility(View.VISIBLE);
			} else {
				signatureTxt.setVisibility(View.GONE);
			}
			signatureTxt.setText(user.getSignature());
			nicknameTxt.setText(user.getNickname());
			ageTxt.setText(String.valueOf(user.getAge()));
			// Any value other than "M" shows the female icon.
			if (user.getSex().equals("M")) {
				sexImageView.setImageResource(R.drawable.ic_sex_male);
			} else {
				sexImageView.setImageResource(R.drawable.ic_sex_female);
			}
			// Tapping the empty wall opens the editor directly. Tapping a photo first asks whether
			// to preview it or edit the wall.
			photos.loadPhotos(user.getPhotos(), new PhotoWallLayout.IPhotoWallOnclick() {
				@Override
				public void onEmptyClick() {
					// The editor gets an empty id list here, and the current photos travel through
					// MemoryUtil under "_key_photos_input_obj".
					ArrayList<String> list = new ArrayList<String>();
					MemoryUtil.putObject("_key_photos_input_obj",
							user.getPhotos());
					Intent intent = new Intent();
					intent.setClass(mContext, PhotoWallEditActivity.class);
					intent.putStringArrayListExtra("_key_photos_input", list);
					intent.putExtra("_key_photos_type", 1);
					// The upload id is the logged-in IM account, not the account being shown.
					intent.putExtra("_key_upload_id",
							IMProxyImpl.getAccount());
					AppActivityManager.startActivityWithAnim(mActivity, intent);
				}

				@Override
				public boolean onClick(final int index) {
					SingleSelectDialog dialogSelectImg = new SingleSelectDialog(
							mActivity,
							mActivity.getString(R.string.change_bg),
							new String[] { "查看大图", "编辑背景墙" },
							new OnMyItemClickListener() {

								@Override
								public void onMyItemClick(int witch) {
									// Choice 0 previews the tapped photo, and choice 1 opens the
									// editor with the photo ids filled in.
									if (witch == 0) {
										photos.previewPhotos(index);
									} else if (witch == 1) {
										ArrayList<String> list = new ArrayList<String>();
										// File ids are passed as strings, so ids 7 and 9 become
										// "7" and "9".
										for (ImageBean item : user.getPhotos()) {
											list.add(String.valueOf(item
													.getFileId()));
										}
										MemoryUtil.putObject(
												"_key_photos_input_obj",
												user.getPhotos());
										Intent intent = new Intent();
										intent.setClass(mContext,
												PhotoWallEditActivity.class);
										intent.putStringArrayListExtra(
												"_key_photos_input", list);
										intent.putExtra(
												"_key_photos_type",
												1);
										intent.putExtra(
												"_key_upload_id",
												IMProxyImpl.getAccount());
										AppActivityManager.startActivityWithAnim(
												mActivity, intent);
									}
								}
							});
					dialogSelectImg.show();
					return false;
				}
			});

			// ic_friend_2 is the image passed as the default here, and the failure branch sets the
			// same image.
			mDownloader.downloadBitmap(user.getIcon(), userIcon,
					R.drawable.ic_friend_2, ImageUtils.getBigIconOption());

		}
	}

	@Override
	public AppHandler getAppHandler() {
		// A new handler object is built on each call.
		return new AppHandler(mActivity) {
			public void disposeMessage(android.os.Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_QUERY_USER_DETAIL_SUCCEED:
					// The static profile is replaced before onResume, so loadView draws the new
					// data.
					user = (VelremexUser) msg.obj;
					// The IM login user is updated only when the loaded profile belongs to the
					// logged-in account.
					if (user.getNumberid() == IMProxyImpl.getAccount()) {
						IMProxyImpl.defaultComponent().setLoginUser(user);
					}
					onResume();
					SystemDao.defaultDao().insertVelremexUser(user);
					break;
				case IMessageDefine.MSG_QUERY_USER_DETAIL_FAILED:
					showShortToast("获取个人资料失败");
					// On failure only the icon is reset, and the text views keep their previous
					// content.
					userIcon.setImageResource(R.drawable.ic_friend_2);
					break;
				default:
					break;
				}
			};
		};
	}
}
