/*
 * Base for screens whose InputLayout rows are edited one at a time in AppInputItemActivity. The
 * KEY_ constants name the extras that editor reads and returns, and the INPUT_TYPE codes pick its
 * keyboard and checks. Subclasses register rows with loadInputLayout; a returned result with
 * REQUEST_CODE_INPUT and RESULT_OK is matched by view id against the registered rows. The value is
 * written into the row only when onInputFinish accepts it.
 */
package com.velremex.android.ui;

import android.content.Intent;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.view.InputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Input控件基类
 * 
 */
public abstract class AppInputActivity extends AppFlowActivity {

	public static final String KEY_INPUT_ID = "_key_input_id";

	public static final String KEY_INPUT_TITLE = "_key_input_title";

	public static final String KEY_INPUT_HINT = "_key_input_hint";

	public static final String KEY_INPUT_TYPE = "_key_input_type";

	public static final String KEY_INPUT_LENGTH = "_key_input_length";

	public static final String KEY_INPUT_LINES = "_key_input_lines";

	public static final String KEY_INPUT_VALUE = "_key_input_value";

	public static final String KEY_EDIT_MODE = "_key_edit_mode";

	public static final String KEY_INPUT_COULD_NULL = "_key_input_could_null";

	public static final int REQUEST_CODE_INPUT = 10;

	/**
	 * Codes read by AppInputItemActivity.initView; any other value falls back to plain text input.
	 */
	public static final int INPUT_TYPE_TEXT = 0, INPUT_TYPE_INTEGER = 1,
			INPUT_TYPE_FLOAT = 2, INPUT_TYPE_PASSWORD = 3, INPUT_TYPE_PHONE = 4,
			INPUT_TYPE_EMAIL = 5;

	private List<InputLayout> mInputs = new ArrayList<InputLayout>();

	/**
	 * A null array is ignored and duplicates are kept, so a row added twice gets the value written
	 * twice.
	 */
	protected final void loadInputLayout(InputLayout... objs) {
		if (objs != null) {
			for (InputLayout item : objs) {
				mInputs.add(item);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_INPUT && resultCode == RESULT_OK) {
			int rid = data.getIntExtra(KEY_INPUT_ID, -1);
			String value = data.getStringExtra(KEY_INPUT_VALUE);
			// -1 is the default when the id extra is missing, in which case no row is updated.
			if (rid != -1) {
				for (InputLayout item : mInputs) {
					if (item.getId() == rid) {
						if (onInputFinish(rid, value))
							item.setContentText(value);
					}
				}
			}
		}
	}

	/**
	 * Hook for subclasses; returning false keeps the row's current text and discards the value.
	 */
	protected boolean onInputFinish(int rid, String content) {
		return true;
	}
}
