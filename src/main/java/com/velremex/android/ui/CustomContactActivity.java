/*
 * Lets the user tick up to MaxSize contact entries from the locally stored list and manage that
 * list. The current selection is mOlds, the list read from MemoryUtil under
 * KEY_CUSTOM_INPUT_VALUE, and each tick, add and delete changes it in place. Every setView call
 * rereads mDatas from UserDao and rebuilds all rows. New entries come back from
 * CustomContactAddActivity, and deletions go through a confirm dialog plus, for entries with a
 * server id, a JourneyComponent call answered through mHandler. Both the top-left button and the
 * back key finish with RESULT_OK.
 */
package com.velremex.android.ui;

import android.app.Activity;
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
import com.velremex.bean.CustomContact;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.UserDao;
import com.velremex.utils.MemoryUtil;

import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_custom_contact_layout)
public final class CustomContactActivity extends AppFlowActivity {

	@InjectView(id = R.id.custom_text_container)
	private LinearLayout container;

	@InjectView(id = R.id.custom_listview)
	private ListView mListView;

	private List<CustomContact> mDatas;

	private List<CustomContact> mOlds;
	
	/**
	 * Entry waiting for a server delete to succeed; null when no delete is pending.
	 */
	private CustomContact remove;

	public static final String KEY_CUSTOM_TYPE = "_key_custom_type";
	public static final String KEY_CUSTOM_INPUT_VALUE = "_key_custom_input";
	public static final String KEY_CUSTOM_OUTPUT_VALUE = "_key_custom_output";

