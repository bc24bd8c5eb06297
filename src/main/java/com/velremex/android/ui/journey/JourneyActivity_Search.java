/*
 * Collects journey search filters through dialogs into one JourneySearchCondition and opens
 * JourneyActivity_Search_List with it as an intent extra. setView builds the condition, so it must
 * run before any tap is handled. Each row's dialog callback updates both the row's TextView and
 * the matching condition field. The condition lives as long as the screen does, so a later search
 * reuses every filter set earlier. Of the two search buttons, one requires a keyword and the other
 * sends whatever is set, turning the chosen date into a whole-day time range.
 */
package com.velremex.android.ui.journey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.api.JourneySearchCondition;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.common.DialogUtils;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.MyDialogSelect;
import com.velremex.android.widget.OnMyEditClickListener;
import com.velremex.android.widget.OnMyItemClickListener;

import java.util.Date;

public final class JourneyActivity_Search extends FlowActivity {

	private TextView					keyTxt;
	/**
	 * Last trimmed keyword read from keyTxt when a search button is tapped.
	 */
	private String						key;

	private TextView					sPlaceTxt;
	private TextView					mPlaceTxt;
	private TextView					sTimeTxt;
	/**
	 * Reset to the current time on each tap of the departure-time row, then handed to the date
	 * dialog.
	 */
	private Date						date;
	private TextView					daysTxt;

	/**
	 * Index picked in the state dialog: 0 or 1, in the order the two options are listed. It is
	 * stored on the condition as its decimal string.
	 */
	private int							state;
	private TextView					stateTxt;
	/**
	 * Shared by every dialog callback and both search buttons. It is never recreated between
	 * searches, so earlier choices carry over.
	 */
	private JourneySearchCondition		condition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_search);
		setView();
	}

	public void setView() {
		enableLeftButtonText();
		disableRightButton();
		setTitleText("搜索行程");
		keyTxt = (TextView) findViewById(R.id.activity_journey_search_key);
		sPlaceTxt = (TextView) findViewById(R.id.activity_journey_search_place_txt);
		mPlaceTxt = (TextView) findViewById(R.id.activity_journey_search_midplace_txt);
		sTimeTxt = (TextView) findViewById(R.id.activity_journey_search_gooff_txt);
		daysTxt = (TextView) findViewById(R.id.activity_journey_search_days_txt);
		stateTxt = (TextView) findViewById(R.id.activity_journey_search_state_txt);
		// Starts ordered by HEAT and at page 0.
		condition = new JourneySearchCondition(JourneySearchCondition.JourneyListOrderBy.HEAT);
		condition.setPage(0);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			this.finish();
			break;
		case R.id.activity_journey_search_place:
			// Prefills the dialog with the stored departure, or an empty string when none is set.
			String splace = "";
			if (!StringUtils.isEmpty(condition.getDeparture())) {
				splace = condition.getDeparture();
			}
			new MyDialogEdit(this, getString(R.string.input_start_place),
					splace, 1, new OnMyEditClickListener() {
						@Override
						public void onMyEditClick(String content) {
							String dep = content.trim();
							// Input that is blank after trimming is ignored, so the dialog cannot
							// clear a departure. Otherwise the untrimmed text is shown and stored.
							if (!StringUtils.isEmpty(dep)) {
								sPlaceTxt.setText(content);
								condition.setDeparture(content);
							}
						}
					}).show();
			break;
		case R.id.activity_journey_search_midplace:
			String mplace = "";
			if (!StringUtils.isEmpty(condition.getPoint())) {
				mplace = condition.getPoint();
			}
			new MyDialogEdit(this, getString(R.string.input_mid_place), mplace,
					1, new OnMyEditClickListener() {
						@Override
						public void onMyEditClick(String content) {
							// Unlike departure, any input is accepted here, including an empty
							// string.
							mPlaceTxt.setText(content);
							condition.setPoint(content);
						}
					}).show();
			break;
		case R.id.activity_journey_search_gooff:
			date = DateUtils.getCurrtentTimes();
			// sTimeTxt goes to the date dialog. The search-all branch later reads its text as a
			// yyyy-MM-dd date.
			DialogUtils.setDateDialog(this, sTimeTxt, date);
			break;
		case R.id.activity_journey_search_days:
			String days = "";
			if (condition.getEndCycle() != null) {
				// Prefills with the end cycle, which always equals the begin cycle because the
				// callback below sets both.
				days = String.valueOf(condition.getEndCycle());
			}
			new MyDialogEdit(this, getString(R.string.input_days),
					days, 2, new OnMyEditClickListener() {

						@Override
						public void onMyEditClick(String content) {
							// Only numeric input is applied. One value sets both begin and end
							// cycle, so "5" gives begin 5, end 5 and a label of "5 " plus the day
							// unit.
							if (NumberUtils.isNumber(content)) {
								daysTxt.setText(content + " "
										+ getString(R.string.unit_day));
								condition.setBeginCycle(NumberUtils
										.toInt(content));
								condition.setEndCycle(NumberUtils
										.toInt(content));
							}
						}
					}).show();
			break;
		case R.id.activity_journey_search_state:
			new MyDialogSelect(this, getString(R.string.select_state),
					new String[] { getString(R.string.runing),
							getString(R.string.benging) },
					new OnMyItemClickListener() {
						@Override
						public void onMyItemClick(int id) {
							// Mirrors the option order above, so id 0 shows runing and id 1 shows
							// benging. Both arrays must change together.
							int[] idArray = new int[] { R.string.runing,
									R.string.benging };
							stateTxt.setText(idArray[id]);
							state = id;
							condition.setState(String.valueOf(state));
						}
					}).show();
			break;
		case R.id.activity_journey_search_btn_all:
			// A blank field clears a keyword stored by an earlier search.
			key = keyTxt.getText().toString().trim();
			if (!StringUtils.isEmpty(key)) {
				condition.setKeyword(key);
			} else {
				condition.setKeyword(null);
			}
			String dateString = sTimeTxt.getText().toString();
			// Appending 00:00:00 and 23:59:59 to the date text gives a range covering that whole
			// day. With no date text, times from an earlier search stay on the condition.
			if (!StringUtils.isEmpty(dateString)) {
				condition.setBeginTime(DateUtils.toDate(dateString
						+ " 00:00:00", "yyyy-MM-dd HH:mm:ss"));
				condition.setEndTime(DateUtils.toDate(dateString
						+ " 23:59:59", "yyyy-MM-dd HH:mm:ss"));
			}
			VelremexUtils.hideVirtualKeyPad(this, keyTxt);
			// The list screen reads the condition back under KEY_CONDITION.
			intent.putExtra(JourneyActivity_Search_List.KEY_CONDITION,
					condition);
			intent.setClass(JourneyActivity_Search.this,
					JourneyActivity_Search_List.class);
			startActivity(intent);
			break;
		case R.id.activity_journey_search_btn:
			key = keyTxt.getText().toString().trim();
			// An empty keyword only shows a prompt and opens nothing. Unlike search-all, this
			// branch does not apply the date text.
			if (StringUtils.isEmpty(key)) {
				showText(R.string.journey_key);
			} else {
				VelremexUtils.hideVirtualKeyPad(this, keyTxt);
				condition.setKeyword(key);
				intent.putExtra(JourneyActivity_Search_List.KEY_CONDITION,
						condition);
				intent.setClass(JourneyActivity_Search.this,
						JourneyActivity_Search_List.class);
				startActivity(intent);
			}
			break;
		}
	}

}
