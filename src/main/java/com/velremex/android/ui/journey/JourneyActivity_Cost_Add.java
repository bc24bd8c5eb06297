/*
 * Screen for creating or editing one trip expense: it loads an existing Expenses record or creates
 * a new one, then lets the user set the total, type, time, vendor rows, remark, a voice recording
 * and which team members share the cost. Every change to the total or to a member's share or
 * activation is written into the shared expenses object, followed by expenses.compute() and a list
 * refresh through displayTeamerList. saveBill validates the record and passes it, with any
 * recorder file, to the component. The result comes back as a handler message that either finishes
 * with result code 1 or shows an error. setView must run before queryData, because it reads the
 * mode and ids that queryData depends on.
 */
package com.velremex.android.ui.journey;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.android.adapter.BillTeamerAdapter;
import com.velremex.android.api.Expenses;
import com.velremex.android.api.ExpensesDetail;
import com.velremex.android.api.Position;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyExpensesComponent;
import com.velremex.android.common.DialogUtils;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_Guide;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.MyDialogSelectImg;
import com.velremex.android.widget.MyListView;
import com.velremex.android.widget.OnMyEditClickListener;
import com.velremex.android.widget.OnMyItemClickListener;
import com.velremex.android.widget.VelremexDialogRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新建费用
 */
public final class JourneyActivity_Cost_Add extends FlowActivity {

	public final static String KEY_JOURNEY_ID = "_key_journey_id";
	public final static String KEY_EXPENSES_ID = "_key_expenses_id";
	public final static String KEY_MODE = "_key_coste_mode";
	/**
	 * Icons in the same order as Labels; the index picked in the type dialog becomes the type id
	 * stored through expenses.setItem.
	 */
	private static final int[] imgs = { R.drawable.cashier, R.drawable.eat,
			R.drawable.traffic, R.drawable.sheep, R.drawable.fun,
			R.drawable.other };
	
	private JourneyExpensesComponent component;
	private TextView moneyTxt, useTxt, timeTxt;
	private LinearLayout lineOneLayout;
	private TextView lineOneLabel, lineOneContent;
	private LinearLayout lineTwoLayout;
	private TextView lineTwoLabel, lineTwoContent;
	private EditText memoEdt;
	// 录音组件
	private VelremexDialogRecorder dialogRecorder;
	private Button mBntAll;
	private boolean mSelectAll;
	
