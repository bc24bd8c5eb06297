/*
 * Shows one custom instruction read-only: the "_key_custom_title" extra becomes the bar title, the
 * "_key_custom_content" extra becomes the body text, and the left bar button only closes the
 * screen.
 */
package com.velremex.android.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.utils.StringUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 自定义说明界面
 */
@InjectLayout(layout = R.layout.ac_show_custom_description_layout)
public final class CustomInstructionActivity extends AppFlowActivity
{
    @InjectView(id = R.id.text_custom_instruction)
    private TextView customDes;// 自定义说明

    @InjectView(id = R.id.text_custom_instruction_line)
    private ImageView customDesLine;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        InjectCore.injectUIProperty(this);

        String title = findString("_key_custom_title");
        String content = findString("_key_custom_content");

        // Null or empty extras become "", so neither the title nor the body shows null.
        content = StringUtils.isEmpty(content) ? "" : content;
        title = StringUtils.isEmpty(title) ? "" : title;

        setTitleText(title);

        enableLeftButton();
        // No right button is offered, since nothing here can be changed.
        disableRightButton();

        customDes.setText(content);
        // Lets link spans in the body text respond to taps.
        customDes.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.head_top_bar_left:
            finishWithAnim();
            break;
        }
    }
}
