/*
 * Asks for several text inputs in turn through one edit field, one step per entry added with
 * addButton. Each entry keeps its title, default text and confirm-button label at the same index
 * in three parallel lists, and bntIndex marks the current step. Confirming reports the step index
 * and text to the listener, then either loads the next entry or hides the keypad and dismisses.
 * Cancel dismisses without reporting the remaining steps. Entries and the maximum length should be
 * set before the dialog is first created, since onCreate applies the length filter and loads the
 * first entry.
 */
package com.velremex.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velremex.android.AppHandler;
import com.velremex.android.ui.R;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;

public final class MultipleInputDialog extends Dialog implements android.view.View.OnClickListener {
	/** 标题控件 */
	private TextView titleTxt;
	/** 内容控件 */
	private EditText contentTxt;
	/** 取消按钮 */
	private TextView cancelBtn;
	/** 确认修改按钮 */
	private TextView okBtn;
	/**
	 * Used only to delay focusing the field and opening the keypad after show.
	 */
	private AppHandler mHandler;
	/** 不设置默认是2048 */
	private int maxLength = 2048;
	
	private TextView labelContent;
	/**
	 * Confirm-button labels; together with titleList and defaultList these three lists always have
	 * equal size, because addButton adds to all of them or to none.
	 */
	private ArrayList<String> bntList = new ArrayList<String>();
	private ArrayList<String> titleList = new ArrayList<String>();
	private ArrayList<String> defaultList = new ArrayList<String>();
	/**
	 * Index of the step currently shown, advanced on each confirm.
	 */
	private int bntIndex;

	private MultipleInputListener mListener;

	public interface MultipleInputListener {
		void confirmInput(int index, String input);
	}

	/** 自定义输入类型弹出对话框. */
	public MultipleInputDialog(Context context, MultipleInputListener listener) {
		super(context, R.style.mydialog);
		setCanceledOnTouchOutside(true);
		mHandler = new AppHandler(context);
		mListener = listener;
		bntList.clear();
		titleList.clear();
		defaultList.clear();
		bntIndex = 0;
	}
	
	public void addButton(String title, String defValue, String confirm){
		// Entries without a title or confirm label are dropped; a null default value is kept.
		if(title != null && confirm != null){
			titleList.add(title);
			defaultList.add(defValue);
			bntList.add(confirm);
		}
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_edit);
		setView();
	}
	
	/** 设置属性值. */
	private void setView() {
		titleTxt = (TextView) findViewById(R.id.activity_dialog_edit_title);
		contentTxt = (EditText) findViewById(R.id.activity_dialog_edit_content);
		okBtn = (TextView) findViewById(R.id.activity_dialog_edit_ok);
		cancelBtn = (TextView) findViewById(R.id.activity_dialog_edit_cancel);
		labelContent = (TextView) findViewById(R.id.activity_dialog_label_content);
		// 最大输入数
		if (maxLength > 0) {
			contentTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		
		labelContent.setVisibility(View.GONE);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		// Shows the first entry if one exists; otherwise the title and button keep their layout
		// text.
		changeInput(bntIndex);
		contentTxt.setInputType(InputType.TYPE_CLASS_TEXT);
		
		contentTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable edt) {

			}
		});
	}

	@Override
	public void show() {
		super.show();
		// 因为Dialog的布局延迟了. 所以稍微延迟一点点打开.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				contentTxt.requestFocus();
				VelremexUtils.showVirtualKeyPad(getContext(), contentTxt);
			}
		}, 400);
	}

	private void changeInput(int index){
		// Callers always pass bntIndex, so the bounds check and the lookups use the same index.
		if(index < bntList.size()){
			titleTxt.setText(titleList.get(bntIndex));
			okBtn.setText(bntList.get(bntIndex));
			contentTxt.setText(defaultList.get(bntIndex));
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_dialog_edit_ok:
			String content = contentTxt.getText().toString();
			if(mListener != null){
				// The index is reported before it is advanced, so the first confirm reports 0.
				mListener.confirmInput(bntIndex, content);
			}
			bntIndex++;
			// With two entries, confirming step 0 moves to step 1 and loads it, and confirming
			// step 1 makes the index 2, which hides the keypad and closes the dialog.
			if(bntIndex < bntList.size()){
				changeInput(bntIndex);
			}else{
				VelremexUtils.hideVirtualKeyPad(getContext(), contentTxt);
				this.dismiss();
			}
			break;

		case R.id.activity_dialog_edit_cancel:
			// Cancel skips any steps left without calling the listener.
			VelremexUtils.hideVirtualKeyPad(getContext(), contentTxt);
			this.dismiss();
			break;

		default:
			break;
		}
		
	}
}
