package com.velremex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.ui.R;

/**
 * Text that folds to its first lines with a toggle below it to show all of it or fold it again.
 * The view makes its own text and toggle, so layouts declare it empty.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	/** Texts of more lines than this are folded. */
	private static final int MAX_COLLAPSED_LINES = 5;

	private final TextView mText;
	private final TextView mToggle;
	private boolean mCollapsed = true;
	private boolean mCollapseEnable = true;
	/** Lines of the whole text, counted once it is laid out unfolded. */
	private int mLines;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mText = new TextView(context);
		mText.setId(R.id.expandable_text);
		mText.setTextColor(getResources().getColor(R.color.text_content));
		addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mToggle = new TextView(context);
		mToggle.setId(R.id.expand_collapse);
		mToggle.setTextColor(getResources().getColor(R.color.blue));
		mToggle.setOnClickListener(this);
		addView(mToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public TextView getTextView() {
		return mText;
	}

	public void setText(CharSequence text) {
		setText(text, true);
	}

	/**
	 * Shows the text folded (collapsed true) or in full.
	 */
	public void setText(CharSequence text, boolean collapsed) {
		mCollapsed = collapsed;
		mLines = 0;
		mText.setText(text);
		// The line count is known only after layout; until then the text shows in full.
		mText.setMaxLines(Integer.MAX_VALUE);
		mToggle.setVisibility(View.GONE);
		mText.post(new Runnable() {
			@Override
			public void run() {
				mLines = mText.getLineCount();
				applyState();
			}
		});
	}

	/**
	 * With false the text always shows in full and the toggle is hidden.
	 */
	public void setCollapseEnable(boolean enable) {
		mCollapseEnable = enable;
		applyState();
	}

	@Override
	public void onClick(View v) {
		mCollapsed = !mCollapsed;
		applyState();
	}

	private void applyState() {
		boolean foldable = mCollapseEnable && mLines > MAX_COLLAPSED_LINES;
		if (!foldable) {
			mText.setMaxLines(Integer.MAX_VALUE);
			mToggle.setVisibility(View.GONE);
			return;
		}
		mText.setMaxLines(mCollapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
		mToggle.setText(mCollapsed ? R.string.expandable_show_all : R.string.expandable_fold);
		mToggle.setVisibility(View.VISIBLE);
	}
}
