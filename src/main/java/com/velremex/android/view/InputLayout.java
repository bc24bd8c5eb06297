/*
 * Builds a tappable row from XML attributes, with a label on the left and the current value beside
 * it. Tapping the row packs the attributes and the current value into an Intent and starts
 * AppInputItemActivity. The value changes only through setContentText, and getContentText reads it
 * back without any display suffix. setEditMode can turn the row into a read-only preview.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.ui.AppInputActivity;
import com.velremex.android.ui.AppInputItemActivity;
import com.velremex.android.ui.R;

/**
 * Label and value row; a tap opens AppInputItemActivity with AppInputActivity.REQUEST_CODE_INPUT,
 * and the value is kept in mStr.
 */
public final class InputLayout extends BaseLinearlayout {
	/**
	 * Used to read the standard android:id attribute from the XML attributes.
	 */
	static final String AndroidNamespace = "http://schemas.android.com/apk/res/android";
	/**
	 * Modes for setEditMode; only INPUT_MODE_PREVIEW changes anything there.
	 */
	public static final int INPUT_MODE_EDIT = 1;
	public static final int INPUT_MODE_PREVIEW = 2;
	public static final int INPUT_MODE_MODIFY = 3;

	private TextView mContent;
	private View itemView;
	private String mStr = "";
	private ImageView arrowIcon;

	/**
	 * Inflates no child views, so mContent stays null and the click handler is never set;
	 * setContentText checks for the null.
	 */
	public InputLayout(Context context) {
		super(context);
	}

	public InputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.bgcolor);
		itemView = mInflater.inflate(R.layout.input_layout, null);
		arrowIcon = (ImageView) itemView.findViewById(R.id.input_item_arrow);
		this.addView(itemView);
		// Attributes are read by index: 1 is the label and 0 its color (default black); 2 and 6
		// are the title and content sizes in pixels, where -1 means keep the layout size; 3 is the
		// input type, 4 the length (12) and 5 the lines (1); 7 is the hint and 8 a flag (false)
		// sent as _key_input_could_null.
		TypedArray type = context.obtainStyledAttributes(attrs,
				R.styleable.InputText);
		final String label = type.getString(1);
		int labelColor = type.getColor(0,
				context.getResources().getColor(R.color.black));
		// Gives -1 when no android:id is set. It is copied to the inflated row, so the click's
		// v.getId() sends it under _key_input_id.
		int rid = attrs.getAttributeResourceValue(AndroidNamespace, "id", -1);
		final int inputType = type.getInt(3, 0);
		final int inputLength = type.getInt(4, 12);
		final int inputLines = type.getInt(5, 1);
		final String hint = type.getString(7);
		int tsize = type.getDimensionPixelSize(2, -1);
		int csize = type.getDimensionPixelSize(6, -1);
		final boolean contentNotMust = type.getBoolean(8, false);
		type.recycle();

		// 构建内容
		itemView.setId(rid);
		// These lookups search this layout's children, so they depend on addView having run above.
		TextView tl = (TextView) findViewById(R.id.input_item_title);
		mContent = (TextView) findViewById(R.id.input_item_content);
		if (tsize > 0)
			tl.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
		if (csize > 0)
			mContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, csize);

		// 密码输入
		if(inputType == AppInputActivity.INPUT_TYPE_PASSWORD) {
			mContent.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		tl.setTextColor(labelColor);
		tl.setText(label == null ? "label" : label);
		mContent.setText(mStr);
		
		// Label, type, length, lines, hint and the flag are fixed when the view is built, but mStr
		// is read at click time, so the editor opens on the latest value.
		itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.putExtra("_key_input_title", label == null ? "label" : label);
				intent.putExtra("_key_input_id", v.getId());
				intent.putExtra("_key_input_type", inputType);
				intent.putExtra("_key_input_length", inputLength);
				intent.putExtra("_key_input_lines", inputLines);
				intent.putExtra("_key_input_value", mStr);
				intent.putExtra("_key_input_hint", hint);
				intent.putExtra("_key_input_could_null", contentNotMust);
				intent.setClass(mActivity, AppInputItemActivity.class);
				mActivity.startActivityWithAnim(intent, AppInputActivity.REQUEST_CODE_INPUT);
			}
		});
	}

	public void setContentText(String content) {
		setContentText(content, "");
	}
	
	/**
	 * Preview removes the tap handler and hides the arrow. Edit, modify and any other value leave
	 * the row as it is, so a preview row cannot be made tappable again through this method.
	 */
	public void setEditMode(int mode) {
		switch (mode) {
		case INPUT_MODE_EDIT:
			
			break;
		case INPUT_MODE_PREVIEW:
			itemView.setOnClickListener(null);
			arrowIcon.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Stores only the content and displays content plus suffix. setContentText("5", "kg") shows
	 * "5kg", and both getContentText and the next click report "5"; a null content becomes "".
	 */
	public void setContentText(String content, String suffix) {
		mStr = content == null ? "" : content;
		if (mContent != null)
			mContent.setText((content == null ? "" : content)
					+ (suffix == null ? "" : suffix));
	}

	public String getContentText() {
		return mStr;
	}

	public void setContentHint(CharSequence hint) {
		mContent.setHint(hint);
	}

	public void setContentColor(int color) {
		mContent.setTextColor(color);
	}
}
