/*
 * Shows nearby people, journeys or groups in a pull-to-refresh list, one kind at a time, chosen by
 * subType. setTypeAndGetdata or a pull-to-refresh asks NearbyComponent for page 0 of the current
 * kind at the stored position, and onLoadNextPage asks for the page after the current one. The
 * handler from getMessageHandler sends each success message to the parser for its kind and ends
 * the refresh state on every code. Each kind has its own adapter, plus a page list that keeps only
 * the current and total page counts copied from replies. Taps go to the onItemClick listener, so
 * setClick must run before the user can tap.
 */
package com.velremex.android.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.velremex.android.adapter.NearbyGroupAdapter;
import com.velremex.android.adapter.NearbyJourneyAdapter;
import com.velremex.android.adapter.NearbyPersonAdapter;
import com.velremex.android.api.City;
import com.velremex.android.api.Journey;
import com.velremex.android.api.NearbyGroupPageList;
import com.velremex.android.api.NearbyJourneyPageList;
import com.velremex.android.api.NearbyPersonPageList;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.NearbyComponent;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_Nearby;

import java.util.List;

public final class NearbyList extends VelremexRefreshListView implements
		AdapterView.OnItemClickListener {

	/**
	 * Must be set through setClick before any item is tapped, because onItemClick calls it
	 * directly.
	 */
	private onItemClick click;

	/**
	 * Every switch in this class branches on this value to choose the adapter, the search call and
	 * the page list. A value outside the Dialog_Nearby constants matches no case, so those
	 * switches do nothing.
	 */
	private int subType = Dialog_Nearby.TYPE_NEARBY_PERSON_ALL;// 0：全部 1：男 2：女 3：即将出发 4：正在进行 5：组织

	/**
	 * Page size sent with every search request, for the first page and for later pages.
	 */
	final static int SEARCH_COUNT = 10;

	/**
	 * Sent only with the person searches; the journey and group searches use just the coordinates.
	 */
	private City city;
	/**
	 * Search position, set by setSearchLocation; every search call passes lot ahead of lat.
	 */
	private double lat;
	private double lot;

	private NearbyComponent component = NearbyComponent.defaultComponent();

	/**
	 * These hold only the paging counters copied from successful replies; the items themselves
	 * live in the matching adapter.
	 */
	private NearbyPersonPageList personPageList = new NearbyPersonPageList();
	private NearbyJourneyPageList journeyPageList = new NearbyJourneyPageList();
	private NearbyGroupPageList groupPageList = new NearbyGroupPageList();

	private NearbyPersonAdapter personAdapter;
	private NearbyJourneyAdapter journeyAdapter;
	private NearbyGroupAdapter groupAdapter;

	public NearbyList(Context context) {
		this(context, null);
	}

	public NearbyList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// All three adapters are built up front, so switching kinds only changes which one is
		// attached.
		this.personAdapter = new NearbyPersonAdapter(context);
		this.journeyAdapter = new NearbyJourneyAdapter(context);
		this.groupAdapter = new NearbyGroupAdapter(context);
		// Person results are shown until a different kind is requested.
		setAdapter(personAdapter);
		setOnItemClickListener(this);
		// A pull-to-refresh reloads page 0 of whatever kind is current.
		setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				onReload();
			}
		});
		setCacheColor(this);
	}

	public int getSubType() {
		return subType;
	}

	/**
	 * Ends the refresh state; the message handler calls this after every message, whether it
	 * reports success or failure.
	 */
	public void resetAll() {
		onRefreshComplete();
	}

	public void setClick(onItemClick click) {
		this.click = click;
	}

	public void getDefaultData(double lat, double lot) {
		// The position has to be stored before the request, because getFristData reads lat and
		// lot; subtype 0 is then loaded.
		setSearchLocation(lat, lot);
		setTypeAndGetdata(0);

	}

	public void setMyLocation(double lat, double lot) {
		personAdapter.setLocation(lot, lat);
	}

	public void setSearchLocation(double lat, double lot) {
		this.lat = lat;
		this.lot = lot;
	}

	public void setSearchCity(City city) {
		this.city = city;
	}

	@Override
	public void onResume() {
		// Fetches nothing; it only ends any refresh that is in progress.
		resetAll();
	}

	@Override
	public void onReload() {
		getFristData();
	}

	@Override
	public void onDestory() {

	}

	@Override
	protected VelremexHandler getMessageHandler() {
		// Codes MSG_QUERY_NEARBY_PERSON_SUCCEED, MSG_QUERY_NEARBY_JOURNEY_SUCCEED and MSG_QUERY_NEARBY_GROUP_SUCCEED carry person, journey and group results. MSG_QUERY_NEARBY_PERSON_FAILED, MSG_QUERY_NEARBY_JOURNEY_FAILED and MSG_QUERY_NEARBY_GROUP_FAILED are
		// their failures.
		return (new VelremexHandler(mContext) {
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_QUERY_NEARBY_PERSON_SUCCEED:
					parserNearbyPersonMessage(msg);
					break;
				case IMessageDefine.MSG_QUERY_NEARBY_PERSON_FAILED:
				case IMessageDefine.MSG_QUERY_NEARBY_JOURNEY_FAILED:
				case IMessageDefine.MSG_QUERY_NEARBY_GROUP_FAILED:
					showToastText("搜索失败");
					break;
				case IMessageDefine.MSG_QUERY_NEARBY_JOURNEY_SUCCEED:
					parserNearbyJourneyMessage(msg);
					break;
				case IMessageDefine.MSG_QUERY_NEARBY_GROUP_SUCCEED:
					parserNearbyGroupMessage(msg);
					break;
				default:
					break;
				}
				// Runs for every code that reaches doMessage, unknown codes included, so the
				// refresh indicator stops after any reply.
				resetAll();
			}
		});
	}

	private void parserNearbyPersonMessage(Message msg) {
		// The cast assumes code MSG_QUERY_NEARBY_PERSON_SUCCEED always carries a NearbyPersonPageList.
		NearbyPersonPageList info = (NearbyPersonPageList) msg.obj;
		// Page 0 means a new search, so the old rows are dropped before the empty check. An empty
		// first page therefore leaves the list empty, while later pages are appended.
		if (info.getCurrentPage() == 0) {
			personAdapter.clear();
		}
		List<VelremexUser> list = info.getDatas();
		// On a null or empty reply the page counters keep their old values, so onLoadNextPage
		// still works from the last good page.
		if (list == null || list.isEmpty()) {
			mHandler.showToastText("没有数据");
		} else {
			personPageList.setTotalPage(info.getTotalPage());
			personPageList.setCurrentPage(info.getCurrentPage());
			if (info.getCurrentPage() == 0) {
				personAdapter.clear();
			}
			List<VelremexUser> personList = info.getDatas();
			if (personList.isEmpty()) {
				click.showString(R.string.nearby_no_data);
			}
			personAdapter.addNearbyPersonList(personList,
					personPageList.getCurrentPage(),
					personPageList.getTotalPage());
		}
	}

	private void parserNearbyJourneyMessage(Message msg) {
		// As with persons, the cast assumes this success code always carries a
		// NearbyJourneyPageList.
		NearbyJourneyPageList info = (NearbyJourneyPageList) msg.obj;
		if (info.getCurrentPage() == 0) {
			journeyAdapter.clear();
		}
		List<Journey> list = info.getDatas();
		if (list == null || list.isEmpty()) {
			mHandler.showToastText("没有数据");
		} else {
			journeyPageList.setTotalPage(info.getTotalPage());
			journeyPageList.setCurrentPage(info.getCurrentPage());
			List<Journey> journeyList = info.getDatas();
			if (journeyList.isEmpty()) {
				click.showString(R.string.nearby_no_data);
			}
			journeyAdapter.addNearbyJourneyList(journeyList,
					journeyPageList.getCurrentPage(),
					journeyPageList.getTotalPage());
		}
	}

	private void parserNearbyGroupMessage(Message msg) {
		// The group reply follows the same rules: page 0 clears the rows, and an empty reply
		// leaves the counters unchanged.
		NearbyGroupPageList info = (NearbyGroupPageList) msg.obj;
		if (info.getCurrentPage() == 0) {
			groupAdapter.clear();
		}
		List<VelremexGroup> list = info.getDatas();
		if (list == null || list.isEmpty()) {
			mHandler.showToastText("没有数据");
		} else {
			groupPageList.setTotalPage(info.getTotalPage());
			groupPageList.setCurrentPage(info.getCurrentPage());
			List<VelremexGroup> groupList = info.getDatas();
			if (groupList.isEmpty()) {
				click.showString(R.string.nearby_no_data);
			}
			groupAdapter.addNearbyGroupList(groupList,
					groupPageList.getCurrentPage(),
					groupPageList.getTotalPage());
		}
	}

	@Override
	protected void onLoadNextPage() {
		int start;
		int count;
		// Pages are zero-based. With current page 0 and total 3, page 1 is requested. With current
		// page 2 and total 3, the check 3 < 3 fails, so loading stops and the adapter's show-more
		// flag is cleared.
		switch (subType) {
		case Dialog_Nearby.TYPE_NEARBY_PERSON_ALL:
			start = personPageList.getCurrentPage();
			count = personPageList.getTotalPage();
			if (start + 1 < count) {
				mHandler.showProgressDialog(false);
				component.searchNearbyPersonAll(city, start + 1,
						NearbyList.SEARCH_COUNT, lot, lat, mHandler);
			} else {
				// With no further page, the list goes back to idle instead of waiting for a reply.
				setIdleState();
				personAdapter.setShowMore(false);
			}
			break;
		case Dialog_Nearby.TYPE_NEARBY_PERSON_MALE:
			start = personPageList.getCurrentPage();
			count = personPageList.getTotalPage();
			if (start + 1 < count) {
				mHandler.showProgressDialog(false);
				component.searchNearbyPersonMale(city, start + 1,
						NearbyList.SEARCH_COUNT, lot, lat, mHandler);
			} else {
				setIdleState();
				personAdapter.setShowMore(false);
			}
			break;
		case Dialog_Nearby.TYPE_NEARBY_PERSON_FEMALE:
			start = personPageList.getCurrentPage();
			count = personPageList.getTotalPage();
			if (start + 1 < count) {
				mHandler.showProgressDialog(false);
				component.searchNearbyPersonFemale(city, start + 1,
						NearbyList.SEARCH_COUNT, lot, lat, mHandler);
			} else {
				setIdleState();
				personAdapter.setShowMore(false);
			}
			break;
		// Next pages of journeys and groups are requested without the city.
		case Dialog_Nearby.TYPE_NEARBY_JOURNEY_FUTURE:
			start = journeyPageList.getCurrentPage();
			count = journeyPageList.getTotalPage();
			if (start + 1 < count) {
				mHandler.showProgressDialog(false);
				component.searchNearbyJourneyFuture(start + 1,
						NearbyList.SEARCH_COUNT, lot, lat, mHandler);
			} else {
				setIdleState();
				journeyAdapter.setShowMore(false);
			}
			break;
		case Dialog_Nearby.TYPE_NEARBY_JOURNEY_ING:
			start = journeyPageList.getCurrentPage();
			count = journeyPageList.getTotalPage();
			if (start + 1 < count) {
				mHandler.showProgressDialog(false);
				component.searchNearbyJourneyIng(start + 1,
						NearbyList.SEARCH_COUNT, lot, lat, mHandler);
			} else {
				setIdleState();
				journeyAdapter.setShowMore(false);
			}
			break;
		case Dialog_Nearby.TYPE_NEARBY_GROUP:
			start = groupPageList.getCurrentPage();
			count = groupPageList.getTotalPage();
			if (start + 1 < count) {
				mHandler.showProgressDialog(false);
				component.searchNearbyGroup(start + 1, NearbyList.SEARCH_COUNT,
						lot, lat, mHandler);
			} else {
				setIdleState();
				groupAdapter.setShowMore(false);
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter index is position minus one, so a tap at list position 3 reads adapter item
		// 2. A person is passed on by username; journeys and groups are passed as whole objects.
		switch (subType) {
		case Dialog_Nearby.TYPE_NEARBY_PERSON_ALL:
		case Dialog_Nearby.TYPE_NEARBY_PERSON_MALE:
		case Dialog_Nearby.TYPE_NEARBY_PERSON_FEMALE:
			click.clickPerson(personAdapter.getItem(position - 1).getUsername());
			break;
		case Dialog_Nearby.TYPE_NEARBY_JOURNEY_FUTURE:
		case Dialog_Nearby.TYPE_NEARBY_JOURNEY_ING:
			click.clickJourney(journeyAdapter.getItem(position - 1));
			break;
		case Dialog_Nearby.TYPE_NEARBY_GROUP:
			click.clickGroup(groupAdapter.getItem(position - 1));
			break;
		}
	}

	public void setTypeAndGetdata(int subType) {
		// The kind is stored before fetching, because getFristData and all later paging and taps
		// branch on subType.
		this.subType = subType;
		getFristData();
	}

	private void getFristData() {
		// Each case attaches its adapter before the request, so the page-0 reply clears and fills
		// the adapter that is on screen.
		switch (subType) {
		case Dialog_Nearby.TYPE_NEARBY_PERSON_ALL:
			setAdapter(personAdapter);
			component.searchNearbyPersonAll(city, 0, NearbyList.SEARCH_COUNT,
					lot, lat, mHandler);
			break;
		case Dialog_Nearby.TYPE_NEARBY_PERSON_MALE:
			setAdapter(personAdapter);
			component.searchNearbyPersonMale(city, 0, NearbyList.SEARCH_COUNT,
					lot, lat, mHandler);
			break;
		case Dialog_Nearby.TYPE_NEARBY_PERSON_FEMALE:
			setAdapter(personAdapter);
			component.searchNearbyPersonFemale(city, 0,
					NearbyList.SEARCH_COUNT, lot, lat, mHandler);
			break;
		case Dialog_Nearby.TYPE_NEARBY_JOURNEY_FUTURE:
			setAdapter(journeyAdapter);
			component.searchNearbyJourneyFuture(0, NearbyList.SEARCH_COUNT,
					lot, lat, mHandler);
			break;
		case Dialog_Nearby.TYPE_NEARBY_JOURNEY_ING:
			setAdapter(journeyAdapter);
			component.searchNearbyJourneyIng(0, NearbyList.SEARCH_COUNT, lot,
					lat, mHandler);
			break;
		case Dialog_Nearby.TYPE_NEARBY_GROUP:
			setAdapter(groupAdapter);
			component.searchNearbyGroup(0, NearbyList.SEARCH_COUNT, lot, lat,
					mHandler);
			break;

		}
	}

	/**
	 * Host callbacks: showString gets a string resource id, and the others get the tapped item.
	 */
	public interface onItemClick {
		void showString(int textId);

		void clickPerson(String username);

		void clickJourney(Journey journey);

		void clickGroup(VelremexGroup group);

	}
}
