/*
 * Single-field editor opened with AppInputActivity's extras: title, view id, input type, maximum
 * length, line count, initial value, hint and a flag read into contentCouldNull. It caps length
 * with an InputFilter, picks the keyboard from the type code and keeps a typed-length counter such
 * as "3/20". On confirm it checks the trimmed text and returns it with the id as RESULT_OK, which
 * AppInputActivity.onActivityResult writes into the matching row. The left button closes without a
 * result, and the soft keypad is shown 400 ms after the screen starts.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.input_item_layout)
public final class AppInputItemActivity extends AppFlowActivity {

	@InjectView(id = R.id.input_edittext)
	private EditText editText;

	@InjectView(id = R.id.input_edittext_hint)
	private TextView textHint;

	@InjectView(id = R.id.text_count)
	private TextView textCount;

	private String title;
	private String hint;

	private int rid;
	private int inputType;
	private int maxLength;
	private int lines;

	private boolean contentCouldNull = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		InjectCore.injectUIProperty(this);

		title = findString(AppInputActivity.KEY_INPUT_TITLE);
		rid = findInteger(AppInputActivity.KEY_INPUT_ID);
		inputType = findInteger(AppInputActivity.KEY_INPUT_TYPE);
		maxLength = findInteger(AppInputActivity.KEY_INPUT_LENGTH);
		lines = findInteger(AppInputActivity.KEY_INPUT_LINES);
		String content = findString(AppInputActivity.KEY_INPUT_VALUE);
		hint = findString(AppInputActivity.KEY_INPUT_HINT);
		contentCouldNull = findBoolean(AppInputActivity.KEY_INPUT_COULD_NULL);

		// Multiline is switched on here, and the text case in initView skips setInputType when
		// lines > 1 so a plain text class does not turn the field back to a single line.
		if (lines > 1)
			editText.setSingleLine(false);
		textCount.setVisibility(View.VISIBLE);
		// The counter starts from the initial value, e.g. "abc" with a maximum of 20 shows "3/20".
		textCount.setText(content.length() + "/" + maxLength);
		if (hint != null)
			textHint.setHint(hint);
		editText.setText(content);

		enableLeftButton();
		setTitleText(title);
		enableRightButtonText("确定");
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);

		initView();
	}

	private void initView() {
		// The filter stops typing or pasting past maxLength characters, which is what lets the
		// counter watcher reach exactly maxLength.
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		editText.setFilters(filters);
		TextWatcher wathcer = null;
		switch (inputType) {
		case AppInputActivity.INPUT_TYPE_TEXT:
			if (lines <= 1)
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case AppInputActivity.INPUT_TYPE_INTEGER:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		// Only one watcher is attached, so decimal fields get this two-place check instead of the
		// counter updates below.
		case AppInputActivity.INPUT_TYPE_FLOAT:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			wathcer = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable edt) {
					String temp = edt.toString();
					int posDot = temp.indexOf(".");
					// Trace for "12.345": the dot is at 2, 6 − 2 − 1 = 3 digits follow, so
					// delete(5, 6) removes the last "5" to give "12.34"; a dot at position 0 is
					// not checked.
					if (posDot > 0) {
						if (temp.length() - posDot - 1 > 2) {
							edt.delete(posDot + 3, posDot + 4);
						}
					}
				}
			};
			break;
		case AppInputActivity.INPUT_TYPE_PASSWORD:
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case AppInputActivity.INPUT_TYPE_PHONE:
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case AppInputActivity.INPUT_TYPE_EMAIL:
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		default:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}

		// Every type other than decimal gets the counter watcher.
		if (wathcer == null) {
			wathcer = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					String str = editText.getText().toString();
					// At exactly the cap the hint view shows a limit message; below it the message
					// is cleared and the original hint restored.
					if (str.length() == maxLength) {
						textHint.setText("您输入的字数已达最大值！");
					} else {
						textHint.setText("");
						textHint.setHint(hint);
					}
					textCount.setText(str.length() + "/" + maxLength);
				}
			};
		}
		editText.addTextChangedListener(wathcer);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			// Trimmed, so input of only spaces counts as empty; the empty case shows the hint as a
			// toast when contentCouldNull is false, otherwise a fixed message.
			String content = editText.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				if (contentCouldNull == false) {
					showShortToast(hint);
				} else {
					showShortToast("内容不能为空");
				}
			} else {
				// A phone value passes if it matches either the mobile or the work phone format.
				if (AppInputActivity.INPUT_TYPE_PHONE == inputType
						&& !StringUtils.isPhone(content)&& !StringUtils.isWorkPhone(content)) {
					showShortToast("请输入正确格式的联系电话");
				} else {
					Intent data = new Intent();
					data.putExtra(AppInputActivity.KEY_INPUT_ID, rid);
					data.putExtra(AppInputActivity.KEY_INPUT_VALUE, content);
					// The id comes back with the value so the caller can find which row was
					// edited.
					setResult(RESULT_OK, data);
					finishWithAnim();
				}
			}
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// mHandler comes from the base activity; the keypad request is posted 400 ms after
		// onStart.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				VelremexUtils.showVirtualKeyPad(AppInputItemActivity.this,
						editText);
			}
		}, 400);
	}
}
