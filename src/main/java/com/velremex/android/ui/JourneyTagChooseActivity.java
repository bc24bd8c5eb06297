/*
 * Lets the user pick journey tags from the stored classify list, pre-checking those already in the
 * selection list held by MemoryUtil, and writes the checked ones back into that list on exit.
 * onCreate must fetch the selection before initClassify builds the adapter. Both exit buttons use
 * hasSelected and then fillData.
 */
package com.velremex.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.view.JourneyTagAdapter;
import com.velremex.bean.JourneyParam.Classify;
import com.velremex.db.SystemDao;
import com.velremex.utils.MemoryUtil;

import java.util.ArrayList;
import java.util.List;

public class JourneyTagChooseActivity extends AppFlowActivity {
	
	private List<Classify> mAllClassify = new ArrayList<Classify>();
	
	private List<Classify> mSelectClassify ;
	
	private JourneyTagAdapter tagAdapter;
	
	private ListView listview;
	
	public static final String KEY_JOURNEY_CLASSIFY = "_key_journey_classify";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_journey_choose_tag);
		enableLeftButton();
		enableRightButtonText(R.string.choose_ok);
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
		setTitleText(R.string.choose_tag);
		// The caller must have stored a list under KEY_JOURNEY_CLASSIFY before starting this
		// screen, because initClassify calls contains on it with no null check.
		mSelectClassify = (List<Classify>) MemoryUtil.findObject(KEY_JOURNEY_CLASSIFY);
		initClassify();
	}
	
	private void initClassify(){
		List<Classify> lists = SystemDao.defaultDao().queryClassify();
		for(Classify c:lists){
			// Drops any classify whose name equals this literal, so that entry is never offered as
			// a choosable tag.
			if(!c.getName().equals("全部")){
				mAllClassify.add(c);
			}
		}
		for(Classify c:mAllClassify){
			// Matching relies on Classify.equals. Every kept tag has its flag set explicitly
			// either way.
			if(mSelectClassify.contains(c)){
				c.setSelected(true);
			}else{
				c.setSelected(false);
			}
		}
		tagAdapter = new JourneyTagAdapter(this, mAllClassify);
		listview = (ListView) findViewById(R.id.journey_tag_list_view);
		listview.setAdapter(tagAdapter);
	}
	
	private void fillData(){
		// The selection list is rewritten in place and the result carries no Intent extras, so the
		// caller reads the choice from this list.
		mSelectClassify.clear();
		if(mAllClassify != null){
			for(Classify c:mAllClassify){
				if(c.isSelected()){
					mSelectClassify.add(c);
				}
			}
		}
	}

	private boolean hasSelected(){
		for(Classify c:mAllClassify){
			if(c.isSelected()){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button with nothing checked leaves the stored selection untouched and reports
		// RESULT_CANCELED.
		case R.id.head_top_bar_left:
			if(hasSelected()){
				fillData();
				setResult(Activity.RESULT_OK);
			}else{
				setResult(Activity.RESULT_CANCELED);
			}
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			// Confirm refuses to close until at least one tag is checked.
			if(!hasSelected()){
				showShortToast("请选择至少一个标签");
			}else{
				fillData();
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		}
	}

}
