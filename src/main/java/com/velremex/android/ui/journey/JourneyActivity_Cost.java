/*
 * Shows a journey's expenses on three swipeable pages (total, team and personal) and lets finance
 * or captain members add, edit and delete team expenses. onCreate inflates the pages, wires the
 * ViewPager and starts a team-expense sync whose result comes back through mHandler. Data is read
 * from the local JourneyExpensesDao only when a page is selected, when the sync succeeds, after a
 * delete, or when the add/edit screen returns, and each time only for the tab held in tabId.
 * Changing page also slides a one-third-width indicator image under the tab titles.
 */
package com.velremex.android.ui.journey;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.adapter.BillAdapter;
import com.velremex.android.adapter.CostExpandableListAdapter;
import com.velremex.android.api.DateGroupMoneyList;
import com.velremex.android.api.Journey;
import com.velremex.android.api.MoneyItem;
import com.velremex.android.api.PersonalMoney;
import com.velremex.android.api.PersonalTotalMoney;
import com.velremex.android.api.TeamTotalMoney;
import com.velremex.android.api.TotalMoney;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.local.JourneyExpensesDao;
import com.velremex.android.api.v2.web.service.JourneyExpensesComponent;
import com.velremex.android.common.CommonObject;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.MyDialogSelectImg;
import com.velremex.android.widget.OnMyItemClickListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParserError")
public class JourneyActivity_Cost extends FlowActivity implements
		AdapterView.OnItemLongClickListener {

	/**
	 * Page positions: pageViews is filled in this order, so a ViewPager position doubles as the
	 * tab id passed to onSelectedViewPager.
	 */
	private static final int TOTAL = 0;
	private static final int TEAM = 1;
	private static final int PERSONAL = 2;
	/**
	 * Extra key from which journeyId is read; DAO queries use journeyId, while the sync and the
	 * child screens use journey.getId().
	 */
	public static final String KEY_COST_JOURNEY_ID = "_journey_id_cost";
	/**
	 * Request codes for the add and edit screens; onActivityResult also compares the returned
	 * result code against RESLUT_CODE_ADD_COST.
	 */
	private static final int RESLUT_CODE_ADD_COST = 1;
	private static final int RESLUT_CODE_EDIT_COST = 2;

	private JourneyExpensesComponent component;

	private long journeyId;

	private Journey journey;
	/**
	 * Last selected page position, the start point of the indicator animation; it starts at TOTAL,
	 * matching the page the ViewPager first shows.
	 */
	private int currIndex;

	private int sreenW;

	private List<View> pageViews;
	private ViewPager viewPager;
	private PagerAdapter viewPagerAdapter;

	private TextView totalTxt, teamtTxt, personalTxt, total_balanceTxt,
			total_costTxt, total_incomeTxt, personal_balancetxt,
			personal_costtxt, personal_incometxt;

	private View totalList, teamList, personalList;
	private ImageView img;

	private ListView totalListView;
	private ExpandableListView teamListView, personListView;

	private BillAdapter totalAdapter;
	private CostExpandableListAdapter teamAdapter;
	private CostExpandableListAdapter personAdapter;

	/**
	 * Replaced on every team load; the child-click and long-click handlers index into it, so they
	 * always use the latest loaded list.
	 */
	private List<DateGroupMoneyList> teamMoneyLists = new ArrayList<DateGroupMoneyList>();

	private TotalMoney totalMoney;
	private TeamTotalMoney teamTotalMoney;
	private PersonalTotalMoney personalTotalMoney;
	/**
	 * Tab whose data was last loaded; the sync and delete handlers and refreshData reload this
	 * tab.
	 */
	private int tabId;
	private String uname;
	/**
	 * Expense picked by the last long-press, kept so the delete dialog callback can read it.
	 */
	private Long expensesId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_cost);
		// Personal totals are queried per login username, so login info must be present before
		// this screen opens.
		uname = IMAuthorizationData.getLoginInfo().getUsername();
		component = JourneyExpensesComponent.defaultComponent();
		// The Journey is passed through CommonObject rather than the intent, so the caller must
		// store it under this key before starting the activity.
		journey = (Journey) CommonObject
				.findObject("_key_object_journey");
		journeyId = findLong(KEY_COST_JOURNEY_ID);
		tabId = TOTAL;
		// setView must run first: it assigns viewPager and sreenW, which setPageChange (via
		// initView) reads.
		setView();
		initView();
		// The sync reports back through mHandler with message MSG_TEAM_MONEY_DATA_SUCCEED or MSG_TEAM_MONEY_DATA_FAILED. On MSG_TEAM_MONEY_DATA_SUCCEED the current tab is
		// reloaded from the local store.
		mHandler.showProgressDialog(true);
		component.syncTeamExpensesData(journey.getId(), mHandler);
	}

	private void setView() {
		enableLeftButtonText();

		disableRightButton();
		setTitleText(R.string.expenses_mananger);
		totalTxt = (TextView) findViewById(R.id.child_title2_left_txt);
		teamtTxt = (TextView) findViewById(R.id.child_title2_mid_txt);
		personalTxt = (TextView) findViewById(R.id.child_title2_right_txt);
		viewPager = (ViewPager) findViewById(R.id.activity_journey_cost_viewpager);

		totalTxt.setText(R.string.expenses_total);
		teamtTxt.setText(R.string.expenses_team);
		personalTxt.setText(R.string.expenses_person);

		totalTxt.setOnClickListener(this);
		teamtTxt.setOnClickListener(this);
		personalTxt.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sreenW = dm.widthPixels;
		img = (ImageView) findViewById(R.id.child_title2_img);

		// Indicator is one third of the screen width and 8 px high, one slot per tab.
		img.setLayoutParams(new LinearLayout.LayoutParams(sreenW / 3, 8));
	}

	private void initView() {
		setViewTotal();
		setViewTeam();
		setViewPerson();
		pageViews = new ArrayList<View>();
		pageViews.add(TOTAL, totalList);
		pageViews.add(TEAM, teamList);
		pageViews.add(PERSONAL, personalList);
		setPageChange();
	}

	/**
	 * Queries the DAO for the given tab, fills that page's views, then records the tab in tabId;
	 * ids other than the three tabs do nothing.
	 */
	private void onSelectedViewPager(int id) {
		JourneyExpensesDao dao = component.defaultExpensesDao();
		switch (id) {
		case TOTAL:
			totalMoney = dao.queryTeamTotoalMoney(journeyId);
			displayTotal();
			tabId = TOTAL;
			break;

		case TEAM:
			teamTotalMoney = dao.queryTeamMoneyInfo(journeyId);
			displayTeam();
			tabId = TEAM;
			break;

		case PERSONAL:
			personalTotalMoney = dao.queryPersonalTotalMoney(uname, journeyId);
			displayPerson();
			tabId = PERSONAL;
			break;
		}
	}

	private void setPageChange() {
		// Each page is a single view inflated once; the adapter only attaches and detaches these
		// views as the ViewPager needs them, and returns the view itself as the page key, hence
		// the identity check in isViewFromObject.
		viewPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}
		};
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Indicator offsets: with a 1080 px screen, one is 360 and two is 720, so moving from
			// PERSONAL to TEAM animates from 720 to 360.
			int one = sreenW / 3;
			int two = one * 2;

			@Override
			public void onPageSelected(int position) {
				// Selecting a page (by swipe or tab click) is what loads its data.
				onSelectedViewPager(position);
				Animation animation = null;
				switch (position) {
				case TOTAL:
					disableRightButton();
					if (currIndex == TEAM) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == PERSONAL) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					break;
				case TEAM:
					// The add button appears only on the team page, and only for finance or
					// captain members; the other pages hide it.
					int role = component.getRole();
					// MEMBER_ROLE_FINANCE and MEMBER_ROLE_CAPTAIN may manage expenses
					if (role == GlobalConstants.MEMBER_ROLE_FINANCE || role == GlobalConstants.MEMBER_ROLE_CAPTAIN)
						enableRightButtonText(
								getString(R.string.add_expenses), false);
					else
						disableRightButton();
					if (currIndex == TOTAL) {
						animation = new TranslateAnimation(0, one, 0, 0);
					} else if (currIndex == PERSONAL) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					break;
				case PERSONAL:
					disableRightButton();
					if (currIndex == TOTAL) {
						animation = new TranslateAnimation(0, two, 0, 0);
					} else if (currIndex == TEAM) {
						animation = new TranslateAnimation(one, two, 0, 0);
					}
					break;
				}
				// Stored after the switch so the branches above can still see the previous page.
				currIndex = position;
				// setFillAfter keeps the image at the end offset, since the animation does not
				// move its layout position.
				animation.setFillAfter(true);
				animation.setDuration(300);
				img.startAnimation(animation);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tab clicks go through setCurrentItem so onPageSelected handles loading and the
		// indicator.
		switch (v.getId()) {
		case R.id.child_title2_left_txt:
			viewPager.setCurrentItem(TOTAL);
			break;
		case R.id.child_title2_mid_txt:
			viewPager.setCurrentItem(TEAM);
			break;
		case R.id.child_title2_right_txt:
			viewPager.setCurrentItem(PERSONAL);
			break;
		case R.id.head_top_bar_left:
			JourneyActivity_Cost.this.finish();
			break;
		case R.id.head_top_bar_right:
			Intent intent = new Intent();
			// ACTIVITY_STATUS_CREATE opens the add screen. The child-click handler passes
			// ACTIVITY_STATUS_EDIT together with an expense id to edit an existing expense.
			intent.putExtra("_key_coste_mode", ACTIVITY_STATUS_CREATE);
			intent.putExtra("_key_journey_id", journey.getId());
			intent.setClass(this, JourneyActivity_Cost_Add.class);
			// A result code of RESLUT_CODE_ADD_COST from the add screen triggers a refresh in
			// onActivityResult.
			startActivityForResult(intent, RESLUT_CODE_ADD_COST);
			break;
		}
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				// On success the current tab is reloaded from the local store, which the sync has
				// updated.
				case IMessageDefine.MSG_TEAM_MONEY_DATA_SUCCEED: // team expenses synced
					onSelectedViewPager(tabId);
					break;
				case IMessageDefine.MSG_TEAM_MONEY_DATA_FAILED: // team expenses sync failed
					// A fixed fallback message is shown unless the failure carries a ResultObject,
					// whose content replaces it.
					String errorString = "数据同步失败";
					if (msg.obj instanceof ResultObject) {
						ResultObject resultObject = (ResultObject) msg.obj;
						errorString = resultObject.getContent();
					}
					showText(errorString);
					break;
				case IMessageDefine.MSG_TEAM_DELETE_EXPENSES_FAILED: // deleting an expense failed
					showText(R.string.expenses_error_delete);
					break;
				case IMessageDefine.MSG_TEAM_DELETE_EXPENSES_SUCCEED: // deleting an expense succeeded
					// Clears the cached totals and reloads the current tab so the deleted item
					// disappears.
					refreshData();
					break;
				}
			}
		};
	}

	private void setViewTotal() {
		totalList = getLayoutInflater().inflate(
				R.layout.activity_journey_cost_total, null);
		totalListView = (ListView) totalList
				.findViewById(R.id.activity_journey_cost_total_listview);
		total_incomeTxt = (TextView) totalList
				.findViewById(R.id.activity_journey_cost_total_income);
		total_costTxt = (TextView) totalList
				.findViewById(R.id.activity_journey_cost_total_cost);
		total_balanceTxt = (TextView) totalList
				.findViewById(R.id.activity_journey_cost_total_balance);

	}

	private void setViewTeam() {
		teamList = getLayoutInflater().inflate(
				R.layout.activity_journey_cost_team, null);
		teamListView = (ExpandableListView) teamList
				.findViewById(R.id.activity_journey_cost_team_listview);
		// Null hides the default expand/collapse arrow.
		teamListView.setGroupIndicator(null);

	}

	private void setViewPerson() {
		personalList = getLayoutInflater().inflate(
				R.layout.activity_journey_cost_personal, null);
		personListView = (ExpandableListView) personalList
				.findViewById(R.id.activity_journey_cost_personal_listview);
		personal_incometxt = (TextView) personalList
				.findViewById(R.id.activity_journey_cost_personal_income);
		personal_costtxt = (TextView) personalList
				.findViewById(R.id.activity_journey_cost_personal_cost);
		personal_balancetxt = (TextView) personalList
				.findViewById(R.id.activity_journey_cost_personal_balance);
		personListView.setGroupIndicator(null);

	}

	/**
	 * Does nothing when the DAO returned null, so the previous figures stay on screen; a new
	 * BillAdapter is built on each load.
	 */
	private void displayTotal() {
		if (totalMoney != null) {

			NumberUtils.moneyFormater(null);
			String income = NumberUtils.moneyFormater(totalMoney
					.getProceeds());
			String cost = NumberUtils.moneyFormater(totalMoney
					.getConsume());
			String balance = NumberUtils.moneyFormater(totalMoney
					.getBalance());
			total_incomeTxt.setText(income);
			total_costTxt.setText(cost);
			total_balanceTxt.setText(balance);
			List<PersonalMoney> personalMoney = totalMoney
					.getPersonDetails();
			totalAdapter = new BillAdapter(this, personalMoney);
			totalListView.setAdapter(totalAdapter);
		}
	}

	/**
	 * The adapter and both listeners are created on the first non-null load only; later loads just
	 * swap the group list into the same adapter.
	 */
	public void displayTeam() {
		if (teamTotalMoney != null) {
			teamMoneyLists = teamTotalMoney.getExpensesDetails();
			if (teamAdapter == null) {
				teamAdapter = new CostExpandableListAdapter(this);
				teamListView.setAdapter(teamAdapter);
				teamListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Group and child positions index directly into teamMoneyLists, which
						// matches the lists loaded into teamAdapter.
						MoneyItem moneyItem = teamMoneyLists
								.get(groupPosition).getMoneyList()
								.get(childPosition);
						int role = component.getRole();
						Intent intent = new Intent();
						intent.putExtra("_key_expenses_id",
								moneyItem.getId());
						// Finance and captain members open the add screen in edit mode with a
						// result request; other members get the read-only view screen.
						if (role == GlobalConstants.MEMBER_ROLE_FINANCE
								|| role == GlobalConstants.MEMBER_ROLE_CAPTAIN) {

							intent.putExtra("_key_coste_mode",
									ACTIVITY_STATUS_EDIT);
							intent.putExtra("_key_journey_id",
									journey.getId());
							intent.setClass(JourneyActivity_Cost.this,
									JourneyActivity_Cost_Add.class);
							startActivityForResult(intent,
									RESLUT_CODE_EDIT_COST);
						} else {
							intent.setClass(JourneyActivity_Cost.this,
									JourneyActivity_Cost_Look.class);
							startActivity(intent);
						}
						// Returning false leaves the click unconsumed.
						return false;
					}

				});
				teamListView.setOnItemLongClickListener(this);
			}

			teamAdapter.loadGroupMoneyList(teamMoneyLists);

		}
	}

	/**
	 * Same null rule as the total page; the adapter is created once and reloaded with each new
	 * list.
	 */
	public void displayPerson() {
		if (personalTotalMoney != null) {
			String income = NumberUtils.moneyFormater(personalTotalMoney
					.getProceeds());
			String cost = NumberUtils.moneyFormater(personalTotalMoney
					.getConsume());
			String balance = NumberUtils.moneyFormater(personalTotalMoney
					.getBalance());
			List<DateGroupMoneyList> list = personalTotalMoney
					.getExpensesDetails();
			personal_incometxt.setText(income);
			personal_costtxt.setText(cost);
			personal_balancetxt.setText(balance);
			if (personAdapter == null) {
				personAdapter = new CostExpandableListAdapter(this);
				personListView.setAdapter(personAdapter);
			}
			personAdapter.loadGroupMoneyList(list);
		}
	}

	/**
	 * Only the team list registers this listener, which is why teamMoneyLists is used; only
	 * finance or captain members get the delete dialog.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int postion, long id) {
		int role = component.getRole();
		if (role == GlobalConstants.MEMBER_ROLE_CAPTAIN || role == GlobalConstants.MEMBER_ROLE_FINANCE) {
			// The id is decoded as an ExpandableListView packed position; group rows (non-child
			// type) are ignored.
			int groupPosition = ExpandableListView.getPackedPositionGroup(id);
			int childPosition = ExpandableListView.getPackedPositionChild(id);
			int type = ExpandableListView.getPackedPositionType(id);
			if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				MoneyItem moneyItem = teamMoneyLists.get(groupPosition)
						.getMoneyList().get(childPosition);
				expensesId = moneyItem.getId();

				MyDialogSelectImg dialog = new MyDialogSelectImg(this,
						getString(R.string.select_bill), new String[] {
								getString(R.string.delete_bill),
								getString(R.string.cancel) },
						new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int index) {
								// Index 0 is the delete entry in the dialog items; index 1
								// (cancel) just closes it. The delete reports back through
								// mHandler.
								if (index == 0) {
									component.deleteExpenses(expensesId,
											mHandler);
								}
							}
						});
				dialog.show();
			}
		}
		// Returning false leaves the long-click unconsumed.
		return false;
	}
	
	/**
	 * Nulls all three cached totals and reloads only the tab in tabId; other tabs are re-queried
	 * when they are next selected.
	 */
	private void refreshData(){
		totalMoney = null;
		teamTotalMoney = null;
		personalTotalMoney = null;
		onSelectedViewPager(tabId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case RESLUT_CODE_ADD_COST:
		case RESLUT_CODE_EDIT_COST:
			// Both request codes refresh only when the child screen returns result code 1; any
			// other result, including cancel, leaves the data as it is.
			if(resultCode == RESLUT_CODE_ADD_COST){
				refreshData();
			}
		}
	}
}
