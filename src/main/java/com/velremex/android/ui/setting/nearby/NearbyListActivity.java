/*
 * Shows people, journeys or groups near the user in a NearbyList widget, optionally restricted to
 * one city. The city and city type come from CommonObject ("_key_city", "_key_city_type"), which
 * the previous screen stores before starting this one. The search center comes from
 * IMAuthorizationData. The list's item callbacks open a person, journey or group screen. Tapping
 * the title opens a Dialog_Nearby, and the choice made there reloads the list with a new sub type
 * and replaces the title.
 */
package com.velremex.android.ui.setting.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.api.City;
import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.common.CommonObject;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_Nearby;
import com.velremex.android.ui.friends.group.Friends_Group_Info_Activity;
import com.velremex.android.ui.journey.JourneyActivity_Describe_Manager;
import com.velremex.android.ui.journey.JourneyActivity_Person_Info;
import com.velremex.android.widget.NearbyList;

/**
 * 附近的列表
 * NearbyListActivity
 */
public final class NearbyListActivity extends ParentActivity {

    private NearbyList mList;

    /**
     * May be null when nothing was stored under "_key_city"; the title then keeps its layout text,
     * and a city search passes null as the city.
     */
    private City city;
    private TextView txtTitle;
    private Dialog_Nearby dialog;

    /**
     * 回调点击动作
     */
    private NearbyList.onItemClick click = new NearbyList.onItemClick() {
        @Override
        public void showString(final int rid) {
            showText(rid);
        }

        @Override
        public void clickPerson(final String userName) {
            // Only the account name is handed over, as an intent extra; the person screen loads
            // the rest itself from that key.
            Intent intent = new Intent();
            intent.putExtra("_key_account", userName);// 用户账号
            intent.setClass(NearbyListActivity.this, JourneyActivity_Person_Info.class);
            startActivity(intent);
        }

        @Override
        public void clickJourney(final Journey journey) {
            // The journey object goes through CommonObject while its id travels as an intent
            // extra; both are set before startActivity so the target screen can read them.
            CommonObject.putObject("_key_object_journey", journey);
            Intent intent = new Intent();
            intent.putExtra("_key_activity_mode", 3);
            intent.putExtra("_id_for_Journey", journey.getId().longValue());
            intent.setClass(NearbyListActivity.this, JourneyActivity_Describe_Manager.class);
            startActivity(intent);
        }

        @Override
        public void clickGroup(final VelremexGroup group) {
        	Intent intent = new Intent();
			// The group goes into the intent directly as an extra, unlike the journey, which is
			// passed through CommonObject.
			intent.putExtra("_key_group_obj", group);
			intent.putExtra("_key_activity_mode", 3);
			intent.setClass(NearbyListActivity.this, Friends_Group_Info_Activity.class);
			startActivity(intent);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_list_layout);
        int type = CommonObject.findInteger("_key_city_type");
        city = (City) CommonObject.findObject("_key_city");
        txtTitle = (TextView)findViewById(R.id.activity_nearby_title_txt);
        mList = (NearbyList)findViewById(R.id.activity_nearby_list_view);
        if (city != null) {
            txtTitle.setText(city.getName());
        }

        double lat = IMAuthorizationData.getLatitude();
        double lon = IMAuthorizationData.getLongitude();
        // The search center is the user's own stored position, not the coordinates of the chosen
        // city.
        mList.setSearchLocation(lat, lon);
        // TYPE_NEARBY means a plain nearby search, so no city restriction is applied. Any other
        // type restricts results to the chosen city.
        mList.setSearchCity(type==NearbyMain.TYPE_NEARBY ? null : city);
        // Starts with TYPE_NEARBY_PERSON_ALL. The title dialog can switch it later.
        mList.setTypeAndGetdata(Dialog_Nearby.TYPE_NEARBY_PERSON_ALL);

        mList.setClick(click);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.activity_nearby_left: // left
                finish();

                break;
            case R.id.activity_nearby_title: // title
                // The dialog is built on the first title tap and reused afterwards, so later taps
                // show the same instance, opened on TYPE_NEARBY_PERSON_ALL.
                if (dialog == null) {
                    dialog = new Dialog_Nearby(this, onChangeType, Dialog_Nearby.TYPE_NEARBY_PERSON_ALL);
                }

                dialog.show();

                break;
            default:

                break;
        }
    }
    /**
     * 回调改变类型的动作
     */
    private Dialog_Nearby.onChangeType onChangeType = new Dialog_Nearby.onChangeType() {

        @Override
        public void onEnter(final int subType, final String title) {
            // Reloads the list for the chosen sub type and shows the dialog's title in place of
            // the city name.
            mList.setTypeAndGetdata(subType);
            txtTitle.setText(title);
        }
    };
}
