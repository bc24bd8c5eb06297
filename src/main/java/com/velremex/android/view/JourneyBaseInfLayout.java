/*
 * Shows one journey's details: departure address, cost, mileage, contacts, route, a foldable
 * description, its schedules and its custom entries. setJourney stores the bean and calls
 * loadJourneyBaseInfo, which rebuilds every child list and posts a task that splits the
 * description by laid-out line. After a short description is set, that task shows the first line
 * in description, the second in midDescription and a trimmed third in leftDescription. The two
 * fold labels then switch between this folded form and the full text, using foldFlag and slices of
 * the description's Layout. removeSchedule edits the stored journey's schedule list and redraws
 * everything.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.ui.CustomInstructionActivity;
import com.velremex.android.ui.R;
import com.velremex.bean.CustomContact;
import com.velremex.bean.CustomText;
import com.velremex.bean.Journey;
import com.velremex.bean.Schedule;

import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_journey_schedule_layout)
public final class JourneyBaseInfLayout extends BaseLinearlayout {
	@InjectView(id = R.id.journey_depname)
	private TextView depTxt;
	@InjectView(id = R.id.journey_cost)
	private TextView costTxt;
	@InjectView(id = R.id.journey_mileage)
	private TextView mileageTxt;
	@InjectView(id = R.id.journey_route)
	private TextView routeTxt;
	@InjectView(id = R.id.journey_description)
	private TextView description;
	@InjectView(id = R.id.schedule_container)
	private LinearLayout mContainer;
	@InjectView(id = R.id.journey_contacts)
	private LinearLayout contactLayout;
	@InjectView(id = R.id.journey_des_second)
	private TextView leftDescription;
	@InjectView(id = R.id.journey_des_mid)
	private TextView midDescription;
	@InjectView(id = R.id.isfold)
	private TextView isfold;
	@InjectView(id = R.id.custom_container)
	private LinearLayout customLayout;
	@InjectView(id = R.id.journey_des_mid_layout)
	private LinearLayout midDesLayout;
	@InjectView(id = R.id.des_left_layout)
	private LinearLayout leftDesLayout;
	@InjectView(id = R.id.fold)
	private TextView lastFold;

	/**
	 * False while the folded slices are shown with the expand label, true while the full text is
	 * shown.
	 */
	private boolean foldFlag = false;
	private Journey mJourney;

	public JourneyBaseInfLayout(Context context) {
		this(context, null);
	}

	public JourneyBaseInfLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Fills the @InjectView fields from the injected layout; it must run before the listeners
		// below, which dereference those fields.
		InjectCore.injectUIProperty(this);
		// Collapses from the expanded view. It shows isfold again and puts back the folded slices,
		// the same ones the isfold handler's folded branch produces.
		lastFold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isfold.setVisibility(View.VISIBLE);
				lastFold.setVisibility(View.GONE);
				Layout lay = description.getLayout();
				int start = lay.getLineStart(1);
				String midDes = lay.getText().toString();

				int start2 = lay.getLineStart(2);

				midDescription.setText(midDes.substring(start,
						lay.getLineEnd(1)));
				// Keeps the third line minus its last six chars. For example, a line spanning
				// 40..60 shows chars 40..54 plus two spaces. A line of six chars or fewer shows
				// only spaces.
				if (lay.getLineEnd(2) - start2 > 6) {
					leftDescription.setText(midDes.substring(start2,
							lay.getLineEnd(2) - 6) + "  ");
				} else {
					leftDescription.setText("  ");
				}

				isfold.setText("展开");
				foldFlag = false;

			}
		});
		isfold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {// 处理后的显示
				Layout lay = description.getLayout();
				int lineCount = description.getLineCount();
				int start = lay.getLineStart(1);
				// Compares the bean's description length with offsets from the layout's text, so
				// both must hold the same string.
				int allLength = mJourney.getDescription().length();
				String midDes = lay.getText().toString();
				int start2 = lay.getLineStart(2);
				if (!foldFlag) {

					/**
					 * 当前全部展开
					 */
					midDescription.setText(midDes.substring(start,
							lay.getLineEnd(lineCount - 2)));
					int lastStartIndex = lay.getLineStart(lineCount - 1);
					String lastDes = midDes.substring(lastStartIndex,
							allLength);
					leftDescription.setText(lastDes + "  ");
					// A long last line swaps the labels. For example, with length 100 and the last
					// line starting at 80, 20 > 15, so lastFold replaces isfold.
					if (allLength - lastStartIndex > 15) {
						lastFold.setVisibility(View.VISIBLE);
						isfold.setVisibility(View.GONE);
					}
					isfold.setText("收起");
					foldFlag = true;
				} else {
					midDescription.setText(midDes.substring(start,
							lay.getLineEnd(1)));
					if (lay.getLineEnd(2) - start2 > 6) {
						leftDescription.setText(midDes.substring(start2,
								lay.getLineEnd(2) - 6) + "  ");
					} else {
						leftDescription.setText("  ");
					}

					isfold.setText("展开");
					foldFlag = false;
				}

			}
		});
	}

	/**
	 * Keeps a reference to the bean rather than a copy, so later calls to removeSchedule change
	 * the caller's Journey.
	 */
	public void setJourney(Journey bean) {
		mJourney = bean;
		loadJourneyBaseInfo();
	}

	public void removeSchedule(int fromId) {
		// Ignores ids of zero or below, and any call before setJourney.
		if (fromId > 0 && mJourney != null) {
			List<Schedule> list = mJourney.getSchedules();
			for (Schedule sch : list) {
				if (sch.getId() == fromId) {
					// Removes only the first schedule with a matching id. The break stops the
					// for-each right after the removal, so its iterator is never advanced over the
					// changed list.
					list.remove(sch);
					break;
				}
			}
			loadJourneyBaseInfo();
		}
	}

	// 加载行程基本信息
	private void loadJourneyBaseInfo() {
		if (mJourney != null) {
			mContainer.removeAllViews();
			// Resets the fold state so every reload starts folded, whatever state the previous
			// description was in.
			foldFlag = false;
			isfold.setVisibility(View.VISIBLE);
			lastFold.setVisibility(View.GONE);
			depTxt.setText(mJourney.getDepDetailAddress());
			// The value -1 means no value and shows an empty field rather than "-1".
			if (mJourney.getExpenses() == -1) {
				costTxt.setText("");
			} else {
				costTxt.setText(mJourney.getExpenses() + " 元");
			}
			if (mJourney.getMileage() == -1) {
				mileageTxt.setText("");
			} else {
				mileageTxt.setText(mJourney.getMileage() + " 公里");
			}
			loadCustomContacts();
			routeTxt.setText(mJourney.getItinerary());
			description.setText(mJourney.getDescription());
			// Posted so it runs after the pending layout pass, when getLineCount and getLayout
			// reflect the new text; until then the layout can be null.
			description.post(new Runnable() {
				public void run() {
					int lineCount = description.getLineCount();
					Layout lay = description.getLayout();
					if (lineCount > 1) {
						if (lay != null) {
							String midDes = lay.getText().toString();
							int start = lay.getLineStart(1);
							int end = lay.getLineEnd(1);
							// The description view itself now shows one line, and the remaining
							// lines are shown through the two extra views.
							description.setLines(1);
							midDesLayout.setVisibility(View.VISIBLE);
							midDescription.setText(midDes.substring(start, end));
							// More than three lines starts folded behind the expand label. Exactly
							// three lines shows the whole third line with no label. Two lines fill
							// only midDescription.
							if (lineCount > 3) {
								leftDesLayout.setVisibility(View.VISIBLE);
								int start2 = lay.getLineStart(2);
								if (lay.getLineEnd(2) - start2 > 6) {
									leftDescription.setText(midDes.substring(
											start2, lay.getLineEnd(2) - 6) + " ");
								} else {
									leftDescription.setText(" ");
								}

								isfold.setText("展开");

							} else if (lineCount == 3) {
								leftDesLayout.setVisibility(View.VISIBLE);
								leftDescription.setText(lay.getText()
										.toString().substring(
												lay.getLineStart(2),
												lay.getLineEnd(2))
										+ "  ");
								isfold.setText("");
							}
						}
					} else {
						midDesLayout.setVisibility(View.GONE);
						leftDesLayout.setVisibility(View.GONE);
					}

				}
			});

			List<Schedule> list = mJourney.getSchedules();
			for (int i = 0; i < list.size(); i++) {
				Schedule bean = list.get(i);
				ScheduleLayout schedule = new ScheduleLayout(mActivity);
				schedule.setSchedule(bean, i, null,
						ScheduleLayout.ScheduleMode.PREVIEW);

				// The first schedule gets the default params. Each later one gets a 20px top
				// margin as spacing.
				if (i > 0) {
					LayoutParams param = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					param.topMargin = 20;
					mContainer.addView(schedule, param);
				} else {
					mContainer.addView(schedule);
				}
			}
			loadCustoms();
		}
	}

	private void loadCustomContacts() {
		contactLayout.removeAllViews();
		// Each contact gets a freshly inflated row with its name and phone. The container is
		// cleared first, so reloads do not duplicate rows.
		for (int i = 0; i < mJourney.getContacts().size(); i++) {
			CustomContact bean = mJourney.getContacts().get(i);
			LinearLayout contactItemLayout = (LinearLayout) mInflater.inflate(
					R.layout.item_contact_in_journey_detail, null);
			TextView name = (TextView) contactItemLayout
					.findViewById(R.id.contact_name);
			TextView phone = (TextView) contactItemLayout
					.findViewById(R.id.contact_phone);
			name.setText(bean.getUsername());
			phone.setText(bean.getUserPhone());
			contactLayout.addView(contactItemLayout);
		}
	}

	private void loadCustoms() {
		customLayout.removeAllViews();
		for (int i = 0; i < mJourney.getCustoms().size(); i++) {
			final CustomText bean = mJourney.getCustoms().get(i);

			CustomItem item = new CustomItem();
			View view = InjectCore.injectOriginalObject(item);
			view.setBackgroundResource(R.drawable.invite_list_item_edit_bg);
			item.arrowIcon.setVisibility(View.VISIBLE);
			item.title.setText(bean.getTitle());

			// Adds a 1px divider, indented by margin_left, before each custom item, including the
			// first.
			View lineView = mInflater.inflate(R.layout.item_line_layout, null);
			LayoutParams param = new LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			param.leftMargin = getResources().getDimensionPixelSize(
					R.dimen.margin_left);
			customLayout.addView(lineView, param);
			// The final bean captured here gives each row's listener its own title and content for
			// CustomInstructionActivity.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, CustomInstructionActivity.class);
					intent.putExtra("_key_custom_title",
							bean.getTitle());
					intent.putExtra(
							"_key_custom_content",
							bean.getContent());
					mActivity.startActivityWithAnim(intent);
				}
			});
			customLayout.addView(view);
		}
	}

	/**
	 * Holder that InjectCore.injectOriginalObject fills from item_custom_preview_layout.
	 * loadCustoms sets only title and arrowIcon.
	 */
	@InjectLayout(layout = R.layout.item_custom_preview_layout)
	private class CustomItem {
		@InjectView(id = R.id.item_name)
		TextView title;
		@InjectView(id = R.id.item_content)
		TextView content;
		@InjectView(id = R.id.input_item_arrow)
		private ImageView arrowIcon;
	}
}
