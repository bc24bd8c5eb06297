/*
 * Screen to add, edit or view one travelling companion (Parties). onCreate reads the mode with
 * findInteger under "_key_activity_mode". setView then either loads the record by KEY_ACOLYTE_ID
 * from the user DAO and fills the labels, or starts a new record that defaults to female. In edit
 * and create modes, tapping a row opens a dialog that writes into the shared parties object and
 * its label; the photo row starts a pick-or-capture flow that ends in a crop, finished in
 * onActivityResult, which leaves the cropped file in cutPictureFile. Saving validates parties and
 * passes it with that file to UserComponent.saveParties, whose outcome comes back as a message to
 * the handler from getHandler.
 */
package com.velremex.android.ui.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.api.Parties;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.SexType;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.MyDialog;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.MyDialogSelect;
import com.velremex.android.widget.MyDialogSelectImg;
import com.velremex.android.widget.OnMyClickListener;
import com.velremex.android.widget.OnMyEditClickListener;
import com.velremex.android.widget.OnMyItemClickListener;

import java.io.File;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 用户自己的同行者编辑和显示页面
 */
public final class UserInfoActivity_Acolyte extends ParentActivity {
	
	/** 共用界面：传值进编辑界面 */
	public static final String KEY_ACOLYTE_ID = "_key_acolyte_id";

	private UserComponent component;
	private Parties parties;
	/**
	 * Set only in edit and view modes; savaPparties copies it onto parties so the save targets the
	 * existing record.
	 */
	private Long acolyteId;
	/**
	 * Compared against the ACTIVITY_STATUS_* constants; it decides which rows react in onClick and
	 * whether a save button appears.
	 */
	private int editMode;
	
