/*
 * Adds a custom contact, or shows one read-only when the "_key_edit_mode" extra is 2. onCreate
 * fills the name and phone fields from the title and content extras, caps them at 6 and 11
 * characters, and keeps an "n/6" and "n/11" counter under each. Tapping the right bar button
 * checks both trimmed fields, builds a CustomContact in the bean field and hands it to
 * JourneyComponent.addContacts with mHandler. The handler from getAppHandler reacts to the save's
 * success or failure message. On success, bean is either appended to a list shared through
 * MemoryUtil or returned to the caller in the result intent, depending on the from extra.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velremex.android.AppHandler;
import com.velremex.bean.CustomContact;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 添加或查看自定义联系方式activity
 */
@InjectLayout(layout = R.layout.ac_custom_contact_add_layout)
public final class CustomContactAddActivity extends AppInputActivity
{
    /**
     * 来源页面类型
     */
    public static final String KEY_CUSTOM_FROM = "_key_custom_from";
    /**
     * 联系人名称
     */
    public static final String KEY_CUSTOM_TITLE = "_key_custom_title";

    /**
     * 具体号码
     */
    public static final String KEY_CUSTOM_CONTENT = "_key_custom_content";

    /**
     * 联系人名称输入框
     */
    @InjectView(id = R.id.custom_name)
    private EditText name;
    /**
     * 联系人号码输入框
     */
    @InjectView(id = R.id.custom_phone)
    private EditText phone;

    /**
     * Hint area, hidden in view-only mode.
     */
    @InjectView(id = R.id.custom_hint_layout)
    private TextView hintLayout;

    /**
     * Shows the trimmed name length against the 6-character cap, for example "4/6"; phoneCount
     * below does the same against 11.
     */
    @InjectView(id = R.id.name_count)
    private TextView nameCount;
    @InjectView(id = R.id.phone_count)
    private TextView phoneCount;

    /**
     * 页面类型
     */
    private int from;

    /**
     * 自定义联系信息实体对象
     */
    private CustomContact bean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        InjectCore.injectUIProperty(this);
        // Mode 2 means view-only: no save button and both fields disabled. Any other value opens
        // the editable add form.
        int mode = findInteger("_key_edit_mode");
        from = findInteger(KEY_CUSTOM_FROM);
        enableLeftButton();
        setTitleText("添加联系方式");
        if (mode == 2)
        {
            disableRightButton();
            hintLayout.setVisibility(View.INVISIBLE);
            setTitleText("查看联系方式");
            name.setEnabled(false);
            phone.setEnabled(false);
        }
        else
        {
            enableRightButtonText("完成");
            // mMarginLeft is used as both the left and the right padding of the 完成 button.
            setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
        }
        String title = findString(KEY_CUSTOM_TITLE);
        String content = findString(KEY_CUSTOM_CONTENT);
        // Null or empty extras become "", so the fields never show null text.
        name.setText(StringUtils.isEmpty(title) ? "" : title);
        phone.setText(StringUtils.isEmpty(content) ? "" : content);

        // The filters are installed after the preset text, so they cap later typing and pasting at
        // 6 and 11 characters but do not cut text already set.
        InputFilter[] filters = new InputFilter[]
        { new InputFilter.LengthFilter(6) };
        name.setFilters(filters);

        name.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Counts the trimmed text, so " ab" shows 2/6 although three characters are held.
                String text = name.getText().toString().trim();
                nameCount.setText(new StringBuilder(String.valueOf(text.length()))
                        .append("/6").toString());
            }
        });

        InputFilter[] filters2 = new InputFilter[]
        { new InputFilter.LengthFilter(11) };
        phone.setFilters(filters2);

        phone.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String text = phone.getText().toString().trim();
                phoneCount.setText(new StringBuilder(String.valueOf(text.length()))
                        .append("/11").toString());
            }
        });

        // The watchers were added after setText, so they did not fire for the preset text. The
        // first counts are set here instead, from the untrimmed values.
        nameCount.setText(new StringBuilder(String.valueOf((StringUtils.isEmpty(title) ? ""
                : title).length())).append("/6").toString());
        phoneCount.setText(new StringBuilder(String.valueOf((StringUtils.isEmpty(content) ? ""
                : content).length())).append("/11").toString());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.head_top_bar_left:
            finishWithAnim();
            break;
        case R.id.head_top_bar_right:
            String contactName = name.getText().toString().trim();
            String contactPhone = phone.getText().toString().trim();
            // Both checks run on trimmed text, so a field of only spaces is rejected with a toast
            // and nothing is saved.
            if (StringUtils.isEmpty(contactName))
            {
                showShortToast("联系人名称不能为空");
            }
            else if (StringUtils.isEmpty(contactPhone))
            {
                showShortToast("联系不能为空");
            }
            else
            {
                // 保存联系人和联系方式
                bean = new CustomContact();
                bean.setUsername(contactName);
                bean.setUserPhone(contactPhone);
                // The save completes later. bean stays in the field so that the handler's success
                // branch can store or return it.
                JourneyComponent.defaultComponent().addContacts(bean, mHandler);
            }
            break;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // 延迟显示虚拟键盘
        if (findInteger("_key_edit_mode") != 2)
        {
            // The keyboard opens on the name field 400 ms after start. It never opens in view-only
            // mode, where both fields are disabled.
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    VelremexUtils.showVirtualKeyPad(CustomContactAddActivity.this,
                            name);
                }
            }, 400L);
        }
    }

    @Override
    protected AppHandler getAppHandler()
    {
        return new AppHandler(this)
        {

            @Override
            public void disposeMessage(Message msg)
            {
                switch (msg.what)
                {
                case IMessageDefine.MSG_ADD_CUSTOM_CONTACT_SUCCEED:
                    Intent intent = new Intent();
                    // from 1: append bean to the shared list under "_key_custom_input", store the
                    // list back and open CustomContactActivity, returning a result with no data.
                    // Any other from: return bean in the intent under "_key_custom_output", the
                    // same key string as CustomTextActivity.KEY_CUSTOM_OUTPUT_VALUE.
                    if (from == 1)
                    {

                        @SuppressWarnings("unchecked")
                        ArrayList<CustomContact> list = (ArrayList<CustomContact>) MemoryUtil
                                .findObject("_key_custom_input");
                        // 保存成功
                        list.add(bean);
                        MemoryUtil.putObject(
                                "_key_custom_input",
                                list);

                        intent.setClass(CustomContactAddActivity.this,
                                CustomContactActivity.class);
                        startActivityWithAnim(intent);
                        // 将Activity的结果返回
                        setResult(RESULT_OK);
                    }
                    else
                    {
                        intent.putExtra("_key_custom_output", bean);
                        // 将Activity的结果返回
                        setResult(RESULT_OK, intent);
                    }
                    // Both success branches close this screen.
                    finishWithAnim();
                    break;
                case IMessageDefine.MSG_ADD_CUSTOM_CONTACT_FAILED:
                    // On failure the screen stays open with the entered values, so the user can
                    // tap 完成 again.
                    showShortToast("保存失败");
                    break;
                }
            }

        };
    }
}
