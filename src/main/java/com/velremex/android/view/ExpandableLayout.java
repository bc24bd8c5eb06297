package com.velremex.android.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.ui.R;

public class ExpandableLayout extends LinearLayout {
	private TextView description;
	private TextView midDescription;
	private LinearLayout leftDesLayout;
	private TextView leftDescription;
	private TextView isfold;
	private TextView lastFold;
	/**
	 * True while expanded; isfold's click handler reads it to decide between expanding and
	 * collapsing.
	 */
	private boolean foldFlag = false;
	/**
	 * Line threshold: text with more lines than this is folded.
	 */
	private final int mMinLines ;
	/**
	 * Any mode other than SHOW_MODE_EXP only sets the text and does no splitting.
	 */
	public static final int SHOW_MODE_ALL = 0; //全部展开
	public static final int SHOW_MODE_EXP = 1; //超过三行时折叠展开
	/**
	 * 全文本信息
	 * **/
	private String fullText = "";
	
	
	public ExpandableLayout(Context context) {
		this(context, null);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMinLines = 3;
		setOrientation(VERTICAL);
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.expandable_view_layout,this);

		description= (TextView) findViewById(R.id.journey_description);
		midDescription = (TextView) findViewById(R.id.journey_des_mid);
		leftDesLayout = (LinearLayout) findViewById(R.id.des_left_layout);
		leftDescription = (TextView) findViewById(R.id.journey_des_second);
		isfold = (TextView) findViewById(R.id.isfold);
		lastFold = (TextView) findViewById(R.id.fold);

		lastFold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isfold.setVisibility(View.VISIBLE);
				lastFold.setVisibility(View.GONE);
				final Layout layout = description.getLayout();
				final int midLineStart = layout.getLineStart(1);
				final String txt = layout.getText().toString();
				final int leftLineStart = layout.getLineStart(2);
				midDescription.setText( txt.substring(midLineStart, layout.getLineEnd(1)));
				if (  layout.getLineEnd(2) - leftLineStart > 6 ) {
					leftDescription.setText(txt.substring(leftLineStart, layout.getLineEnd(2) - 6)+"  ");
				}else {
					leftDescription.setText("");
				}
				isfold.setText("展开");
				foldFlag = false;
			}
		});

		isfold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Layout layout =description.getLayout();
				final int midLineStart = layout.getLineStart(1);
				int textLength = 0;
				if(null != fullText)
					textLength = fullText.length();
				final String txt = layout.getText().toString();
				final int leftLineStart = layout.getLineStart(2);
				if (!foldFlag) {
					midDescription.setText(txt.substring(midLineStart, layout.getLineEnd(description.getLineCount() - 2 )));
					leftDescription.setText(txt.substring(layout.getLineStart(description.getLineCount() - 1), textLength)+ "");
					// If the last line has more than 6 characters, the inline toggle is swapped
					// for the separate lastFold control.
					if (textLength - layout.getLineStart(description.getLineCount() - 1) > 6) {
						lastFold.setVisibility(View.VISIBLE);
						isfold.setVisibility(View.GONE);
					}
					isfold.setText("收起");
					foldFlag = true;
				}else {
					midDescription.setText(txt.substring(midLineStart, layout.getLineEnd(1)));
					if (  layout.getLineEnd(2) - leftLineStart > 4 ) {
						leftDescription.setText(txt.substring(leftLineStart, layout.getLineEnd(2) - 4)+"  ");
					}else {
						leftDescription.setText("");
					}
					isfold.setText("展开");
					foldFlag = false;
				}
			}
		});
	}

	public void setText(int showMode,String txt) {
		// A null text leaves the current text and layout unchanged.
		if(null != txt){
			fullText = txt;
			description.setText(fullText);
		}else{
			return;
		}
		if(showMode == SHOW_MODE_EXP){
			// getLayout and getLineCount are valid only after layout, so the split waits for the
			// next pass.
			description.post(new Runnable() {

				@Override
				public void run() {
					final Layout layout = description.getLayout();
					final int textLineCount = description.getLineCount();
					// Text of one line (or none) needs no split views.
					if(textLineCount > 1){
						if(layout != null){
							final String txt = layout.getText().toString();
							// With 5 lines the text is folded; with 2 or 3 lines it is shown
							// whole.
							if(textLineCount > mMinLines){
								final int midLineStart = layout.getLineStart(1);
								final int midLineEnd = layout.getLineEnd(1);
								description.setLines(1);
								midDescription.setVisibility(View.VISIBLE);
								midDescription.setText(txt.substring(midLineStart, midLineEnd));
								final int lastLineStart = layout.getLineStart(2);
								leftDesLayout.setVisibility(View.VISIBLE);
								int mLineEnd = layout.getLineEnd(2);
								if(mLineEnd - lastLineStart > 4 ){
									leftDescription.setText(txt.substring(lastLineStart, layout.getLineEnd(2) - 4)+" ");
								}else {
									leftDescription.setText("");
								}
								isfold.setText("展开");
								isfold.setVisibility(View.VISIBLE);
							}else {
								description.setLines(textLineCount);
								description.setText(txt);
								midDescription.setVisibility(View.GONE);
								leftDesLayout.setVisibility(View.GONE);
								isfold.setVisibility(View.GONE);
								lastFold.setVisibility(View.GONE);
							}
						}
					}else {
						midDescription.setVisibility(View.GONE);
						leftDesLayout.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public TextView getTextView(){
		return description;
	}
}
