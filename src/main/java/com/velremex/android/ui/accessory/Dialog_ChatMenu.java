/*
 * Shows a three-row menu for one chat message and passes the tapped choice to the caller's
 * listener. It hands back the position, and for delete also the id, that were given to the
 * constructor. Every tap ends by dismissing the dialog, including a tap on an unrecognised view.
 */
package com.velremex.android.ui.accessory;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.velremex.android.ui.R;

public class Dialog_ChatMenu extends Dialog implements View.OnClickListener {
	
	/**
	 * Callbacks receive the constructor's id and position unchanged; the dialog never reads or
	 * alters them itself.
	 */
	public interface onChatMenuClickListener {
		void onCopy(int position);

		void onTransmit(int position);

		void onDelete(Long id, int position);
	}

	private onChatMenuClickListener mListener;
	private RelativeLayout copy;
	private RelativeLayout transmit;
	private RelativeLayout delete;

	private Long id;
	private int position;

	public Dialog_ChatMenu(Context context, onChatMenuClickListener listener,
			Long id, int position) {
		super(context, R.style.mydialog);
		mListener = listener;
		this.id = id;
		this.position = position;
		// The no-title feature has to be requested before onCreate sets the content view, which is
		// why it is done in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_chat_menu);
		copy = (RelativeLayout) findViewById(R.id.dialog_chatmenu_copy);
		transmit = (RelativeLayout) findViewById(R.id.dialog_chatmenu_transmit);
		delete = (RelativeLayout) findViewById(R.id.dialog_chatmenu_delete);
		copy.setOnClickListener(this);
		transmit.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_chatmenu_copy:
			mListener.onCopy(position);
			break;
		case R.id.dialog_chatmenu_transmit:
			mListener.onTransmit(position);
			break;
		case R.id.dialog_chatmenu_delete:
			mListener.onDelete(id, position);
			break;
		default:
			break;
		}
		// Dismissal follows the callback, so the listener runs while the dialog is still on
		// screen.
		dismiss();
	}

}
