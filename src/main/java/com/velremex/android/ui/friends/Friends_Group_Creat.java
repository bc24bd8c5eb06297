/*
 * Lets the user create a permanent group from a name, an optional introduction, an optional
 * cropped picture and an optional voice recording, once the group protocol is agreed to. A picture
 * is chosen through Dialog_ChoosePic, and onActivityResult chains the camera or gallery result
 * into a crop whose output path ends up in imgPath. creatGroup reads the form, the recorder and
 * imgPath and passes them to createStableGroup with mHandler. The handler built by getHandler
 * reacts to the success or failure message, and on success it broadcasts a reload and finishes.
 */
package com.velremex.android.ui.friends;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_ChoosePic;
import com.velremex.android.ui.base.ProtocolGroupActivity;
import com.velremex.android.widget.VelremexDialogRecorder;

import java.io.File;

public final class Friends_Group_Creat extends ParentActivity {

	private EditText nameEdit, introduceEdit;
	private TextView subTxt, linkTxt;
	private ImageView photoImg;
	private ImageView img1, img2, imgCheck;
	/**
	 * Starts true, so the agreement counts as given until the user toggles it in onClick.
	 */
	private boolean isAgreed = true;
	/**
	 * Camera output file created in onCarema; read again when the camera returns and deleted in
	 * onDestroy.
	 */
	private File takePhotoFile;
	/**
	 * Crop destination, read back when the crop result arrives.
	 */
	private Uri cutUri;
	/**
	 * Local path of the picture to upload; null or empty means creatGroup sends no picture.
	 */
	private String imgPath;
	/**
	 * Crop size computed in setView and passed to every PictureCrop call.
	 */
	private int width, height;
	private Dialog_ChoosePic dialog;

	private VelremexGroup group;

