/*
 * Base view for sub-screens that are embedded in activities as plain FrameLayouts instead of real
 * fragments. Every constructor funnels into the three-argument one, which fetches the shared
 * VelremexService, resources, context and inflater, creates the handler through the overridable
 * getVelremexHandler, and builds one custom toast from R.layout.toast. Subclasses report messages
 * through either showText overload.
 */
package com.velremex.android.ui.friends;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexService;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.R;
import com.velremex.android.widget.ViewStatusListener;

/**
 * Fragement子界面公用类
 * 
 */
public abstract class AbstactFragment extends FrameLayout implements
		ViewStatusListener {

	protected final VelremexService mService;

	protected Resources mResource;
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected VelremexHandler mHandler;

	/**
	 * Code-only construction passes null attributes and no default style.
	 */
	public AbstactFragment(Context context) {
		this(context, null);
	}

	public AbstactFragment(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbstactFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mService = VelremexServiceImpl.getVelremexService();
		mResource = context.getResources();
		// mContext must be set before getVelremexHandler, whose default implementation uses it.
		mContext = getContext();
		mInflater = LayoutInflater.from(context);
		// Runs inside the base constructor, so a subclass override executes before the subclass's
		// own field initializers and must not rely on them.
		mHandler = getVelremexHandler();

		View toastview = mInflater.inflate(R.layout.toast, null);
		mToast = new Toast(mContext);
		mToast.setView(toastview);
		mToastText = (TextView) toastview.findViewById(R.id.mytoast_text);
	}

	/**
	 * Assigned in the constructor; the single Toast is reused, so each showText call replaces its
	 * text and shows it again.
	 */
	private TextView mToastText;
	private Toast mToast;

	protected void showText(String s) {
		mToastText.setText(s);
		mToast.show();
	}

	public final void showText(int rid) {
		mToastText.setText(rid);

		mToast.show();
	}

	/**
	 * Default handler without a message override; subclasses override this to receive results.
	 */
	protected VelremexHandler getVelremexHandler() {
		return new VelremexHandler(mContext);
	}
}
