/*
 * Shows a strip of journey categories above a journey list and lets the user switch the category
 * and the sort order. loadAllClassify builds one tappable item per category from SystemDao,
 * selects the first category and first order, and configures listView through initJourneyOperate.
 * Tapping an item, or picking an order from the menu that is built on first use, reconfigures and
 * reloads the list. The order menu closes whenever the list or the activity is touched, and a
 * RESULT_OK for REQUEST_CODE_JOURNEY_DETAIL reloads the list.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.view.JourneyListView;
import com.velremex.android.view.JourneyOperate;
import com.velremex.android.view.WindownActionMenu;
import com.velremex.bean.JourneyParam;
import com.velremex.db.SystemDao;

import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_journey_list_layout)
public final class JourneyListActivity extends AppFlowActivity {

	@InjectView(id = R.id.journey_list_view)
	private JourneyListView listView;
	@InjectView(id=R.id.journey_classify_layout)
	LinearLayout  mClassifyLayout  ;
	private JourneyParam.Classify journeyClassify;
	private List<JourneyParam.Order> orders;
	// 排序选择菜单
	private WindownActionMenu orderMenu;
	@InjectLayout(layout  =R.layout.item_journey_classify_view)	
	class ViewHolder{
		@InjectView(id=R.id.classify_1_icon)
		RecyclingImageView  icon  ;
		@InjectView(id=R.id.classify_1_name)
		TextView  name ;	
	}
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Must run before loadAllClassify, which uses the injected mClassifyLayout and listView.
		InjectCore.injectUIProperty(this);
		setTitleText("行程");
		loadAllClassify();
	}

	private void loadAllClassify() {
		mClassifyLayout.removeAllViews();
		List<JourneyParam.Classify> classify=  SystemDao.defaultDao().queryClassify() ;
		if (classify!=null&&classify.size()>0){ 
			for(int i= 0; i< classify.size(); i++) { 
				// Final local copy, so each click listener keeps its own category.
				final JourneyParam.Classify  clas  =   classify.get(i) ;	
				ViewHolder  holder   = new ViewHolder ()  ;	
				View v =InjectCore.injectOriginalObject(holder) ;	
				holder.name.setText(clas.getName())  ;	 	
				mDownloader.downloadBitmap(clas.getIcon(), holder.icon, R.drawable.ic_journey_def) ;
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setJourneyClassify(clas) ;				
					}
				});
				mClassifyLayout.addView(v) ;
			} 
			// The first category and first order are the starting selection; when no orders exist
			// the list is left unconfigured.
			journeyClassify=classify.get(0);
			orders = SystemDao.defaultDao().queryOrder();
			enableLeftButton();
			setTitleText(journeyClassify.getName());
			enableRightButtonImage(R.drawable.ic_paixu);
			if (orders!=null&&(orders.size()>0)) {
				listView.initJourneyOperate(operateOf(journeyClassify),journeyClassify, orders.get(0), null, false);
			}
			// Returning false passes the touch on to the list, so scrolling still works while the
			// menu closes.
			listView.setOnTouchListener(new View.OnTouchListener() {	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (orderMenu != null && orderMenu.isShowing()) {
						orderMenu.dismiss();	
					}
					return false;
				}
			});
		}  else
		{
			// With no categories the sort button is disabled, and orders are never loaded.
			disableRightButton() ;
		}
		
	}
	  
	@Override
	protected void onResume() {
		super.onResume();
		listView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView.onDestory();
	}
	/**
	 * A classify with displayOrder 9 is the "all journeys" entry (全部行程) and uses
	 * JourneyOperate.ALL.
	 */
	private static JourneyOperate operateOf(JourneyParam.Classify cls) {
		return cls.getDisplayOrder() == 9 ? JourneyOperate.ALL : JourneyOperate.Classify;
	}

	private  void setJourneyClassify(JourneyParam.Classify  cls){ 
		journeyClassify=cls; 
		setTitleText(journeyClassify.getName());
		// Changing the category resets the sort to the first order, even if another order was
		// picked from the menu.
		listView.initJourneyOperate(operateOf(journeyClassify),journeyClassify, orders.get(0), null, false);
		
		listView.onReload();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP) {
			if (orderMenu != null) {
				orderMenu.dismiss();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:	
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			// The menu is built once from the orders loaded at startup and reused on later taps.
			if (orderMenu == null) {
				orderMenu = new WindownActionMenu(this, orders);
				orderMenu.setMenuAction(new WindownActionMenu.MenuAction() {

					@Override
					public void onclick(JourneyParam.Order order) {
						// The list is reloaded only when initJourneyOperate returns true.
						if (listView.initJourneyOperate(operateOf(journeyClassify),journeyClassify, order, null, true)) {
							listView.onReload();
						}
					}
				});
			}
			orderMenu.show(v);
			break;
		}
	}

	public static final int REQUEST_CODE_JOURNEY_DETAIL=128;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code with RESULT_OK reloads the list; other results are ignored.
		if (requestCode==REQUEST_CODE_JOURNEY_DETAIL&&resultCode==RESULT_OK) {
			listView.onReload();
		}
	}

}
