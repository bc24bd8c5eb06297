/*
 * Shows convoke items in two-item rows. The data comes either from HomeInfo through loadHomeInfo,
 * or from the JSON cached under "_convokejson", which onResume reads only while nothing is shown.
 * Both paths feed loadView, which rebuilds every row. Tapping the header opens the full list.
 * Tapping an item stores that bean in MemoryUtil and then opens its detail screen.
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
import com.velremex.android.ui.ConveneActivity;
import com.velremex.android.ui.ConveneDetailActivity;
import com.velremex.android.ui.R;
import com.velremex.bean.ConvokeBean;
import com.velremex.bean.HomeInfo;
import com.velremex.bean.KeyJson;
import com.velremex.bean.parser.SystemInfoParser;
import com.velremex.db.SystemDao;
import com.velremex.utils.DateUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;

import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.view_home_convoke_layout)
public final class HomeConvokeLayout extends BaseLinearlayout{
	@InjectView(id = R.id.view_home_container)
	LinearLayout container;
	@InjectView(id = R.id.view_home_label_layout)
	RelativeLayout labelLayout;

	/**
	 * container and labelLayout are assigned only by injectUIProperty, so it must run before
	 * either is touched below or they stay null.
	 */
	public HomeConvokeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		InjectCore.injectUIProperty(this);
		// Starts the container with no children, so onResume's empty check loads cached data the
		// first time.
		container.removeAllViews();
		labelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent i = new Intent();
				i.setClass(mActivity, ConveneActivity.class);
				// Passes -1 under "_key_account" to the list screen.
				i.putExtra("_key_account", -1);
				AppActivityManager.startActivityWithAnim(mActivity,i);
			}
		});
	}

	/**
	 * homeInfo must not be null. Each call fully replaces the shown rows.
	 */
	public void loadHomeInfo(final HomeInfo homeInfo) {
		loadView(homeInfo.getConvokeBeans());
	}
	
	@Override
	public void onResume(){
		// The cache is read only while the container is empty, so data already loaded by
		// loadHomeInfo is not overwritten on every resume. An empty or missing cache leaves it
		// empty, and the next resume tries again.
		if(container.getChildCount() == 0){
			KeyJson json = SystemDao.defaultDao().queryKeyJson("_convokejson");
			if(json != null){
				loadView(SystemInfoParser.parserConvokeBeans(json.getJsonVaule()));
			}
		}
	}
	
	/**
	 * Clears the container first, so repeated calls never duplicate rows. A null list leaves it
	 * empty.
	 */
	private void loadView(final java.util.List<ConvokeBean> list){
		container.removeAllViews();
		if(list == null){
			return;
		}
		int size = list.size();
        ViewHolder vh = null;
        View convertView = null;
        // Even indexes start a new inflated row and odd indexes fill that row's second slot. Five
        // items give rows at i=0, 2 and 4. The last row fills only layout1, and its layout2 keeps
        // whatever visibility the row layout gives it.
        for(int i=0; i<size; i++){
            // each row holds two items
            if (i%2==0) {
            	vh = new ViewHolder();
            	convertView = InjectCore.injectOriginalObject(vh);
            	container.addView(convertView);
            }
            // Declared final so the click listener below can capture this exact item.
            final ConvokeBean item = list.get(i);
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The bean is stored under "_key_conven_obj" before the activity starts, not
                    // sent as an Intent extra.
                    MemoryUtil.putObject("_key_conven_obj", item);
                    intent.setClass(mActivity, ConveneDetailActivity.class);
                    mActivity.startActivityWithAnim(intent);
                }
            };
            String depString;
            // Prefers the detailed address and falls back to the city name when it is empty.
            if(StringUtils.isEmpty(item.getDepDetailAddress())){
            	depString = item.getDepCityName();
            }else{
            	depString = item.getDepDetailAddress();
            }
            String desString ;
            if(StringUtils.isEmpty(item.getDesDetailAddress())){
            	desString = item.getDesCityName();
            }else{
            	desString = item.getDesDetailAddress();
            }
            String dateString = "";
            // The publish time is formatted as a date only, for example "2020-05-01" with no time
            // of day.
            String timeString = DateUtils.toDateString(item.getPubTime(), "yyyy-MM-dd");
            // Both ends must be non-null, or the label stays empty. Departure "A" and destination
            // "B" give "A  ->  B".
            if(depString != null && desString != null){
            	dateString = depString +"  ->  "+desString;
            }
            if (i%2==0) {
            	vh.layout1.setOnClickListener(onClickListener);
            	vh.time1Txt.setText(timeString);
            	vh.name1Txt.setText(dateString);
            }else if(i%2==1){
            	vh.layout2.setVisibility(View.VISIBLE);
            	vh.layout2.setOnClickListener(onClickListener);
            	vh.time2Txt.setText(timeString);
            	vh.name2Txt.setText(dateString);
            }
            
            // Only the first four items get their own background drawable. From i=4 on, rows keep
            // the layout's default background.
            if(i==0){
            	vh.layout1.setBackgroundResource(R.drawable.tab_item_convoke_1_rect);
            }else if(i==1){
            	vh.layout2.setBackgroundResource(R.drawable.tab_item_convoke_2_rect);
            }else if(i==2){
            	vh.layout1.setBackgroundResource(R.drawable.tab_item_convoke_3_rect);
            }else if(i==3){
            	vh.layout2.setBackgroundResource(R.drawable.tab_item_convoke_4_rect);
            }
        }
	}

	/**
	 * injectOriginalObject inflates this layout, fills these fields from its ids and returns the
	 * root view that gets added to the container.
	 */
	@InjectLayout(layout = R.layout.item_home_convoke_layout)
	private class ViewHolder {
        @InjectView(id = R.id.layout_1)
        RelativeLayout layout1;
        @InjectView(id = R.id.item_1_time)
        TextView time1Txt;
        @InjectView(id = R.id.item_1_name)
        TextView name1Txt;
        @InjectView(id = R.id.layout_2)
        RelativeLayout layout2;
		@InjectView(id = R.id.item_2_time)
        TextView time2Txt;
        @InjectView(id = R.id.item_2_name)
        TextView name2Txt;
	}
}
