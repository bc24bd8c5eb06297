/*
 * Shows, creates or edits one car record, with the behaviour chosen by an integer mode read from
 * the launching intent. In look and edit modes the car is loaded by id from the user DAO and its
 * fields are rendered. In create mode an empty Car is filled in. Most row taps open a dialog whose
 * callback writes both the Car field and its TextView, while purchase date and insurance are taken
 * from their TextViews only when saving. A new photo goes from camera or gallery into a crop whose
 * output file is handed to saveCard with the car, and the save outcome arrives as handler
 * messages.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.api.Car;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.common.DialogUtils;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.MyDialogMulti;
import com.velremex.android.widget.MyDialogSelect;
import com.velremex.android.widget.MyDialogSelectImg;
import com.velremex.android.widget.OnMyEditClickListener;
import com.velremex.android.widget.OnMyItemClickListener;

import java.io.File;
import java.util.Date;

import org.zw.android.framework.cache.RecyclingImageView;

public final class UserInfoActivity_Car extends ParentActivity {

	/**
	 * Intent extra holding the car id; it is read with findLong only in look and edit modes.
	 */
	public static final String KEY_CARD_ID = "_key_card_id";

	private UserComponent component;
	private String key;

	private RecyclingImageView photo;
	private TextView nameTxt, typeTxt, numberTxt, seatTxt, seatTxt1,
			colorTxt, ageTxt, oilTxt, insureTxt;
	/**
	 * Holds ACTIVITY_STATUS_LOOK, EDIT or CREATE, read from the "_key_activity_mode" extra; it
	 * decides both the loading in setView and whether onClick allows edits.
	 */
	private int mode;
	private Car car;
	/**
	 * Stays null in create mode; saveCar copies it onto car so an edit saves under the existing
	 * id.
	 */
	private Long id;

	// 日期
	private Date date;

	// 选择种类
	private String[] typeArray = null;

	// 汽油标号选择
	private String[] oilArray = null;

	// 选择保险
	private String[] insureArray = null;

	// 照片信息
	private File pictureFile;// 调用相机拍照保存
	/**
	 * Crop output passed to saveCard; it stays null when no new photo was picked in this session.
	 */
	private File cutPictureFile;// 上传文件
	private Uri origUri;
	private Uri cutUri;
	/**
	 * Timestamp-based name; the crop output reuses it with a "cut-" prefix, so camera shot and
	 * crop share one stem.
	 */
	private String fileName;
	private String imgPath;
	/**
	 * Used for both the photo view size and the crop output size, so the cropped image fits the
	 * view without distortion.
	 */
	private int width;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_cars);
		// Gives car a value before setView runs; setView replaces it in look, edit and create
		// modes, so only an unknown mode keeps this instance.
		car = new Car();
		component = UserComponent.defaultComponent();
		mode = findInteger("_key_activity_mode");

		setView();
	}

	private void setView() {
		// 获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels; /* 屏幕宽度（像素） */

		// Computed in double and then truncated; for a 1920-pixel-high screen, 1920 * 13 / 40 =
		// 624, plus 6 gives 630.
		height = (int) (1.0 * dm.heightPixels * 13 / 40) + 6; // 高度为屏幕高度的13/40

		nameTxt = (TextView) findViewById(R.id.activity_userinfo_cars_name);
		typeTxt = (TextView) findViewById(R.id.activity_userinfo_cars_style);
		numberTxt = (TextView) findViewById(R.id.activity_userinfo_cars_number);
		seatTxt = (TextView) findViewById(R.id.activity_userinfo_cars_seat);
		seatTxt1 = (TextView) findViewById(R.id.activity_userinfo_cars_seat_txt);
		colorTxt = (TextView) findViewById(R.id.activity_userinfo_cars_color);
		ageTxt = (TextView) findViewById(R.id.activity_userinfo_cars_age);
		oilTxt = (TextView) findViewById(R.id.activity_userinfo_cars_oil);
		insureTxt = (TextView) findViewById(R.id.activity_userinfo_cars_insure);
		photo = (RecyclingImageView) findViewById(R.id.activity_userinfo_cars_photo);
		// 设置图片的宽和高。
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(width, height); // 设置控件宽高。
		photo.setLayoutParams(mLayoutParams);
		photo.setScaleType(ImageView.ScaleType.FIT_XY);// 图片填充控件宽高。
		enableLeftButtonText();

		// Order matters: a car's type is stored as an index into this array (setType with the
		// dialog position, typeArray[type] in display), so reordering changes the meaning of saved
		// values.
		typeArray = new String[] { this.getString(R.string.car_jiaoche),
				this.getString(R.string.car_yueye),
				this.getString(R.string.car_mpv),
				this.getString(R.string.car_pika),
				this.getString(R.string.car_mianbao),
				this.getString(R.string.car_zhongba),
				this.getString(R.string.car_daba),
				this.getString(R.string.car_other) };
		// Every entry except car_00 is stored as its displayed text; car_00 is stored as "00" by
		// the oil dialog and mapped back for display.
		oilArray = new String[] { this.getString(R.string.car_90),
				this.getString(R.string.car_93),
				this.getString(R.string.car_97),
				this.getString(R.string.car_98),
				this.getString(R.string.car_0),
				this.getString(R.string.car_00) };
		insureArray = new String[] { this.getString(R.string.insure_traffic),
				this.getString(R.string.insure_seat) };

		// ACTIVITY_STATUS_LOOK is view-only, so it gets no save button. ACTIVITY_STATUS_EDIT and
		// ACTIVITY_STATUS_LOOK load an existing car by id, while ACTIVITY_STATUS_CREATE starts a
		// new empty car.
		if (mode == ACTIVITY_STATUS_LOOK) {
			disableRightButton();
		} else {
			enableRightButtonText(R.string.save);
		}

		if (mode == ACTIVITY_STATUS_LOOK || mode == ACTIVITY_STATUS_EDIT) {
			id = findLong(KEY_CARD_ID);
			// May yield null; display then shows nothing and the title keeps its default.
			car = component.defaultUserDao().queryCardById(null, id);
			display();
		} else if (mode == ACTIVITY_STATUS_CREATE) {
			car = new Car();
			this.setTitleText(R.string.add_car);
		}
	}

	/**
	 * 编辑和预览状态时显示原有的车辆信息
	 */
	private void display() {
		if (car != null) {
			date = car.getBuydate();

			/*
			 * 对天然气显示作的处理
			 */
			if ("00".equals(car.getOil())) {
				// Reverse of the oil dialog's mapping, which stores the car_00 choice as "00".
				oilTxt.setText("天然气");
			} else {
				oilTxt.setText(car.getOil());
			}
			setTitleText(car.getName());

			nameTxt.setText(car.getName());
			// Type is unboxed and used as an index, so it must lie in 0..7 to match typeArray.
			typeTxt.setText(typeArray[car.getType().intValue()]);
			numberTxt.setText(car.getCarno());
			ageTxt.setText(DateUtils.toDateString(date, "yyyy-MM-dd"));
			seatTxt.setText(car.getSeatnum() + " " + getString(R.string.unit_car_seat));
			colorTxt.setText(car.getColour());
			insureTxt.setText(car.getInsurance());
			getPhoto();
		}
	}

	private void getPhoto() {
		// The photo key is kept in a field and turned into a download URL; car_bg is passed as the
		// default image for the view.
		key = car.getPhoto();
		String url = ImageManager.getURLByIconKey(key);
		mDownloader.downloadBitmap(url, photo, R.drawable.car_bg);
	}

	@Override
	public void onClick(View v) {
		// Any mode other than ACTIVITY_STATUS_CREATE or ACTIVITY_STATUS_EDIT is treated as
		// read-only, and only the back button responds.
		if (mode != ACTIVITY_STATUS_EDIT && mode != ACTIVITY_STATUS_CREATE) { // 查看信息，不能修改
			if (v.getId() == R.id.head_top_bar_left) {
				finish();
			}

		} else { // 修改信息
			switch (v.getId()) {
			// 返回上一个页面
			case R.id.head_top_bar_left:
				finish();
				break;
			// 修改背景
			case R.id.activity_userinfo_cars_photo:
				// 从图库选择或拍照
				fileName = StringUtils.getTimeName() + ".jpg";
				new MyDialogSelectImg(this, getString(R.string.change_bg),
						new String[] { this.getString(R.string.photos),
								this.getString(R.string.take_picture) },
						new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int id) {
								switch (id) {
								case 0:
									ImageManager.selectImg(UserInfoActivity_Car.this);
									break;
								case 1:
									pictureFile = VelremexUtils.getImgFilePath(
											UserInfoActivity_Car.this, fileName);
									// A null path means no storage is available, so the camera is
									// not launched.
									if (pictureFile == null) {
										showText(R.string.no_sdcard);
									} else {
										origUri = Uri.fromFile(pictureFile);
										ImageManager.takePicture(
												UserInfoActivity_Car.this, origUri);
									}
									break;
								}
							}
						}).show();
				break;
			case R.id.head_top_bar_right:
				saveCar();
				break;
			// 修改车辆名称
			case R.id.activity_userinfo_cars_name_layout:
				String name = "";
				if (car.getName() != null) {
					name = String.valueOf(car.getName());
				}
				final MyDialogEdit dialog = new MyDialogEdit(UserInfoActivity_Car.this,
						getString(R.string.input_car_name), name, 1,
						new OnMyEditClickListener() {
							@Override
							public void onMyEditClick(String content) {
								car.setName(content);
								nameTxt.setText(content);
							}
						});
				// Matches the 12-character limit that saveCar checks again before saving.
				dialog.setMaxLength(12);
				dialog.show();
				break;
			// 选择车辆种类
			case R.id.activity_userinfo_cars_style_layout:
				new MyDialogSelect(this, getString(R.string.select_car_type),
						typeArray, new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int id) {
								car.setType((long) id);
								typeTxt.setText(typeArray[id]);
							}
						}).show();

				break;
			// 修改车牌号码
			case R.id.activity_userinfo_cars_number_layout:
				String no = "";
				if (car.getCarno() != null) {
					no = car.getCarno();
				}
				MyDialogEdit dialog1 = new MyDialogEdit(
						UserInfoActivity_Car.this, getString(R.string.input_car_no),
						no, 1, new OnMyEditClickListener() {
							@Override
							public void onMyEditClick(String content) {
								car.setCarno(content);
								numberTxt.setText(content);
							}
						});
				// Matches the 8-character plate limit that saveCar checks again.
				dialog1.setMaxLength(8);
				dialog1.show();
				break;
			// 修改车辆座位数
			case R.id.activity_userinfo_cars_seat_layout:
				String seat = "";
				if (car.getSeatnum() != null) {
					seat = String.valueOf(car.getSeatnum());
				}
				MyDialogEdit dialog2 = new MyDialogEdit(
						UserInfoActivity_Car.this, getString(R.string.input_car_seat),
						seat, 4, new OnMyEditClickListener() {
							@Override
							public void onMyEditClick(String content) {
								// Any parse failure lands in the catch. Only 1..99 is accepted,
								// e.g. "45" is stored while "0" is rejected; the two-character
								// limit below keeps input under 100.
								try {
									long seat = NumberUtils.toLong(content);
									if (seat > 0 && seat < 100) {
										car.setSeatnum(seat);
										seatTxt.setText(content + " 个");
									} else {
										showText("座位数不能大于100");
									}
								} catch (Exception e) {
									showText("数据格式错误");
								}
							}
						});
				dialog2.setMaxLength(2);
				dialog2.show();
				break;
			// 修改车辆颜色
			case R.id.activity_userinfo_cars_color_layout:
				String color = "";
				if (car.getColour() != null) {
					color = car.getColour();
				}
				MyDialogEdit dialog3 = new MyDialogEdit(
						UserInfoActivity_Car.this, getString(R.string.input_car_color),
						color, 1, new OnMyEditClickListener() {
							@Override
							public void onMyEditClick(String content) {
								car.setColour(content);
								colorTxt.setText(content);
							}
						});
				dialog3.setMaxLength(4);
				dialog3.show();
				break;
			// 修改车辆购买日期
			case R.id.activity_userinfo_cars_age_layout:
				// Only the dialog's starting date; saveCar re-reads date from ageTxt, so this
				// value is overwritten on save.
				date = DateUtils.getCurrtentTimes();
				DialogUtils.setDateDialog(UserInfoActivity_Car.this, ageTxt, date);
				break;
			// 修改车辆加油情况
			case R.id.activity_userinfo_cars_oil_layout:
				new MyDialogSelect(this, getString(R.string.select_car_oil), oilArray,
						new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int id) {
								oilTxt.setText(oilArray[id]);
								/*
								 * 显示和存储的天然气字段不同，需作处理
								 */
								if (oilArray[id].equals(getString(R.string.car_00))) {
									car.setOil("00");
								} else {
									car.setOil(oilArray[id]);
								}

							}
						}).show();
				break;
			case R.id.activity_userinfo_cars_insure_layout:
				// Selections end up in insureTxt; saveCar copies that text into the car's
				// insurance field.
				new MyDialogMulti(this, getString(R.string.select_car_insure),
						insureArray, insureTxt).show();
				break;
			}
		}
	}

	/**
	 * 保存车辆修改信息
	 */
	private void saveCar() {
		// The purchase date comes from the displayed text, not from the date dialog; a null result
		// blocks the save below.
		date = DateUtils.toDate(ageTxt.getText().toString());
		if (id != null) {
			car.setId(id);
		}
		// Checks run in a fixed order: name, type, plate, date, seats, insurance, colour. The
		// first failure shows its message and nothing is sent.
		if (StringUtils.isEmpty(car.getName())) {
			showText(R.string.car_name_not_null_error);
		} else if (car.getName().length() > 12) {
			showText(R.string.car_name_length_error);
		} else {
			// Set before the remaining checks, so car already carries the displayed insurance text
			// even when a later check fails.
			car.setInsurance(insureTxt.getText().toString());
			if (car.getType() == null) {
				showText(R.string.car_type_not_null_error);
			} else if (StringUtils.isEmpty(car.getCarno())) {
				showText(R.string.car_no_not_null_error);
			} else if (car.getCarno().length() > 8) {
				showText(R.string.car_no_length_error);
			} else {
				if (car.getSeatnum() == null) {
					// A missing seat count becomes 0, which passes the 0..1000 range check below.
					car.setSeatnum(0l);
				}
				if (date == null) {
					showText(R.string.car_bydate_not_null_error);
				} else {
					car.setBuydate(date);
					if (car.getSeatnum() < 0 || car.getSeatnum() > 1000) {
						showText(R.string.car_seatnum_error);
					} else if (StringUtils.isEmpty(car.getInsurance())) {
						showText(R.string.car_insurance_not_null_error);
					} else if ((car.getColour() != null)
							&& car.getColour().length() > 4) {
						showText(R.string.car_colour_not_null_error);
					} else {
						// cutPictureFile may be null when the photo was not changed; the outcome
						// comes back through mHandler.
						component.saveCard(null, car, cutPictureFile, mHandler);
					}
				}
			}
		}
	}

	@Override
	protected VelremexHandler getHandler() {
		// Translates save outcome messages into toasts and, on success, a result code for the
		// caller.
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				// MSG_SAVE_USER_CAR_SUCCEED means the save succeeded. Result code 1 tells the caller to refresh before
				// this screen closes.
				case IMessageDefine.MSG_SAVE_USER_CAR_SUCCEED:
					showText(R.string.save_car_success);
					setResult(1);
					finish();
					break;
				case IMessageDefine.MSG_SAVE_USER_CAR_FAILED:
					// A ResultObject payload supplies the message text; otherwise the generic
					// failure string is shown.
					String error = getString(R.string.save_car_fialed);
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
		// Request code RESULT_CODE_TAKE_PICTURE returns from the camera, RESULT_CODE_SELECT_IMAGE
		// from the gallery and RESULT_CODE_CROP_IMAGE from the crop screen. Both camera and gallery
		// lead into the crop, which writes to cutUri.
		if (requestCode == ImageManager.RESULT_CODE_TAKE_PICTURE) {

			if (resultCode == RESULT_OK) {
				// Reuses the fileName set when the photo dialog opened, so the crop output sits
				// next to the camera shot.
				String cutFile = "cut-" + fileName;
				cutPictureFile = VelremexUtils.getImgFilePath(this, cutFile);
				cutUri = Uri.fromFile(cutPictureFile);
				// 从相机界面进入裁剪界面
				ImageManager.PictureCrop(origUri, cutUri, this, width, height);

			}

		} else if (requestCode == ImageManager.RESULT_CODE_SELECT_IMAGE) {
			// 当从图库中选择图片时，将图片名改成按时间生成的名字
			if (data != null) {
				// 获取图库中图片的路径
				Uri uri = data.getData();
				// A path is first read from the URI itself. If that comes back empty, it is
				// resolved through VelremexUtils.getAbsoluteImagePath.
				String filepath = VelremexUtils
						.getAbsolutePathFromNoStandardUri(uri);
				if (StringUtils.isEmpty(filepath)) {
					imgPath = VelremexUtils.getAbsoluteImagePath(this, uri);
				} else {
					imgPath = filepath;
				}

				// origUri now points at the chosen gallery file itself, and a fresh timestamp name
				// is made for the crop output.
				pictureFile = new File(imgPath);
				origUri = Uri.fromFile(pictureFile);
				fileName = StringUtils.getTimeName() + ".jpg";
				String cutFile = "cut-" + fileName;
				cutPictureFile = VelremexUtils.getImgFilePath(this, cutFile);
				// Without storage there is nowhere to write the crop, so the flow stops here.
				if (cutPictureFile == null) {
					showText(R.string.no_sdcard);
					return;
				}
				cutUri = Uri.fromFile(cutPictureFile);

				ImageManager.PictureCrop(origUri, cutUri, this, width, height);
			}
		} else if (requestCode == ImageManager.RESULT_CODE_CROP_IMAGE) {
			if (data != null) {
				// Only previews the cropped file; the upload itself happens in saveCar through
				// cutPictureFile.
				Bitmap bitmap = BitmapFactory.decodeFile(cutUri.getPath());
				photo.setImageBitmap(bitmap);
			}
		}
	}

}