	private VelremexDialogRecorder dialogRecorder;// 语音录制器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_group_creat);
		setView();
	}

	private void setView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Crop height is 13/40 of the screen height plus 6 pixels, computed in double before the
		// cast; a 1920-pixel-high screen gives 1920*13/40 = 624, then 630.
		height = (int) (1.0 * dm.heightPixels * 13 / 40) + 6;
		nameEdit = (EditText) findViewById(R.id.activity_friends_group_creat_name);
		subTxt = (TextView) findViewById(R.id.activity_friends_group_creat_subword);
		introduceEdit = (EditText) findViewById(R.id.activity_friends_group_creat_introduce);
		photoImg = (ImageView) findViewById(R.id.activity_friends_group_creat_img);
		img1 = (ImageView) findViewById(R.id.activity_friends_group_creat_img1);
		img2 = (ImageView) findViewById(R.id.activity_friends_group_creat_img2);
		imgCheck = (ImageView) findViewById(R.id.activity_friends_group_creat_check_img);
		linkTxt = (TextView) findViewById(R.id.activity_friends_group_creat_check_link);
		enableLeftButtonText();
		setTitleText("创建群组");
		disableRightButton();

		// Each text field swaps its underline image between selected and normal as it gains or
		// loses focus.
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus)
			{
				img1.setImageResource(R.drawable.edit_select);
			}else
			{
				img1.setImageResource(R.drawable.edit_normal);
			}

			}
		});

		introduceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus)
			{
				img2.setImageResource(R.drawable.edit_select);
			}else
			{
				img2.setImageResource(R.drawable.edit_normal);
			}

			}
		});
		linkTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 设置下划线
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_group_activity_bnt_recorder:// 录音
			// The recorder dialog is created once and reused, so later presses show the same
			// recorder and creatGroup reads its last recording.
			if (dialogRecorder == null) {
				dialogRecorder = VelremexDialogRecorder.showRecorderDialog(this);
			}
			if (!dialogRecorder.isShowing()) {
				dialogRecorder.show();
			}
			break;
		case R.id.activity_friends_group_creat_photo:
			showDialog();
			break;
		case R.id.activity_friends_group_creat_check_img:
		case R.id.activity_friends_group_creat_check_txt:
			// Tapping either the check image or its label flips the agreement flag and the check
			// image together.
			if (isAgreed) {
				isAgreed = false;
				imgCheck.setImageResource(R.drawable.check_normal);
			} else {
				isAgreed = true;
				imgCheck.setImageResource(R.drawable.check_select);
			}
			break;
		case R.id.activity_friends_group_creat_check_link:
			Intent protocolIntent = new Intent();
			protocolIntent.setClass(this, ProtocolGroupActivity.class);
			startActivity(protocolIntent);
			break;
		case R.id.activity_friends_group_creat_creat:
			creatGroup();
			break;
		case R.id.head_top_bar_left:
			finish();
			break;
		}
	}

	private void creatGroup() {
		// Agreement is checked before the name; the name is not trimmed, so a name of spaces alone
		// passes.
		if (!isAgreed) {
			showText("请阅读并同意群服务协议！");
			return;
		}
		String groupNick = nameEdit.getText().toString();
		if (TextUtils.isEmpty(groupNick)) {
			showText("请输入标题！");
			return;
		}
		group = new VelremexGroup();
		group.setNaturalname(nameEdit.getText().toString());
		group.setDescription(introduceEdit.getText().toString());

		File voiceFile = null;
		// Duration is attached only when the recorder produced a file; with no recorder or no
		// recording, no voice goes with the request.
		if (dialogRecorder != null) {
			voiceFile = dialogRecorder.getRecorderFile();
		}

		if (voiceFile != null) {
			group.setDuration(dialogRecorder.getDuration());
		}

		File imgFile = null;
		// imgPath is set by the camera or crop steps; without it imgFile stays null and no picture
		// is sent.
		if (!TextUtils.isEmpty(imgPath)) {
			imgFile = new File(imgPath);
		}
		// The outcome arrives later as a message to the handler from getHandler.
		IMServiceFactory.defaultSevice().createStableGroup(group, imgFile,
				voiceFile, mHandler);
	}

	private void showDialog() {
		if (dialog == null) {
			dialog = new Dialog_ChoosePic(this, this, mListener);
		}
		dialog.show();
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {

			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				// On success, group lists are told to reload and the caller receives
				// Friends_Main.RESULT_CODE_CREATE_GROUP before the screen closes.
				case IMDefine.IM_MSG_CREATE_STABLE_GROUP_SUCCEED:// 创建成功
					showText("创建成功！");
					sendBroadcast(new Intent(
							"action_reload_permanent_group"));
					setResult(Friends_Main.RESULT_CODE_CREATE_GROUP);
					finish();
					break;
				case IMDefine.IM_MSG_CREATE_STABLE_GROUP_FAILED:// 创建失败
					showText("创建失败！");
					break;
				default:
					break;
				}

			}
		};
	}

	private Dialog_ChoosePic.onTakePicClickListener mListener = new Dialog_ChoosePic.onTakePicClickListener() {

		@Override
		public void onCarema() {
			// Kept in a field because onActivityResult needs the file after the camera returns.
			takePhotoFile = createTempFile();
			if (takePhotoFile == null) {
				showText(R.string.no_sdcard);
			} else {
				Uri origUri = Uri.fromFile(takePhotoFile);// 拍照原图
				ImageManager.takePicture(Friends_Group_Creat.this, origUri);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ImageManager.RESULT_CODE_TAKE_PICTURE:// 拍照
			if (resultCode == RESULT_OK) {// 需要剪切
				// The crop reads from and writes to the photo file itself, so the cropped picture
				// replaces it; imgPath is already set here, so if the crop returns no data the
				// uncropped photo is what creatGroup uploads.
				if (takePhotoFile == null) {
					showText("图片创建失败");
					return;
				}
				imgPath = takePhotoFile.getAbsolutePath();
				cutUri = Uri.fromFile(new File(imgPath));// 剪切后
				ImageManager.PictureCrop(Uri.fromFile(takePhotoFile), cutUri, this, width, height);
			}
			break;
		case ImageManager.RESULT_CODE_SELECT_IMAGE:// 从相册选择
			if (data != null) {
				Uri sourceUri = data.getData();// 选择原图
				// Gallery pictures are cropped into a new local file instead of the chosen source.
				File tempFile = createTempFile();
				if (tempFile == null) {
					showText(R.string.no_sdcard);
				} else {
					cutUri = Uri.fromFile(tempFile);// 剪切后
					ImageManager.PictureCrop(sourceUri, cutUri, this, width, height);
				}
			}
			break;
		case ImageManager.RESULT_CODE_CROP_IMAGE:// 图片裁剪返回
			// imgPath changes only when the crop returned data; otherwise the earlier picture
			// stays in place.
			if (data != null && cutUri != null) {
				imgPath = cutUri.getPath();
				photoImg.setImageURI(cutUri);
				subTxt.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 创建临时图片文件
	 * 
	 * @return 临时图片文件
	 */
	private File createTempFile() {
		// Builds a folder under the device path from createLocalDevicePath, creating it if
		// missing, then names a .jpg after getImgFrontName; the file itself is not created here.
		File locfile = new File(VelremexUtils.createLocalDevicePath(this,
				"velremex/image/"));
		if (!locfile.exists()) {
			locfile.mkdirs();
		}
		locfile = new File(locfile,
				VelremexUtils.getImgFrontName() + ".jpg");
		return locfile;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// For the camera path this is also the file imgPath and cutUri point to, so it is removed
		// only when the screen closes.
		if(takePhotoFile!=null){
			takePhotoFile.delete();
			takePhotoFile = null;
		}
	}
}
