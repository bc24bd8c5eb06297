/*
 * A screen for viewing, adding or editing one custom text made of a title and content. onCreate
 * reads an edit mode, an origin value and prefilled strings by key, plus a bean held in
 * MemoryUtil. It sets the screen for read-only, add or edit use, caps field lengths with live
 * counters and loads all saved custom texts from UserDao. The right button checks the fields, then
 * either sends a modify or add through JourneyComponent or returns the edited bean directly. The
 * handler from getAppHandler gets the server outcome and closes the screen, passing data back.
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

import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.bean.CustomText;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.UserDao;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_custom_text_add_layout)
public final class CustomTextAddActivity extends AppFlowActivity {

	/**
	 * The origin read in onCreate: 4 selects the edit-save path in onClick, and 1 makes a
	 * successful add append to the shared list.
	 */
	public static final String KEY_CUSTOM_FROM = "_key_custom_from";
	/**
	 * MemoryUtil key for the bean being edited; the entry is removed after a successful server
	 * modify.
	 */
	public static final String KEY_CUSTOM_BEAN = "_key_custom_bean";

	/**
	 * Set only on the add path, so the handler can hand the new bean back once the server confirms
	 * it.
	 */
	private CustomText custom;
	/**
	 * Used only for the duplicate-title check when adding; may be null, in which case the check is
	 * skipped.
	 */
	private List<CustomText> info;
	@InjectView(id = R.id.custom_content)
	private EditText mContent;
	@InjectView(id = R.id.custom_title_content)
	private EditText mTitle;
	@InjectView(id = R.id.text_count)
	private TextView textCount;
	@InjectView(id = R.id.text_count_title)
	private TextView textCountTitle;
	private CustomText oldBean;
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any use of mTitle or mContent below, or those fields are still null.
		InjectCore.injectUIProperty(this);
		oldBean = (CustomText) MemoryUtil.findObject(KEY_CUSTOM_BEAN);
		int mode = findInteger("_key_edit_mode");
		from = findInteger(KEY_CUSTOM_FROM);
		String title = findString("_key_custom_title");
		String content = findString("_key_custom_content");
		enableLeftButton();

		// Mode 2 is read-only with both fields disabled, and mode 1 is add. Any other mode edits
		// only when oldBean exists, and the bean's values replace the title and content read from
		// the extras.
		if (mode == 2) {
			disableRightButton();
			mTitle.setEnabled(false);
			mContent.setEnabled(false);
			setTitleText("查看自定义说明");
		} else if (mode == 1) {
			enableRightButtonText("保存");
			setTitleText("添加自定义说明");
			setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
		} else {
			if (oldBean != null) {
				setTitleText("修改自定义");
				enableRightButtonText("保存");
				setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
				title = oldBean.getTitle();
				content = oldBean.getContent();
				mTitle.setText(title);
				mContent.setText(content);
			}
		}

		// Title is capped at 12 characters. The counter shows the trimmed length, so typing "  ab
		// " shows "2/12".
		InputFilter[] filters = { new InputFilter.LengthFilter(12) };
		mTitle.setFilters(filters);
		mTitle.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String text = mTitle.getText().toString().trim();
				textCountTitle.setText(new StringBuilder(String.valueOf(text.length())).append("/12").toString());
			}
		});
		filters = new InputFilter[] { new InputFilter.LengthFilter(1000) };
		mContent.setFilters(filters);
		mContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String text = mContent.getText().toString().trim();
				textCount.setText(new StringBuilder(String.valueOf(text.length())).append("/1000").toString());
			}
		});
		// Null or empty values become "" so length() below cannot fail. The counters set below use
		// the untrimmed length and overwrite what the watchers wrote during setText.
		content = StringUtils.isEmpty(content) ? "" : content;
		title = StringUtils.isEmpty(title) ? "" : title;
		mTitle.setText(title);
		mContent.setText(content);
		textCountTitle.setText(new StringBuilder(String.valueOf(title.length())).append("/12").toString());
		textCount.setText(new StringBuilder(String.valueOf(content.length())).append("/1000").toString());
		info = UserDao.defaultDao().queryAllCustomText();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			// Both values are trimmed, and an empty title is reported before an empty content.
			String title = mTitle.getEditableText().toString().trim();
			String content = mContent.getEditableText().toString().trim();
			if (StringUtils.isEmpty(title)) {
				showShortToast("请输入标题");
				return;

			}
			if (StringUtils.isEmpty(content)) {
				showShortToast("请输入说明内容");
				return;
			}
			// When editing, a bean with sid above 0 is sent to the server and the handler reports
			// the outcome. Otherwise the edited bean goes back in "_key_custom_output" and the
			// screen closes with no server call.
			if (from == 4) {
				if (oldBean != null) {
					oldBean.setTitle(mTitle.getEditableText().toString().trim());
					oldBean.setContent(mContent.getEditableText().toString().trim());
					if (oldBean.getSid() > 0) {
						setResult(RESULT_OK);
						JourneyComponent.defaultComponent().modifyCustomText(oldBean.getSid(), title, content, mHandler);
					} else {
						Intent intent = new Intent();
						intent.putExtra("_key_custom_output", oldBean);
						setResult(RESULT_OK, intent);
						finishWithAnim();
					}
				}
			} else {
				// The new title is compared exactly and case-sensitively with each saved title,
				// and any match stops the add.
				if (info != null) {
					for (CustomText bean : info) {
						if (bean.getTitle().equals(title)) {
							showShortToast("不能创建具有相同名字的自定义说明");
							return;
						}
					}
				}
				custom = new CustomText();
				custom.setTitle(title);
				custom.setContent(content);
				JourneyComponent.defaultComponent().addCustomText(custom, mHandler);
			}
			break;
		default:
			break;
		}
	}

	protected void onStart() {
		super.onStart();
		// Focus and the keypad wait 400 ms after start, then apply to the title field.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTitle.setFocusable(true);
				mTitle.requestFocus();
				VelremexUtils.showVirtualKeyPad(CustomTextAddActivity.this, mTitle);
			}
		}, 400);
	}

	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				// Copies the trimmed field text into the edited bean again, then drops the shared
				// bean from MemoryUtil.
				case IMessageDefine.MSG_MODIFY_CUSTOM_INSTRUCTION_SUCCEED:
					showShortToast("保存成功");
					if (from == 4) {
						oldBean.setTitle(mTitle.getEditableText().toString().trim());
						oldBean.setContent(mContent.getEditableText().toString().trim());
					}
					finishWithAnim();
					/** 删除数据共享的自定义文本 **/
					MemoryUtil.remove(KEY_CUSTOM_BEAN);
					break;
				case IMessageDefine.MSG_ADD_CUSTOM_INSTRUCTION_SUCCEED:
					Intent intent = new Intent();
					// For origin 1, the new bean is appended to the list held under
					// "_key_custom_input" and CustomTextActivity is opened. Other origins get the
					// bean back in "_key_custom_output".
					if (from == 1) {
						@SuppressWarnings("unchecked")
						ArrayList<CustomText> customs = (ArrayList<CustomText>) MemoryUtil
								.findObject("_key_custom_input");
						customs.add(custom);
						MemoryUtil.putObject("_key_custom_input", customs);
						intent.setClass(CustomTextAddActivity.this, CustomTextActivity.class);
						startActivityWithAnim(intent);
						setResult(RESULT_OK);
					} else {
						intent.putExtra("_key_custom_output", custom);
						setResult(RESULT_OK, intent);
					}
					finishWithAnim();
					break;
				case IMessageDefine.MSG_ADD_CUSTOM_INSTRUCTION_FAILED:
				case IMessageDefine.MSG_MODIFY_CUSTOM_INSTRUCTION_FAILED:
					showShortToast("保存失败");
					break;
				default:
					break;
				}
			}
		};
	}
}