	private RecyclingImageView photo;
	private TextView nameTxt;
	private TextView sexTxt;
	private TextView typeTxt;
	private TextView phoneTxt;
	private File pictureFile;
	private File cutPictureFile;
	private Uri cutUri;
	private Uri origUri;
	private String fileName;
	private String imgPath;
	private String key;
	/**
	 * Screen width and derived height, used both to size the photo view and as the crop output
	 * size.
	 */
	private int width;
	private int height;
	private String[] types = null;
	/**
	 * Parallel to types: index 0, 1 and 2 pair a label with its icon, and the same index is stored
	 * as persontype.
	 */
	private int[] imgs = new int[]{
			R.drawable.adult,R.drawable.children,R.drawable.old
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_acolytes);
		component = UserComponent.defaultComponent();
		editMode = findInteger("_key_activity_mode");//类型value为1：add；为2：edit；为3：查看
		setView();
	}
	
	public void setView(){
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.width = dm.widthPixels;
		// The height is 13/40 of the screen height plus 6 pixels, e.g. 1920 → (int)(624.0) + 6 =
		// 630.
		this.height = (int) (1.0*dm.heightPixels*13/40)+6;
		
		nameTxt  = (TextView) findViewById(R.id.activity_userinfo_acolytes_name);
		sexTxt   = (TextView) findViewById(R.id.activity_userinfo_acolytes_sex);
		typeTxt  = (TextView) findViewById(R.id.activity_userinfo_acolytes_type);
		phoneTxt = (TextView) findViewById(R.id.activity_userinfo_acolytes_phone);
		photo    = (RecyclingImageView) findViewById(R.id.activity_userinfo_acolytes_photo);
		
		photo.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		photo.setScaleType(ImageView.ScaleType.FIT_XY);

		// 显示标题
		enableLeftButtonText();
		setTitleText("添加同行者");
		types = new String[]{
				getString(R.string.adult),
				getString(R.string.children),
				getString(R.string.old)
		};
		
		// ACTIVITY_STATUS_EDIT and ACTIVITY_STATUS_LOOK load an existing acolyte by id; only
		// ACTIVITY_STATUS_EDIT gets a save button.
		if(editMode == ACTIVITY_STATUS_EDIT || editMode == ACTIVITY_STATUS_LOOK){
			if(editMode == ACTIVITY_STATUS_EDIT){
				enableRightButtonText(R.string.save);
			}else{
				disableRightButton();
			}
			// 传值进来的同行这id:acolyteId
			acolyteId = findLong(KEY_ACOLYTE_ID);
			parties = component.defaultUserDao().queryPartiesById(null, acolyteId);
			display();
		}else if(editMode == ACTIVITY_STATUS_CREATE){
			enableRightButtonText(R.string.save);
			// A new record starts empty apart from the sex code, so the name, type and photo must
			// be set before saving succeeds.
			parties = new Parties();
			//默认性别：女
			parties.setSex(SexType.WOMAN.getCode());
			sexTxt.setText("女");
		}
	}
	
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		// The left bar button closes the screen in every mode; all other ids are handled only in
		// edit or create mode, so view mode ignores them.
		if(id == R.id.head_top_bar_left){
			finish();
		}else if(editMode == ACTIVITY_STATUS_EDIT || editMode == ACTIVITY_STATUS_CREATE){
			switch (id) {
			// 左上角按钮：返回
			case R.id.head_top_bar_left:
				new MyDialog(this, 2, new OnMyClickListener() {
					@Override
					public void onButtonClick(int type) {
						// BUTTON_OK：success
						if (type == MyDialog.BUTTON_OK) {
							finish();
						}
					}
				}).show();
				break;
			// 右上角按钮：保存
			case R.id.head_top_bar_right:
				savaPparties();
				break;	
			// 图片
			case R.id.activity_userinfo_acolytes_photo:
				// Each photo tap makes a new timestamped file name; pictureFile is null when no
				// image path is available, which case 1 reports as no_sdcard.
				this.fileName = StringUtils.getTimeName() + ".jpg";
				this.pictureFile = VelremexUtils.getImgFilePath(this, fileName);
				new MyDialogSelectImg(this, 
						getString(R.string.change_bg),
						new String[] { getString(R.string.photos),getString(R.string.take_picture)},
							new OnMyItemClickListener() {
								@Override
								public void onMyItemClick(int id) {
									// Item 0 picks from the gallery and item 1 captures to
									// origUri; both results come back through onActivityResult.
									switch (id) {
										case 0:
											ImageManager.selectImg(UserInfoActivity_Acolyte.this);
											break;
										case 1:
											if (pictureFile == null) {
												showText(R.string.no_sdcard);
												break;
											}
											origUri = Uri.fromFile(pictureFile);
											ImageManager.takePicture(UserInfoActivity_Acolyte.this, origUri);
											break;
									}
								}
							}).show();
				break;
			// 姓名
			case R.id.activity_userinfo_acolytes_name_layout:
				String toUserName ="";
				if (parties.getName() != null) {
					toUserName = parties.getName();
				} 
				MyDialogEdit toUserDialog = new MyDialogEdit(this,
						getString(R.string.input_party_name), toUserName, 1,
						new OnMyEditClickListener() {
							@Override
							public void onMyEditClick(String content) {
									parties.setName(content);
									nameTxt.setText(content);
									}
								});
				// Matches the 12-character limit enforced again in savaPparties.
				toUserDialog.setMaxLength(12);
				toUserDialog.show();
				break;
				// 性别
			case R.id.activity_userinfo_acolytes_sex_layout:
				MyDialogSelect dialog = new MyDialogSelect(this,
						getString(R.string.select_sex),
						new String[] { getString(R.string.girl),getString(R.string.boy)},
						new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int id) {
								int[] sexs = { R.string.girl, R.string.boy};
									sexTxt.setText(sexs[id]);
									// The sex code stored is the chosen index as a string; display
									// shows "1" as 男 and any other code as 女.
									parties.setSex(String.valueOf(id));
									}
								});
				dialog.show();
				break;
				// 类型
			case R.id.activity_userinfo_acolytes_type_layout:
				new MyDialogSelectImg(this,
						getString(R.string.select_party),
						types,imgs,
						new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int id) {
								// The chosen index is both the persontype value and the index into
								// types, so it must stay within 0..2.
								parties.setPersontype((long) id);
								typeTxt.setText(types[id]);
								}
							}).show();
				break;
			// 电话号码
			case R.id.activity_userinfo_acolytes_phone_layout:
				String userPhone = "";
				if (parties.getPhone() != null) {
					userPhone = parties.getPhone();
				}
				MyDialogEdit nameDialog = new MyDialogEdit(this,
						getString(R.string.input_phone), userPhone, 3,
						new OnMyEditClickListener() {
							@Override
							public void onMyEditClick(String content) {
								// An empty entry leaves the stored phone unchanged.
								if (!StringUtils.isEmpty(content)) {
									parties.setPhone(content);
									phoneTxt.setText(content);
								}
							}
						});
				nameDialog.show();
				break;
			}
		}
	}
	
	private void savaPparties() {
			
		// Checks run in order and only the first failure is shown; nothing is saved until all
		// pass. For example, an empty name reports the name error even if the phone is also
		// invalid.
		if (StringUtils.isEmpty(parties.getName())) {
			showText(R.string.parties_name_not_null_error);
		} else if (parties.getName().length() > 12) {
			showText(R.string.parties_name_length_error);
		} else if (StringUtils.isEmpty(parties.getSex())) {
			showText(R.string.parties_sex_null);
		} else if (!StringUtils.isEmpty(parties.getPhone())
				&& !StringUtils.isPhone(parties.getPhone())) {
			showText(R.string.parties_phone_error);
		} else if (parties.getPersontype() == null) {
			showText(R.string.parties_type_null);
		} else {
			
			// A blank phone is sent as null, not as an empty string.
			if(StringUtils.isEmpty(parties.getPhone())){
				parties.setPhone(null);
			}
			if (acolyteId != null) {
				parties.setId(acolyteId);
			}
			// cutPictureFile stays null unless a photo was taken or picked. The outcome arrives in
			// mHandler as message MSG_SAVE_USER_PARTIES_SUCCEED or MSG_SAVE_USER_PARTIES_FAILED.
			component.saveParties(null, parties, cutPictureFile, mHandler);
		}
	}
	
	private void display() {
		if (parties != null) {
			// This and the type lookup below assume the loaded record is complete; persontype must
			// be a valid index into types.
			int sexId = NumberUtils.toInt(parties.getSex());
			setTitleText(parties.getName());
			sexTxt.setText(sexId == 1 ? "男" : "女");
			nameTxt.setText(parties.getName());
			phoneTxt.setText(parties.getPhone());
			typeTxt.setText(types[parties.getPersontype().intValue()]);
			getPhoto();
		}
	}
	
	private void getPhoto() {

		key = parties.getPhoto();
		 
		// The stored key always goes through getURLByIconKey here, with no slash check as in the
		// viewer screens.
		String url = ImageManager.getURLByIconKey(key);
		mDownloader.downloadBitmap(url, photo, R.drawable.person_bg);
	}	
	
	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
					// 保存同行者成功
					case IMessageDefine.MSG_SAVE_USER_PARTIES_SUCCEED:
						// Result code 1 tells the caller a companion was saved before the screen
						// closes.
						showText(R.string.save_acolyte_success);
						setResult(1);
						UserInfoActivity_Acolyte.this.finish();
						break;
					// 保存同行者失败
					case IMessageDefine.MSG_SAVE_USER_PARTIES_FAILED:
						// The generic failure text is replaced by the server's ResultObject
						// content when the message carries one.
						String error = getString(R.string.save_acolyte_fialed);
						if (msg.obj instanceof ResultObject) {
							error = ((ResultObject) msg.obj).getContent();
						}
						showText(error);
						break;
				}
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 拍照
			case ImageManager.RESULT_CODE_TAKE_PICTURE:
				// After a capture, the crop writes to "cut-" plus the same file name, e.g.
				// "cut-<time>.jpg", at the screen-width by computed-height size.
				if (resultCode == Activity.RESULT_OK) {
					String cutFile = "cut-"
							+ this.fileName;
					this.cutPictureFile = VelremexUtils.getImgFilePath(this,
							cutFile);
					this.cutUri = Uri.fromFile(cutPictureFile);
					ImageManager.PictureCrop(this.origUri, cutUri, this, width,height);
				}
				break;
			// 从相册选择
			case ImageManager.RESULT_CODE_SELECT_IMAGE:
				if (data != null) {
					Uri uri = data.getData();
					// The path is resolved from a non-standard URI first, then from the media
					// lookup when that yields nothing.
					String filepath = VelremexUtils.getAbsolutePathFromNoStandardUri(uri);
						if (StringUtils.isEmpty(filepath)) {
							this.imgPath = VelremexUtils.getAbsoluteImagePath(this,uri);
						} else {
							this.imgPath = filepath;
						}
							
					this.pictureFile = new File(imgPath);
					this.origUri = Uri.fromFile(pictureFile);
					// A fresh name is made so the crop output does not reuse the name from the
					// last capture.
					this.fileName = StringUtils.getTimeName() + ".jpg";
					String cutFile = "cut-"
							+ this.fileName;
					this.cutPictureFile = VelremexUtils.getImgFilePath(this,
							cutFile);
					if (cutPictureFile == null) {
						showText(R.string.no_sdcard);
						break;
					}
					this.cutUri = Uri.fromFile(cutPictureFile);
					ImageManager.PictureCrop(this.origUri, this.cutUri, this, width,height);
				}
				break;
			// 裁剪完成
			case ImageManager.RESULT_CODE_CROP_IMAGE:
				if (data != null) {
					// The cropped file is decoded for preview; the same file, held in
					// cutPictureFile, is what savaPparties uploads.
					Bitmap bitmap = BitmapFactory.decodeFile(cutUri.getPath());
					photo.setImageBitmap(bitmap);
				}
				break;
		}
	}
}
