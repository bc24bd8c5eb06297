/*
 * Lets the user pick a place by typing a keyword into the search box and choosing from location
 * suggestions returned by the Baidu suggestion search. The Region being edited is read from
 * MemoryUtil and changed in place. The activity finishes with RESULT_OK and no result data, so the
 * caller sees the choice only through that shared Region. Each text change sends a new suggestion
 * request, and onGetSuggestionResult refills the list adapter. Tapping a suggestion copies its
 * city, district and key into the Region, while the confirm button copies the raw typed text into
 * all three fields.
 */
package com.velremex.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.view.PageAdapter;
import com.velremex.android.view.VelremexProgressDialog;
import com.velremex.bean.Region;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout=R.layout.ac_des_choose_layout)
public class ChooseDesActivity extends AppFlowActivity implements OnGetSuggestionResultListener{
	@InjectView(id=R.id.search_title_edit)
	private EditText searchKey;
	@InjectView(id=R.id.choose_list)
	private ListView listview;
	private PlaceAdapter mAdapter;
	
	private SuggestionSearch mSearch;
	private VelremexProgressDialog mDialog;
	private Region region;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		// The Region is expected under this key before the activity starts. When its detail
		// address is set, that address pre-fills the box and starts a first search.
		region = (Region)MemoryUtil.findObject("_key_region_object");
		enableLeftButton();
		setTitleText("地点选择");
		disableRightButton();
		enableRightButtonText("确定");
		setRightButtonPadding(mMarginLeft,0,mMarginLeft,0);
		// The listener is set before any search call because results arrive only through
		// onGetSuggestionResult on this activity.
		mSearch = SuggestionSearch.newInstance();
		mSearch.setOnGetSuggestionResultListener(this);
		searchKey.setHint("请输入目的地或出发地");
		if(!StringUtils.isEmpty(region.getDetailAddress())){
			searchKey.setText(region.getDetailAddress());
			search(region.getDetailAddress(),false);
		}
		listview.setCacheColorHint(0);
		mAdapter = new PlaceAdapter(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's suggestion supplies the city and district, and its key becomes
				// the Region's detail address.
				SuggestionResult.SuggestionInfo item = mAdapter.getItem(position);
				if(region!=null){
					region.setCityName(item.city);
					region.setDistrictName(item.district);
					region.setDetailAddress(item.key);
				}
				setResult(RESULT_OK);
				finishWithAnim();
			}
		});
		searchKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text trims to empty and sends no request, so clearing the box
				// leaves the last results on screen.
				String key = s.toString().trim();
				if(!StringUtils.isEmpty(key)){
					search(key,false);
				}
			}
		});
		// Opens the soft keyboard on the search box 400 ms after creation.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				VelremexUtils.showVirtualKeyPad(ChooseDesActivity.this, searchKey);
			}
			
		}, 400);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			// With no suggestion picked, the typed text is used for city, district and detail
			// address alike. Empty input shows a toast and keeps the page open.
			String des = searchKey.getEditableText().toString().trim();
			if(StringUtils.isEmpty(des)){
				showLongToast("请输入目的地或出发地");
				break;
			}else{
				if(region!=null){
					region.setCityName(des);
					region.setDistrictName(des);
					region.setDetailAddress(des);
				}
			}
			setResult(RESULT_OK);
			finishWithAnim();
			break;
		}
	}
	/**
	 * isLoading chooses between showing a progress dialog and dismissing an existing one, and both
	 * calls in this class pass false. Request exceptions are printed and swallowed, so a failed
	 * request leaves the list unchanged.
	 */
	private void search(String key,boolean isLoading){
		if(isLoading){
			if(mDialog == null){
				mDialog  = VelremexProgressDialog.showDialog(this, "正在搜索地址,请稍等...");
			}
			if(!mDialog.isShowing()){
				mDialog.show();
			}
		}else{
			if(mDialog != null){
				mDialog.dismiss();
			}
		}
		SuggestionSearchOption po = new SuggestionSearchOption().keyword(key).city("");
		try {
			mSearch.requestSuggestion(po);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the suggestion search created in onCreate.
		mSearch.destroy();
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		 if(mDialog != null){
			 mDialog.dismiss();
		 }
		 // The list is cleared before the result is checked, so a failed search also empties it as
		 // well as showing the failure toast.
		 mAdapter.clear();
		 if(result!=null&&result.getAllSuggestions()!=null){
			List<SuggestionResult.SuggestionInfo> l = result.getAllSuggestions();
			List<SuggestionResult.SuggestionInfo> des = new ArrayList<SuggestionResult.SuggestionInfo>();
			// Suggestions with an empty city are dropped. For example, of three suggestions where
			// one has no city, two rows are shown.
			for(SuggestionResult.SuggestionInfo info: l){
				if(!StringUtils.isEmpty(info.city)){
					des.add(info);
				}
			}
			// Clears the result's own list once the kept entries have been copied into des.
			l.clear();
			mAdapter.loadPageData(des,1,1);
		 }else{
			 showShortToast("搜索失败");
		 }
	}
	private class PlaceAdapter extends PageAdapter<SuggestionResult.SuggestionInfo> {

		public PlaceAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SuggestionResult.SuggestionInfo info = getItem(position);
			final HolderView holder;
			// Rows are recycled. A new row is built from HolderView's layout and its holder is
			// stored as the tag, while a reused row gets its holder back from the tag.
			if (convertView == null) {
				holder = new HolderView();
				convertView = InjectCore.injectOriginalObject(holder);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			holder.key.setText(info.key);
			// A null city or district counts as empty. So city "X" with a null district shows "X",
			// and the second line is hidden only when both are empty.
			String city = "";
			if(info.city!=null){
				city = info.city;
			}
			String district = "";
			if(info.district!=null){
				district = info.district;
			}
			String des = city+district;
			if(StringUtils.isEmpty(des)){
				holder.city.setVisibility(View.GONE);
			}else{
				holder.city.setVisibility(View.VISIBLE);
				holder.city.setText(city+district);
			}
			return convertView;
		}
	}

	@InjectLayout(layout = R.layout.ac_baidu_place_item)
	private class HolderView {
		@InjectView(id=R.id.place_key)
		TextView key;
		@InjectView(id=R.id.place_city)
		TextView city;
	}
}
