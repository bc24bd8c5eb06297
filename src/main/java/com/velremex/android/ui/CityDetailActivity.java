/*
 * Lets the user type a detailed address for a Region read by findObject under "_key_region".
 * Confirming returns the Region in the result Intent under that same key, while the back button
 * finishes with no result.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velremex.android.AppFlowActivity;
import com.velremex.bean.Region;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * @ClassName: CityDetailActivity
 * @Description: 详细地址输入页面
 */
@InjectLayout(layout = R.layout.ac_regions_city_detail_layout)
public final class CityDetailActivity extends AppFlowActivity {

	@InjectView(id = R.id.city_detail_address)
	private EditText address;
	private Region city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		
		enableLeftButton();
		enableRightButtonText("确定");
		city = (Region)findObject("_key_region");
		// With no Region the title marks the city as invalid, and confirming still sets RESULT_OK
		// with a null extra.
		if(city==null){
			setTitleText("无效城市");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			Intent intent = new Intent();
			// The Region goes back under the same key it was read from, with the typed address.
			if (city != null) {
				city.setDetailAddress(address.getText().toString());
			}
			intent.putExtra("_key_region", city);
			setResult(RESULT_OK,intent);
			finishWithAnim();
			break;
		}
	}
}
