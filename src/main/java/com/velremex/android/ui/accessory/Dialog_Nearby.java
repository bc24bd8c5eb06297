/*
 * Presents a filter dialog for nearby searches with three category tabs (person, journey, group),
 * each of which shows its own row of sub-option buttons or none. layoutType holds the current
 * category and subType the chosen code from the public TYPE constants. The show and choose methods
 * keep both fields in step and repaint button backgrounds. Enter passes subType and a category
 * label to the listener, then dismisses; cancel dismisses without calling it.
 */
package com.velremex.android.ui.accessory;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velremex.android.ui.R;

public class Dialog_Nearby extends Dialog implements View.OnClickListener {
	/**
	 * Category codes 6 to 8 are private and distinct from the public sub-type codes 0 to 5; only
	 * layoutType holds them.
	 */
	private final int LAYOUTTYPE_PERSON = 6;
	private final int LAYOUTTYPE_JOURNEY = 7;
	private final int LAYOUTTYPE_GROUP = 8;

	private LinearLayout laySex;
	private LinearLayout layState;

	private Button btnPerson; // 人
	private Button btnJourney; // 行程
	private Button btnGroup; // 群

	private Button btnAll; // 全部
	private Button btnMale; // 男
	private Button btnFemale; // 女
	private Button btnFutrue; // 未出行
	private Button btnIng; // 出行中

	private Button btnCancel; // 取消
	private Button btnEnter; // 确定

	private onChangeType listener;

	/**
	 * Derived from subType in the constructor, then overwritten by whichever show method ran last;
	 * the enter case reads it to pick the description.
	 */
	private int layoutType;
	private int subType;

	public interface onChangeType {
		void onEnter(int type, String description);
	}

	/**
	 * Codes are grouped by range: 0 to 2 belong to person, 3 and 4 to journey, and 5 to group,
	 * which is how getLayoutTypt classifies them.
	 */
	public static final int TYPE_NEARBY_PERSON_ALL = 0;
	public static final int TYPE_NEARBY_PERSON_MALE = 1;
	public static final int TYPE_NEARBY_PERSON_FEMALE = 2;
	public static final int TYPE_NEARBY_JOURNEY_FUTURE = 3;
	public static final int TYPE_NEARBY_JOURNEY_ING = 4;
	public static final int TYPE_NEARBY_GROUP = 5;

	public Dialog_Nearby(Context context, onChangeType change, int subType) {
		super(context, R.style.mydialog);
		// requestWindowFeature has to run before setContentView, which happens later in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		listener = change;
		this.subType = subType;
		// Computed now so onCreate can choose which panel to show first.
		layoutType = getLayoutTypt(subType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_nearby);
		// setView must run before the show methods, since they dereference the view fields it
		// fills.
		setView();
		if (layoutType == LAYOUTTYPE_PERSON)
			showPerson(subType);
		else if (layoutType == LAYOUTTYPE_JOURNEY)
			showJourney(subType);
		else
			showGroup();
	}

	/**
	 * Returns the dialog to person/all. It touches views, so it must only be called after onCreate
	 * has run setView.
	 */
	public void reset() {
		subType = TYPE_NEARBY_PERSON_ALL;
		layoutType = getLayoutTypt(subType);
		showPerson(subType);
	}

	private int getLayoutTypt(int subtype) {
		// Range check on the code: for example, 4 fails < 3 but passes < 5, giving journey. Any
		// value of 5 or more gives group, and any negative value gives person.
		return (subtype < TYPE_NEARBY_JOURNEY_FUTURE) ? LAYOUTTYPE_PERSON
				: (subtype < TYPE_NEARBY_GROUP) ? LAYOUTTYPE_JOURNEY : LAYOUTTYPE_GROUP;
	}

	private void setView() {
		laySex = (LinearLayout) findViewById(R.id.dialog_nearby_layout_sexchoice);
		layState = (LinearLayout) findViewById(R.id.dialog_nearby_layout_statechoice);

		btnPerson = (Button) findViewById(R.id.dialog_nearby_person);
		btnJourney = (Button) findViewById(R.id.dialog_nearby_journey);
		btnGroup = (Button) findViewById(R.id.dialog_nearby_group);

		btnAll = (Button) findViewById(R.id.dialog_nearby_all);
		btnMale = (Button) findViewById(R.id.dialog_nearby_male);
		btnFemale = (Button) findViewById(R.id.dialog_nearby_female);
		btnFutrue = (Button) findViewById(R.id.dialog_nearby_futrue);
		btnIng = (Button) findViewById(R.id.dialog_nearby_ing);

		btnCancel = (Button) findViewById(R.id.dialog_nearby_cancel);
		btnEnter = (Button) findViewById(R.id.dialog_nearby_enter);

		btnPerson.setOnClickListener(this);
		btnJourney.setOnClickListener(this);
		btnGroup.setOnClickListener(this);

		btnAll.setOnClickListener(this);
		btnMale.setOnClickListener(this);
		btnFemale.setOnClickListener(this);
		btnFutrue.setOnClickListener(this);
		btnIng.setOnClickListener(this);

		btnCancel.setOnClickListener(this);
		btnEnter.setOnClickListener(this);
	}

