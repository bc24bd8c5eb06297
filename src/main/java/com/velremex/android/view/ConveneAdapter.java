/*
 * Binds convoke posts from the paged list to rows: author avatar and nickname, relative publish
 * time, first content text, reply count, and a line with the date and route. The adapter is also
 * the avatar click listener. The clicked author travels in the avatar's tag and opens
 * FriendlyInfoActivity unless its number id matches mAccount.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.ui.R;
import com.velremex.android.ui.my.FriendlyInfoActivity;
import com.velremex.bean.ConvokeBean;
import com.velremex.bean.VelremexUser;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.StringUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 召集帖-列表适配器
 * 
 *
 */
public class ConveneAdapter extends PageAdapter<ConvokeBean> implements View.OnClickListener{

	public ConveneAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		ConvokeBean bean = getItem(position);
		
		ConveneHodler holder;
		if(convertView == null) {
			holder = new ConveneHodler();
			convertView = InjectCore.injectOriginalObject(holder);
			// The tag is set explicitly so recycled rows can get the holder back.
			convertView.setTag(holder);
		} else {
			holder = (ConveneHodler) convertView.getTag();
		}
		
		// Recycled rows are reset first, so a post without an author never shows the previous
		// author's name, image or click target.
		holder.userIcon.setTag(null);
		holder.userIcon.setOnClickListener(null);
		holder.userIcon.setImageResource(R.drawable.ic_friend_2);
		holder.username.setText("");
		
		VelremexUser mVelremexUser = bean.getAuthor();
		if(mVelremexUser != null) {
			
			holder.username.setText(mVelremexUser.getNickname());
			mDownloader.downloadBitmap(mVelremexUser.getIcon(),
				holder.userIcon, R.drawable.ic_friend_2,ImageUtils.getBigIconOption());
			holder.userIcon.setTag(mVelremexUser);
			holder.userIcon.setOnClickListener(this);
		}
		
		holder.publishDate.setText(DateUtils.autoTimeString(bean.getPubTime()));
		// Only the first content entry is shown; with none, the text view is hidden.
		if(bean.getPublishContents() != null&&!bean.getPublishContents().isEmpty()){
			
			holder.describe.setText(bean.getPublishContents().get(0).getContent());
			holder.describe.setVisibility(View.VISIBLE);
			
		}else {
			
			holder.describe.setText("");
			holder.describe.setVisibility(View.GONE);
		}
		
		holder.count.setText(String.valueOf(bean.getReplys()));//回复数量
		
		
		// The detail address is used when present, otherwise the city name.
		String startCity = StringUtils.isEmpty(bean.getDepDetailAddress()) ? bean.getDepCityName() : bean.getDepDetailAddress(); //出发地
		String endCity = StringUtils.isEmpty(bean.getDesDetailAddress()) ? bean.getDesCityName() : bean.getDesDetailAddress(); //目的地
		String time = DateUtils.toDateString(bean.getGoOff(), "yyyy-MM-dd");
		if(startCity != null && endCity != null) {
			// Shown as the yyyy-MM-dd date, two spaces, the start, two spaces, an arrow, two
			// spaces and the end; a missing start or end blanks the whole line, date included.
			holder.depName.setText(time +"  "+ startCity + "  ->  " +endCity);
		} else {
			holder.depName.setText("");
		}
		
		return convertView;
	}
	
	@InjectLayout(layout = R.layout.item_convene_layout)
	private class ConveneHodler {
		
		@InjectView(id = R.id.item_convene_icon) 
		CirclePhotos userIcon;

		@InjectView(id = R.id.item_convene_username) 
		TextView username;		
		
		@InjectView(id = R.id.item_convene_time) 
		TextView publishDate;
		
		@InjectView(id = R.id.item_convene_describe) 
		TextView describe;
		
		@InjectView(id = R.id.item_convene_comment_count) 
		TextView count;
		
		@InjectView(id = R.id.item_dep_name) 
		TextView depName;
	}

	@Override
	public void onClick(View v) {
		
		VelremexUser author = (VelremexUser) v.getTag();
		// Tapping your own avatar does nothing; numberid is compared as text against mAccount.
		if(String.valueOf(author.getNumberid()).equals(mAccount)) {
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("_key_friendly_account", author.getNumberid());
		// Passes the author's number id and the fixed source value 4 to the profile screen.
		intent.putExtra("_key_friendly_from", 4);
		intent.setClass(mActivity, FriendlyInfoActivity.class);
		AppActivityManager.startActivityWithAnim(mActivity, intent);
	}
}
