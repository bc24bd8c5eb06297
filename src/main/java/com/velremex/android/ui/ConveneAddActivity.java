/*
 * Builds and publishes a new convoke post from a departure date, a departure region, a destination
 * region and a description, all gathered into the single ConvokeBean field. Region picking goes
 * through ChooseDesActivity, with the bean's own Region object placed under the
 * "_key_region_object" MemoryUtil key and read back from the bean when the chooser returns
 * RESULT_OK. Publishing validates the fields and hands the bean to ForumComponent with mHandler.
 * The handler closes the screen with RESULT_OK only when the save-succeeded message arrives.
 */
package com.velremex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.AppHandler;
import com.velremex.android.view.InputLayout;
import com.velremex.bean.ConvokeBean;
import com.velremex.bean.Region;
import com.velremex.component.ForumComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.DatePickerDialogUtils;
import com.velremex.utils.DateUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;

import java.util.Date;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_convene_add_layout)
public final class ConveneAddActivity extends AppInputActivity {

	@InjectView(id = R.id.convene_des_layout)
	InputLayout describe;

	@InjectView(id = R.id.convene_departure_time)
	TextView gooffTime;

	@InjectView(id = R.id.convene_dep_code)
	TextView depName;

	@InjectView(id = R.id.convene_des_code)
	TextView desName;

	/**
	 * This one bean collects every choice made on this screen and is the object sent to
	 * publishConvoke; region results are copied into its city, district and detail-address fields.
	 */
	private ConvokeBean bean = new ConvokeBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		/*****************Top Bar***********************/
		enableLeftButton();
		setTitleText("写召集帖");
		enableRightButtonText("发布");
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);

		loadInputLayout(describe);

		// Drops any region object left under the shared key before this screen starts storing its
		// own regions there.
		MemoryUtil.remove("_key_region_object");
	}

	@Override
	public void onClick(View view) {
		String time;
		String content;
		switch (view.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			time = gooffTime.getText().toString().trim();
			content = describe.getContentText();
			// Checks run in the order time, departure, destination and stop at the first empty one
			// with a toast; the description may be empty. Departure and destination are judged by
			// the bean's detail addresses, which in this class are set only in onActivityResult.
			if (StringUtils.isEmpty(time)) {
				showShortToast("出发时间不能为空");
			} else if (StringUtils.isEmpty(bean.getDepDetailAddress())) {
				showShortToast("出发地不能为空");
			} else if (StringUtils.isEmpty(bean.getDesDetailAddress())) {
				showShortToast("目的地不能为空");
			} else {
				bean.setContent(content);
				// The picked text is parsed with the yyyy-MM-dd pattern, the same pattern the
				// detail screen uses to display the departure date.
				bean.setGoOff(DateUtils.toDate(time, "yyyy-MM-dd"));
				ForumComponent.defaultComponent().publishConvoke(bean,
						mHandler);
			}
			break;
		case R.id.convene_dep_code_layout:
			// Stores the bean's departure Region under the shared key before the chooser opens.
			MemoryUtil.putObject("_key_region_object", bean.getDepRegion());
			Intent intentDep = new Intent();
			intentDep.setClass(this, ChooseDesActivity.class);
			// Both choosers use RESULT_CODE_CHOOSE_PLACE, so either return refreshes departure and
			// destination together.
			startActivityWithAnim(intentDep, RESULT_CODE_CHOOSE_PLACE);
			break;
		case R.id.convene_des_code_layout:
			MemoryUtil.putObject("_key_region_object", bean.getDesRegion());
			Intent intentDes = new Intent();
			intentDes.setClass(this, ChooseDesActivity.class);
			startActivityWithAnim(intentDes, RESULT_CODE_CHOOSE_PLACE);
			break;
		case R.id.convene_departure_time_layout:
			Date currentTime = bean.getPubTime();
			if (currentTime == null) {
				currentTime = DateUtils.getCurrtentTimes();
			}
			DatePickerDialogUtils.setFutureDateDialog(this, gooffTime,
					currentTime);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads both regions back from the bean rather than from data, and copies city, district
		// and detail address for each end, so one return updates both. An empty detail address is
		// shown as blank text and still fails the publish check.
		if (requestCode == RESULT_CODE_CHOOSE_PLACE && resultCode == Activity.RESULT_OK) {
			Region start = bean.getDepRegion();
			Region destination = bean.getDesRegion();
			bean.setDepCityName(start.getCityName());
			bean.setDepDistrictName(start.getDistrictName());
			bean.setDepDetailAddress(start.getDetailAddress());
			bean.setDesCityName(destination.getCityName());
			bean.setDesDistrictName(destination.getDistrictName());
			bean.setDesDetailAddress(destination.getDetailAddress());
			depName.setText(StringUtils.isEmpty(start.getDetailAddress()) ? ""
					: start.getDetailAddress());
			desName.setText(StringUtils.isEmpty(destination.getDetailAddress()) ? ""
					: destination.getDetailAddress());
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_CONVOKE_SAVE_SUCCEED:
					showShortToast("召集帖保存成功");
					// RESULT_OK is set before finishing so the caller can tell a post was saved;
					// on failure the screen stays open with its input for another try.
					ConveneAddActivity.this.setResult(Activity.RESULT_OK);
					finishWithAnim();
					break;
				case IMessageDefine.MSG_CONVOKE_SAVE_FAILED:
					showShortToast("召集帖保存失败");
					break;
				default:
					break;
				}
			}
		};
	}

}
