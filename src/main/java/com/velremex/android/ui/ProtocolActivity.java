/*
 * Shows the user agreement screen from a fixed layout, with a back button and no right button; the
 * back button finishes the activity with its animation.
 */
package com.velremex.android.ui;

import android.os.Bundle;
import android.view.View;

import com.velremex.android.AppFlowActivity;

public final class ProtocolActivity extends AppFlowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_protocol);
        enableLeftButton();
        disableRightButton();
        setTitleText("途图乐用户协议");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_top_bar_left:
                finishWithAnim();
                break;
        }

    }

}
