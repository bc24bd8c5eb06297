/*
 * Paged adapter of Friendly users with a checkbox per row, kept in the isSelected list that runs
 * in parallel with the row data. loadPageData adds one false flag for each new user, getView draws
 * the check icon from the flag at that position, and onItemClick toggles it. getSelectUser pairs
 * each set flag with the user at the same index in mList and returns their numberids. clear and
 * the constructor empty both lists together so that their indexes stay aligned.
 */
package com.velremex.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.bean.Friendly;
import com.velremex.compare.VelremexChineseCharComp;
import com.velremex.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 陌生人邀请适配器
 * 
 */
public final class InviteStrangerUserAdapter extends PageAdapter<Friendly> implements AdapterView.OnItemClickListener {

  // 已选中的项
  private final ArrayList<Boolean> isSelected = new ArrayList<Boolean>();

  /**
   * Both lists start empty so the flag at an index belongs to the user at that index.
   */
  public InviteStrangerUserAdapter(Context activity) {
	super(activity);
	mList.clear();
	this.isSelected.clear();
  }

  public void loadPageData(List<Friendly> datas, int pageIndex, int pageCount) {
	super.loadPageData(datas, pageIndex, pageCount);
	// A null or empty page adds no flags and triggers no refresh.
	if (datas != null && !datas.isEmpty()) {
	  // 为新加载的用户添加未选中标识
	  for (Friendly data : datas) {
		isSelected.add(false);
	  }
	  // 对用户列表进行排序
	  Collections.sort(datas, new VelremexChineseCharComp());
	  notifyDataSetChanged();
	}
  }

  @Override
  public void clear() {
	// Clears the flags along with the rows; otherwise stale flags would mark users on the next
	// search.
	isSelected.clear();
	super.clear();
  }

  class InviteTeamerHolder {
	RecyclingImageView gravatar;
	TextView name;
	ImageView img;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
	Friendly vcard = getItem(position);
	InviteTeamerHolder holder;
	if (convertView == null) {
	  holder = new InviteTeamerHolder();
	  // Inflated only when no recycled view is passed in; reused views get their holder back from
	  // the tag.
	  convertView = mInflater.inflate(R.layout.commom_listview_item02, null);
	  holder.gravatar = (RecyclingImageView) convertView.findViewById(R.id.commom_listview_item02_gravatar);
	  holder.name = (TextView) convertView.findViewById(R.id.commom_listview_item02_name);
	  holder.img = (ImageView) convertView.findViewById(R.id.commom_listview_item02_img);
	  convertView.setTag(holder);
	} else {
	  holder = (InviteTeamerHolder) convertView.getTag();
	}
	String name = null;
	if (vcard.getNickname() != null) {
	  name = vcard.getNickname();
	}
	if (name != null) {
	  // For example, nickname "sky" with numberid 1024 shows "sky(1024)", and with no nickname
	  // only "1024" is shown.
	  holder.name.setText(new StringBuilder(name).append("(").append(vcard.getNumberid()).append(")").toString());
	} else {
	  holder.name.setText(String.valueOf(vcard.getNumberid()));
	}
	// get avatar image
	final String icon = vcard.getIcon();
	if (icon != null) {
	  // The friend drawable is the fallback image while loading or when no icon URL is given.
	  mDownloader.downloadBitmap(icon, holder.gravatar, R.drawable.ic_friend_2, ImageUtils.getBigIconOption());
	} else {
	  holder.gravatar.setImageResource(R.drawable.ic_friend_2);
	}
	// feature - 设置已选或未选标识
	if (isSelected.get(position)) {
	  holder.img.setImageResource(R.drawable.ic_check_select_state);
	} else {
	  holder.img.setImageResource(R.drawable.ic_check_normal_state);
	}
	return convertView;
  }

  public ArrayList<Integer> getSelectUser() {
	ArrayList<Integer> userIds = new ArrayList<Integer>();
	int count = isSelected.size();
	for (int i = 0; i < count; i++) {
	  // Relies on index i of isSelected naming the same user as index i of mList.
	  if (isSelected.get(i)) {
		Friendly friendly = mList.get(i);
		userIds.add(friendly.getNumberid());
	  }
	}
	return userIds;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// the list has a header view at position 0
	int p = position - 1;
	if (p >= 0) {
	  if (isSelected.get(p)) {
		isSelected.set(p, false);
	  } else {
		isSelected.set(p, true);
	  }
	  this.notifyDataSetChanged();
	}

  }
}
