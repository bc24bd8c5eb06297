package com.velremex.android.image;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velremex.android.ui.R;
import com.velremex.android.view.ImageChoiceLayout;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 图片预览页
 * 
 * 
 */
@InjectLayout(layout = R.layout.ac_image_selector_preview_layout)
public final class ImageSelectorPreviewActivity extends ImageSelectorActivity {

    @InjectView(id = R.id.preview_confirm, onClick = "this")
    private Button bntConfirm;

    @InjectView(id = com.example.totooleim_.R.id.container, onClick = "this")
    private LinearLayout container;

    @InjectView(id = R.id.image_choice_view)
    private ImageChoiceLayout imageChoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills bntConfirm, container and imageChoice from their annotations; imageChoice is used
        // right after.
        InjectCore.injectUIProperty(this);
        enableLeftButton();
        disableRightButton();
        setTitleText("图片选择");

        loadImageChoiceView(imageChoice);
    }

    @Override
    public void onClick(View v) {
        // Only the top-bar left button is handled. Clicks from the confirm button, the container
        // or any other view do nothing here.
        switch (v.getId()) {
            case R.id.head_top_bar_left:
                finish();
                break;

            default:
                break;
        }
    }
}