	/**
	 * Shows the sex row and highlights the person tab, then leaves storing subType and
	 * highlighting the sub-button to chooseSex.
	 */
	private void showPerson(int type) {
		laySex.setVisibility(View.VISIBLE);
		layState.setVisibility(View.GONE);

		btnPerson.setBackgroundResource(R.drawable.ic_bnt_nearby_selected);
		btnJourney.setBackgroundResource(R.drawable.beijing);
		btnGroup.setBackgroundResource(R.drawable.beijing);

		layoutType = LAYOUTTYPE_PERSON;
		chooseSex(type);
	}

	private void showJourney(int type) {
		laySex.setVisibility(View.GONE);
		layState.setVisibility(View.VISIBLE);

		btnJourney.setBackgroundResource(R.drawable.ic_bnt_nearby_selected);
		btnPerson.setBackgroundResource(R.drawable.beijing);
		btnGroup.setBackgroundResource(R.drawable.beijing);

		layoutType = LAYOUTTYPE_JOURNEY;
		chooseState(type);

	}

	private void showGroup() {
		laySex.setVisibility(View.GONE);
		layState.setVisibility(View.GONE);

		btnGroup.setBackgroundResource(R.drawable.ic_bnt_nearby_selected);
		btnPerson.setBackgroundResource(R.drawable.beijing);
		btnJourney.setBackgroundResource(R.drawable.beijing);

		layoutType = LAYOUTTYPE_GROUP;
		// Group has no sub-options, so subType is forced to 5 here, replacing any person or
		// journey code chosen before.
		subType = TYPE_NEARBY_GROUP;
	}

	/**
	 * Clears all five sub-option highlights, including those in the hidden row, so at most one
	 * stays selected after a choose method runs.
	 */
	private void replaceAll() {
		btnAll.setBackgroundResource(R.drawable.beijing);
		btnMale.setBackgroundResource(R.drawable.beijing);
		btnFemale.setBackgroundResource(R.drawable.beijing);

		btnFutrue.setBackgroundResource(R.drawable.beijing);
		btnIng.setBackgroundResource(R.drawable.beijing);
	}

	private void chooseSex(int type) {
		replaceAll();
		// Stored even when it matches none of the three codes, in which case no button is
		// highlighted.
		subType = type;
		if (subType == TYPE_NEARBY_PERSON_ALL) {
			btnAll.setBackgroundResource(R.drawable.ic_bnt_nearby_selected);
		} else if (subType == TYPE_NEARBY_PERSON_MALE)
			btnMale.setBackgroundResource(R.drawable.ic_bnt_nearby_selected);
		else if (subType == TYPE_NEARBY_PERSON_FEMALE)
			btnFemale.setBackgroundResource(R.drawable.ic_bnt_nearby_selected);
	}

	private void chooseState(int type) {
		replaceAll();
		subType = type;
		if (subType == TYPE_NEARBY_JOURNEY_FUTURE) {
			btnFutrue.setBackgroundResource(R.drawable.ic_bnt_nearby_selected);
		} else if (subType == TYPE_NEARBY_JOURNEY_ING) {
			btnIng.setBackgroundResource(R.drawable.ic_bnt_nearby_selected);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switching tabs resets the choice to that category's first option: ALL for person, FUTURE
		// for journey.
		case R.id.dialog_nearby_person:
			showPerson(TYPE_NEARBY_PERSON_ALL);
			break;
		case R.id.dialog_nearby_journey:
			showJourney(TYPE_NEARBY_JOURNEY_FUTURE);
			break;
		case R.id.dialog_nearby_group:
			showGroup();
			break;
		case R.id.dialog_nearby_all:
			chooseSex(TYPE_NEARBY_PERSON_ALL);
			break;
		case R.id.dialog_nearby_male:
			chooseSex(TYPE_NEARBY_PERSON_MALE);
			break;
		case R.id.dialog_nearby_female:
			chooseSex(TYPE_NEARBY_PERSON_FEMALE);
			break;
		case R.id.dialog_nearby_futrue:
			chooseState(TYPE_NEARBY_JOURNEY_FUTURE);
			break;
		case R.id.dialog_nearby_ing:
			chooseState(TYPE_NEARBY_JOURNEY_ING);
			break;
		case R.id.dialog_nearby_cancel:
			// Cancel dismisses without notifying the listener, but any tab or subType changed
			// meanwhile stays in the fields.
			dismiss();
			break;
		case R.id.dialog_nearby_enter:
			String result = null;
			// The label comes from layoutType, not subType. listener is called without a null
			// check, so the constructor must receive a non-null one.
			if (layoutType == LAYOUTTYPE_PERSON)
				result = "附近的人";
			else if (layoutType == LAYOUTTYPE_JOURNEY)
				result = "附近的行程";
			else if (layoutType == LAYOUTTYPE_GROUP)
				result = "附近的群";
			listener.onEnter(subType, result);
			dismiss();
			break;
		default:
			break;
		}
	}

}
