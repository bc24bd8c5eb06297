/*
 * Lets the user edit their own profile: nickname and signature through input layouts, sex through
 * a two-item dialog, birthday through a date picker, and the avatar through an image selector.
 * Each change is sent on its own through UserComponent, either with saveProperty or
 * updateUserAvatar, and mHandler is passed as the callback. The handler's disposeMessage reports
 * each result with a toast. On a property save success it copies what the widgets currently show
 * (both input layouts, sexId and the birthday text) into the user object from
 * UserInfoLayout.getVelremexUser(), so the screen, not the single saved field, decides what that
 * object holds. View injection in onCreate must come before initVariable, which reads the injected
 * views.
 */
package com.velremex.android.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.image.ImageSelectorDirActivity;
import com.velremex.android.ui.AppInputActivity;
import com.velremex.android.ui.R;
import com.velremex.android.view.CirclePhotos;
import com.velremex.android.view.InputLayout;
import com.velremex.android.view.MyDialogSelect;
import com.velremex.android.view.OnMyItemClickListener;
import com.velremex.android.view.UserInfoLayout;
import com.velremex.bean.VelremexUser;
import com.velremex.component.UserComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.DatePickerDialogUtils;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zw.android.framework.cache.ImageOption;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_edit_my_info)
public class UserEditInfoActivity extends AppInputActivity {

	/**
	 * Matched in onActivityResult to pick out the image selector's answer from other results.
	 */
	private static final int REQUEST_CODE_SELECT_PHOTO = 10000;

	/**
	 * Sex codes stored on the user; initVariable shows any value other than SEX_MAN as female.
	 */
	static final String SEX_MAN = "M", SEX_WOMAN = "W";

	@InjectView(id = R.id.my_headimage)
	private CirclePhotos headImage;
	@InjectView(id = R.id.activity_edit_my_headimage, onClick = "this")
	private RelativeLayout userAvatorLayout;

	@InjectView(id = R.id.user_nickname, onClick = "this")
	private InputLayout userNickNameLayout;

	@InjectView(id = R.id.user_signature, onClick = "this")
	private InputLayout userSignatureLayout;

	@InjectView(id = R.id.user_sex, onClick = "this")
	private RelativeLayout userSexLayout;

	@InjectView(id = R.id.user_birthday, onClick = "this")
	private RelativeLayout userBirthLayout;

	@InjectView(id = R.id.input_item_title, parent = "userSexLayout")
	private TextView sexTitle;
	@InjectView(id = R.id.input_item_title, parent = "userBirthLayout")
	private TextView birthTitle;

	@InjectView(id = R.id.input_item_content, parent = "userSexLayout")
	private TextView sexContent;
	@InjectView(id = R.id.input_item_content, parent = "userBirthLayout")
	private TextView birthContent;
	private Date date;
	private List<String> list = new ArrayList<String>();

	/**
	 * 1 means male and 0 female, which is also the item index in the sex dialog, whose items are
	 * ordered girl, boy.
	 */
	private int sexId;

	/**
	 * User passed in under "userdata"; when it is null, initVariable leaves every field blank and
	 * loads no avatar.
	 */
	private VelremexUser editUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initVariable, because every @InjectView field is null until injection.
		InjectCore.injectUIProperty(this);

