/*
 * Lists the cities of the province passed under "_key_region" and returns the tapped city with
 * RESULT_OK under the same key. A result from a child started with
 * ProvinceActivity.RESULTCODE_CHOICE_CITY is passed back the same way, so a pick made further down
 * reaches this activity's caller unchanged.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.view.RegionListView;
import com.velremex.bean.Region;

import java.io.Serializable;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 城市选择
 */
@InjectLayout(layout = R.layout.ac_regions_city_layout)
public final class ProvinceCityActivity extends AppFlowActivity {

    
    @InjectView(id = R.id.region_listview)
    private RegionListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectCore.injectUIProperty(this);
        // Uses the same key that the results are returned under. When it is absent, the list is
        // shown without a province set.
        Region province = findObject("_key_region");
        enableLeftButton();
        disableRightButton();
        if (province != null) {
            mListView.setProvince(province);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The city is taken from the list by its tapped position and returned right away,
                // without the finish animation.
                Region city = mListView.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("_key_region", city);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Called only after the province and the click listener are in place.
        mListView.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_top_bar_left:
                finishWithAnim();
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ProvinceActivity.RESULTCODE_CHOICE_CITY) {
            Serializable obj = null;
            // Only an OK result carrying a region finishes this screen; anything else keeps the
            // city list open.
            if (resultCode == RESULT_OK) {
                obj = data.getSerializableExtra("_key_region");
            }
            if (obj != null) {
                Region city = (Region)obj;
                Intent intent = new Intent();
                intent.putExtra("_key_region", city);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
