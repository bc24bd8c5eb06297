/*
 * Draws paged Journey rows showing the subject, departure date, number of days, cost per person,
 * joined theme names, reply count capped at 99+, publish state and a downloaded icon. Three
 * setters change how rows are drawn: one hides the item body when the user has no journeys, one
 * adds a history footer to the last row, and one sets the account that the footer passes to
 * UserHistoryJourneyActivity. removeJourney deletes the first row with a given group id and
 * refreshes the list. The setters take effect the next time rows are drawn.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.ui.R;
import com.velremex.android.ui.my.UserHistoryJourneyActivity;
import com.velremex.bean.Journey;
import com.velremex.bean.JourneyParam;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.StringUtils;

import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 线路适配器
 * 
 */
public final class JourneyAdapter extends PageAdapter<Journey> {
  /**
   * When true, the last row carries a footer that opens the user's history journeys.
   */
  private boolean showHistory = false;
  /**
   * When false, getView hides each row's item layout but still returns the view.
   */
  private boolean userJourneyExist = true;
  /**
   * Account id read when the footer is clicked, so a later setAccount changes what the next click
   * sends.
   */
  private int account;

  public JourneyAdapter(Context context) {
	super(context);
  }

  /**
   * The framework inflates this layout and binds each annotated field to the view with the given
   * id.
   */
  @InjectLayout(layout = R.layout.ac_journey_list_item)
  private static class ListHolder {
	@InjectView(id = R.id.journey_list_item_grataver)
	RecyclingImageView face;
	@InjectView(id = R.id.journey_list_item_tag)
	TextView themeTxt;
	@InjectView(id = R.id.journey_list_item_gooff)
	TextView name;
	@InjectView(id = R.id.journey_list_item_liuyan)
	TextView commentTxt;
	@InjectView(id = R.id.journey_list_item_price)
	TextView price;
	@InjectView(id = R.id.journey_list_item_cycle)
	TextView cycle;
	@InjectView(id = R.id.journey_list_item_name)
	TextView journey_name;
	@InjectView(id = R.id.journet_list_item)
	RelativeLayout itemLayout;
	@InjectView(id = R.id.journey_list_item_publish_status)
	TextView pubStatus;
	@InjectView(id = R.id.journey_history_item_layout)
	RelativeLayout journeyHistoryLayout;
	@InjectView(id = R.id.journey_history_item_grataver)
	RecyclingImageView historyFace;
	@InjectView(id = R.id.journey_list_item_praise_txt)
	TextView praiseTxt;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
	final Journey journey = getItem(position);
	final String ps = journey.getPublishStatus();
	ListHolder holder = null;
	if (convertView == null) {
	  holder = new ListHolder();
	  convertView = InjectCore.injectOriginalObject(holder);
	} else {
	  holder = (ListHolder) convertView.getTag();
	}
	if (!userJourneyExist) {
	  if (holder.itemLayout != null) {
		holder.itemLayout.setVisibility(View.GONE);
	  }
	} else {
	  if (holder.itemLayout != null) {
		holder.itemLayout.setVisibility(View.VISIBLE);
	  }
	}
	// The default image is set first so a recycled view does not keep showing the previous row's
	// icon until the download finishes.
	holder.face.setImageResource(R.drawable.ic_journey_def);
	holder.journey_name.setText(journey.getSubject());
	int replies = journey.getReplies();
	// For example, 150 replies show "99+" and 42 show "42".
	holder.praiseTxt.setText(replies > 99 ? "99+" : String.valueOf(replies));
	if (journey.getGooff() != null) {
	  holder.name.setText(DateUtils.toDateString(journey.getGooff(), "yyyy-MM-dd"));
	} else {
	  holder.name.setText("");
	}
	// For example, 5 shows "5天", and zero or a negative count leaves the field blank.
	if (journey.getDay() > 0) {
	  holder.cycle.setText(new StringBuilder(String.valueOf(journey.getDay())).append("天").toString());
	} else {
	  holder.cycle.setText("");
	}
	if (journey.getExpenses() > 0) {
	  // For example, an expense of 300 shows "￥300元/人"; zero or less leaves the field blank.
	  holder.price.setText("￥" + journey.getExpenses() + "元/人");
	} else {
	  holder.price.setText("");
	}
	final List<JourneyParam.Classify> classifys = journey.getClassifys();
	final StringBuilder themes = new StringBuilder();
	if (classifys != null && !classifys.isEmpty()) {
	  // Joins the names with "、" and adds no separator after the last, so three themes show A、B、C.
	  for (int i = 0; i < classifys.size(); i++) {
		if (i != classifys.size() - 1) {
		  themes.append(classifys.get(i).getName()).append("、");
		} else {
		  themes.append(classifys.get(i).getName());
		}
	  }
	}
	holder.themeTxt.setText(themes.toString());
	// 设置发布状态
	if (!StringUtils.isEmpty(ps) && ps.equals("0")) {
	  holder.pubStatus.setVisibility(View.VISIBLE);
	  holder.commentTxt.setVisibility(View.INVISIBLE);
	  holder.praiseTxt.setText("");
	} else {
	  holder.pubStatus.setVisibility(View.INVISIBLE);
	  holder.commentTxt.setVisibility(View.VISIBLE);
	}
	// 下载线路图标
	String src = ImageUtils.getURLBy72IconKey(journey.getIcon());
	mDownloader.downloadBitmap(src, holder.face, R.drawable.ic_journey_def, ImageUtils.getBigIconOption());
	// Only the last item in mList gets the footer; other rows set it to GONE so a recycled view
	// that was last before does not keep it.
	if (showHistory && position == mList.size() - 1) {
	  holder.journeyHistoryLayout.setVisibility(View.VISIBLE);
	  holder.historyFace.setBackgroundResource(R.drawable.ic_journey_def);
	  holder.journeyHistoryLayout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		  Intent intent = new Intent();
		  intent.setClass(mContext, UserHistoryJourneyActivity.class);
		  intent.putExtra("_key_account", account);
		  AppActivityManager.startActivityWithAnim(mActivity, intent);
		}
	  });
	} else {
	  holder.journeyHistoryLayout.setVisibility(View.GONE);
	}
	return convertView;
  }

  /**
   * 是否显示历史足迹
   * 
   * @param show
   */
  public void setShowHistoryJourney(boolean show) {
	this.showHistory = show;
  }

  /**
   * 线路是否存在
   * 
   * @param exist
   *          true:存在 false 不存在
   */
  public void setUserJourneyExist(boolean exist) {
	this.userJourneyExist = exist;
  }

  /**
   * 设置用户账号
   * 
   * @param account
   */
  public void setAccount(int account) {
	this.account = account;
  }

  /**
   * 根据线路Id删除线路
   * 
   * @param groupId
   */
  public void removeJourney(int groupId) {
	if (groupId <= 0) {
	  return;
	}
	// The loop stops right after removing, because continuing a for-each after a removal throws
	// ConcurrentModificationException; only the first match is removed.
	for (Journey journey : mList) {
	  if (journey.getGroupId() == groupId) {
		mList.remove(journey);
		break;
	  }
	}
	// The list refreshes even when no journey matched.
	notifyDataSetChanged();
  }

}
