/*
 * Shows one equipment record and, in create or edit mode, lets the user change its name, quantity,
 * remark, photo and voice clip, then save it. The mode read in onCreate decides whether setView
 * loads the stored record through display or starts a blank Equipment. It also decides whether the
 * record button records or plays. Picking a photo runs through an image-selection or camera intent
 * and then a crop intent, and onActivityResult links these steps through the shared fileName,
 * origUri, cutUri and cutPictureFile fields. savaEquipments checks the fields and passes the
 * record, cropped photo and recorded voice to UserComponent, whose outcome comes back as a message
 * handled by the handler from getHandler.
 */
package com.velremex.android.ui.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.api.Equipment;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.MyDialogSelectImg;
import com.velremex.android.widget.OnMyEditClickListener;
import com.velremex.android.widget.OnMyItemClickListener;
import com.velremex.android.widget.VelremexDialogRecorder;

import java.io.File;

import org.zw.android.framework.cache.RecyclingImageView;

public final class UserInfoActivity_Equipment extends ParentActivity {
	public static final String KEY_EQUIPMENT_ID = "_key_equipment_id";
	private EditText descirbeTxt;
	private TextView nameTxt, numberTxt;
	private ImageView describeImg;
	private RecyclingImageView photo;
	private Button recordBtn;
	/**
	 * cutPictureFile is the crop target and the photo file handed to saveEquipment, so it stays
	 * null unless a photo was picked and cropped on this screen.
	 */
	private File pictureFile, cutPictureFile;
	private String fileName;
	/**
	 * origUri must survive between launching the camera and its result, because onActivityResult
	 * crops from it rather than from the returned intent.
	 */
	private Uri origUri, cutUri;
	private String imgPath, key;
	/**
	 * Only display sets this; when it is non-null, savaEquipments copies it onto the record so the
	 * save refers to the stored entry.
	 */
	private Long equipmentId;
	/**
	 * width and height size the photo view and are also the crop output size.
	 */
	private int editMode, width, height;
	private UserComponent component;
	private Equipment equipment;
	private VelremexDialogRecorder dialogRecorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_equipments);
		this.component = UserComponent.defaultComponent();
		this.editMode = findInteger("_key_activity_mode");
		setView();
	}

	public void setView() {
		// 获取窗口信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.width = dm.widthPixels;
		// Height is 13/40 of the screen height plus 6, computed in double before truncating; a
		// 1920 px screen gives 1920*13/40 = 624, plus 6 = 630.
		this.height = (int) (1.0 * dm.heightPixels * 13 / 40) + 6;
		nameTxt = (TextView) findViewById(R.id.activity_userinfo_equipments_name);
		numberTxt = (TextView) findViewById(R.id.activity_userinfo_equipments_number);
		descirbeTxt = (EditText) findViewById(R.id.activity_userinfo_equipments_describe);
		describeImg = (ImageView) findViewById(R.id.activity_userinfo_equipments_describe_img);
		photo = (RecyclingImageView) findViewById(R.id.activity_userinfo_equipments_photo);
		// With FIT_XY and crop output of the same width and height, a cropped image fills the view
		// exactly.
		photo.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		photo.setScaleType(ImageView.ScaleType.FIT_XY);
		recordBtn = (Button) findViewById(R.id.activity_userinfo_equipments_record_voice);
		enableLeftButtonText();
		// ACTIVITY_STATUS_CREATE and ACTIVITY_STATUS_EDIT are editable. ACTIVITY_STATUS_CREATE
		// starts a blank Equipment and ACTIVITY_STATUS_EDIT loads the stored one by id. Any other
		// mode is read-only, and the button plays the voice instead of recording.
		if (editMode == ACTIVITY_STATUS_EDIT || editMode == ACTIVITY_STATUS_CREATE) {
			enableRightButtonText(R.string.save);
			descirbeTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						describeImg.setImageResource(R.drawable.edit_select);
					} else {
						describeImg.setImageResource(R.drawable.edit_normal);
					}
				}
			});
			if (editMode == ACTIVITY_STATUS_EDIT) {
				recordBtn.setBackgroundResource(R.drawable.record_voice);
				display();
			} else {
				// A blank record gives the name and quantity dialogs and savaEquipments an object
				// to write into.
				equipment = new Equipment();
				setTitleText("添加装备");
			}
		} else {
			recordBtn.setBackgroundResource(R.drawable.play_voice);
			disableRightButton();
			describeImg.setImageResource(R.drawable.line_g2);
			this.descirbeTxt.setFocusable(false);
			// display runs before setPlayVoice so that equipment holds the loaded record; if none
			// was found the duration passed is 0.
			display();
			this.setPlayVoice(recordBtn, equipment != null ? equipment.getDuration().longValue()
					: 0L);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.activity_userinfo_equipments_record_voice:
			if (editMode == ACTIVITY_STATUS_EDIT
					|| editMode == ACTIVITY_STATUS_CREATE) {
				// The recorder is kept in a field because savaEquipments reads its file and
				// duration, and only when this dialog was opened at least once.
				dialogRecorder = VelremexDialogRecorder
						.showRecorderDialog(this);
				dialogRecorder.show();
			} else if (this.equipment != null) {
				this.showPlayerDialog(this.equipment.getVoice(),
						this.equipment.getDuration());
			}
			break;
		default:
			// Taps on the photo, name, quantity and save are ignored outside ACTIVITY_STATUS_CREATE
			// and ACTIVITY_STATUS_EDIT.
			if (editMode == ACTIVITY_STATUS_EDIT
					|| editMode == ACTIVITY_STATUS_CREATE) {
				switch (id) {
				case R.id.activity_userinfo_equipments_photo:
					// A fresh time-based name is made on each photo tap; onActivityResult prefixes
					// it with "cut-" to name the crop file.
					fileName = StringUtils.getTimeName() + ".jpg";
					new MyDialogSelectImg(UserInfoActivity_Equipment.this,
							"更换背景图", new String[] { "从相册选取", "拍照" },
							new OnMyItemClickListener() {
								@Override
								public void onMyItemClick(int id) {
									switch (id) {
									case 0:
										ImageManager
												.selectImg(UserInfoActivity_Equipment.this);
										break;
									case 1:
										pictureFile = VelremexUtils.getImgFilePath(
												UserInfoActivity_Equipment.this,
												fileName);
										// getImgFilePath returning null means no file path is
										// available, so the camera is not launched.
										if (pictureFile == null) {
											showText(R.string.no_sdcard);
										} else {
											origUri = Uri.fromFile(pictureFile);
											ImageManager
													.takePicture(
															UserInfoActivity_Equipment.this,
															origUri);
										}
										break;
									}
								}
							}).show();
					break;
				case R.id.activity_userinfo_equipments_name_layout:
					String name = "";
					if (equipment.getName() != null)
						name = equipment.getName();
					MyDialogEdit dialog = new MyDialogEdit(
							UserInfoActivity_Equipment.this, "请输入装备名称",
							name, 1, new OnMyEditClickListener() {
								@Override
								public void onMyEditClick(String content) {
									equipment.setName(content);
									nameTxt.setText(content);
								}
							});
					// The dialog's 12-character cap matches the name-length check in
					// savaEquipments.
					dialog.setMaxLength(12);
					dialog.show();
					break;
				case R.id.activity_userinfo_equipments_number_layout:
					String number = "";
					if (equipment.getQuantity() != null)
						number = String.valueOf(equipment.getQuantity());
					MyDialogEdit dialog1 = new MyDialogEdit(
							UserInfoActivity_Equipment.this, "请输入装备数量",
							number, 4, new OnMyEditClickListener() {
								@Override
								public void onMyEditClick(String content) {
									// If NumberUtils.toLong throws, the quantity and its label
									// keep their previous values and an error text is shown.
									try {
										equipment.setQuantity(NumberUtils
												.toLong(content));
										numberTxt.setText(content);
									} catch (Exception e) {
										showText("数据格式错误");
									}
								}
							});
					// Four characters allow at most 9999 from this dialog, inside the 10000 limit
					// checked on save.
					dialog1.setMaxLength(4);
					dialog1.show();
					break;
				case R.id.head_top_bar_right:
					savaEquipments();
					break;
				}
			}
			break;
		}
	}

	/**
	 * Runs its checks in order and stops at the first failure with a message, without saving: the
	 * name must be non-empty and at most 12 characters, and the quantity must be non-null and from
	 * 0 to 10000 inclusive (10000 passes, 10001 fails). The remark must be no longer than
	 * DES_MAX_LENGTH.
	 */
	private void savaEquipments() {
		if (this.equipmentId != null) {
			equipment.setId(equipmentId);
		}
		// The remark is read from the text field only at save time; nothing tracks its edits
		// before this.
		equipment.setRemark(this.descirbeTxt.getText().toString());
		if (StringUtils.isEmpty(equipment.getName())) {
			showText(R.string.equipment_name_not_null_error);
			return;
		}
		if (equipment.getName().length() > 12) {
			showText(R.string.equipment_name_length_error);
			return;
		}
		if (equipment.getQuantity() == null || equipment.getQuantity() < 0) {
			showText(R.string.equipment_quantity_qt0_error);
			return;
		}
		if (equipment.getQuantity() > 10000) {
			showText(R.string.equipment_quantity_length_error);
			return;
		}
		if (!StringUtils.isEmpty(equipment.getRemark())
				&& equipment.getRemark().length() > VelremexConfig.DES_MAX_LENGTH) {
			showText(R.string.equipment_remark_length_error);
			return;
		}
		// Without an opened recorder dialog, voice stays null and the record keeps the duration it
		// already had.
		File voice = null;
		if (this.dialogRecorder != null) {
			voice = this.dialogRecorder.getRecorderFile();
			equipment.setDuration((long) dialogRecorder.getDuration());
		}
		// The result arrives later as a save-succeeded or save-failed message to mHandler;
		// cutPictureFile is null when no new photo was cropped.
		this.component.saveEquipment(null, equipment, cutPictureFile, voice,
				mHandler);
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				// MSG_SAVE_USER_EQUIPMENT_SUCCEED means the save succeeded. Result code 1 is set before closing.
				case IMessageDefine.MSG_SAVE_USER_EQUIPMENT_SUCCEED:
					showText(R.string.save_equipment_success);
					setResult(1);
					finish();
					break;
				// MSG_SAVE_USER_EQUIPMENT_FAILED means the save failed. The content of a ResultObject replaces the default
				// text when one is attached.
				case IMessageDefine.MSG_SAVE_USER_EQUIPMENT_FAILED:
					String error = getString(R.string.save_equipment_fialed);
					if (msg.obj instanceof ResultObject) {
						error = ((ResultObject) msg.obj).getContent();
					}
					showText(error);
					break;
				default:
					break;
				}
			}
		};
	}

	private void display() {
		// The id comes from the KEY_EQUIPMENT_ID extra and is looked up in the local user DAO;
		// when nothing is found, equipment is null and the views stay unfilled.
		this.equipmentId = findLong(KEY_EQUIPMENT_ID);
		equipment = component.defaultUserDao().queryEquipmentById(null,
				equipmentId);
		if (equipment != null) {
			this.setTitleText(equipment.getName());
			nameTxt.setText(equipment.getName());
			numberTxt.setText(String.valueOf(equipment.getQuantity()));
			descirbeTxt.setText(equipment.getRemark());
			getPhoto();
		}
	}

	private void getPhoto() {
		// The stored photo key is turned into a URL, and equipment_bg is passed to the downloader
		// as the default image.
		key = equipment.getPhotot();
		String url = ImageManager.getURLByIconKey(key);
		mDownloader.downloadBitmap(url, photo, R.drawable.equipment_bg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		super.onActivityResult(requestCode, resultCode, it);
		switch (requestCode) {
		case ImageManager.RESULT_CODE_TAKE_PICTURE:// 拍照
			if (resultCode == RESULT_OK) {
				// The crop file sits next to the camera file as "cut-" plus the same name, and is
				// read from origUri, set before the camera was launched.
				String cutFile = "cut-" + fileName;
				cutPictureFile = VelremexUtils
						.getImgFilePath(this, cutFile);
				cutUri = Uri.fromFile(cutPictureFile);
				ImageManager.PictureCrop(origUri, cutUri, this, width, height);
			}
			break;
		case ImageManager.RESULT_CODE_SELECT_IMAGE:// 选择图片
			if (it != null) {
				Uri uri = it.getData();
				// A path is taken from the non-standard URI form first, falling back to resolving
				// the image path through this activity when that gives an empty string.
				String filepath = VelremexUtils
						.getAbsolutePathFromNoStandardUri(uri);
				if (StringUtils.isEmpty(filepath)) {
					imgPath = VelremexUtils.getAbsoluteImagePath(this, uri);
				} else {
					imgPath = filepath;
				}
				pictureFile = new File(imgPath);
				origUri = Uri.fromFile(pictureFile);
				// A new file name is made here, so the crop file name does not depend on the one
				// made at tap time.
				fileName = StringUtils.getTimeName() + ".jpg";
				String cutFile = "cut-" + fileName;
				cutPictureFile = VelremexUtils
						.getImgFilePath(this, cutFile);
				if (cutPictureFile == null) {
					showText(R.string.no_sdcard);
					break;
				}
				cutUri = Uri.fromFile(cutPictureFile);
				ImageManager.PictureCrop(origUri, cutUri, this, width, height);
			}
			break;
		case ImageManager.RESULT_CODE_CROP_IMAGE:// 裁剪返回
			if (it != null) {
				// Decodes the cropped image written to cutUri; cutPictureFile already points at
				// the same file for savaEquipments.
				Bitmap bitmap = BitmapFactory.decodeFile(cutUri.getPath());
				photo.setImageBitmap(bitmap);
			}
			break;
		default:
			break;
		}
	}
}
