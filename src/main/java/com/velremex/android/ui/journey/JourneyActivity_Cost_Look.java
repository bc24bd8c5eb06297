/*
 * Shows one expense record read-only: its amount, use category, time, vendor name and address,
 * remark and the members who share it. onCreate reads the record id from the launch extras and
 * then calls setView. setView binds the views, builds the category labels and loads the record
 * from the local expenses DAO. It then calls displayBill, which fills every field from that
 * record. The only handled click is the left header button, which closes the screen.
 */
package com.velremex.android.ui.journey;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.adapter.BillTeamerAdapter;
import com.velremex.android.api.Expenses;
import com.velremex.android.api.ExpensesDetail;
import com.velremex.android.api.Position;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.web.service.JourneyExpensesComponent;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看账目
 */
public final class JourneyActivity_Cost_Look extends FlowActivity {
	/**
	 * Extra key under which the caller passes the id of the expense to show; onCreate reads it
	 * with findLong.
	 */
	public static final String KEY_EXPENSES_ID = "_key_expenses_id";

	private TextView moneyTxt;
	private TextView useTxt;
	private TextView timeTxt;
	private TextView labelOne;
	private TextView placeNameTxt;
	private LinearLayout placeNamelayout;
	private LinearLayout addressLayout;
	private TextView labelTwo;
	private TextView adrressTxt;
	private TextView memoTxt;
	private MyListView listView;

	/**
	 * Category labels indexed directly by the record's item code, 0 through 5; filled in setView
	 * once resources are available.
	 */
	private String[] uses = null;

	/**
	 * Replaced by the DAO query in setView, which may yield null; displayBill then shows nothing.
	 */
	private Expenses expenses = new Expenses();
	/**
	 * Vendor-name labels for item codes 1 to 4, read at index item - 1.
	 */
	private String[] placeNames = { "餐馆名称", "交通类型", "宾馆名称", "店面名称", "场所名称" };
	/**
	 * Address labels: indexes 0 to 3 serve item codes 1 to 4 via item - 1, while index 5 is read
	 * directly for item code 5.
	 */
	private String[] adrresss = { "餐馆地址", "路线", "宾馆地址", "店面地址", "场所地址", "地址" };
	/**
	 * Filled from the loaded record in displayBill and handed to the member list adapter.
	 */
	private List<ExpensesDetail> expensesDetails = new ArrayList<ExpensesDetail>();

	private JourneyExpensesComponent component;
	private Long expensesId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_cost_look);
		component = JourneyExpensesComponent.defaultComponent();
		// The id must be read before setView, because setView queries the DAO with it.
		expensesId = findLong(KEY_EXPENSES_ID);
		setView();
	}

	/**
	 * 执行初始化
	 */
	public void setView() {
		enableLeftButtonText();
		disableRightButton();
		setTitleText(R.string.look_expenses);
		moneyTxt = (TextView) findViewById(R.id.activity_journey_cost_look_money);
		useTxt = (TextView) findViewById(R.id.activity_journey_cost_look_use);
		timeTxt = (TextView) findViewById(R.id.activity_journey_cost_look_time);
		placeNameTxt = (TextView) findViewById(R.id.activity_journey_cost_look_activity_name);
		placeNamelayout = (LinearLayout) findViewById(R.id.activity_journey_cost_look_activity_name_layout);
		labelOne = (TextView) findViewById(R.id.activity_journey_cost_look_activity_name_txt);
		addressLayout = (LinearLayout) findViewById(R.id.activity_journey_cost_look_activity_place_layout);
		adrressTxt = (TextView) findViewById(R.id.activity_journey_cost_look_activity_place);
		labelTwo = (TextView) findViewById(R.id.activity_journey_cost_look_activity_place_txt);
		memoTxt = (TextView) findViewById(R.id.activity_journey_cost_look_memo);
		listView = (MyListView) findViewById(R.id.activity_journey_cost_look_listview);
		// The order matters: index 0 is the generic cost label and index 5 is other, matching the
		// item codes that displayBill uses to index this array.
		uses = new String[] { getString(R.string.cost), getString(R.string.eat), getString(R.string.traffic), getString(R.string.hotel),
				getString(R.string.look), getString(R.string.other) };
		// Must run after the views are bound, because displayBill writes into them straight away.
		expenses = component.defaultExpensesDao().queryExpenses(expensesId);
		displayBill();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左部菜单
		case R.id.head_top_bar_left:
			finish();
			break;
		default:
			break;
		}
	}

	// 显示账目内容数据
	private void displayBill() {
		// A null record from the DAO leaves the layout's default contents untouched.
		if (expenses != null) {
			if (expenses.getOccurmoney() != null)
				moneyTxt.setText(NumberUtils.moneyFormater(expenses.getOccurmoney(), "###,##0.00"));
			Long item = expenses.getItem();
			Position pos = expenses.getVendorPosition();
			// Item code 0 is the generic cost category, which has no vendor, so both the name row
			// and the address row are hidden.
			if (item.intValue() == 0) {
				placeNamelayout.setVisibility(View.GONE);
				addressLayout.setVisibility(View.GONE);
			} else {
				// Code 5 has no vendor name; it reads adrresss[5] directly instead of the item - 1
				// offset used below.
				if (item.intValue() == 5) {// 其他账目
					placeNamelayout.setVisibility(View.GONE);
					addressLayout.setVisibility(View.VISIBLE);
					labelTwo.setText(adrresss[item.intValue()]);
					adrressTxt.setText(pos != null ? pos.getName() : "");
				} else {
					placeNamelayout.setVisibility(View.VISIBLE);
					addressLayout.setVisibility(View.VISIBLE);
					// The offset maps codes 1 to 4 onto the first four labels; for example, code 2
					// gives placeNames[1] and adrresss[1], while useTxt gets uses[2].
					labelOne.setText(placeNames[item.intValue() - 1]);
					placeNameTxt.setText(expenses.getVendorname());
					labelTwo.setText(adrresss[item.intValue() - 1]);
					adrressTxt.setText(pos != null ? pos.getName() : "");
				}
			}
			// Unlike the label arrays, uses is indexed by the raw item code with no offset.
			useTxt.setText(uses[item.intValue()]);
			if (expenses.getOccurtime() != null)
				timeTxt.setText(DateUtils.toDateString(expenses.getOccurtime(), "yyyy-MM-dd HH:mm"));
			if (!StringUtils.isEmpty(expenses.getRemark()))
				memoTxt.setText(expenses.getRemark());
			// 分担成员
			expensesDetails = expenses.getDetails();
			BillTeamerAdapter adapter = new BillTeamerAdapter(this, null);
			// The adapter is attached to the list before its data is loaded.
			listView.setAdapter(adapter);
			adapter.loadList(expensesDetails);
		}
	}
}
