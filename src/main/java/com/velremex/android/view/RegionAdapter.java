/*
 * Adapter that builds list rows for Region items from the item_region layout through an injected
 * holder.
 */
package com.velremex.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.bean.Region;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

public final class RegionAdapter extends PageAdapter<Region> {

	public RegionAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		HolderView holder = null;
		// A new row is inflated only when no recycled view is passed in; otherwise the holder is
		// read back from the recycled view's tag.
		if (v == null) {
			holder = new HolderView();
			v = InjectCore.injectOriginalObject(holder);
		} else {
			holder = (HolderView) v.getTag();
		}
		
		return v;
	}

	@InjectLayout(layout = R.layout.item_region)
	private class HolderView {
		@InjectView(id = R.id.item_region_txt)
		TextView regionTxt;
	}
}