	/**
	 * These four arrays are indexed by type id 0 to 5; entries 0 and 5 are empty because those two
	 * types hide both vendor rows.
	 */
	private final String[] OneLabels = { "", "餐馆名称", "交通类型", "酒店名称",
			"景点名称", "" };
	private final String[] TwoLabels = { "", "餐馆地址", "路线", "酒店地址",
			"景点地址", "" };
	private final String[] OneHint = { "", "输入名称", "输入交通类型", "输入名称",
			"输入名称", "" };
	private final String[] TwoHint = { "", "输入地点", "输入路线", "输入地点",
			"输入地点", "" };
	private String[] Labels;
	private Expenses expenses;
	private Date date;
	private int editMode; // 1新增费用，2编辑费用
	private Long journeyId;
	private long expensesId;
	/**
	 * Stays 0 until a type is picked or loaded in displayBill, so the vendor-row dialogs get the
	 * empty index-0 title before then.
	 */
	private int expensesTypeId;
	private ImageView editImg;
	private MyListView listView;
	private BillTeamerAdapter Adapter;
	/**
	 * Starts empty and is replaced by whatever expenses.getDetails() returns in displayTeamerList;
	 * saveBill and ClickListener index into it, so positions must match the adapter's list.
	 */
	private List<ExpensesDetail> expensesDetails = new ArrayList<ExpensesDetail>();
	/**
	 * The detail most recently tapped, shared between the row-click money dialog and
	 * ClickListener.
	 */
	private ExpensesDetail expensesDetail = new ExpensesDetail();
	@SuppressWarnings("unused")
	private int code;
	private ScrollView mScrollView;
	private Dialog_Guide mGuide;
	/**
	 * Top-left of the list view, filled just before MSG_OPEN_GUIDE is sent so the guide can be
	 * placed over the list.
	 */
	private Rect mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_cost_add);
		mSelectAll = false;
		component = JourneyExpensesComponent.defaultComponent();
		// Built here rather than as a field initializer because getString needs the activity's
		// resources; the order must match imgs and the type ids.
		Labels = new String[] { getString(R.string.cost), getString(R.string.eat),
				getString(R.string.traffic), getString(R.string.hotel),
				getString(R.string.look), getString(R.string.other) };
		// setView reads editMode and the ids that queryData then uses, so these two calls cannot
		// be swapped.
		setView();
		queryData();
	}

	public void setView() {
		editMode = findInteger(KEY_MODE);
		journeyId = findLong(KEY_JOURNEY_ID);
		expensesId = findLong(KEY_EXPENSES_ID);
		enableLeftButtonText();
		enableRightButtonText(R.string.save);
		mScrollView = (ScrollView) this.findViewById(R.id.scroll_view);
		moneyTxt = (TextView) findViewById(R.id.activity_journey_cost_add_money);
		useTxt = (TextView) findViewById(R.id.activity_journey_cost_add_use);
		timeTxt = (TextView) findViewById(R.id.activity_journey_cost_add_time);

		// 第一行的layout
		lineOneLayout = (LinearLayout) this
				.findViewById(R.id.activity_journey_cost_line_one_layout);
		// 第一行的标题
		lineOneLabel = (TextView) this
				.findViewById(R.id.activity_journey_cost_line_one_label);
		// 第一行的内容
		lineOneContent = (TextView) this
				.findViewById(R.id.activity_journey_cost_line_one_content);
		// 第二行的layout
		lineTwoLayout = (LinearLayout) this
				.findViewById(R.id.activity_journey_cost_line_two_layout);
		// 第二行的标题
		lineTwoLabel = (TextView) this
				.findViewById(R.id.activity_journey_cost_line_two_label);
		// 第二行的内容
		lineTwoContent = (TextView) this
				.findViewById(R.id.activity_journey_cost_line_two_content);
		
		mBntAll = (Button) findViewById(R.id.activity_journey_cost_add_bnt_all);

		memoEdt = (EditText) findViewById(R.id.activity_journey_cost_add_memo);
		editImg = (ImageView) findViewById(R.id.activity_journey_cost_add_edit_img);
		memoEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					editImg.setImageResource(R.drawable.edit_select);
				} else {
					editImg.setImageResource(R.drawable.edit_normal);
				}
			}
		});

		listView = (MyListView) findViewById(R.id.activity_journey_cost_add_listview);
		ClickListener click = new ClickListener();
		Adapter = new BillTeamerAdapter(this, click);
		listView.setAdapter(Adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row edits that member's share; the dialog is prefilled with the
				// current share, or left blank when none is set.
				expensesDetail = Adapter.getItem(position);
				String emoney = "";
				if (expensesDetail.getMoney() != null) {
					emoney = String.valueOf(expensesDetail.getMoney());
				}
				MyDialogEdit dialog = new MyDialogEdit(
						JourneyActivity_Cost_Add.this, getString(R.string.input_money),
						emoney, InputType.TYPE_CLASS_NUMBER,
						new OnMyEditClickListener() {

							@Override
							public void onMyEditClick(String content) {
								// On acceptance the detail is activated and marked updated before
								// compute() runs, so the recomputation treats this share as
								// entered by the user.
								double money = NumberUtils.toDouble(content);
								// An entered share larger than the total (0 while none is set) is
								// rejected and the detail is left unchanged.
								if (money > NumberUtils.valueOf(expenses.getOccurmoney())) {
									showText("输入的金额不能大于总金额");
								} else {
									expensesDetail.setMoney(money);
									expensesDetail.setActivation(true);
									expensesDetail.setUpdated(true);
									displayTeamerList();
									expenses.compute();
									
								}
								

							}
						});
				dialog.show();

			}
		});

		// 新增费用时默认使用当前时间
		if (editMode == ACTIVITY_STATUS_CREATE) {
			this.setTitleText(R.string.add_expenses);
			// Only create mode sets date here; in edit mode it stays null until saveBill parses it
			// back from timeTxt.
			date = DateUtils.getCurrtentTimes();
			timeTxt.setText(DateUtils.toDateString(date, "yyyy-MM-dd HH:mm"));
		} else if (editMode == ACTIVITY_STATUS_EDIT) {
			this.setTitleText(R.string.edit_expenses);
		}
		
		// At this point queryData has not run and expenses is null, so this call only sets the
		// select-all button to its unchecked background.
		updateAll();
		ViewTreeObserver observer = listView.getViewTreeObserver();
		// A ViewTreeObserver that is no longer alive cannot accept listeners, so registration is
		// skipped in that case.
		if (observer.isAlive()) {
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					boolean show = Dialog_Guide.showGuide(JourneyActivity_Cost_Add.this,
							"_guide_add_cost");
					if (show) {
						mPosition = new Rect();
						mPosition.left = listView.getLeft();
						mPosition.top = listView.getTop();
						// This listener stays registered and runs on every layout pass; mPosition
						// must be set before sending, since case MSG_OPEN_GUIDE of the handler reads it when it
						// first builds the guide.
						mHandler.sendMessage(IMessageDefine.MSG_OPEN_GUIDE);
					}
				}
			});
		}
	}
	
	private void updateAll(){
		// Applies the select-all state to every detail: each is activated or deactivated to match
		// mSelectAll and has its updated flag cleared, so manual shares are discarded before
		// compute() reassigns them.
		if (mSelectAll) {
			mBntAll.setBackgroundResource(R.drawable.check_select);
		} else {
			mBntAll.setBackgroundResource(R.drawable.check_normal);
		}
		if (expenses != null && expenses.getDetails() != null) {
			List<ExpensesDetail> list = expenses.getDetails(); 
			for (ExpensesDetail detail : list) {
				detail.setUpdated(false);
				detail.setActivation(mSelectAll);
			}
			expenses.compute();
			displayTeamerList();
		}
	}

	public void queryData() {
		// 新增费用
		if (editMode == ACTIVITY_STATUS_CREATE) {
			// Create mode builds a fresh record for the logged-in username and this journey; only
			// the member list is shown, since no bill fields exist yet.
			String uname = 	IMAuthorizationData.getLoginInfo().getUsername();
			expenses = component.defaultExpensesDao().createNewExpenses(uname,
					journeyId);
			displayTeamerList();
			// 编辑费用
		} else if (editMode == ACTIVITY_STATUS_EDIT) {
			// Edit mode loads the stored record by id and fills all fields through displayBill.
			expenses = component.defaultExpensesDao().queryExpenses(expensesId);
			displayBill();
			displayTeamerList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 记住消费总金额
		case R.id.activity_journey_cost_add_money_layout:
			String money = "";
			// The total dialog is prefilled with the current amount, or left blank when none is
			// set.
			if (expenses.getOccurmoney() != null) {
				money = String.valueOf(expenses.getOccurmoney());
			}
			MyDialogEdit dialog = new MyDialogEdit(this,
					getString(R.string.input_total_money), money,
					InputType.TYPE_CLASS_NUMBER, new OnMyEditClickListener() {

						@Override
						public void onMyEditClick(String content) {
							// The formatted total is shown with the currency unit, stored, and
							// then shares are recomputed against the new total.
							double money = NumberUtils.toDouble(content);
							moneyTxt.setText(NumberUtils.moneyFormater(money,
									"###,##0.00") + getString(R.string.unit_rmb));
							expenses.setOccurmoney(money);
							displayTeamerList();
							expenses.compute();
						}
					});
			dialog.show();
			break;
		// 选择要花费的方式
		case R.id.activity_journey_cost_add_use_layout:
			// The type picker opens only in create mode; an edited expense keeps its stored type.
			if (editMode == ACTIVITY_STATUS_CREATE) {
				MyDialogSelectImg dialogWithImg = new MyDialogSelectImg(this,
						getString(R.string.select_cost_type), Labels, imgs,
						new OnMyItemClickListener() {

							@Override
							public void onMyItemClick(int id) {
								// Types 0 and 5 have no vendor rows, so both rows are hidden;
								// types 1 to 4 show them with labels and hints from the matching
								// arrays.
								if (id == 0 || id == 5) {
									lineOneLayout.setVisibility(View.GONE);
									lineTwoLayout.setVisibility(View.GONE);
								} else {
									lineOneLayout.setVisibility(View.VISIBLE);
									lineTwoLayout.setVisibility(View.VISIBLE);
									lineOneLabel.setText(OneLabels[id]);
									lineOneContent.setHint(OneHint[id]);
									lineTwoLabel.setText(TwoLabels[id]);
									lineTwoContent.setHint(TwoHint[id]);
								}

								expensesTypeId = id;
								useTxt.setText(Labels[id]);
								// 记住消费类型
								expenses.setItem((long) id);
							}
						});
				dialogWithImg.show();
			}
			break;
		// 选择时间
		case R.id.activity_journey_cost_add_time_layout:
			// 设置日期
			DialogUtils.setDateTimeDialog(this, timeTxt,
					date == null ? DateUtils.getCurrtentTimes() : date);
			break;
		// 选择第一行的项目得到要记住的值
		case R.id.activity_journey_cost_line_one_layout:
			// The vendor name dialog is prefilled from the record; content is written both to the
			// row and to expenses.
			String s = expenses != null ? expenses.getVendorname() : "";
			// The dialog title comes from expensesTypeId, which is set by the type picker above
			// or from the stored item in displayBill.
			showInputDialog(OneLabels[expensesTypeId], s,
					InputType.TYPE_CLASS_TEXT, new OnMyEditClickListener() {

						@Override
						public void onMyEditClick(String content) {
							lineOneContent.setText(content);
							// 记住花费的地方
							expenses.setVendorname(content);
						}
					});
			break;
		// 选择第二行的项目得到要记住的值
		case R.id.activity_journey_cost_line_two_layout:
			String vendorName = expenses != null && expenses.getVendorPosition() != null ? expenses
					.getVendorPosition().getName() : "";
			showInputDialog(TwoLabels[expensesTypeId], vendorName,
					InputType.TYPE_CLASS_TEXT, new OnMyEditClickListener() {

						@Override
						public void onMyEditClick(String content) {
							lineTwoContent.setText(content);
							// 记住花费的地方
							if (expenses.getVendorPosition() == null) {
								expenses.setVendorPosition(new Position());
							}
							expenses.getVendorPosition().setName(content);
						}
					});
			break;
		case R.id.activity_journey_cost_add_record_voice:
			// Each tap replaces the recorder, so saveBill sends only the file of the last recorder
			// dialog.
			dialogRecorder = VelremexDialogRecorder
					.showRecorderDialog(JourneyActivity_Cost_Add.this);
			break;
		case R.id.activity_journey_cost_add_bnt_all:
			// Flips the select-all state, and updateAll then applies it to every detail.
			mSelectAll = !mSelectAll;
			updateAll();
			break;
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.head_top_bar_right:
			saveBill();
			break;
		default:
			break;
		}
	}

	private void showInputDialog(String title, String detaultStr, int inputType,
			OnMyEditClickListener listener) {
		MyDialogEdit dialog = new MyDialogEdit(this, title, detaultStr,
				inputType, listener);
		dialog.show();
	}

	@Override
	protected VelremexHandler getHandler() {
		// MSG_OPEN_GUIDE can arrive on every layout pass, so the guide is built and hidden through
		// Dialog_Guide.hideGuide only the first time, and shown again only if it is not already
		// visible.
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_OPEN_GUIDE:
					if (mGuide == null) {
						mGuide = new Dialog_Guide(JourneyActivity_Cost_Add.this);
						mGuide.setPosition(Dialog_Guide.GUIDE_TYPE_ADD_COST, mPosition);
						Dialog_Guide.hideGuide(JourneyActivity_Cost_Add.this,
								"_guide_add_cost");
					}
					if (!mGuide.isShowing()) {
						mGuide.show();
					}
					break;
				// MSG_TEAM_SAVE_EXPENSES_SUCCEED and MSG_TEAM_SAVE_EXPENSES_FAILED are the outcomes that saveExpenses posts to mHandler. On success the
				// caller gets result code 1 with the original intent.
				case IMessageDefine.MSG_TEAM_SAVE_EXPENSES_SUCCEED:
					JourneyActivity_Cost_Add.this.showText(R.string.expenses_save_success);
					JourneyActivity_Cost_Add.this.setResult(1,
							JourneyActivity_Cost_Add.this.getIntent());
					JourneyActivity_Cost_Add.this.finish();
					break;
				case IMessageDefine.MSG_TEAM_SAVE_EXPENSES_FAILED:
					showErrorMessage(msg);
					break;
				}
			}
		};
	}

	// 显示消费明细
	private void displayBill() {
		// Copies the loaded record into the views; the vendor rows are shown only for item ids 1
		// to 4.
		if (expenses != null) {
			if (expenses.getOccurmoney() != null) {
				moneyTxt.setText(NumberUtils.moneyFormater(
						expenses.getOccurmoney(), "###,##0.00")
						+ getString(R.string.unit_rmb));
			}
			Long item = expenses.getItem();
			Position pos = expenses.getVendorPosition();
			// item is a Long, so it is unboxed for the comparisons with 0 and 5; a null item skips
			// the rows and leaves the type label unchanged.
			if (item != null && item != 0 && item != 5) {
				lineOneLayout.setVisibility(View.VISIBLE);
				lineTwoLayout.setVisibility(View.VISIBLE);
				lineOneLabel.setText(OneLabels[item.intValue()]);
				lineOneContent.setText(expenses.getVendorname());
				lineTwoLabel.setText(TwoLabels[item.intValue()]);
				lineTwoContent.setText(pos != null ? pos.getName() : "");
			} else {
				lineOneLayout.setVisibility(View.GONE);
				lineTwoLayout.setVisibility(View.GONE);
			}

			// Restores expensesTypeId so the vendor-row dialogs use the stored type's titles.
			if (item != null) {
				expensesTypeId = item.intValue();
				useTxt.setText(Labels[item.intValue()]);
			}

			if (expenses.getOccurtime() != null) {
				timeTxt.setText(DateUtils.toDateString(expenses.getOccurtime(),
						"yyyy-MM-dd HH:mm"));
			}

			// An empty remark leaves the memo field as it is instead of clearing it.
			if (!StringUtils.isEmpty(expenses.getRemark())) {
				memoEdt.setText(expenses.getRemark());
			}
			displayTeamerList();
		}
	}

	public void displayTeamerList() {
		// Refreshes the adapter only when a record with a detail list exists; otherwise the
		// previous list stays shown.
		if (expenses != null && expenses.getDetails() != null) {
			expensesDetails = expenses.getDetails();
			Adapter.loadList(expensesDetails);
		}
	}

	/** 将第一个分摊人的金额清零，重新计算并刷新列表 **/
	public void updateDetail() {
		// Requires at least one detail, because get(0) on an empty list throws.
		expenses.getDetails().get(0).setMoney(0.0);
		expenses.compute();
		displayTeamerList();
	}

	/** 保存，新增费用和编辑费用 **/
	public void saveBill() {

		// Checks run in this order: a record must exist, then the time and remark are copied in,
		// then the type, a non-zero total, at least one active member, a non-zero share for each
		// active member, and a remark of at most 1000 characters.
		if (expenses == null) {
			Toast.makeText(JourneyActivity_Cost_Add.this, "当前账单无效!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The time is parsed back from the label, which holds either the creation time, the loaded
		// occurtime, or the value chosen in the date dialog.
		date = DateUtils.toDate(timeTxt.getText().toString(),
				"yyyy-MM-dd HH:mm");
		expenses.setOccurtime(date);
		expenses.setRemark(memoEdt.getText().toString());

		if (expenses.getItem() == null) {
			this.showText(R.string.expenses_item_not_null);
			return;
		}
		if (expenses.getOccurmoney() == null || expenses.getOccurmoney() == 0) {
			this.showText(R.string.expenses_occurmoney_not_null);
			return;
		}
		// Once any detail is active the flag stays true, so the loop reports whether at least one
		// is active; for example, [inactive, active, inactive] gives true.
		boolean hasActivated = false;
		for (int i = 0; i < expensesDetails.size(); i++) {
			if (hasActivated || expensesDetails.get(i).isActivation()) {
				hasActivated = true;
			} else {
				hasActivated = false;
			}
		}
		if (!hasActivated) {
			this.showText(R.string.expenses_detail_null);
			return;
		}

		// Active members with a null or zero share block the save; inactive members may have any
		// amount.
		for (int i = 0; i < expensesDetails.size(); i++) {
			if (expensesDetails.get(i).isActivation()
					&& (expensesDetails.get(i).getMoney() == null || expensesDetails
							.get(i).getMoney() == 0)) {
				this.showText(R.string.expenses_detail_money_null);
				return;
			}
		}

		if (!StringUtils.isEmpty(expenses.getRemark())
				&& expenses.getRemark().length() > 1000) {
			this.showText(R.string.expenses_remark_length);
			return;
		}

		File file = null;
		
		if (null != dialogRecorder) {
			file = dialogRecorder.getRecorderFile();
		}

		// The save does not return its result here; it arrives later through mHandler as
		// MSG_TEAM_SAVE_EXPENSES_SUCCEED or MSG_TEAM_SAVE_EXPENSES_FAILED.
		component.saveExpenses(expenses, file, mHandler);
	}

	/**
	 * Handles the adapter's per-row toggle, as opposed to the row tap that opens the share dialog.
	 */
	class ClickListener implements OnMyItemClickListener {

		@Override
		public void onMyItemClick(int position) {
			// Deactivating also clears updated, so the member's share is no longer treated as
			// entered by the user; activating leaves updated as it was. compute() then
			// redistributes the shares and the list is redrawn.
			expensesDetail = expensesDetails.get(position);
			if (expensesDetail.isActivation()) {
				expensesDetail.setActivation(false);
				expensesDetail.setUpdated(false);
			} else {
				expensesDetail.setActivation(true);
			}
			expensesDetails.set(position, expensesDetail);
			expenses.compute();
			displayTeamerList();
		}

	}
}
