/*
 * Renders one day of a journey: day label, departure and destination, date and weekday, and that
 * day's activities sorted by start time. setSchedule stores the schedule, index, callback and
 * mode, then calls loadView, which rebuilds the whole card. In EDIT mode, taps on the card, an
 * activity or the add button go to the callback or the owning AppScheduleItemEditActivity, and
 * long presses ask for confirmation before deleting through JourneyComponent. In PREVIEW mode the
 * delete button instead folds and unfolds the activity list, and descriptions are shown. Delete
 * results come back through getAppHandler and are passed on to the ScheduleCallback.
 */
package com.velremex.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppHandler;
import com.velremex.android.ui.AppScheduleItemEditActivity;
import com.velremex.android.ui.R;
import com.velremex.bean.Schedule;
import com.velremex.bean.ScheduleActivity;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.DateUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.schedule_another_day_layout)
public final class ScheduleLayout extends BaseLinearlayout {

	@InjectView(id = R.id.whichday)
	private TextView indexDayView;

	@InjectView(id = R.id.dep_text)
	private TextView depContent;

	@InjectView(id = R.id.des_text)
	private TextView desContent;

	@InjectView(id = R.id.date)
	private TextView dateView;

	@InjectView(id = R.id.week)
	private TextView weekView;

	@InjectView(id = R.id.schedule_layout)
	private RelativeLayout scheduleLayout;

	@InjectView(id = R.id.schedule_activity_container)
	private LinearLayout container;

	@InjectView(id = R.id.bnt_add_schedule_activity_layout)
	private RelativeLayout bntAddActivity;

	@InjectView(id = R.id.bnt_delete)
	private TextView bntDelete;

	@InjectView(id = R.id.add_schedule_bnt_text)
	private TextView bntAddTv;

	private Schedule mSchedule;

	/**
	 * Chosen in setSchedule, where null becomes PREVIEW; loadView and the listeners branch on it.
	 */
	private ScheduleMode operateMode;

	/**
	 * Holds the activity whose deletion was last confirmed, so the success message can report it
	 * to the callback.
	 */
	private ScheduleActivity scheduleActItem;

	/**
	 * Zero-based day position; 0 is shown as D1 and also marks the first day.
	 */
	private int mIndex;

	/**
	 * True while the preview activity list is folded away.
	 */
	private boolean isfold = false;

	public static interface ScheduleCallback {
		public void editCallback(ScheduleLayout layout, Schedule schedule,
				int index);

		void deleteCallback(ScheduleLayout layout, Schedule schedule, int index);

		void deleteScheduleActivityCallback(Schedule schedule,
				ScheduleActivity scheduleActItem2);
	}

	public enum ScheduleMode {
		PREVIEW, EDIT;
	}

	private ScheduleCallback mCallback;

	/**
	 * Set only when the context is an AppScheduleItemEditActivity; the add and edit activity taps
	 * call into it.
	 */
	private AppScheduleItemEditActivity mScheduleActivity;
	/**
	 * Pixel sizes read once from dimensions; left indents the separator lines.
	 */
	private int left;
	private int top;

	public ScheduleLayout(Context context) {
		this(context, null);
	}

	public ScheduleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		if (context instanceof AppScheduleItemEditActivity) {
			mScheduleActivity = (AppScheduleItemEditActivity) context;
		}
		left = context.getResources().getDimensionPixelSize(
				R.dimen.margin_left);
		top = context.getResources()
				.getDimensionPixelSize(R.dimen.margin_top_20);
		InjectCore.injectUIProperty(this);

		scheduleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (operateMode == ScheduleMode.EDIT && mCallback != null)
					mCallback.editCallback(ScheduleLayout.this, mSchedule,
							mIndex);
			}
		});

		scheduleLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The first day (index 0) is never offered for deletion by long press.
				if (operateMode == ScheduleMode.EDIT && mCallback != null
						&& mIndex != 0) {
					deleteSchedule();
					return true;
				}
				return false;
			}
		});

		bntDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// in preview mode the button folds and unfolds the activity list
				if (operateMode == ScheduleMode.PREVIEW) {
					// Starting unfolded, a tap clears the list, switches to the open icon and sets
					// isfold to true. The next tap rebuilds the list through loadView (which also
					// resets the icon), then sets the close icon and isfold to false.
					if (!isfold) {
						container.removeAllViews();

					} else {

						loadView();
					}
					int resid = isfold ? R.drawable.ic_schedule_edit_close
							: R.drawable.ic_schedule_edit_open;
					bntDelete.setBackgroundResource(resid);
					isfold = !isfold;

				}
			}
		});
	}

	private void deleteSchedule() {
		DialogDelete dia = new DialogDelete(mContext);
		dia.setTitle("警告!");
		dia.setContent("确认删除该日程安排吗?");
		dia.setOnRemoveListener(new DialogDelete.RemoveListener() {

			@Override
			public void onRemove() {
				// Only confirmation sends the request; the outcome arrives as a delete message on
				// mHandler.
				JourneyComponent.defaultComponent().deleteSchedule(mSchedule,
						mHandler);
			}

			@Override
			public void onCancel() {

			}
		});
		dia.show();
	}

	private void loadView() {
		// The buttons are set up before the null check, so a card with no schedule still shows the
		// right mode.
		if (operateMode == ScheduleMode.PREVIEW) {
			bntDelete
					.setBackgroundResource(R.drawable.ic_schedule_edit_close);
			bntAddActivity.setVisibility(View.GONE);
		} else {
			bntDelete.setVisibility(View.INVISIBLE);
			bntAddActivity.setVisibility(View.VISIBLE);
		}
		if (mSchedule == null)
			return;
		// The container is cleared first because loadView runs again on each setSchedule, resume
		// and unfold, and rows would otherwise pile up.
		container.removeAllViews();
		setTag(mSchedule);
		indexDayView.setText("D" + (mIndex + 1));
		depContent.setText(mSchedule.getDepRegion().getDetailAddress());
		// Only the first day shows a placeholder, in a hint size and colour, when its destination
		// has no address; other days show the address as it is.
		if (mIndex == 0 && mSchedule.getDesRegion().getDetailAddress() == null) {
			desContent.setText("目的地?");
			desContent.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					mContext.getResources().getDimensionPixelSize(
							R.dimen.des_hint_first));
			desContent.setTextColor(mContext.getResources().getColor(
					R.color.create_journey_text));
		} else {
			desContent.setText(mSchedule.getDesRegion().getDetailAddress());
			desContent.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					mContext.getResources().getDimensionPixelSize(
							R.dimen.des_text_size_scheduleactivity));
			desContent.setTextColor(Color.BLACK);
		}
		Date date = mSchedule.getOfDate();
		OnClickListener addActivity = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Schedule schedule = (Schedule) v.getTag();
				// Adding stops with a toast when the list holds exactly 20 activities; otherwise
				// the activity screen is opened with no item.
				if (schedule.getActivities() != null
						&& schedule.getActivities().size() == 20) {
					showShortToast("每一个日程最多只能添加20个活动");
				} else
					mScheduleActivity.saveOrUpdateScheduleItem(
							ScheduleLayout.this, schedule, null, mIndex);
			}
		};
		if (operateMode == ScheduleMode.EDIT) {
			// The schedule is stored in the button's tag and read back in the click handler.
			bntAddActivity.setTag(mSchedule);
			bntAddActivity.setOnClickListener(addActivity);
		}
		if (mIndex == 0) {
			weekView.setText(DateUtils.getWeekOfDate(date));
			dateView.setText(DateUtils.toDateString(date, "yyyy-MM-dd"));
		} else {
			weekView.setText(DateUtils.getWeekOfDate(date));
			dateView.setText(DateUtils.toDateString(date, "yyyy-MM-dd"));

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = top;
		}

		List<ScheduleActivity> activities = mSchedule.getActivities();
		// This sorts the schedule's own list in place, so its new order remains after this call.
		sortByTime(activities);
		for (int index = 0; index < activities.size(); index++) {
			final ScheduleActivity item = activities.get(index);
			View view = mInflater.inflate(
					R.layout.item_add_schedule_activity_layout, null);
			// A 1 px separator, indented by left, goes before every row but the first, so three
			// activities get two lines.
			if (index > 0) {
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 1);
				View line = mInflater.inflate(R.layout.item_line_layout, null);
				lParams.leftMargin = left;
				container.addView(line, lParams);
			}
			TextView dv = (TextView) view.findViewById(R.id.activity_date);
			TextView tv = (TextView) view.findViewById(R.id.activity_title);
			RelativeLayout desLayout = (RelativeLayout) view
					.findViewById(R.id.schedule_des_layout);
			TextView des = (TextView) view
					.findViewById(R.id.schedule_description);
			ImageView arrow = (ImageView) view
					.findViewById(R.id.input_item_arrow);
			dv.setText(DateUtils.toDateString(item.getBeginTime(), "HH:mm"));
			tv.setText(item.getTitle());
			container.addView(view);
			// In EDIT mode a tap reopens this activity for editing and a long press asks before
			// deleting it; descriptions stay hidden.
			if (operateMode == ScheduleMode.EDIT) {
				arrow.setVisibility(View.VISIBLE);
				desLayout.setVisibility(View.GONE);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mScheduleActivity.saveOrUpdateScheduleItem(
								ScheduleLayout.this, mSchedule, item, mIndex);
					}
				});
				view.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						deleteScheduleActivity(item);
						return true;
					}
				});
			} else {
				arrow.setVisibility(View.INVISIBLE);
				if (item.getDescribe() != null
						&& !item.getDescribe().isEmpty()) {
					desLayout.setVisibility(View.VISIBLE);
					des.setText(item.getDescribe());
					// LinkMovementMethod makes links inside the description respond to taps.
					des.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					desLayout.setVisibility(View.GONE);
				}
			}
		}
		// Preview cards also get a separator below the last row.
		if (operateMode == ScheduleMode.PREVIEW) {
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			View line = mInflater.inflate(R.layout.item_line_layout, null);
			lParams.leftMargin = left;
			container.addView(line, lParams);
		}

	}

	protected void sortByTime(List<ScheduleActivity> list) {
		Collections.sort(list, new Comparator<ScheduleActivity>() {
			public int compare(ScheduleActivity o1, ScheduleActivity o2) {
				// Null entries compare as equal to anything instead of being ordered.
				if (o1 == null || o2 == null)
					return 0;
				Date d1 = o1.getBeginTime();
				Date d2 = o2.getBeginTime();
				long diff = DateUtils.compare(d1, d2);
				// The long difference is reduced to -1, 0 or 1 rather than cast to int, so large
				// gaps keep their sign; a positive difference of any size gives 1.
				// Collections.sort is stable, so activities with equal start times keep their
				// order.
				return diff <= 0 ? diff < 0 ? -1 : 0 : 1;
			}
		});
	}

	private void deleteScheduleActivity(final ScheduleActivity item) {
		DialogDelete dia = new DialogDelete(mContext);
		dia.setTitle("警告!");
		dia.setContent("确认删除该日程活动吗?");
		dia.setOnRemoveListener(new DialogDelete.RemoveListener() {

			@Override
			public void onRemove() {
				// Stored before the request so the success message can pass this item to
				// deleteScheduleActivityCallback.
				scheduleActItem = item;
				JourneyComponent.defaultComponent().deleteScheduleActivity(item,
						mHandler);
			}

			@Override
			public void onCancel() {

			}
		});
		dia.show();
	}

	public void setSchedule(Schedule schedule, int index, ScheduleCallback cb) {
		// Defaults to EDIT mode.
		setSchedule(schedule, index, cb, ScheduleMode.EDIT);
	}

	public void setSchedule(Schedule schedule, int index, ScheduleCallback cb,
			ScheduleMode operateMode) {
		// A null schedule is ignored, and the card keeps whatever it showed before.
		if (schedule == null)
			return;
		mCallback = cb;
		mSchedule = schedule;
		updateIndex(index);
		bntAddTv.setText("添加第" + (index + 1) + "天日程活动");
		// The mode is set before loadView, which reads it.
		this.operateMode = operateMode == null ? ScheduleMode.PREVIEW
				: operateMode;
		loadView();
	}

	public void updateIndex(int index) {
		// Negative indexes are ignored. The labels are refreshed only when the injected views
		// exist; for example, index 2 gives D3.
		if (index >= 0) {
			this.mIndex = index;
			if (indexDayView != null) {
				indexDayView.setText("D" + (mIndex + 1));
				indexDayView.requestLayout();
			}
			if (bntAddTv != null) {
				bntAddTv.setText("添加第" + (mIndex + 1) + "天日程活动");
				bntAddTv.requestLayout();
			}

		}
	}

	public Schedule getSchedule() {
		return mSchedule;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadView();
	}

	@Override
	public AppHandler getAppHandler() {
		return new AppHandler(mScheduleActivity) {

			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				// Result of deleteSchedule: the callback gets this card and its index so the owner
				// can remove it.
				case IMessageDefine.MSG_DELETE_OBJECT_SUCCEED:
					if (mCallback != null) {
						mCallback.deleteCallback(ScheduleLayout.this,
								mSchedule, mIndex);
					}
					break;
				case IMessageDefine.MSG_DELETE_OBJECT_FAILED:
					showShortToast("日程删除失败");
					break;

				case IMessageDefine.MSG_DELETE_SCHEDULE_ACTIVITY_SUCCEED:
					if (mCallback != null) {
						mCallback.deleteScheduleActivityCallback(mSchedule,
								scheduleActItem);
					}
					break;
				case IMessageDefine.MSG_DELETE_SCHEDULE_ACTIVITY_FAILED:
					showShortToast("日程活动删除失败");
					break;
				}
			}
		};
	}

	public void setButtonDelVisibliity(int visibility) {
		// In EDIT mode the button stays hidden, whatever visibility is asked for.
		if (operateMode == ScheduleMode.EDIT) {
			bntDelete.setVisibility(View.INVISIBLE);
		} else
			bntDelete.setVisibility(visibility);
	}
}