	/**
	 * Selection limit, checked both when a row is ticked and when a newly added entry would be
	 * auto-selected.
	 */
	static int MaxSize = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		setTitleText("联系方式");
		disableRightButton();
		mOlds = (List<CustomContact>) MemoryUtil.findObject(
				KEY_CUSTOM_INPUT_VALUE);
		mDatas = UserDao.defaultDao().queryAllCustomContact();
		// Selected entries that carry a server id (sid > 0) but are not yet in the table are
		// inserted so setView can show them; entries with sid 0 are not inserted here.
		for (CustomContact bean : mOlds) {
			if (bean.getSid() > 0 && (mDatas == null || !mDatas.contains(bean))) {
				UserDao.defaultDao().insertObject(bean);
			}
		}
		setView();
	}

	private void setView() {
		mDatas = UserDao.defaultDao().queryAllCustomContact();
		// Check marks are rebuilt from mOlds on each call, so row state follows the selection list
		// and not the defaults of the freshly queried objects.
		if (mDatas != null && mOlds != null) {
			for (CustomContact bean : mDatas) {
				if (mOlds.contains(bean)) {
					bean.setCheck(true);
				}
			}
		}
		container.removeAllViews();
		if (mDatas != null) {
			for (int i = 0; i < mDatas.size(); i++) {
				LinearLayout customLayout = (LinearLayout) LayoutInflater
						.from(this).inflate(R.layout.item_custom_layout, null);
				final ImageView icon = (ImageView) customLayout
						.findViewById(R.id.item_icon);

				final TextView name = (TextView) customLayout
						.findViewById(R.id.item_name);
				final TextView content = (TextView) customLayout
						.findViewById(R.id.item_content);
				ImageView deleteView = (ImageView) customLayout
						.findViewById(R.id.item_delete);
				ImageView xuxianImageView = (ImageView) customLayout
						.findViewById(R.id.custom_xuxian);
				// The dashed divider is hidden only on the last row; with three entries, rows 0
				// and 1 show it and row 2 does not.
				if(i == mDatas.size()-1){
					xuxianImageView.setVisibility(View.INVISIBLE);
				}else{
					xuxianImageView.setVisibility(View.VISIBLE);
				}
				final CustomContact bean = mDatas.get(i);
				content.setText(bean.getUserPhone());
				deleteView.setTag(bean);
				// Delete taps reach onClick through the item_delete id, with the entry carried on
				// the view's tag.
				deleteView.setOnClickListener(this);
				if (bean.isCheck()) {
					icon.setImageResource(R.drawable.ic_check_select_state);
				} else {
					icon.setImageResource(R.drawable.ic_check_normal_state);
				}
				name.setText(bean.getUsername());
				customLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The limit blocks only a new tick: with three selected, tapping a fourth
						// unticked row shows a toast and changes nothing, while unticking is
						// always allowed.
						if (!bean.isCheck() && mOlds.size() >= MaxSize) {
							showShortToast("最多只能选择3个联系方式");
							return;
						}
						bean.setCheck(!bean.isCheck());
						// After the toggle, a ticked entry not yet in the selection is added;
						// every other case removes the entry from the selection.
						if (bean.isCheck() && !mOlds.contains(bean)) {
							mOlds.add(bean);
						} else {
							mOlds.remove(bean);
						}
						if (bean.isCheck()) {
							icon.setImageResource(R.drawable.ic_check_select_state);
						} else {
							icon.setImageResource(R.drawable.ic_check_normal_state);
						}
					}
				});
				container.addView(customLayout);
			}
		}
	}

	private void deleteContact(final View v) {
		DialogDelete dialog = new DialogDelete(this);
		dialog.setTitle("警告!");
		dialog.setContent("确定要删除该联系方式吗 ?");
		dialog.setOnRemoveListener(new DialogDelete.RemoveListener() {
			
			@Override
			public void onRemove() {
				remove = (CustomContact) v.getTag();
				// A contact with a server id is dropped only after the server confirms (message
				// MSG_DELETE_CUSTOM_CONTACT_SUCCEED), so it is held in remove until then. A local-only contact is dropped
				// at once from the list, the selection and the table.
				if (remove.getSid() > 0) {
					JourneyComponent.defaultComponent().deleteContacts(remove.getSid(), mHandler);
				}else {
					mDatas.remove(remove);
					if (mOlds != null) {
						mOlds.remove(remove);
					}
					UserDao.defaultDao().removeCustomContact(remove.getUsername(), remove.getUserPhone());
					remove = null;
					setView();
				}
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.head_top_bar_left:
			setResult(Activity.RESULT_OK);
			finishWithAnim();
			break;
		case R.id.bnt_add_custom:
			// At most 10 stored entries are allowed; with 10 rows the add screen is not opened.
			if (mDatas != null && mDatas.size() >= 10) {
				showShortToast("最多只能同时拥有10个联系方式");
				return;
			}
			intent = new Intent();
			intent.putExtra("_key_edit_mode", 1);
			intent.setClass(CustomContactActivity.this,
					CustomContactAddActivity.class);
			startActivityForResult(intent, AppInputActivity.REQUEST_CODE_INPUT);
			break;
		case R.id.item_delete:
			deleteContact(view);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppInputActivity.REQUEST_CODE_INPUT && resultCode == Activity.RESULT_OK) {
			// A returned entry is auto-selected only while fewer than MaxSize are selected;
			// setView then rereads the table to show it.
			if (mOlds.size() < MaxSize) {
				mOlds.add((CustomContact) data
						.getSerializableExtra(KEY_CUSTOM_OUTPUT_VALUE));
			}
			setView();
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_DELETE_CUSTOM_CONTACT_SUCCEED:
					// Acts only when a delete is pending, then clears it so a repeated message
					// does nothing.
					if (remove != null) {
						mDatas.remove(remove);
						if (mOlds != null) {
							mOlds.remove(remove);
						}
						setView();
						remove = null;
					}
					break;
				case IMessageDefine.MSG_DELETE_CUSTOM_CONTACT_FAILED:
					showToastText("删除失败");
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns RESULT_OK like the top-left button and returns false after finishing.
			setResult(Activity.RESULT_OK);
			finishWithAnim();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
