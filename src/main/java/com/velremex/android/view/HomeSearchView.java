/*
 * A full-screen, slightly transparent dialog for entering a search key and picking from past
 * searches. Stored history is loaded into list by onResume and drawn newest first, at most ten
 * entries, by setSearchView. Searching a typed or picked key hides the keypad, updates the stored
 * key, opens the journey search screen with the key and dismisses the dialog. The clear button
 * wipes history from memory, storage and the screen.
 */
package com.velremex.android.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.android.AppHandler;
import com.velremex.android.ui.JourneySearchActivity;
import com.velremex.android.ui.R;
import com.velremex.bean.SearchKey;
import com.velremex.config.VelremexConfig;
import com.velremex.db.SystemDao;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.util.List;

public class HomeSearchView extends WindowDialog implements View.OnClickListener {
    /** 输入 **/
    private EditText mInputKey;
    /** 历史记录 **/
    private LinearLayout mHistoryLayout;
    /** 历史记录 **/
    private LinearLayout mHistoryView;
    private ScrollView mScrollView;
    
    /** 搜索历史 **/
    private List<SearchKey> list;

	public HomeSearchView(Activity context) {
		super(context,R.style.window_theme_fullscreen_dialog);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_search_layout);
        // Touches outside do not close the dialog.
        setCanceledOnTouchOutside(false);
        
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        // 获取状态栏高度
        view.getWindowVisibleDisplayFrame(rect);
        // The height is the screen height minus the top of the visible frame, so a 1920 screen
        // with a top of 75 gives 1845.
        lay.height = VelremexConfig.SCREEN_HEIGHT - rect.top;
        lay.width = VelremexConfig.SCREEN_WIDTH;
        lay.alpha = 0.95f;
        mInputKey = (EditText) findViewById(R.id.search_input);
        mHistoryLayout = (LinearLayout) findViewById(R.id.history_layout);
        Button bntClear = (Button) findViewById(R.id.bnt_clear_history);
        Button bntSearch = (Button) findViewById(R.id.bnt_search);
        mHistoryView = (LinearLayout) findViewById(R.id.history_view);
        mScrollView = (ScrollView)findViewById(R.id.history_scroll_layout);
        
        bntClear.setOnClickListener(this);
        bntSearch.setOnClickListener(this);
        // list is still null here unless onResume already ran, in which case this only clears the
        // history view.
        setSearchView();
        // Hides the keypad when a touch starts on the history. Returning false lets the scroll
        // view still handle the touch.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					VelremexUtils.hideVirtualKeyPad(mContext, mInputKey);
				}
				return false;
			}
		});
    }
    
    /**
     * This is not a Dialog lifecycle method, so the owner must call it. Views are null-checked
     * because they exist only after onCreate.
     */
    public void onResume() {
        if(mInputKey != null){
        	mInputKey.setText("");
        }
    	// Re-queries the history on every call, so entries saved by earlier searches appear.
    	list = SystemDao.defaultDao().queryAllSerachKey();
        if(list == null || list.isEmpty()){
        	if(mHistoryLayout != null){
				mHistoryLayout.setVisibility(View.GONE);
			}
        }else{
			if(mHistoryLayout != null){
				mHistoryLayout.setVisibility(View.VISIBLE);
			}
		}
        if(mHistoryView != null){
        	setSearchView();
		}
    }

    private void setSearchView(){
    	mHistoryView.removeAllViews();
    	// The empty case does nothing here, and the history panel is hidden by onResume or the
    	// clear button instead.
    	if(list == null || list.isEmpty()){
		}else{
			if(mHistoryLayout != null){
				mHistoryLayout.setVisibility(View.VISIBLE);
			}
			// newest first, at most 10 entries
			int i = list.size()-1;
			int index = 1;
			// With 15 entries, i runs from 14 down to 5 while index counts 1 to 10, giving ten
			// rows.
			for(;i > -1 && index<11; i--,index++){
				LinearLayout layout=(LinearLayout)mInflater.inflate(R.layout.ac_journey_search_popwindow_list_item, null);
				TextView item = (TextView)layout.findViewById(R.id.search_text);
				item.setText(list.get(i).getSearchKey());
				mHistoryView.addView(layout);
				// The tag carries the bean to the click handler, which reads its key back.
				layout.setTag(list.get(i));
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SearchKey bean = (SearchKey) v.getTag();
						if(bean != null){
							search(bean.getSearchKey());
						}
					}
				});
			}
		}
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnt_search: {
                String key = mInputKey.getEditableText().toString().trim();
                if (StringUtils.isEmpty(key)) {
                    Toast.makeText(mContext, "请输入地点或景点", Toast.LENGTH_SHORT).show();
                } else {
                	SearchKey bean = new SearchKey();
                	bean.setSearchKey(key);
                	// With ten entries stored and a new key, the oldest is deleted before saving
                	// to hold the count at ten. Whether a fresh bean counts as contained depends
                	// on SearchKey.equals.
                	if(list != null && list.size() == 10 && !list.contains(bean)){
                		SystemDao.defaultDao().deleteObject(list.get(0));
                	}
                    // A null list always saves the key.
                    if(list == null || !list.contains(bean)){
                    	SystemDao.defaultDao().saveSearchKey(key);
                    }
                    search(key);
                }
                break;
            }
            case R.id.bnt_clear_history: {
            	// Clears the in-memory copy as well as storage, so a later search without onResume
            	// sees an empty list.
            	if(list != null){
            		list.clear();
            	}
            	SystemDao.defaultDao().clearAllSearchKey();
                mHistoryView.removeAllViews();
				mHistoryLayout.setVisibility(View.GONE);
                break;
            }
            default:{
            	break;
            }
        }
    }

    /**
     * Shared by typed searches and history taps. The dialog is dismissed after the activity is
     * started.
     */
    private void search(final String key) {
    	VelremexUtils.hideVirtualKeyPad(mContext, mInputKey);
    	SystemDao.defaultDao().udpateSearchKey(key);
    	Intent intent=new Intent();
    	intent.setClass(mContext, JourneySearchActivity.class);
    	intent.putExtra("_key_search", key);
    	mContext.startActivity(intent);
    	dismiss();
    }

	@Override
    protected void onStart() {
        super.onStart();
        // Each onStart posts one request on a new handler. It still runs 400 ms later even if the
        // dialog was dismissed in the meantime.
        AppHandler handler = new AppHandler(mContext);
        handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				VelremexUtils.showVirtualKeyPad(mContext, mInputKey);
			}
        },400);
    }
}
