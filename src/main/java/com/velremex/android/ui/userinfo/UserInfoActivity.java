/*
 * Shows one user's profile and, in edit mode, lets the user change and save it. setView binds the
 * views and sends the detail query. The handler from getHandler receives each service result as a
 * Message, stores the returned VelremexUser in userInfo, and redraws through display, getPhoto,
 * displayGravatar, displayPhotos and displayGroup. Image changes happen in two steps. onClick or a
 * dialog sets dataType, fileName and origUri and then starts the camera or gallery.
 * onActivityResult reads those same fields back to choose between cropping and previewing, and
 * then uploads the file.
 */
package com.velremex.android.ui.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.UserPhotos;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.common.DialogUtils;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexActivityManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.base.MainActivity;
import com.velremex.android.ui.bitmap.BitmapPreviewActivity;
import com.velremex.android.ui.friends.group.Friends_Group_Info_Activity;
import com.velremex.android.widget.CirclePhotos;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.MyDialogSelect;
import com.velremex.android.widget.MyDialogSelectImg;
import com.velremex.android.widget.OnMyEditClickListener;
import com.velremex.android.widget.OnMyItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * Shows one user's profile. ACTIVITY_STATUS_EDIT is the user's own profile and is editable. Any
 * other mode (ACTIVITY_STATUS_LOOK for a friend) hides the photo picker and follow section and
 * leaves the signature read-only.
 */
public final class UserInfoActivity extends ParentActivity {
	/**
	 * dataType values: 1 is the avatar, 2 is an album photo, 3 is the background. dataType is set
	 * before a camera or gallery launch and read back in onActivityResult to route the result.
	 */
	private static final int UPGRAVATAR=1;
	private static final int UPPHOTO=2;
	private static final int UPBG=3;
	/**
	 * Read from the "_key_activity_mode" extra. Each edit gate in the file compares it only with
	 * ACTIVITY_STATUS_EDIT, so any other value is treated as read-only.
	 */
	private int mode;// 用户状态  2个人  3朋友
	private String account;
	/**
	 * Set in setView from the display metrics and passed to PictureCrop, so a background crop
	 * matches the size of the background area.
	 */
	private int width;// 屏幕宽度
	private int height;// 背景高度
	private int dataType;
	
	private RelativeLayout bgLayout;// 背景布局
	private LinearLayout userGroupLayout;	//群列表
	private RelativeLayout acolyteLayout;//随行
	private RecyclingImageView mUserBackground;//用户背景
	private CirclePhotos gravatar;// 头像
	private TextView nameTxt;// 用户名
	private TextView accountTxt; //用户账号
	private TextView nicknameTxt; //用户昵称
	private TextView signTxt; //用户签名、状态
	private TextView birthdayTxt;//用户生日
	private EditText signEdt; //用户签名、状态
	private EditText skillEdt; //用户技能
	private TextView sexTxt;// 用户性别
	private TextView imgCount;//图片数量
	private TextView ageTxt;//用户年龄
	private TextView praiseTxt;//赞
	private ImageView acolyteLine;//随行分割线
	private LinearLayout praiseLayout;	//赞按钮
	private LinearLayout selectImgLayout;// 选择图片布局
	private LinearLayout imgLayout;// 图片布局
	private RelativeLayout sexBg;// 性别小图标 布局
	private ImageView signImg;// 签名编辑图标
	/**
	 * origUri is the image to crop. cutUri and curFile are the crop output, and curFile is also
	 * the file that gets uploaded. They must survive from launching the camera or gallery until
	 * onActivityResult.
	 */
	private Uri origUri;
	private Uri cutUri;
	private File pictureFile;
	private File curFile;
	/**
	 * A time-based name taken before each camera launch. The camera result rebuilds the same path
	 * from it, so it must not change in between.
	 */
	private String fileName;
	private String imgPath;
	private Button teamer;// 平台Ico
	private Button bntSave;//保存
	private Button bntBack;// 返回
	private TextView userGroupCount; //群数量
	private List<VelremexGroup> groupList; //群列表
	private List<UserPhotos> photos;// 图片列表
	/**
	 * Scratch values for the current loop step in displayPhotos. After drawing finishes they hold
	 * only the last photo's keys.
	 */
	private String smallPhoto;
	private String bigPhoto;
	