		enableLeftButton();
		setTitleText("编辑资料");
		disableRightButton();
		editUser = (VelremexUser) findObject("userdata");
		initVariable();
		loadInputLayout(userSignatureLayout, userNickNameLayout);
	}

	private void initVariable() {
		list.add("拍照");
		list.add("从相册选择");
		sexTitle.setText("性别");
		birthTitle.setText("生日");
		sexContent.setTextColor(getResources().getColor(R.color.text_content));
		birthContent.setTextColor(getResources().getColor(R.color.text_content));

		userNickNameLayout.setContentColor(getResources().getColor(R.color.text_content));
		userSignatureLayout.setContentColor(getResources().getColor(R.color.text_content));

		if (editUser != null) {
			userSignatureLayout.setContentText(editUser.getSignature());
			userNickNameLayout.setContentText(editUser.getNickname());
			// Anything but "M", including an empty code, falls to the female branch and sets sexId
			// to 0.
			if (editUser.getSex().equals(SEX_MAN)) {
				sexContent.setText("男");
				sexId = 1;
			} else {
				sexContent.setText("女");
				sexId = 0;
			}

			// Shown as yyyy-MM-dd, the same pattern that showBirthMenu and the save handler parse
			// back from this TextView.
			birthContent.setText(DateUtils.toDateString(editUser.getBirthday(), "yyyy-MM-dd"));
			mDownloader.downloadBitmap(editUser.getIcon(), headImage, R.drawable.ic_friend_2, ImageUtils.getBigIconOption());
		}

	}

	/**
	 * The picker starts at the shown birthday. If the text is empty or does not parse, it keeps
	 * the date from the last opening, and falls back to the current time only when none was set
	 * yet.
	 */
	private void showBirthMenu() {
		String time = birthContent.getText().toString();
		if (!StringUtils.isEmpty(time)) {
			date = DateUtils.toDate(time, "yyyy-MM-dd");
		}
		if (date == null) {
			date = DateUtils.getCurrtentTimes();
		}

		// The callback gets the chosen day as yyyy-MM-dd and resends it with a time part, so a
		// pick of 1990-05-03 is saved as "1990-05-03" reformatted to "yyyy-MM-dd HH:mm:ss".
		DatePickerDialogUtils.setMaxDateDialog(this, birthContent, date, new DatePickerDialogUtils.DateCallback() {

			@Override
			public void callback(String date) {
				Date d = DateUtils.toDate(date, "yyyy-MM-dd");
				UserComponent.defaultComponent().saveProperty("birthday",
						DateUtils.toDateString(d, "yyyy-MM-dd HH:mm:ss"), mHandler);
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.activity_edit_my_headimage:

			// Selector settings: camera allowed, mode 4, crop to 116 by 116, and at most one file
			// returned.
			Intent intent = new Intent();
			intent.setClass(this, ImageSelectorDirActivity.class);
			intent.putExtra("_key_has_camera", true);
			intent.putExtra("_key_select_mode", 4);
			intent.putExtra("_key_crop_width", 116);
			intent.putExtra("_key_crop_height", 116);
			intent.putExtra("_key_file_max_count", 1);
			AppActivityManager.startActivityWithAnim(this, intent, REQUEST_CODE_SELECT_PHOTO);
			break;
		case R.id.user_sex:
			new MyDialogSelect(this, sexContent, getString(R.string.select_sex), new String[] { getString(R.string.girl),
					getString(R.string.boy) }, new OnMyItemClickListener() {

				@Override
				public void onMyItemClick(int id) {
					// Item 1 (boy) maps to SEX_MAN "M" and item 0 (girl) to SEX_WOMAN "W",
					// matching the order of the label array below.
					final String sex = (id == 1 ? SEX_MAN : SEX_WOMAN);
					sexId = id;
					int arr[] = { R.string.girl, R.string.boy };
					sexContent.setText(arr[id]);
					// Saves only when the code changes, and editUser is updated afterwards, so
					// picking the same sex again sends no request.
					if (!editUser.getSex().equals(sex)) {
						UserComponent.defaultComponent().saveProperty("sex", sex, mHandler);
					}
					editUser.setSex(sex);
				}
			}).show();

			break;
		case R.id.user_birthday:
			showBirthMenu();
			break;
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed selections return something other than RESULT_OK and leave the
		// avatar as it was.
		if (requestCode == REQUEST_CODE_SELECT_PHOTO && resultCode == RESULT_OK) {
			ArrayList<String> list = data.getStringArrayListExtra("_key_select_value");
			// Only the first path is used, matching the one-file limit; the local image is shown
			// at once, before the upload result arrives.
			if (!list.isEmpty()) {
				String path = list.get(0);
				mDownloader.downloadBitmap(path, headImage, ImageOption.defOption);
				mHandler.showProgressDialog(true);
				mHandler.setMessageText("正在上传头像...");
				UserComponent.defaultComponent().updateUserAvatar(mAccount, path, mHandler);
			}
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {

			@Override
			public void disposeMessage(Message msg) {

				switch (msg.what) {
				case IMessageDefine.MSG_PROPERTY_SAVE_SUCCEED:
					// Fills the shared user from the widgets, so fields edited earlier but not yet
					// confirmed are also written here.
					VelremexUser user = UserInfoLayout.getVelremexUser();
					user.setSignature(userSignatureLayout.getContentText());
					user.setNickname(userNickNameLayout.getContentText());
					if (sexId == 1) {
						user.setSex(SEX_MAN);
					} else {
						user.setSex(SEX_WOMAN);
					}
					Date d = DateUtils.toDate(birthContent.getText().toString(), "yyyy-MM-dd");
					user.setBirthday(d);

					// Age counts whole calendar years between the two dates and ignores month and
					// day; it is left unchanged when either date is missing.
					Date current = DateUtils.getCurrtentTimes();
					if (current != null && d != null) {
						user.setAge(current.getYear() - d.getYear());
					}
					showShortToast("个人资料保存成功");
					break;

				case IMessageDefine.MSG_PROPERTY_SAVE_FAILED:
					showShortToast("个人资料保存失败");
					break;
				case IMessageDefine.MSG_UPLOAD_USER_AVATAR_SUCCEED:
					// The reply carries an icon key; it is turned into an int and then into the
					// icon URL stored on the shared user.
					String icon = ImageUtils.getURLByIconKey(NumberUtils.toInt(msg.obj.toString()));
					UserInfoLayout.getVelremexUser().setIcon(icon);
					showShortToast("头像修改成功");
					break;
				case IMessageDefine.MSG_UPLOAD_USER_AVATAR_FAILED:
					showShortToast("头像修改失败");
					break;
				}
			}
		};
	}

	@Override
	protected boolean onInputFinish(int rid, String content) {
		if (rid == R.id.user_signature) {
			UserComponent.defaultComponent().saveProperty("signature", content, mHandler);
		} else if (rid == R.id.user_nickname) {
			UserComponent.defaultComponent().saveProperty("nickname", content, mHandler);
		}
		return super.onInputFinish(rid, content);
	}

}
