/*
 * Shows the pictures chosen so far in an ImageChoiceLayout and returns their file paths to the
 * caller when the confirm button is pressed.
 */
package com.velremex.android.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velremex.android.ui.R;
import com.velremex.android.view.ImageChoiceLayout;
import com.velremex.bean.ImageBean;

import java.util.ArrayList;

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

    /**
     * Setting onClick to this routes the button's taps to this activity's onClick.
     */
    @InjectView(id = R.id.preview_confirm, onClick = "this")
    private Button bntConfirm;

    /**
     * This id comes from a different R class than the ids of the other views.
     */
    @InjectView(id = com.example.totooleim_.R.id.container, onClick = "this")
    private LinearLayout container;

    @InjectView(id = R.id.image_choice_view)
    private ImageChoiceLayout imageChoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectCore.injectUIProperty(this);
        enableLeftButton();
        disableRightButton();
        setTitleText("图片选择");

        // Hands the injected choice view to the superclass to fill, so the injection above must
        // come first.
        loadImageChoiceView(imageChoice);
    }

    @Override
    public void onClick(View v) {
        // The top-bar left button closes the page and the confirm button returns the chosen
        // pictures' paths. Clicks from the container or any other view do nothing here.
        switch (v.getId()) {
            case R.id.head_top_bar_left:
                finish();
                break;

            case R.id.preview_confirm:
                // Returned as the directory screen does: RESULT_OK with the paths under
                // KEY_SELECT_VALUE.
                ArrayList<String> list = new ArrayList<String>();
                // Paths keep the order that getChoiceImages gives; with no chosen images the
                // caller still gets RESULT_OK and an empty list.
                for (ImageBean bean : getChoiceImages()) {
                    list.add(bean.getFilePath());
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra(KEY_SELECT_VALUE, list);
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }
}
