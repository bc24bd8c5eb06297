/*
 * Lets the user choose up to MaxSize (5) custom instructions from those stored through UserDao,
 * and add, edit or delete stored ones. The chosen set is the list kept in MemoryUtil under
 * "_key_custom_input", held as mOlds and changed in place; leaving only sets RESULT_OK. onCreate
 * writes missing chosen items to the database, then setView re-reads every row, ticks those in
 * mOlds and rebuilds the row views. Adding (request 10) and editing (request 19) both go through
 * CustomTextAddActivity and re-render when they return RESULT_OK. Server deletes finish in the
 * handler from getAppHandler.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.view.DialogDelete;
import com.velremex.bean.CustomText;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.UserDao;
import com.velremex.utils.MemoryUtil;

import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 自定义说明界面
 */
@InjectLayout(layout = R.layout.ac_custom_text_layout)
public final class CustomTextActivity extends AppFlowActivity
{
    /**
     * 输入值
     */
    private static final String KEY_CUSTOM_INPUT_VALUE = "_key_custom_input";
    /**
     * 输出值
     */
    public static final String KEY_CUSTOM_OUTPUT_VALUE = "_key_custom_output";
    /**
     * Most instructions that may be chosen at once. This is separate from the cap of 10 stored
     * instructions checked in onClick.
     */
    static final int MaxSize = 5;
    /**
     * Holds one inflated row per stored instruction. setView empties and refills it.
     */
    @InjectView(id = R.id.custom_text_container)
    private LinearLayout container;
    /**
     * All stored instructions, re-read from UserDao on each setView.
     */
    private List<CustomText> mDatas;
    /**
     * Chosen instructions. This is the list object taken from MemoryUtil, so additions and
     * removals reach whoever stored it there.
     */
    private List<CustomText> mOlds;
    /**
     * 列表
     */
    @InjectView(id = R.id.custom_listview)
    private ListView mListView;
    /**
     * Instruction awaiting a server delete, kept so the success message can drop it from both
     * lists. It is null when no delete is pending.
     */
    private CustomText remove;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        InjectCore.injectUIProperty(this);
        enableLeftButton();
        setTitleText("自定义说明");
        disableRightButton();
        // A list must be stored under this key before this screen starts, since the loop below
        // walks it.
        mOlds = (List<CustomText>) MemoryUtil
                .findObject(KEY_CUSTOM_INPUT_VALUE);
        mDatas = UserDao.defaultDao().queryAllCustomText();
        // A chosen item with a positive sid that the database lacks (judged by CustomText's
        // equals) is written to it, so setView will list and tick it. Items with sid 0 or below
        // are not written here.
        for (CustomText bean : mOlds)
        {
            if (bean.getSid() > 0)
            {
                if (mDatas != null)
                {
                    if (!mDatas.contains(bean))
                    {
                        UserDao.defaultDao().insertObject(bean);
                    }
                }
                else
                {
                    UserDao.defaultDao().insertObject(bean);
                }
            }
        }
        setView();
    }

    private void setView()
    {
        // The list is re-queried on every render, so check flags start fresh and are rebuilt from
        // membership in mOlds; a picked row takes its copy's place there, so its edit reaches the
        // caller's list.
        mDatas = UserDao.defaultDao().queryAllCustomText();
        if (mDatas != null && mOlds != null)
        {
            for (CustomText bean : mDatas)
            {
                if (mOlds.contains(bean))
                {
                    bean.setCheck(true);
                    mOlds.set(mOlds.indexOf(bean), bean);
                }
            }
        }
        // Rows are rebuilt from scratch on each call; removing the old ones first keeps them from
        // doubling.
        container.removeAllViews();
        if (mDatas != null)
        {
            for (int index = 0; index < mDatas.size(); index++)
            {
                // 加载自定义说明条目布局
                LinearLayout contactView = (LinearLayout) LayoutInflater.from(
                        this).inflate(R.layout.item_custom_layout, null);
                final ImageView icon = (ImageView) contactView
                        .findViewById(R.id.item_icon);
                TextView name = (TextView) contactView
                        .findViewById(R.id.item_name);
                TextView content = (TextView) contactView
                        .findViewById(R.id.item_content);
                ImageView deleteView = (ImageView) contactView
                        .findViewById(R.id.item_delete);
                ImageView xuxianImageView = (ImageView) contactView
                        .findViewById(R.id.custom_xuxian);

                // The dashed divider is hidden under the last row only.
                if (index == (mDatas.size() - 1))
                {
                    xuxianImageView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    xuxianImageView.setVisibility(View.VISIBLE);
                }
                final CustomText bean = mDatas.get(index);
                // Rows show the title only.
                content.setVisibility(View.GONE);
                // The tag carries the row's bean to deleteContact, which is reached through this
                // activity's onClick.
                deleteView.setTag(bean);
                deleteView.setOnClickListener(this);
                // 显示选中图标或未选中图标
                if (bean.isCheck())
                {
                    icon.setImageResource(R.drawable.ic_check_select_state);
                }
                else
                {
                    icon.setImageResource(R.drawable.ic_check_normal_state);
                }
                // 显示自定义说明标题
                name.setText(bean.getTitle());

                icon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Unchecking is always allowed, and checking is allowed only while fewer
                        // than MaxSize are chosen. With 5 chosen, tapping an unticked row shows
                        // the toast and changes nothing.
                        if (bean.isCheck() || mOlds.size() < MaxSize)
                        {
                            bean.setCheck(!bean.isCheck());
                            // A newly ticked row joins mOlds if it is absent. In every other case
                            // it is removed from mOlds.
                            if (bean.isCheck() && !mOlds.contains(bean))
                            {
                                mOlds.add(bean);
                            }
                            else
                            {
                                mOlds.remove(bean);
                            }
                            if (bean.isCheck())
                            {
                                icon.setImageResource(R.drawable.ic_check_select_state);
                            }
                            else
                            {
                                icon.setImageResource(R.drawable.ic_check_normal_state);
                            }
                        }
                        else
                        {
                            showShortToast("最多只能选择" + MaxSize + "个自定义说明");
                        }

                    }
                });

                // Tapping the row body opens the editor in mode 3 with from 4, passing the bean
                // through MemoryUtil rather than the intent. Request 19 re-renders on RESULT_OK.
                contactView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.setClass(CustomTextActivity.this,
                                CustomTextAddActivity.class);
                        intent.putExtra("_key_edit_mode", 3);
                        intent.putExtra(CustomContactAddActivity.KEY_CUSTOM_FROM,
                                4);
                        MemoryUtil.putObject(
                                "_key_custom_bean",
                                bean);
                        startActivityWithAnim(intent, 19);
                    }
                });
                container.addView(contactView);
            }
        }
    }

    /**
     * 删除自定义说明
     * 
     * @param view 删除按钮
     */
    private void deleteContact(final View view)
    {
        DialogDelete dialogRemove = new DialogDelete(this);
        dialogRemove.setTitle("警告!");
        dialogRemove.setContent("确定要删除该自定义说明吗 ?");
        dialogRemove.setOnRemoveListener(new DialogDelete.RemoveListener()
        {
            @Override
            public void onRemove()
            {
                // The bean comes from the delete button's tag, set in setView.
                remove = (CustomText) view.getTag();
                // A positive sid means the server holds the item, so the delete is sent there and
                // the lists change only on the success message. Otherwise the item is local: it is
                // dropped at once from both lists and from the database, matched by title and
                // content.
                if (remove.getSid() > 0)
                {
                    JourneyComponent.defaultComponent().deleteCustomText(
                            remove.getSid(), mHandler);
                }
                else
                {
                    mDatas.remove(remove);
                    if (mOlds != null)
                    {
                        mOlds.remove(remove);
                    }
                    UserDao.defaultDao().removeCustomText(remove.getTitle(),
                            remove.getContent());
                    // Cleared so that no later success message acts on this item.
                    remove = null;
                    setView();
                }
            }

            @Override
            public void onCancel()
            {
            }
        });
        dialogRemove.show();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.head_top_bar_left:
            // Only RESULT_OK is returned; the choices travel in the shared mOlds list.
            setResult(RESULT_OK);
            finishWithAnim();
            break;
        case R.id.bnt_add_custom:
            // Caps stored instructions at 10. For example, with 10 rows the add screen is not
            // opened.
            if (mDatas != null && mDatas.size() >= 10)
            {
                showShortToast("最多只能同时拥有10个自定义说明");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, CustomTextAddActivity.class);
            intent.putExtra("_key_edit_mode", 1);
            // Mode 1 opens a blank add form. Its saved item comes back in onActivityResult under
            // request 10.
            startActivityForResult(intent, 10);
            break;
        case R.id.item_delete:
            deleteContact(v);
            break;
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
                case IMessageDefine.MSG_DELETE_CUSTOM_INSTRUCTION_SUCCEED:
                    // Acts only when a server delete was started from deleteContact, and clears
                    // remove afterwards.
                    if (remove != null)
                    {
                        mDatas.remove(remove);
                        if (mOlds != null)
                        {
                            mOlds.remove(remove);
                        }
                        setView();
                        remove = null;
                    }
                    break;
                case IMessageDefine.MSG_DELETE_CUSTOM_INSTRUCTION_FAILED:
                    showToastText("删除失败");
                    break;
                }
            }

        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10)
        {
            // A new item is chosen automatically only while fewer than MaxSize are chosen; with 5
            // chosen it is stored but left unticked. data must carry the item under
            // KEY_CUSTOM_OUTPUT_VALUE.
            if (resultCode == RESULT_OK)
            {
                // 保存成功
                if (mOlds.size() < MaxSize)
                {
                    mOlds.add((CustomText) data
                            .getSerializableExtra(KEY_CUSTOM_OUTPUT_VALUE));
                }
                // Re-reading the database shows the new row and ticks it if it was added to mOlds.
                setView();
            }
        }
        else if (requestCode == 19)
        {
            if (resultCode == RESULT_OK)
            {
                // An edit may change the stored row, so the list is re-read.
                setView();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back acts like the left bar button: it sets RESULT_OK and then closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(RESULT_OK);
            finishWithAnim();
            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

}
