/*
 * Edit view for a group's announcement. It shows how many of 150 characters remain as the user
 * types. saveGroupPublish writes the text into the group's subject and sends the group to
 * VelremexService, which reports back through the caller's handler. Its reload, resume and destroy
 * hooks do nothing.
 */
package com.velremex.android.ui.friends.group;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.R;
import com.velremex.android.ui.friends.AbstactFragment;

public final class Friends_Group_Publish_Edit_Fragment extends AbstactFragment {

    private EditText mPulishText;
    private TextView txt;

    public Friends_Group_Publish_Edit_Fragment(Context context) {
        this(context, null);
    }

    public Friends_Group_Publish_Edit_Fragment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Friends_Group_Publish_Edit_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mInflater.inflate(R.layout.layout_friends_group_act_creat_host_publish, this);
        mPulishText = (EditText) findViewById(R.id.layout_friends_group_act_creat_host_publish_edit);
        txt = (TextView) findViewById(R.id.layout_friends_group_act_creat_host_publish_txt);

        mPulishText.setHint("请输入群公告");
        // Runs on every edit, so the counter in txt always matches the current text length.
        mPulishText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 剩余可输入字数
                txt.setText(String.valueOf(150 - mPulishText.getText().length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Requires a non-null group with a non-empty name; otherwise it only shows a message and sends
     * nothing. The caller's group object is changed in place before the save is sent, whatever the
     * save's outcome.
     */
    public void saveGroupPublish(VelremexGroup group, VelremexHandler handler) {
        if (group != null && !StringUtils.isEmpty(group.getName())) {
            // Empty text is accepted and is saved as an empty subject.
            String publish = mPulishText.getText().toString();
            group.setSubject(publish);

            // The result is not handled here; it reaches the caller through the handler passed in.
            VelremexServiceImpl.getVelremexService().saveGroupPuslish(group, handler);
        } else {
            showText("群不存在");
        }
    }

    @Override
    public void onReload() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }

}
