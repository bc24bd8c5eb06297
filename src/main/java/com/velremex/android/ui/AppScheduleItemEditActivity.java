/*
 * Base screen that lists a journey's daily schedules as ScheduleLayout views in a container and
 * sends edits to other screens. A subclass calls setScheduleContainer and then
 * loadAllScheduleView, which builds one layout per schedule and records it in mList. Adding,
 * editing and item edits pass objects through MemoryUtil keys and start ScheduleEditeActivity or
 * JourneyScheduleItemActivity. onActivityResult reads the outcome back, adds new schedules,
 * refreshes the layouts and re-sorts them by date. currentLayout, newSchedule and mSchedule hold
 * the pending item across that round trip.
 */
package com.velremex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.velremex.android.view.ScheduleLayout;
import com.velremex.bean.Journey;
import com.velremex.bean.Schedule;
import com.velremex.bean.ScheduleActivity;
import com.velremex.utils.DateUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AppScheduleItemEditActivity extends AppInputActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Field initialisers run before onCreate, so TOP is 30 until this replaces it with the
		// dimension resource.
		TOP = getResources().getDimensionPixelSize(R.dimen.margin_top_20);
		journey = (Journey) MemoryUtil.findObject("_key_journey_obj");
		// Reset is called only after the journey has been fetched, so the lookup above still finds
		// it.
		MemoryUtil.reset();
	}

	/**	日程安排 */
	protected List<Schedule> mScheduleList;
	/**	日程编辑框的容器*/
	private LinearLayout mContainer;
	/**	日程布局的列表*/
	protected final List<ScheduleLayout> mList = new ArrayList<ScheduleLayout>();
	/**	相邻两个日程视图的间隔*/
	private int TOP = 30;
	protected Journey journey;

	public static final int REQUEST_CODE_ADD_SCHEDULE = 11;
	public static final int RESULT_CODE_EDIT_SCHEDULE_DETAIL = 2;
	public static final int REQUEST_CODE_MODIFY_JOURNEY = 909;
	private ScheduleLayout currentLayout;
	private Schedule newSchedule;

	@Override
	public boolean onInputFinish(int rid, String content) {
		// Input is ignored and the callback always reports it as handled.
		return true;
	}

	// 插入一起新的日程的功能
	protected final void insertNewSchedule(int jnyid) {
		// A new day can only follow an existing one, so an empty or missing list or a negative
		// journey id stops here.
		if (mScheduleList == null || mScheduleList.isEmpty() ||
				jnyid < 0) {
			showShortToast("不能添加日程安排");
			return;
		}
		// The index is the current count, so the new schedule takes the next position: with 3
		// schedules (indices 0 to 2) it gets index 3.
		int index = mScheduleList.size();
		Schedule last = mScheduleList.get(mScheduleList.size() - 1);
		// 验证出发地
		String detailAddr = last.getDepRegion().getDetailAddress();
		if (StringUtils.isEmpty(detailAddr)) {
			showShortToast("D" + index + "的出发地不能为空");
			return;
		}
		// The first schedule's destination must also be filled in before another day can be added.
		detailAddr = mScheduleList.get(0).getDesRegion().getDetailAddress();
		if (StringUtils.isEmpty(detailAddr)) {
			showShortToast("请输入第一天的目的地");
			return ;
		}
		Date date = DateUtils.addSub(last.getOfDate(), 1);
		newSchedule = new Schedule();
		newSchedule.setJnyid(jnyid);
		newSchedule.setOfDate(date == null ? DateUtils.getCurrtentTimes() : date);
		// The departure is copied from the last day's destination, so each day starts where the
		// previous one ended.
		newSchedule.setDepCityName(last != null ? last.getDesRegion().getCityName() : "");
		newSchedule.setDepDistrictName(last != null ? last.getDesRegion().getDistrictName() : "");
		newSchedule.setDepDetailAddress(last != null ? last.getDesRegion().getDetailAddress() : "");
		// newSchedule stays in a field so onActivityResult can add it once the editor returns it
		// with an id.
		MemoryUtil.putObject("_key_schedule_object", newSchedule);
		MemoryUtil.putObject("_key_schedule_list", mScheduleList);
		Intent intent = new Intent();
		intent.setClass(this, ScheduleEditeActivity.class);
		intent.putExtra("_key_schedule_index", index);
		startActivityWithAnim(intent, REQUEST_CODE_ADD_SCHEDULE);
	}
	/**	根据schedule 创建一个第日程的安排试图*/
	private ScheduleLayout createScheduleView(final Schedule schedule, final int index){
		// The callbacks capture this activity's lists, so edits and deletes made inside a layout
		// act on mList and mScheduleList directly.
		ScheduleLayout layout = null;
		ScheduleLayout.ScheduleCallback callback = new ScheduleLayout.ScheduleCallback() {

			@Override
			public void editCallback(ScheduleLayout scheduleLayout,
					Schedule schedule, int index) {
				// Remembering the layout lets onActivityResult refresh just this one after the
				// editor returns.
				currentLayout = scheduleLayout;
				MemoryUtil.putObject("_key_schedule_object", schedule);
				MemoryUtil.putObject("_key_schedule_list", mScheduleList);
				Intent intent = new Intent();
				intent.setClass(AppScheduleItemEditActivity.this, ScheduleEditeActivity.class);
				intent.putExtra("_key_schedule_index", index);
				startActivityWithAnim(intent, REQUEST_CODE_ADD_SCHEDULE);
			}

			@Override
			public void deleteCallback(ScheduleLayout scheduleLayout,
					Schedule schedule, int index) {
				// The schedule is removed from both lists and its id is broadcast. Re-sorting then
				// rebuilds the container and renumbers the remaining days.
				mList.remove(scheduleLayout);
				mScheduleList.remove(schedule);
				Intent intent = new Intent("action_journey_schedule_remove");
				intent.putExtra("_schedule_id", schedule.getId());
				sendBroadcast(intent);
				sortScheduleLayout();
			}

			@Override
			public final void deleteScheduleActivityCallback(Schedule schedule,
					ScheduleActivity sAct) {
				schedule.getActivities().remove(sAct);
				sendBroadcast(new Intent("action_journey_schedule_change"));
				// Every layout is refreshed, not only the owner of the removed activity.
				for(ScheduleLayout item : mList){
					item.onResume();
				}
			}
		};
		layout = new ScheduleLayout(this);
		layout.setSchedule(schedule, index, callback);
		return layout;
	}
	/**	对于新建或修改成功后，将进行视图的重新排序*/
	private void sortScheduleLayout(){
		// All views are removed and then re-added in date order. The first layout gets no top
		// margin and an INVISIBLE delete button, which keeps its space, so the first day cannot be
		// deleted from the list. The others get TOP spacing and a visible delete button.
		mContainer.removeAllViews();
		sortByTime();
		ScheduleLayout layout;
		for(int i = 0; i < mList.size(); i++){
			layout = mList.get(i);
			layout.updateIndex(i);
			if(i > 0){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = TOP;
				layout.setButtonDelVisibliity(View.VISIBLE);
				mContainer.addView(layout, lp);
			}else{
				layout.setButtonDelVisibliity(View.INVISIBLE);
				mContainer.addView(layout);
			}
		}
	}

	/**	显示日程*/
	protected final void loadAllScheduleView(){
		// This uses the same first-versus-rest rule as sortScheduleLayout, but keeps the list
		// order as given instead of sorting by date.
		mContainer.removeAllViews();
		Schedule sch = null;
		for(int i = 0; i < mScheduleList.size(); i++){
			sch = mScheduleList.get(i);
			ScheduleLayout layout = createScheduleView(sch, i);
			loadScheduleLayout(layout);
			if(i > 0){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = TOP;
				layout.setButtonDelVisibliity(View.VISIBLE);
				mContainer.addView(layout, lp);
			}else{
				layout.setButtonDelVisibliity(View.INVISIBLE);
				mContainer.addView(layout);
			}
		}
	}

	protected void setScheduleContainer(List<Schedule> scheduleList, LinearLayout container){
		// This must be called before loadAllScheduleView or insertNewSchedule, which dereference
		// both fields. The list reference is kept, so additions and removals here show up in the
		// caller's list.
		mContainer = container;
		mScheduleList = scheduleList;
	}

	/**	加载日程视图到list中*/
	protected void loadScheduleLayout(ScheduleLayout... layouts){
		// A null varargs array is skipped.
		if(layouts != null){
			for (ScheduleLayout item : layouts) {
				mList.add(item);
			}
		}
	}
	/**	安装时间顺序对日程进行排序*/
	protected void sortByTime(){
		// Orders by ofDate using only the sign of DateUtils.compare. Pairs where either schedule
		// is null compare as equal, and Collections.sort is stable, so ties keep their current
		// order.
		Collections.sort(mList, new Comparator<ScheduleLayout>() {

			@Override
			public int compare(ScheduleLayout lhs, ScheduleLayout rhs) {
				Schedule lhss = lhs.getSchedule();
				Schedule rhss = rhs.getSchedule();
				int result = 0;
				if(lhss != null && rhss != null){
					Date lhsd = lhss.getOfDate();
					Date rhsd = rhss.getOfDate();
					long value = DateUtils.compare(lhsd, rhsd);
					if(value > 0){
						result = 1;
					}else if(value < 0){
						result = -1;
					}
				}
				return result;
			}
		});
	}

	private Schedule mSchedule;
	/**
	 * 开启添加或编辑行程的activity
	 * @param layout	视图的容器
	 * @param schedule			日程安排
	 * @param item		日程详细
	 */
	public final void saveOrUpdateScheduleItem(ScheduleLayout layout,
			Schedule schedule, ScheduleActivity item, int index){		
		// Nothing happens unless the layout and schedule are non-null and the schedule id is
		// non-negative.
		if(layout != null && schedule != null && schedule.getId() >= 0){
			if (item == null){
				// A null item means a new activity is being added.
				item = new ScheduleActivity();
			}
			// mSchedule records which schedule the returned activity belongs to.
			mSchedule = schedule;
			item.setSid(mSchedule.getId());
			// A new activity's begin time defaults to the schedule's date.
			if (item.getBeginTime() == null)
				item.setBeginTime(mSchedule.getOfDate());
			MemoryUtil.putObject("_key_schedule_item_object", item);
			Intent intent = new Intent();
			intent.setClass(AppScheduleItemEditActivity.this, JourneyScheduleItemActivity.class);
			startActivityForResult(intent, RESULT_CODE_EDIT_SCHEDULE_DETAIL);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_CODE_EDIT_SCHEDULE_DETAIL) {	// 当返回是行程安排的
			if (resultCode == Activity.RESULT_OK) {					// 添加成功， 执行刷新下layout的操作
				ScheduleActivity sa = (ScheduleActivity) MemoryUtil.findObject("_key_schedule_item_out_object");
				if(sa != null && mSchedule != null){					// 当添加新元素的时候，加入并刷新
					// The contains check keeps an edited existing activity from being added twice.
					if (!mSchedule.getActivities().contains(sa)) {
						mSchedule.addActivity(sa);
					}
					for(ScheduleLayout item : mList){
						item.onResume();
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_ADD_SCHEDULE) {
			if(resultCode == Activity.RESULT_OK){					// 修改成功更新
				// 修改成功，对layout 的顺序进行排列编号
				int index = mScheduleList.size();
				// A new schedule is added only if the editor saved it (positive id) and it is not
				// already listed.
				if (newSchedule != null && newSchedule.getId() > 0
						&& !mScheduleList.contains(newSchedule)) {		// 添加日程
					ScheduleLayout layout = createScheduleView(newSchedule, index);
					mScheduleList.add(newSchedule);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = TOP;
					mContainer.addView(layout, lp);
					loadScheduleLayout(layout);
				}
				// Covers the edit path, where currentLayout was set by editCallback.
				if(currentLayout != null){			// 修改日程
					currentLayout.onResume();
				}
				// 执行排序
				sortScheduleLayout();
				// The pending fields are cleared so a later result does not reuse them.
				currentLayout = null;
				newSchedule = null;
			}
		}
	}
	
}
