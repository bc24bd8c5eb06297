/*
 * Shows the profile of another user, whose account arrives in the bundle under "_key_account".
 * onCreate reads the local friend state, binds the views in setView, and only then asks
 * UserComponent for the user detail, so the views exist before any reply. The handler from
 * getHandler stores the reply in userInfo and calls display, which fills the text fields and
 * starts image downloads for the background, the avatar, the photo strip and the group strip.
 * onClick sends taps to the preview, praise, chat or friend request, and the detail screens, and
 * the praise result comes back through the same handler.
 */
package com.velremex.android.ui.journey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.UserPhotos;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.im.local.IMFriendsDao;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.bitmap.BitmapPreviewActivity;
import com.velremex.android.ui.friends.group.Friends_Group_Info_Activity;
import com.velremex.android.ui.message.Message_Chat_Person;
import com.velremex.android.ui.userinfo.PhotosActivity;
import com.velremex.android.ui.userinfo.UserInfoActivity_All;
import com.velremex.android.ui.userinfo.UserInfoActivity_Journey;
import com.velremex.android.widget.CirclePhotos;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 此类为群主、管理员、成员之外的其他用户信息。
 */
public final class JourneyActivity_Person_Info extends FlowActivity {

	private String account;
	private String faceKey;
	private String smallPhoto, bigPhoto;
	private String bigFaceKey;
	/**
	 * Big photo keys in strip order; the view id set in getPhotos is an index into this list, so a
	 * tapped thumbnail opens PhotosActivity at the matching photo.
	 */
	private ArrayList<String> bigImgKeys = new ArrayList<String>();

	/**
	 * Read once in onCreate and never updated here; it decides both the button label in setView
	 * and whether btnMsm opens a chat or sends a friend request.
	 */
	private boolean isFriends; // 是否是好友

	// Activity views
	private RelativeLayout bgLayout;
	private RecyclingImageView photo;
	private CirclePhotos gravatar;
	private TextView accountTxt, nameTxt, skillTxt, singTxt, praiseTxt;
	private TextView imgCount;
	private TextView ageTxt, ageTv, sexTv;
	private TextView userGroupCount;
	private LinearLayout userGroupLayout;
	private LinearLayout imgLayout;
	private Button btnMsm;

	private RelativeLayout sexBg;
	private LinearLayout PraiseLayout;
	private List<UserPhotos> photos = new ArrayList<UserPhotos>();

	private VelremexUser userInfo;
	private List<VelremexGroup> groupList;

	/**
	 * praise keeps the count last shown by display, so that praise success can show praise + 1
	 * without querying again.
	 */
	private int width, height, praise;

	/**
	 * Goes from 0 to 1 when praise is tapped and is never reset, even on
	 * MSG_TEAM_MEMBER_PRAISE_FAILED, so each screen instance sends at most one praise request.
	 * display also reads it to keep the pressed background.
	 */
	private int isPraised = 0;

