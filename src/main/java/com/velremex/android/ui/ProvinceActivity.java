/*
 * Province picker. onCreate reads a region from MemoryUtil and queries the provinces. If there are
 * none, it starts a region import and builds the list once MSG_IMPORT_REGION_SUCCEED arrives;
 * otherwise it builds the list at once. loadRegion adds one row per province, tagged with its
 * Region, and sends row and hot-place taps to regionClick. A region returned by a child started
 * with RESULTCODE_CHOICE_CITY is passed on to this activity's caller through chooseConfirm.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.view.HotPlaceLayout;
import com.velremex.bean.Region;
import com.velremex.config.IMessageDefine;
import com.velremex.db.RegionDao;
import com.velremex.utils.MemoryUtil;

import java.io.Serializable;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 地方
 */
@InjectLayout(layout = R.layout.ac_regions_layout)
public class ProvinceActivity extends AppFlowActivity {
    /**
     * MemoryUtil key for the region object read into mRegion in onCreate.
     */
    public final static String KEY_REGION_OBJECT = "_key_region_object";
    
    /**
     * Request code checked in onActivityResult here and in ProvinceCityActivity, so a city chosen
     * deeper down passes back through each level.
     */
    public final static int RESULTCODE_CHOICE_CITY = 2;
    
    @InjectView(id = R.id.hot_place_layout)
    private HotPlaceLayout mHotPlaceView;
    @InjectView(id = R.id.region_container)
    private LinearLayout regionContainer;
    @InjectView(id = R.id.history_region_name)
    private TextView cityTxt;
    @InjectView(id = R.id.history_region)
    private LinearLayout historyLayout;
    private List<Region> mList;
    private Region mRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectCore.injectUIProperty(this);
        enableLeftButton();
        disableRightButton();
        setTitleText("选择省份");
        mRegion = MemoryUtil.findObject(KEY_REGION_OBJECT);
        mList = RegionDao.defaultDao().queryProvinces();
        // A null or empty province list starts the import, and the handler shows a waiting message
        // until the result message arrives.
        if (mList == null || mList.isEmpty()) {//初次进入
            mHandler.setMessageText("正在导入地区,请稍等...");
            RegionDao.defaultDao().importRegion(this, mHandler);
        } else {
            loadRegion();
        }
    }

    /**
     * Builds the province rows. It runs once, either from onCreate or after the import; the
     * container is never cleared, so another call would append the rows again.
     */
    private void loadRegion() {
        mHotPlaceView.setHotPlaceClick(new HotPlaceLayout.OnHotPlaceClick() {
            @Override
            public void onClick(Region bean) {
                regionClick(bean);
            }
        });
        // A single listener serves every row and reads the Region back from the row's tag.
        View.OnClickListener onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionClick((Region)v.getTag());
            }
        };
        for (Region bean : mList) {
            HolderView holder = new HolderView();
            // InjectCore inflates the item_region layout and binds holder.regionTxt to it.
            View item = InjectCore.injectOriginalObject(holder);
            holder.regionTxt.setText(bean.getCityName());
            item.setTag(bean);
            item.setOnClickListener(onclick);
            regionContainer.addView(item);
        }
        mHotPlaceView.onReload();
    }
    
    private void regionClick(Region region){
    }
    
    /**
     * Ends with RESULT_OK and a data intent carrying the chosen region.
     */
    private void chooseConfirm(Region bean) {
        Intent data = new Intent();
        data.putExtra("_key_region", (Serializable) bean);
        setResult(RESULT_OK, data);
        finish();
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
        // A cancelled result, or an OK result without a region, leaves this activity open.
        if (requestCode == RESULTCODE_CHOICE_CITY) {
            Serializable obj = null;
            if (resultCode == RESULT_OK) {
                obj = data.getSerializableExtra("_key_region");
            }
            if (obj != null) {
                chooseConfirm((Region)obj);
            }
        }
    }
    
    @Override
    protected AppHandler getAppHandler() {
        return new AppHandler(this) {

            @Override
            public void disposeMessage(Message msg) {
                switch (msg.what) {
                    case IMessageDefine.MSG_IMPORT_REGION_SUCCEED:
                        // The provinces are queried again after the import, because mList was null
                        // or empty before it.
                        mList = RegionDao.defaultDao().queryProvinces();
                        loadRegion();
                        break;
                    case IMessageDefine.MSG_IMPORT_REGION_FAILED:
                        showShortToast("地区导入失败");
                        break;
                }
            }
        };
    }

    /**
     * Row holder whose regionTxt is bound by InjectCore from the item_region layout.
     */
    @InjectLayout(layout = R.layout.item_region)
    private class HolderView {
        @InjectView(id = R.id.item_region_txt)
        TextView regionTxt;
    }
}
