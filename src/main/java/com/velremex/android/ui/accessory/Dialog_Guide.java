/*
 * Full-screen guide overlay whose layout is chosen by the type given to setPosition; it closes
 * when its root is tapped. The static helpers keep a show-once flag per guide in
 * VelremexPreferences. showGuide reads the flag with a default of true and hideGuide writes false.
 * Both build the key from the current version name, so a hidden guide shows again once the version
 * name changes.
 */
package com.velremex.android.ui.accessory;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.ui.R;
import com.velremex.android.ui.version.VersionManager;

public final class Dialog_Guide extends Dialog implements View.OnClickListener {

	public static final int GUIDE_TYPE_CREATE_JOURNEY = 1;
	public static final int GUIDE_TYPE_JOURNEY_MENU = 2;
	public static final int GUIDE_TYPE_ADD_COST = 3;

	public static final String KEY_GUIDE_JOURNEY = "_guide_journey";
	public static final String KEY_GUIDE_JOURNEY_MENU = "_guide_journey_menu";
	public static final String KEY_GUIDE_ADD_COST = "_guide_add_cost";

	private View mRoot;
	private Rect[] mPositions;
	private int mType;

	public Dialog_Guide(Context context) {
		super(context, R.style.guide_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * A null array leaves both positions and type unchanged. The rects are placed by reference
	 * into a new array, and the type only takes effect if this runs before the first show.
	 */
	public void setPosition(int type, Rect... pos) {
		if (pos != null) {
			mPositions = new Rect[pos.length];
			for (int index = 0; index < pos.length; index++) {
				mPositions[index] = pos[index];
			}
			mType = type;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switch (mType) {
		case GUIDE_TYPE_CREATE_JOURNEY:
			setContentView(R.layout.dialog_guide_journey_list);
			mRoot = (RelativeLayout) this.findViewById(R.id.guide_root);
			mRoot.setOnClickListener(this);
			break;

		case GUIDE_TYPE_JOURNEY_MENU:
			setContentView(R.layout.dialog_guide_menu);
			mRoot = (RelativeLayout) this.findViewById(R.id.guide_root);
			mRoot.setOnClickListener(this);
			break;

		case GUIDE_TYPE_ADD_COST:
			setContentView(R.layout.dialog_guide_add_cost);
			mRoot = (RelativeLayout) this.findViewById(R.id.guide_root);
			mRoot.setOnClickListener(this);
			break;

		// Any other type, including the default 0 when setPosition was never called, sets no
		// content view and registers no tap handler.
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_root:
			this.dismiss();
			break;

		default:
			break;
		}
	}

	public static boolean showGuide(Context context, String guide) {
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		String key = getGuideKey(context, guide);
		return pf.getBoolean(key, true);
	}

	public static void hideGuide(Context context, String guide) {
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		String key = getGuideKey(context, guide);
		pf.putBoolean(key, false);
	}

	// Guide flags are stored per app version
	public static String getGuideKey(Context context, String guide) {
		// For example, version name 1.2 and KEY_GUIDE_ADD_COST give the key 1.2_guide_add_cost.
		String version = VersionManager.getVersionName(context).versionName;
		return version + guide;
	}

}