	private TextView journeyTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_person_info);

		// bundle参数
		account = findString("_key_account");

		// 取消下载任务
		mDownloader.onCancelTask();
		// With an empty account, setView is skipped and no query is sent, so display never runs
		// and only the error toast is shown.
		if (!StringUtils.isEmpty(account)) {
			// 获取是否是好友
			isFriends = IMFriendsDao.defaultFriendsDao().isFriends(account);
			// 控件声明及设置
			setView();
			// The reply comes back through mHandler as message MSG_TEAM_MEMBER_QUERY_INFO_SUCCEED/MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED (user in obj) or MSG_TEAM_MEMBER_QUERY_INFO_FAILED/MSG_VELREMEX_USER_QUERY_DETAIL_FAILED
			// (failure).
			UserComponent.defaultComponent().queryUserDetail(account, false,
					mHandler);
		} else {
			showText("参数错误");
		}
	}

	public void setView() {
		// 屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// height is 13/40 of the screen height plus 6 px; a 1920 px tall screen gives 1920 * 13 /
		// 40 = 624, plus 6 = 630.
		width = dm.widthPixels;
		// 背景高度取屏幕高度的 13/40
		height = (int) (1.0 * dm.heightPixels * 13.0 / 40.0) + 6;

		bgLayout = (RelativeLayout) findViewById(R.id.activity_journey_person_info_bg_layout);
		// Fixes the background block to the computed width and height in pixels.
		bgLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

		imgLayout = (LinearLayout) findViewById(R.id.activity_journey_person_info_imgs);
		accountTxt = (TextView) findViewById(R.id.activity_journey_person_info_account);
		skillTxt = (TextView) findViewById(R.id.activity_journey_person_info_skill);
		singTxt = (TextView) findViewById(R.id.activity_journey_person_info_sign_txt);
		imgCount = (TextView) findViewById(R.id.activity_journey_person_info_img_count);
		nameTxt = (TextView) findViewById(R.id.activity_journey_person_info_name);
		ageTxt = (TextView) findViewById(R.id.activity_journey_person_info_age);
		praiseTxt = (TextView) findViewById(R.id.activity_journey_person_info_parise);
		gravatar = (CirclePhotos) findViewById(R.id.activity_journey_person_info_gravatar);
		photo = (RecyclingImageView) findViewById(R.id.activity_journey_person_info_bg_view);
		sexBg = (RelativeLayout) findViewById(R.id.activity_journey_person_info_sex);
		PraiseLayout = (LinearLayout) findViewById(R.id.activity_journey_person_info_parise_layout);

		journeyTitle = (TextView) findViewById(R.id.activity_journey_person_info_title);
		// 群列表
		userGroupCount = (TextView) findViewById(R.id.text_title_grounp_count);
		userGroupLayout = (LinearLayout) findViewById(R.id.activity_userinfo_grounp_list);

		btnMsm = (Button) findViewById(R.id.activity_journey_person_info_msm);
		sexTv = (TextView) findViewById(R.id.activity_journey_person_info_sex_tv);
		ageTv = (TextView) findViewById(R.id.activity_journey_person_info_age_tv);

		// Friends keep the label from the layout; everyone else sees the add friend text, which
		// matches the non-friend branch in onClick.
		if (!isFriends) {
			btnMsm.setText("加为好友");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.activity_journey_person_info_back:
			finishActivityWithAnim();
			break;
		case R.id.activity_journey_person_info_bg_layout:
			// bigFaceKey is set only in getGravatar, so before the detail reply arrives the
			// preview is started with a null path.
			intent.putExtra("_bitmap_path",
					bigFaceKey);
			intent.setClass(this, BitmapPreviewActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_journey_person_info_parise_layout:
			// The guard lets only the first tap send a request.
			if (isPraised == 0) {
				isPraised = 1;
				mHandler.showProgressDialog(false);
				// The outcome is handled by the praise cases in getHandler.
				mService.praiseUser(account, mHandler);
			}
			break;
		case R.id.activity_journey_person_info_msm:
			if (isFriends) {
				intent.putExtra(GlobalConstants.INTENT_PERSON_ACCOUNT, account);
				intent.setClass(getApplicationContext(),
						Message_Chat_Person.class);
				startActivity(intent);
			} else {
				IMVelremexApi imVelremexApi = VelremexServiceImpl
						.getVelremexService().getIMVelremexApi();
				// A null IM API is reported as a network error and no request is sent.
				if (imVelremexApi == null) {
					showText("网络错误");
				} else {
					// The toast shows as soon as the request is queued. isFriends stays false, so
					// the button keeps offering add friend.
					imVelremexApi.getFriendlyOperations().add(account, null);
					showText("请求已发送");
				}
			}
			break;
		// Car and equipment both open UserInfoActivity_All and differ only in _key_data_type
		// (USER_INFO_TYPE_CAR or USER_INFO_TYPE_EQUIPMENT).
		case R.id.activity_journey_person_info_car:
			intent.putExtra("_key_account", account);
			intent.putExtra("_key_activity_mode", ACTIVITY_STATUS_LOOK);
			intent.putExtra("_key_data_type", UserInfoActivity_All.USER_INFO_TYPE_CAR);
			intent.setClass(this, UserInfoActivity_All.class);
			startActivityWithAnim(intent);
			break;
		case R.id.activity_journey_person_info_equipment:
			intent.putExtra("_key_account", account);
			intent.putExtra("_key_activity_mode", ACTIVITY_STATUS_LOOK);
			intent.putExtra("_key_data_type", UserInfoActivity_All.USER_INFO_TYPE_EQUIPMENT);
			intent.setClass(this, UserInfoActivity_All.class);
			startActivityWithAnim(intent);
			break;
		case R.id.activity_journey_person_info_feature:
			// Opens the journey detail for the same account in look mode, with no data type extra.
			intent.putExtra("_key_account", account);
			intent.putExtra("_key_activity_mode", ACTIVITY_STATUS_LOOK);
			intent.setClass(this, UserInfoActivity_Journey.class);
			startActivityWithAnim(intent);
			break;
		default:
			break;
		}
	}

	public void display() {
		// Runs only after a successful query has set userInfo.
		if (userInfo != null) {
			if (isPraised == 1) {
				PraiseLayout
						.setBackgroundResource(R.drawable.praise_pressed);
			}
			accountTxt.setText(account);
			singTxt.setText(userInfo.getSignature());
			nameTxt.setText(userInfo.getNickname());
			skillTxt.setText(userInfo.getSkill());
			// A null praise count or age is shown as 0, and the age goes into two separate fields.
			praise = userInfo.getPraise() == null ? 0 : userInfo.getPraise().intValue();
			praiseTxt.setText(String.valueOf(praise));
			String age = String
					.valueOf(userInfo.getAge() == null ? 0L : userInfo.getAge().longValue());
			ageTxt.setText(age);
			ageTv.setText(age);
			// Only the exact string "0" counts as female; null or any other value shows male.
			if ("0".equals(userInfo.getSex())) {
				sexTv.setText("女");
				sexBg.setBackgroundResource(R.drawable.girl_bg);
			} else {
				sexTv.setText("男");
				sexBg.setBackgroundResource(R.drawable.boy_bg);
			}
			journeyTitle.setText("TA的行程");
			// getGravatar sets bigFaceKey, which the background tap later passes to the preview.
			getPhoto();
			getGravatar();
			getPhotos();
			displayGroup();
		}

	}

	private void displayGroup() {
		if (userInfo != null) {
			// Clearing first keeps a repeated reply from stacking a second set of group icons.
			userGroupLayout.removeAllViews();
			groupList = userInfo.getGroups();
			if (groupList == null || groupList.isEmpty()) {
				userGroupCount.setText("加入的群: 0");
			} else {
				userGroupCount.setText("加入的群: "
						+ String.valueOf(groupList.size()));
				for (VelremexGroup group : groupList) {
					String icon = group.getIcon();

					// Fixed 106 x 106 pixel icons with a 5 px gap, not scaled by screen density.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							106, 106);
					lp.rightMargin = 5;

					RecyclingImageView item = new RecyclingImageView(this);
					item.setLayoutParams(lp);
					// The tag carries the group object, which the listener reads back from the
					// clicked view.
					item.setTag(group);
					item.setScaleType(ImageView.ScaleType.CENTER);
					item.setImageResource(R.drawable.gravatar);

					String url = ImageManager.getURLByIconKey(icon);
					// The gravatar drawable stays in place until the download replaces it.
					mDownloader.downloadBitmap(url, item, R.drawable.gravatar);

					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VelremexGroup gp = (VelremexGroup) v.getTag();
							Intent intent = new Intent();
							intent.putExtra("_key_group_obj", gp);
							intent.putExtra("_key_data_from", 1);
							intent.putExtra("_key_activity_mode", 3);
							intent.setClass(JourneyActivity_Person_Info.this,
									Friends_Group_Info_Activity.class);
							startActivity(intent);
						}
					});

					userGroupLayout.addView(item);
				}

			}
		}
	}

	private void getPhoto() {
		// The background image key becomes a URL; person_bg_2 is the placeholder.
		String key = userInfo.getBgimage();
		String url = ImageManager.getURLByIconKey(key);
		mDownloader.downloadBitmap(url, photo, R.drawable.person_bg_2);
	}

	private void getGravatar() {
		// The small icon key fills the avatar, while the big photo key is kept for the background
		// preview.
		faceKey = userInfo.getIcon();
		bigFaceKey = userInfo.getPhoto();
		String url = ImageManager.getURLByIconKey(faceKey);
		mDownloader.downloadBitmap(url, gravatar, R.drawable.gravatar_bg, true);
	}

	public void getPhotos() {
		imgLayout.removeAllViews();

		// The strip follows userInfo's photo list, replacing any earlier value of photos.
		photos = userInfo.getPhotos();

		if (photos.size() > 0) {
			String size = String.valueOf(photos.size());
			imgCount.setText(size);
		} else {
			imgCount.setText("0");
		}

		for (int i = 0; i < photos.size(); i++) {

			smallPhoto = photos.get(i).getIcon();

			bigPhoto = photos.get(i).getPhoto();
			// Kept in step with the thumbnails, one big key per small one.
			bigImgKeys.add(bigPhoto);
			RecyclingImageView img = new RecyclingImageView(this);
			img.setLayoutParams(new LinearLayout.LayoutParams(106, 106));
			// Right padding of 5 px acts as the gap between thumbnails.
			img.setPadding(0, 0, 5, 0);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			String url = ImageManager.getURLByIconKey(smallPhoto);
			mDownloader.downloadBitmap(url, img, R.drawable.gravatar);

			// The loop index becomes the view id; tapping the third thumbnail gives id 2, which is
			// passed as "index".
			img.setId(i);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent picintent = new Intent();
					int index = v.getId();
					picintent.putExtra("index", index);
					picintent.putStringArrayListExtra("bigImgKeys", bigImgKeys);
					picintent.setClass(JourneyActivity_Person_Info.this,
							PhotosActivity.class);
					startActivity(picintent);
				}
			});

			imgLayout.addView(img);
		}
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				// Both codes carry a VelremexUser in obj.
				case IMessageDefine.MSG_TEAM_MEMBER_QUERY_INFO_SUCCEED:
				case IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED:
					userInfo = (VelremexUser) msg.obj;
					display();
					break;
				case IMessageDefine.MSG_TEAM_MEMBER_QUERY_INFO_FAILED:
				case IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_FAILED: {
					String error = "数据查询失败";
					// A ResultObject in obj supplies the server message; anything else leaves the
					// default text.
					if (msg.obj instanceof ResultObject) {
						error = ((ResultObject) msg.obj).getContent();
					}
					JourneyActivity_Person_Info.this.showText(error);
				}
					break;
				case IMessageDefine.MSG_TEAM_MEMBER_PRAISE_SUCCEED:
					PraiseLayout
							.setBackgroundResource(R.drawable.praise_pressed);
					// Uses the praise count saved by display; if display never ran, praise is 0
					// and the field shows 1.
					praiseTxt.setText(String.valueOf(praise + 1));
					JourneyActivity_Person_Info.this.showText(R.string.praise_success);
					break;
				case IMessageDefine.MSG_TEAM_MEMBER_PRAISE_FAILED:
					JourneyActivity_Person_Info.this.showText(R.string.praise_fialed);
					break;
				default:
					break;
				}
			}
		};
	}

}