	private String faceKey;// 头像key
	/**
	 * Set by displayGravatar. When it is null, the "view large picture" option of the avatar
	 * dialog shows a message instead of the preview.
	 */
	private String bigFaceKey;// 头像大图key
	/**
	 * Starts as the current time in setView. display replaces it with the server birthday when
	 * there is one, and saveUserinfo re-parses it from birthdayTxt.
	 */
	private Date date; //生日
	private VelremexUser userInfo;// 用户对象
	/**
	 * Rebuilt in step with photos by displayPhotos, so a thumbnail's view id is also its index in
	 * this list.
	 */
	private ArrayList<String> bigImgKeys=new ArrayList<String>() ;
	/**
	 * Set on a long press and read again by the delete-success case, which removes the matching
	 * entry from the cached photo list.
	 */
	private Long photoId;// 删除图片的时候使用
	private UserComponent component = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// Only the detail query goes through this component. Praise, save, upload and delete go
		// through mService.
		component = UserComponent.defaultComponent();
		account = findString("_key_account");
		mode = findInteger("_key_activity_mode");
		mDownloader.onCancelTask();
		// Must follow setContentView, because setView looks up every view by id.
		setView();
	}
	
	public void setView(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Example: a screen 1280 pixels high gives 1280 * 13 / 40 = 416, plus 6 = 422 pixels for
		// the background area.
		height = (int)((dm.heightPixels)*13/40d) + 6;
		selectImgLayout = (LinearLayout) findViewById(R.id.activity_userinfo_select_img_layout);
		bgLayout = (RelativeLayout) findViewById(R.id.activity_userinfo_bg_layout);
		// Fixes the background area at full screen width and the computed height. The same pair is
		// passed to PictureCrop later.
		bgLayout.setLayoutParams(new LinearLayout.LayoutParams(width,height));
		teamer = (Button) findViewById(R.id.activity_userinfo_teamer);
		bntSave = (Button) findViewById(R.id.activity_userinfo_save);
		bntBack = (Button) findViewById(R.id.activity_userinfo_back);
		nameTxt = (TextView) findViewById(R.id.activity_userinfo_name);
		accountTxt = (TextView) findViewById(R.id.activity_userinfo_account);
		nicknameTxt = (TextView) findViewById(R.id.activity_userinfo_nickname);
		signTxt = (TextView) findViewById(R.id.activity_userinfo_sign_txt);
		signEdt = (EditText) findViewById(R.id.activity_userinfo_sign);
		skillEdt = (EditText) findViewById(R.id.activity_userinfo_skill);
		birthdayTxt = (TextView) findViewById(R.id.activity_userinfo_birthday);
		sexTxt = (TextView) findViewById(R.id.activity_userinfo_sex);
		imgCount = (TextView) findViewById(R.id.activity_userinfo_img_count);
		ageTxt = (TextView) findViewById(R.id.activity_userinfo_age);
		praiseLayout = (LinearLayout) findViewById(R.id.user_parise_layout);
		praiseTxt = (TextView) findViewById(R.id.activity_userinfo_parise);
		imgLayout = (LinearLayout) findViewById(R.id.activity_userinfo_imgs);
		sexBg = (RelativeLayout) findViewById(R.id.activity_userinfo_sex_bg);
		signImg = (ImageView) findViewById(R.id.activity_userinfo_sign_img);
		gravatar = (CirclePhotos) findViewById(R.id.activity_userinfo_gravatar);
		mUserBackground = (RecyclingImageView) findViewById(R.id.activity_userinfo_bg_view);
		acolyteLayout = (RelativeLayout) findViewById(R.id.activity_userinfo_acolyte);
		acolyteLine = (ImageView) findViewById(R.id.activity_userinfo_acolyte_line);
		userGroupCount = (TextView) findViewById(R.id.text_title_grounp_count);
		userGroupLayout = (LinearLayout) findViewById(R.id.activity_userinfo_grounp_list);
		
		// 设置焦点处理
		signEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {// 签名输入 获得焦点
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					signImg.setImageResource(R.drawable.edit_select);
				}else{
					signImg.setImageResource(R.drawable.edit_normal);
				}
			}
		});
		
		bntBack.setVisibility(View.VISIBLE);
		// Today's date is the placeholder birthday until the query returns. If the user has no
		// birthday, display keeps this value.
		date=DateUtils.getCurrtentTimes();
		birthdayTxt.setText(DateUtils.toDateString(date, "yyyy-MM-dd"));
		// Edit mode shows the photo picker and the save button and makes the signature editable.
		// Other modes hide the companion row, the picker and the save button. In both branches the
		// back button ends up reading "back".
		if (mode == ACTIVITY_STATUS_EDIT) {
			bntBack.setText(R.string.setting);
			selectImgLayout.setVisibility(View.VISIBLE);
			signEdt.setEnabled(true);
			bntBack.setText(R.string.back);
			bntSave.setVisibility(View.VISIBLE);
		} else {
			acolyteLine.setVisibility(View.GONE);
			acolyteLayout.setVisibility(View.GONE);
			selectImgLayout.setVisibility(View.GONE);
			bntBack.setText(R.string.back);
			bntSave.setVisibility(View.INVISIBLE);
			bntBack.setText(R.string.back);
			signEdt.setEnabled(false);
		}
		
		//调用service
		if(StringUtils.isEmpty(account)){
			showText("帐户参数为空");
		}else{
			component.queryUserDetail(account, mHandler);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Used only by the cases that open the car, equipment, companion and journey sub-screens.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.activity_userinfo_back:// 返回，退出
			// If MainActivity reports it is not running, the main screen is started before this
			// one finishes, so leaving here lands on it.
			if (!MainActivity.isMainActivityRun()) {
				VelremexActivityManager.enterMainActivity(UserInfoActivity.this, false);
			}
			finish();
			break;
		case R.id.activity_userinfo_teamer:
			finish();
			break;
		case R.id.activity_userinfo_save:// 保存
			saveUserinfo();
			break;
		case R.id.activity_userinfo_bg_layout:// 背景图片
			if (mode == ACTIVITY_STATUS_EDIT) {
				// A fresh time name is taken each time the dialog opens, so every camera attempt
				// writes to its own file.
				fileName = StringUtils.getTimeName();
				new MyDialogSelectImg(UserInfoActivity.this, getString(R.string.change_bg), new String[] {
						getString(R.string.photos),getString(R.string.take_picture) }, new OnMyItemClickListener() {
					@Override
					public void onMyItemClick(int id) {
						// Set for either choice so that onActivityResult sends the result to the
						// background crop and upload path.
						dataType = UPBG;
						switch (id) {
						case 0:
							ImageManager.selectImg(UserInfoActivity.this);
							break;
						case 1:
							// A null file means no image path is available. In that case the
							// camera is not started and a message is shown.
							pictureFile = VelremexUtils.getImgFilePath(UserInfoActivity.this, fileName);
							if (pictureFile == null) {
								showText(R.string.no_sdcard);
							} else {
								origUri = Uri.fromFile(pictureFile);
								ImageManager.takePicture(UserInfoActivity.this, origUri);
							}
							break;

						default:
							break;
						}
					}
				}).show();
			}
			break;
		case R.id.user_parise_layout:// 赞按钮
			if(userInfo != null){
				// A null praise flag counts as not yet praised. The request is sent only when the
				// flag is 0, and the handler sets it to 1 on success.
				int isPraise = userInfo.getIspraise()==null?0:userInfo.getIspraise();
				if(isPraise==0){
					mService.praiseUser(userInfo.getUsername(), mHandler);
					break;
				}else{
					showText("已经赞过了");
					break;
				}
			}else{
				showText("用户信息错误");
			}
			break;
		case R.id.activity_userinfo_takepicture:// 用户图片拍摄
			// Album photos go to the preview screen (RESULT_CODE_PREVIEW_IMAGE) after capture
			// instead of being cropped.
			dataType = UPPHOTO;
			fileName = StringUtils.getTimeName();
			pictureFile = VelremexUtils.getImgFilePath(UserInfoActivity.this, fileName);
			if (pictureFile == null) {
				showText(R.string.no_sdcard);
			} else {
				origUri = Uri.fromFile(pictureFile);
				ImageManager.takePicture(UserInfoActivity.this, origUri);
			}
			break;
		case R.id.activity_userinfo_selectimg:// 用户图片选择
			// With UPPHOTO, the gallery result goes to the preview screen rather than to cropping.
			dataType = UPPHOTO;
			ImageManager.selectImg(UserInfoActivity.this);
			break;
		case R.id.activity_userinfo_gravatar_bg_layout:// 用户头像
			// The camera file is built before the dialog opens. If no path is available the dialog
			// never appears, and then even viewing the large avatar is unavailable.
			if (mode == ACTIVITY_STATUS_EDIT) {
				fileName = StringUtils.getTimeName();
				pictureFile = VelremexUtils.getImgFilePath(UserInfoActivity.this, fileName);
				if (pictureFile == null) {
					showText(R.string.no_sdcard);
				}else{
					origUri = Uri.fromFile(pictureFile);
					new MyDialogSelectImg(UserInfoActivity.this, getString(R.string.gravatar), new String[] {
							getString(R.string.photos),getString(R.string.take_picture),getString(R.string.look_bigpicture)}, new OnMyItemClickListener() {
						@Override
						public void onMyItemClick(int id) {
							dataType = UPGRAVATAR;
							switch (id) {
							case 0:
								ImageManager.selectImg(UserInfoActivity.this);
								break;
							case 1:
								ImageManager.takePicture(UserInfoActivity.this, origUri);
								break;
							 case 2:
								 // bigFaceKey comes from the most recent displayGravatar call, so
								 // it stays null until the profile has loaded and has a photo.
								 if(bigFaceKey== null){
									 showText("没有相关图片!");
									 break;
								 }
								 Intent intents=new Intent();
								 // The raw photo key is passed as the bitmap path, not a URL built
								 // by ImageManager.
								 intents.putExtra("_bitmap_path", bigFaceKey);
								 intents.setClass(UserInfoActivity.this, BitmapPreviewActivity.class);
								 startActivity(intents);
								 break;
							default:
								break;
							}
						}
					}).show();
				}
			}
			break;
		case R.id.activity_userinfo_nickname_layout:// 用户昵称
			// Changes only the cached userInfo and the label. Nothing reaches the server until
			// save is pressed.
			if (mode == ACTIVITY_STATUS_EDIT && userInfo != null) {
				String nickname = "";
				if(userInfo.getNickname() != null){
					nickname = userInfo.getNickname();
				}
				MyDialogEdit dialog = new MyDialogEdit(UserInfoActivity.this, getString(R.string.input_nickname), nickname,1, new OnMyEditClickListener() {
					@Override
					public void onMyEditClick(String nickname) {
						userInfo.setNickname(nickname);
						nicknameTxt.setText(nickname);
					}
				});
				// The 12-character limit matches the nickname length check in saveUserinfo.
				dialog.setMaxLength(12);
				dialog.show();
			}
			break;
		case R.id.activity_userinfo_sex_layout:// 用户姓别
			if (mode == ACTIVITY_STATUS_EDIT) {
				new MyDialogSelect(UserInfoActivity.this, getString(R.string.select_sex), new String[] {getString(R.string.girl),getString(R.string.boy) },
						new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int id) {
								// Item index 0 is girl and 1 is boy. The index is stored as the
								// string "0" or "1", which display reads back with "0" meaning
								// female.
								int[] tmpId = new int[] {
										R.string.girl,
										R.string.boy	};
								if (userInfo == null) return;
								sexTxt.setText(tmpId[id]);
								userInfo.setSex(String.valueOf(id));
							}
						}).show();
			}
			break;
		case R.id.activity_userinfo_birthday_layout:// 用户生日
			if (mode == ACTIVITY_STATUS_EDIT) {
				// DialogUtils writes the picked date into birthdayTxt. saveUserinfo parses the
				// date back from that text, so the label is the real store.
				DialogUtils.setDateDialog(UserInfoActivity.this,birthdayTxt,date);
			}
			break;
		case R.id.activity_userinfo_car:
			intent.putExtra("_key_account", account);
			// The sub-screen only ever receives ACTIVITY_STATUS_EDIT or ACTIVITY_STATUS_LOOK.
			intent.putExtra("_key_activity_mode", mode == ACTIVITY_STATUS_EDIT ? ACTIVITY_STATUS_EDIT : ACTIVITY_STATUS_LOOK);
			// The car, equipment and companion cases send the same extras to UserInfoActivity_All
			// and differ only in "_key_data_type".
			intent.putExtra("_key_data_type", UserInfoActivity_All.USER_INFO_TYPE_CAR);
			intent.setClass(this, UserInfoActivity_All.class);
			startActivity(intent);
			break;
		case R.id.activity_userinfo_equipment:
			intent.putExtra("_key_account", account);
			intent.putExtra("_key_activity_mode", mode == ACTIVITY_STATUS_EDIT ? ACTIVITY_STATUS_EDIT : ACTIVITY_STATUS_LOOK);
			intent.putExtra("_key_data_type", UserInfoActivity_All.USER_INFO_TYPE_EQUIPMENT);
			intent.setClass(this, UserInfoActivity_All.class);
			startActivity(intent);
			break;
		case R.id.activity_userinfo_acolyte:
			intent.putExtra("_key_account", account);
			intent.putExtra("_key_activity_mode", mode == ACTIVITY_STATUS_EDIT ? ACTIVITY_STATUS_EDIT : ACTIVITY_STATUS_LOOK);
			intent.putExtra("_key_data_type", UserInfoActivity_All.USER_INFO_TYPE_PARTIES);
			intent.setClass(this, UserInfoActivity_All.class);
			startActivity(intent);
			break;
		case R.id.activity_userinfo_feature:
			intent.putExtra("_key_account", account);
			intent.putExtra("_key_activity_mode", mode == ACTIVITY_STATUS_EDIT ? ACTIVITY_STATUS_EDIT : ACTIVITY_STATUS_LOOK);
			// The journey screen gets only the account and mode, with no data type.
			intent.setClass(this, UserInfoActivity_Journey.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected VelremexHandler getHandler() {
		// Each service call in this file passes mHandler, and each result comes back as a Message
		// whose what value picks a case below. Unlisted codes are ignored.
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				// Result codes posted by the service calls: MSG_USERINFO_QUERY_SUCCEED/MSG_USERINFO_QUERY_FAILED load, MSG_USERINFO_UPLOAD_GRAVATAR_SUCCEED avatar upload, MSG_USERINFO_SAVE_SUCCEED/MSG_USERINFO_SAVE_FAILED
				// save, MSG_USERINFO_UPLOAD_BACKGROUND_SUCCEED/MSG_USERINFO_UPLOAD_BACKGROUND_FAILED background upload, MSG_USERINFO_UPLOAD_PHOTOS_SUCCEED/MSG_USERINFO_UPLOAD_PHOTOS_FAILED photo upload, MSG_USERINFO_DELETE_PHOTOS_SUCCEED/MSG_USERINFO_DELETE_PHOTOS_FAILED photo delete, MSG_TEAM_MEMBER_PRAISE_SUCCEED
				// praise.
				switch (msg.what) {
				case IMessageDefine.MSG_USERINFO_QUERY_SUCCEED:// 用户信息数据获取成功
					// userInfo must be assigned first, because every display method that follows
					// reads it.
					userInfo = (VelremexUser) msg.obj;
					display();
					getPhoto();
					displayGravatar();
					displayPhotos();
					displayGroup();
					break;
				case IMessageDefine.MSG_USERINFO_QUERY_FAILED:// 用户信息数据获取失败
					String info = "用户数据查询失败";
					// When the failure carries a ResultObject, its content replaces the default
					// failure text.
					if(msg.obj instanceof ResultObject) info = ((ResultObject)msg.obj).getContent();
					showText(info);
					break;
				case IMessageDefine.MSG_USERINFO_DELETE_PHOTOS_SUCCEED:// 删除图片成功
					showText(R.string.dephoto_success);
					// Removes the first entry whose id matches photoId. The break right after
					// remove stops the for-each loop before it can move on over the changed list.
					// If photoId is null, the list is only redrawn.
					if(photoId != null){
						List<UserPhotos> list = userInfo.getPhotos();
						for (UserPhotos up: list) {
							if(up.getId().longValue() == photoId.longValue()){
								list.remove(up);
								break;
							}
						}
					}
					displayPhotos();
					break;
				case IMessageDefine.MSG_USERINFO_DELETE_PHOTOS_FAILED:// 删除图片失败
					showText(R.string.dephoto_fialed);
					break;
				case IMessageDefine.MSG_USERINFO_UPLOAD_PHOTOS_SUCCEED:
					showText(R.string.upphoto_success);
					// Replaces the whole cached user with the one returned. Only the photo row is
					// redrawn, so other labels keep their earlier text.
					userInfo = (VelremexUser) msg.obj;
					displayPhotos();
					break;
				case IMessageDefine.MSG_USERINFO_UPLOAD_PHOTOS_FAILED:
					showText("上传失败");
					break;
				case IMessageDefine.MSG_USERINFO_SAVE_SUCCEED:// 用户信息保存成功
					showText(R.string.msg_save_sucess);
					// Redraws from the local userInfo that was sent, not from a server copy.
					display();
					break;
				case IMessageDefine.MSG_USERINFO_SAVE_FAILED:// 用户信息保存失败
					showText(R.string.msg_save_failed);
					break;
				case IMessageDefine.MSG_USERINFO_UPLOAD_GRAVATAR_FAILED:
					showText(R.string.msg_delete_failed);
					break;
				case IMessageDefine.MSG_USERINFO_UPLOAD_BACKGROUND_SUCCEED:
					showText(R.string.upload_bgphoto_success);
					break;
				case IMessageDefine.MSG_USERINFO_UPLOAD_BACKGROUND_FAILED:
					showText(R.string.upload_bgphoto_fialed);
					break;
				case IMessageDefine.MSG_USERINFO_UPLOAD_GRAVATAR_SUCCEED:// 用户头像数据上传成功
					showText(R.string.upgravatar_success);
					// userInfo is replaced and the avatar reloaded only when the message carries a
					// VelremexUser. Otherwise only the toast appears.
					if(msg.obj instanceof VelremexUser){
						userInfo = (VelremexUser)msg.obj;
						displayGravatar();
					}
					break;
				case IMessageDefine.MSG_TEAM_MEMBER_PRAISE_SUCCEED: //赞成功
					showText("已赞成功");
					// The count shown is the cached count plus one. Only the cached praise flag
					// is changed here.
					userInfo.setIspraise(1);
					// A null cached count counts as 0, so the label shows 1.
					int count = userInfo.getPraise()!=null?userInfo.getPraise().intValue():0;
					praiseTxt.setText(String.valueOf(count + 1));
					praiseLayout.setBackgroundResource(R.drawable.praise_pressed);
					break;
				}
			}
		};
	}
	
	// 显示用户信息
	public void display() {
		// When the server has no birthday, date and the label keep their earlier values.
		if (userInfo.getBirthday() != null) {
			date = userInfo.getBirthday();
			birthdayTxt.setText(DateUtils.toDateString(date, "yyyy-MM-dd"));
		}
		// A null praise count is shown as "0", and a null age below as 0.
		String praiseCount = String.valueOf(userInfo.getPraise()==null?0:userInfo.getPraise());
		praiseTxt.setText(praiseCount);
		int isPraise = userInfo.getIspraise()==null?0:userInfo.getIspraise();
		if(isPraise==0){
			praiseLayout.setBackgroundResource(R.drawable.praise_normal);
		}else{
			praiseLayout.setBackgroundResource(R.drawable.praise_pressed);
		}
		String age = String.valueOf(userInfo.getAge()==null?0:userInfo.getAge());
		accountTxt.setText(String.valueOf(userInfo.getUsername()));
		nicknameTxt.setText(userInfo.getNickname());
		nameTxt.setText(userInfo.getNickname());
		signTxt.setText(userInfo.getSignature());
		signEdt.setText(userInfo.getSignature());
		// An empty skill does not clear the field, so it keeps any text it already had.
		if(!StringUtils.isEmpty(userInfo.getSkill())){
			skillEdt.setText(userInfo.getSkill());
		}
		ageTxt.setText(age);
		// Only "0" means female. Any other value, including null, shows male and the boy
		// background.
		if ("0".equals(userInfo.getSex())) {
			sexTxt.setText("女");
			sexBg.setBackgroundResource(R.drawable.girl_bg);
		} else {
			sexTxt.setText("男");
			sexBg.setBackgroundResource(R.drawable.boy_bg);
		}
	}
	
	//加载背景图片
	private void getPhoto(){
		String key = userInfo.getBgimage();
		// The background key becomes a download URL, and person_bg_2 is the placeholder resource
		// given to the downloader.
		String url = ImageManager.getURLByIconKey(key);
		mDownloader.downloadBitmap(url, mUserBackground, R.drawable.person_bg_2);
	}
	
	// 保存用户信息
	public void saveUserinfo() {
		// Does nothing until the profile has loaded.
		if(userInfo != null){
			// Parses birthdayTxt back to a date. Age is the current year minus the birth year,
			// floored at 0. A birth year 30 years back gives 30 whatever the month, and a future
			// year gives 0.
			date=DateUtils.toDate(String.valueOf(birthdayTxt.getText()));
			userInfo.setBirthday(date);
			userInfo.setAge((long) Math.max((DateUtils.getCurrentYear()-DateUtils.getYear(date)),0));
			// Checks run in order: nickname over 12, signature over 100, then skill over 100. The
			// first failure shows its message and nothing is sent. Birthday and age are already
			// set by then, and the signature is set before the skill check, so a failed save can
			// still change the cached object.
			if(!StringUtils.isEmpty(userInfo.getNickname()) && userInfo.getNickname().length()>12){
				showText(R.string.nickname_length_error);
			}else{
				String sigText=signEdt.getText().toString().trim();
				String skill = skillEdt.getText().toString().trim();
				if(sigText.length()>100){
					showText(R.string.signature_length_error);
				}else{
					userInfo.setSignature(sigText);
					if(skill.length()>100){
						showText(R.string.skill_length_error);
					}else{
						userInfo.setSkill(skill);
						// Sends the updated object with null as the second argument. The handler
						// reports the save as a success or a failure.
						mService.saveUserinfo(userInfo,null,mHandler);
					}
				}
			}
		}
	}
	
	private void displayGravatar(){
		// Both keys are refreshed from userInfo. The avatar is downloaded only when the icon key
		// is non-null, so otherwise the current image stays.
		faceKey = userInfo.getIcon();
		bigFaceKey = userInfo.getPhoto();
		if(faceKey!=null){
			String url = ImageManager.getURLByIconKey(faceKey);
			mDownloader.downloadBitmap(url, gravatar, R.drawable.gravatar_bg, true);
		}
	}

	// 显示图片
	public void displayPhotos() {
		if (userInfo != null) {
			// Clears the row and rebuilds it from scratch. getPhotos must return a list, since its
			// size is read with no null check.
			imgLayout.removeAllViews();
			photos = userInfo.getPhotos();
			if (photos.size() > 0) {
				String size = String.valueOf(photos.size());
				imgCount.setText(size);
			} else {
				imgCount.setText("0");
			}
			bigImgKeys.clear();
			
			for (int i = 0; i < photos.size(); i++) {
				smallPhoto = photos.get(i).getIcon();
				bigPhoto= photos.get(i).getPhoto();
				bigImgKeys.add(bigPhoto);
				RecyclingImageView img = new RecyclingImageView(this);
				// The view id is the photo's index. The click and long-press handlers read it back
				// to index bigImgKeys and photos.
				img.setId(i);
				// Thumbnails are fixed at 106 by 106 raw pixels, with 5 pixels of right padding.
				img.setLayoutParams(new LinearLayout.LayoutParams(106, 106));
				img.setPadding(0, 0, 5, 0);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				String url = ImageManager.getURLByIconKey(smallPhoto);
				mDownloader.downloadBitmap(url, img, R.drawable.gravatar);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent picintent = new Intent();
						int index = v.getId();
						picintent.putExtra("index", index);
						// The viewer gets the full list of large keys plus the tapped index.
						picintent.putStringArrayListExtra("bigImgKeys", bigImgKeys);
						picintent.setClass(UserInfoActivity.this, PhotosActivity.class);
						startActivity(picintent);
					}
				});
				
				img.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						int position = v.getId();
						// Reads from the photos field as of the last redraw. The id kept in
						// photoId is used for the request and again by the delete-success case.
						photoId = photos.get(position).getId();
						new MyDialogSelectImg(UserInfoActivity.this, "操作照片", new String[] {
								"删除该照片","取消"}, new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int id) {
								if (id==0) {
									// Only the first option deletes. The second option, or
									// dismissing the dialog, does nothing.
									mService.deleteUserPhotos(photoId,mHandler);
								}
							}
						}).show();
						return true;
					}
				});
				
				imgLayout.addView(img);
			}
			
		}
	}
	
	private void displayGroup(){
		if(userInfo != null){
			userGroupLayout.removeAllViews();
			// A null or empty group list shows a count of 0 and adds no items.
			groupList = userInfo.getGroups();
		    if(groupList == null || groupList.isEmpty()){
		    	userGroupCount.setText("加入的群: 0");
		    }else{
		    	userGroupCount.setText("加入的群: " + String.valueOf(groupList.size()));
		    	for(VelremexGroup group : groupList){
		    		String icon = group.getIcon();
		    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(106, 106);
		    		lp.rightMargin = 5;
		    		RecyclingImageView item = new RecyclingImageView(this);
		    		item.setLayoutParams(lp);
		    		// The group is stored as the view's tag, and the click listener reads it back
		    		// to open that group's info screen.
		    		item.setTag(group);
		    		item.setScaleType(ImageView.ScaleType.CENTER);
		    		item.setImageResource(R.drawable.gravatar);
					String url = ImageManager.getURLByIconKey(icon);
					mDownloader.downloadBitmap(url, item, R.drawable.gravatar);
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VelremexGroup gp = (VelremexGroup)v.getTag();
							Intent intent = new Intent();
							intent.putExtra("_key_group_obj", gp);
							intent.putExtra("_key_data_from", 1);
							intent.putExtra("_key_activity_mode", 3);
							intent.setClass(UserInfoActivity.this, Friends_Group_Info_Activity.class);
							startActivity(intent);
						}
					});
					userGroupLayout.addView(item);
		    	}
		    }
		}
	}
	
	/**
	 * 拍照、选图、裁剪及预览完成后的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: RESULT_CODE_TAKE_PICTURE camera, RESULT_CODE_SELECT_IMAGE gallery,
		// RESULT_CODE_CROP_IMAGE crop, RESULT_CODE_PREVIEW_IMAGE preview. Only the camera result
		// checks RESULT_OK; the others only check that data is present.
		switch (requestCode) {
		case ImageManager.RESULT_CODE_TAKE_PICTURE:// 拍照
			if (resultCode == RESULT_OK) {
				if (dataType == UPPHOTO) {
					// The file is rebuilt from fileName because the camera wrote to origUri, which
					// came from the same name.
					pictureFile = VelremexUtils.getImgFilePath(UserInfoActivity.this, fileName);
					ImageManager.previewBitmap(this, pictureFile.getAbsolutePath());
				} else {
					// The crop output is "cut-" plus the same name. Avatars use the avatar crop,
					// and backgrounds are cropped to the width and height of the background area.
					String cutFile = "cut-" + fileName;
					curFile = VelremexUtils.getImgFilePath(UserInfoActivity.this, cutFile);
					cutUri = Uri.fromFile(curFile);
					if (dataType==UPGRAVATAR) {
						ImageManager.PictureCropGravatar(origUri, cutUri, this);
					}else{
						ImageManager.PictureCrop(origUri, cutUri, this,width,height);
					}
				}
			}
			break;
		case ImageManager.RESULT_CODE_SELECT_IMAGE:// 选择图片
			if (data != null) {
				Uri uri = data.getData();
				String filepath = VelremexUtils.getAbsolutePathFromNoStandardUri(uri);
				// The path from the non-standard URI is used for avatars and album photos when it
				// is non-empty. Backgrounds always resolve the path through getAbsoluteImagePath.
				if(!StringUtils.isEmpty(filepath) && dataType != UPBG) imgPath = filepath;
				else imgPath = VelremexUtils.getAbsoluteImagePath(UserInfoActivity.this, uri);
				pictureFile = new File(imgPath);
				origUri = Uri.fromFile(pictureFile);
				if (dataType == UPPHOTO) {
					ImageManager.previewBitmap(this, pictureFile.getAbsolutePath());
				} else {
					// A new time name gives the crop its own output file. If no path is available,
					// the case stops before cropping.
					fileName = StringUtils.getTimeName();
					String cutFile = "cut-" + fileName;
					curFile = VelremexUtils.getImgFilePath(UserInfoActivity.this, cutFile);
					if (curFile == null) {
						showText(R.string.no_sdcard);
						break;
					}
					cutUri = Uri.fromFile(curFile);
					if (dataType==UPGRAVATAR) {
						ImageManager.PictureCropGravatar(origUri, cutUri, this);
					}else{
						ImageManager.PictureCrop(origUri, cutUri, this,width,height);
					}
				}
			}
			break;
		case ImageManager.RESULT_CODE_CROP_IMAGE:// 裁剪
			if (data != null) {
				// A background is decoded and shown at once, and uploaded only if decoding
				// succeeded. An avatar upload sends curFile directly and is redrawn when the
				// success message arrives.
				if(dataType==UPBG){
					Bitmap bitmap = BitmapFactory.decodeFile(cutUri.getPath());
					if (bitmap != null) {
						mUserBackground.setImageBitmap(bitmap);
						mService.uploadUserBackground(curFile,mHandler);
					}
				}else{
					mService.uploadUserGravatar(curFile,mHandler);
				}
			}
			break;
		case ImageManager.RESULT_CODE_PREVIEW_IMAGE:// 预览
			if (data != null) {
				// The preview screen returns the path of the image to upload in
				// "_output_bitmap_path". A missing value uploads nothing.
				String out = data.getStringExtra("_output_bitmap_path");
				if (out != null) {
					// Only album photos (UPPHOTO) are uploaded from the preview result.
					if (dataType == UPPHOTO) {
						mService.uploadUserPhotos(new File(out),mHandler);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is passed to checkMainActivity and reported as handled by returning true. Every
		// other key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			VelremexActivityManager.checkMainActivity(this, true);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
