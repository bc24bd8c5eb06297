/*
 * Lists journeys one row per item, each with subject, reply count, departure date, duration,
 * price, categories and a background image. mData holds the current list. It is set by
 * loadHomeInfo or, while nothing is shown, parsed from the JSON cached under "_journeyjson";
 * loadView then rebuilds every row from it. Tapping the header opens the journey list, and tapping
 * a row passes a reduced Journey to the detail screen through MemoryUtil.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.android.ui.JourneyListActivity;
import com.velremex.android.ui.R;
import com.velremex.bean.HomeInfo;
import com.velremex.bean.Journey;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.KeyJson;
import com.velremex.bean.parser.SystemInfoParser;
import com.velremex.config.VelremexConfig;
import com.velremex.db.SystemDao;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;

import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.view_home_journey_layout)
public final class HomeJourneyLayout extends BaseLinearlayout{
	@InjectView(id = R.id.view_home_container)
	LinearLayout container;
	@InjectView(id = R.id.view_home_label_layout)
	RelativeLayout labelLayout;
	List<Journey> mData;
	int height = 240 ;
	
	public HomeJourneyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        setOrientation(VERTICAL);
		// The injected fields stay null until this call, so it has to come before container and
		// labelLayout are used.
		InjectCore.injectUIProperty(this);
		container.removeAllViews();
		labelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(mActivity, JourneyListActivity.class);
		    	AppActivityManager.startActivityWithAnim(mActivity,intent);
			}
		});
	}
	
	@Override
	public void onResume(){
		// With no rows shown, the cache is the only source. If no cache entry exists, nothing is
		// drawn and mData keeps its old value.
		if(container.getChildCount() == 0){
			KeyJson json = SystemDao.defaultDao().queryKeyJson("_journeyjson");
			if(json != null){
				mData = SystemInfoParser.parserJourney(json.getJsonVaule());
				loadView();
			}
			// Returns here so the cached load does not fall through to a second rebuild.
			return;
		}
		// Rows already exist, so they are rebuilt from the current mData on each resume.
		loadView();
	}
	
	public void loadHomeInfo(final HomeInfo homeInfo){
		mData = homeInfo.getJourneys();
		loadView();
	}
	
	@InjectLayout(layout = R.layout.item_home_journey_layout)
	private class ViewHolder {
        @InjectView(id = R.id.item_subject)
        TextView subject;
        @InjectView(id = R.id.item_duration)
        TextView duration;
        @InjectView(id = R.id.item_price)
        TextView price;
        @InjectView(id = R.id.item_type)
        TextView type;
        @InjectView(id = R.id.item_time)
        TextView time;
        @InjectView(id = R.id.item_review)
        TextView review;
        @InjectView(id = R.id.item_icon)
        RecyclingImageView bgIcon;
	}
	
	/**
	 * Each rebuild inflates fresh rows, so every text field is set explicitly, including blanks
	 * for missing values.
	 */
	private void loadView(){
		container.removeAllViews();
		if(mData == null){
			return;
		}
		ViewHolder vh;
		for(int index = 0,len = mData.size(); index<len; index++){
			final Journey item = mData.get(index);
			vh = new ViewHolder();
			View convertView = InjectCore.injectOriginalObject(vh);
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v){
					// Only the id and subject are copied into the object handed to the detail
					// screen.
					Journey journey = new Journey();
					journey.setId(item.getId());
					journey.setSubject(item.getSubject());
					Intent intent = new Intent();
					intent.setClass(mContext, JourneyDetailActivity.class);
			    	MemoryUtil.putObject("_key_journey_obj", journey);
			    	AppActivityManager.startActivityWithAnim(mActivity,intent);
				}
			};
			vh.subject.setText(item.getSubject());
            int reviewCount = item.getReplies();
			// Caps the count shown, so 150 displays as "99+" and 42 displays as "42".
			vh.review.setText((reviewCount>99)?"99+":String.valueOf(reviewCount));
			if (item.getGooff() != null) {
				vh.time.setText(DateUtils.toDateString(item.getGooff(), "yyyy-MM-dd"));
			}else{
				vh.time.setText("");
			}
			// A day count of 3 shows "3天". Zero or a negative count leaves the field empty.
			if(item.getDay()>0){
				vh.duration.setText(item.getDay()+"天");
			}else{
				vh.duration.setText("");
			}
			// Expenses of 200 show "￥200元". Zero or less shows "无".
			if(item.getExpenses()>0){
				vh.price.setText("￥"+item.getExpenses()+"元");
			}else{
				vh.price.setText("无");
			}
			// Joins the category names with "、" and no trailing separator, so A, B, C becomes
			// "A、B、C". A null or empty list gives "".
			java.util.List<JourneyParam.Classify> classifys = item.getClassifys();
			StringBuilder builder = new StringBuilder();
			if(classifys != null && !classifys.isEmpty()){
				for(int i=0,tlen=classifys.size(); i<tlen; i++){
					if (i!=tlen-1) {
						builder.append(classifys.get(i).getName()).append("、");
					}else{
						builder.append(classifys.get(i).getName());	
					}
				}
			}
			vh.type.setText(builder.toString());
			// Requests an icon URL sized to the screen. An empty result falls back to the
			// placeholder drawable without downloading.
			String url = ImageUtils.getURLBySizeIconKey(item.getIcon(), VelremexConfig.SCREEN_WIDTH, VelremexConfig.SCREEN_HEIGHT);
			if(!StringUtils.isEmpty(url)){
				mDownloader.downloadBitmap(url, vh.bgIcon,R.drawable.photowall_moren,ImageUtils.getHomeBigIconOption());
			}else{
				vh.bgIcon.setImageResource(R.drawable.photowall_moren);
			}
			// The whole row is the click target, not a single child view.
			convertView.setOnClickListener(onClickListener);
			container.addView(convertView);
		}
	}
}
