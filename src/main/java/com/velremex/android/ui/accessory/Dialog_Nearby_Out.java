/*
 * Shows the nearby filter for a single category, fixed in the constructor from the incoming
 * sub-type code, with a title and hint set to match. It has no category tabs, so layoutType never
 * changes after construction, and only the choose methods can change subType. The group case hides
 * both option rows and the hint, and shows a spacer view in their place. It reuses Dialog_Nearby's
 * TYPE codes but declares its own onChangeType interface; enter calls it with subType and the
 * category label before dismissing.
 */
package com.velremex.android.ui.accessory;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.ui.R;

public final class Dialog_Nearby_Out extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Same private category codes as in Dialog_Nearby, kept as a separate copy here; layoutType
	 * holds one of them.
	 */
	private final int LAYOUTTYPE_PERSON = 6;
	private final int LAYOUTTYPE_JOURNEY = 7;
	private final int LAYOUTTYPE_GROUP = 8;
	private TextView txtTitle;
	private TextView txtHint;
	private LinearLayout laySex;
	private LinearLayout layState;
	/**
	 * Visible only for the group category, where neither option row is shown.
	 */
	private View spaceView;
	private Button btnAll; // 全部
	private Button btnMale; // 男
	private Button btnFemale; // 女
	private Button btnFutrue; // 未出行
	private Button btnIng; // 出行中
	private Button btnCancel; // 取消
	private Button btnEnter; // 确定
	private onChangeType listener;
	private int layoutType;
	private int subType;

	public Dialog_Nearby_Out(Context context, onChangeType change, int subType) {
		super(context, R.style.mydialog);
		requestWindowFeature(1);
		setCanceledOnTouchOutside(true);
		listener = change;
		this.subType = subType;
		layoutType = getLayoutTypt(subType);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_nearby_out);
		setView();
		// Each branch sets the texts after its show call. Group hides the hint because it has no
		// options to choose from.
		if (layoutType == LAYOUTTYPE_PERSON) {
			showPerson(subType);
			txtTitle.setText("附近的人");
			txtHint.setText("性别选择");
		} else if (layoutType == LAYOUTTYPE_JOURNEY) {
			showJourney(subType);
			txtTitle.setText("附近的行程");
			txtHint.setText("状态选择");
		} else {
			showGroup();
			txtHint.setVisibility(View.GONE);
			txtTitle.setText("附近的群");
		}
	}

	private int getLayoutTypt(int subtype) {
		// Same thresholds as Dialog_Nearby: below 3 is person, 3 or 4 is journey, and 5 or above
		// is group; for example, 2 gives person.
		return subtype < Dialog_Nearby.TYPE_NEARBY_JOURNEY_FUTURE ? LAYOUTTYPE_PERSON : subtype < Dialog_Nearby.TYPE_NEARBY_GROUP ? LAYOUTTYPE_JOURNEY
				: LAYOUTTYPE_GROUP;
	}

	/**
	 * No tab buttons are looked up here. setView must still run before the show methods, which
	 * read laySex, layState and spaceView.
	 */
	private void setView() {
		txtTitle = (TextView) findViewById(R.id.dialog_nearby_out_title);
		txtHint = (TextView) findViewById(R.id.dialog_nearby_out_hint);
		laySex = (LinearLayout) findViewById(R.id.dialog_nearby_out_layout_sexchoice);
		layState = (LinearLayout) findViewById(R.id.dialog_nearby_out_layout_statechoice);
		spaceView = findViewById(R.id.dialog_space);
		btnAll = (Button) findViewById(R.id.dialog_nearby_out_all);
		btnMale = (Button) findViewById(R.id.dialog_nearby_out_male);
		btnFemale = (Button) findViewById(R.id.dialog_nearby_out_female);
		btnFutrue = (Button) findViewById(R.id.dialog_nearby_out_futrue);
		btnIng = (Button) findViewById(R.id.dialog_nearby_out_ing);
		btnCancel = (Button) findViewById(R.id.dialog_nearby_out_cancel);
		btnEnter = (Button) findViewById(R.id.dialog_nearby_out_enter);
		btnAll.setOnClickListener(this);
		btnMale.setOnClickListener(this);
		btnFemale.setOnClickListener(this);
		btnFutrue.setOnClickListener(this);
		btnIng.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnEnter.setOnClickListener(this);
	}

	private void showPerson(int type) {
		laySex.setVisibility(View.VISIBLE);
		layState.setVisibility(View.GONE);
		spaceView.setVisibility(View.GONE);
		layoutType = LAYOUTTYPE_PERSON;
		chooseSex(type);
	}

	private void showJourney(int type) {
		laySex.setVisibility(View.GONE);
		layState.setVisibility(View.VISIBLE);
		spaceView.setVisibility(View.GONE);
		layoutType = LAYOUTTYPE_JOURNEY;
		chooseState(type);
	}

	private void showGroup() {
		laySex.setVisibility(View.GONE);
		layState.setVisibility(View.GONE);
		spaceView.setVisibility(View.VISIBLE);
		layoutType = LAYOUTTYPE_GROUP;
		// Forces the group code, so a constructor value of, for example, 7 maps to group and is
		// reported to the listener as 5.
		subType = Dialog_Nearby.TYPE_NEARBY_GROUP;
	}

	/**
	 * Clears every sub-option highlight so the choose method that follows leaves at most one
	 * selected.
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
		// Stored even when no branch below matches, in which case no button is highlighted.
		subType = type;
		if (subType == Dialog_Nearby.TYPE_NEARBY_PERSON_ALL) {
			btnAll.setBackgroundResource(R.drawable.ic_bnt_nearby_selected);

		} else if (subType == Dialog_Nearby.TYPE_NEARBY_PERSON_MALE) {
			btnMale.setBackgroundResource(R.drawable.ic_bnt_nearby_selected);

		} else if (subType == Dialog_Nearby.TYPE_NEARBY_PERSON_FEMALE) {
			btnFemale.setBackgroundResource(R.drawable.ic_bnt_nearby_selected);

		}
	}

	private void chooseState(int type) {
		replaceAll();
		// Stored even when it is neither journey code, in which case no button is highlighted.
		subType = type;
		if (subType == Dialog_Nearby.TYPE_NEARBY_JOURNEY_FUTURE) {
			btnFutrue.setBackgroundResource(R.drawable.ic_bnt_nearby_selected);

		} else if (subType == Dialog_Nearby.TYPE_NEARBY_JOURNEY_ING) {
			btnIng.setBackgroundResource(R.drawable.ic_bnt_nearby_selected);

		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_nearby_out_all:
			chooseSex(Dialog_Nearby.TYPE_NEARBY_PERSON_ALL);
			break;

		case R.id.dialog_nearby_out_male:
			chooseSex(Dialog_Nearby.TYPE_NEARBY_PERSON_MALE);
			break;
		case R.id.dialog_nearby_out_female:
			chooseSex(Dialog_Nearby.TYPE_NEARBY_PERSON_FEMALE);
			break;
		case R.id.dialog_nearby_out_futrue:
			chooseState(Dialog_Nearby.TYPE_NEARBY_JOURNEY_FUTURE);
			break;
		case R.id.dialog_nearby_out_ing:
			chooseState(Dialog_Nearby.TYPE_NEARBY_JOURNEY_ING);
			break;
		case R.id.dialog_nearby_out_cancel:
			// Dismisses without calling the listener; the fields keep any choice made before
			// cancel.
			dismiss();
			break;
		case R.id.dialog_nearby_out_enter:

			String result = null;
			// Because layoutType is fixed here, the label always matches the title set in
			// onCreate. As in Dialog_Nearby, the listener must be non-null.
			if (layoutType == LAYOUTTYPE_PERSON) {
				result = "附近的人";
			} else {
				if (layoutType == LAYOUTTYPE_JOURNEY) {
					result = "附近的行程";
				} else if (layoutType == LAYOUTTYPE_GROUP) {
					result = "附近的群";
				}
			}
			listener.onEnter(subType, result);
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Separate from Dialog_Nearby.onChangeType despite the same signature, so a caller of this
	 * dialog must implement this one.
	 */
	public interface onChangeType {
		void onEnter(int type, String description);
	}
}
