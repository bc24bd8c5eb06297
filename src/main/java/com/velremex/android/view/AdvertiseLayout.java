/*
 * Wraps the ad carousel with a row of indicator dots and an auto-advance timer. loadAdvertise
 * fills the gallery, builds one dot per ad and posts the first advance. Each later selection
 * re-centres the gallery if it reached an edge, lights the matching dot and re-posts a single
 * advance five seconds out. A touch listener recognises a short tap itself and reports the
 * selected ad to IAdvertiseClick, forwarding other touches to the gallery. The timer is dropped on
 * detach and resumed on attach.
 */
package com.velremex.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velremex.android.ui.R;
import com.velremex.bean.AdvertiseBean;
import com.velremex.utils.PixelUtil;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 广告标签
 */
@InjectLayout(layout = R.layout.advertise_layout)
public final class AdvertiseLayout extends BaseLinearlayout {

	@InjectView(id = R.id.advertise_gallery)
	private AdvertiseGallery mGallery; //轮播广告主控件
	
	@InjectView(id = R.id.advertise_hint_layout)
	private LinearLayout mHintLayout;
	
	private IAdvertiseClick mClick;
	
	private List<ImageView> mIcons = new ArrayList<ImageView>();

	public AdvertiseLayout(Context context) {
		this(context,null);
	}

	public AdvertiseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		InjectCore.injectUIProperty(this);
		mGallery.setOnTouchListener(new View.OnTouchListener() {
			
			private float downX;
			private float downY;
			private long downTime = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event == null) {
					return false;
				}
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// A new start point is stored only on the first down, or when more than 500 ms
					// have passed since the last stored one, so quick repeated downs measure from
					// the first.
					if(downTime == 0 || event.getEventTime() - downTime > 500) {
						downX = event.getX();
						downY = event.getY();
						downTime = event.getDownTime();
					}
					
				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					
					// A tap is an up within 10 px on both axes and less than 300 ms after the
					// stored down; it is consumed without reaching the gallery.
					if(event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10 && (event.getEventTime() - downTime < 300)) {
						if(mClick != null){
							mClick.onClick(mGallery.getItem(mGallery.getSelectedItemPosition()%mGallery.size()));
						}
						return true;
					}
				}
				
				mGallery.onTouchEvent(event);
				return true;
			}
		});
		
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(!mGallery.isEmpty()) {
					// Positions 0 and 2*size-1 are pulled back near the middle of the huge range.
					// Example: size 3 gives p 1073741823 and p % 3 of 0, so i is 3 and position 0
					// jumps to 1073741826, which is still item 0.
					int p = Integer.MAX_VALUE / 2;
					if(position == 0){
						int i = mGallery.size() - p % mGallery.size();
						mGallery.setSelection(p + i);
					}else if(mGallery.size() * 2 -1 == position){
						int i = mGallery.size() - (p % mGallery.size() - 1);
						mGallery.setSelection(p + i);
					}
					updateIcon(position%mGallery.size());
					
					scheduleNext();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	private final Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 is the target position, captured when the message was sent.
				mGallery.setSelection(msg.arg1);
				break;
			}
		}
	};
	
	/**
	 * Removes first so only one auto-advance is pending. The next item is selected after 5 s.
	 */
	private void scheduleNext() {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = mGallery.getSelectedItemPosition() + 1;
		hanlder.removeMessages(1);
		hanlder.sendMessageDelayed(msg, 5000);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Checking for a pending message keeps a re-attach from stacking a second advance.
		if(!mGallery.isEmpty() && !hanlder.hasMessages(1)) {
			scheduleNext();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending advance so it cannot change the selection of a detached view.
		hanlder.removeMessages(1);
		super.onDetachedFromWindow();
	}
	
	public interface IAdvertiseClick{
		void onClick(AdvertiseBean bean);
	}
	
	public void loadAdvertise(List<AdvertiseBean> list,IAdvertiseClick click) {
		
		if(list == null || list.isEmpty()) {
			return;
		}
		
		mGallery.loadAdvertise(list);
		this.mClick = click;
		
		mIcons.clear();
		mHintLayout.removeAllViews();
		
		for(int index=0;index<list.size();index++) {
			
			ImageView view = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PixelUtil.dp2px(8),PixelUtil.dp2px(6));
			params.leftMargin = PixelUtil.dp2px(3);
			mIcons.add(view);
			mHintLayout.addView(view, params);
		}
		
		updateIcon(0);
		hanlder.removeMessages(1);
		Message msg = new Message();
		msg.what = 1;
		// Target 0 makes the first advance select position 0, which onItemSelected then moves to
		// the middle of the range.
		msg.arg1 = 0;
		hanlder.sendMessageDelayed(msg, 5000);
	}
	
	private void updateIcon(int pos) {
		
		for(int index=0;index<mIcons.size();index++) {
			
			if(pos == index) {
				mIcons.get(index).setImageResource(R.drawable.switch_select_focus);
			} else {
				mIcons.get(index).setImageResource(R.drawable.switch_select_default);
			}
		}
	}
}
