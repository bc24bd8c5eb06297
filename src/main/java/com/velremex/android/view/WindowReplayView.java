/*
 * Shows a small 110×58 dp popup holding a single reply button under an anchor view. Each call to
 * show stores the target id and name, then shows or hides the popup. A button click sends the
 * stored pair to the callback and closes the popup.
 */
package com.velremex.android.view;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.utils.PixelUtil;

public class WindowReplayView extends WindowView {
	
	private TextView bntReplay;
	
	private int rid;
	private String rname;
	
	public WindowReplayView(FragmentActivity owner, final ReplyListView.ReplayCallback callback) {
		super(owner, PixelUtil.dp2px(110), PixelUtil.dp2px(58));
		
		View rootView = mInfalter.inflate(R.layout.window_replay_layout, null);
		setContentView(rootView);

		bntReplay = (TextView)rootView.findViewById(R.id.bnt_replay);
		
		bntReplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the id is zero or negative, the click does nothing and the popup stays open.
				if(rid>0){
					if(callback!=null)callback.callback(rid, rname);
					dismiss();
				}
			}
		});
	}
	
	
	
	public void show(View anchor, int rid, String rname, int xOff, int yOff){
		
		this.rid = rid;
		this.rname = rname;
		
		Rect rect = new Rect();
		getContentView().getGlobalVisibleRect(rect);
		int w = rect.width();
		int h = rect.height();
		
		// When the popup is already open, this call only hides it, but the id and name have
		// already been replaced.
		if(isShowing()){
			dismiss();
		}else{
			showAsDropDown(anchor, xOff, yOff);
		}
	}
}
