/*
 * Checks InjectCore's annotation-driven view wiring: @InjectLayout names a layout to inflate, and
 * @InjectView binds a field to the view with the given id. For an Activity, the layout becomes its
 * content, and onClick = "this" makes the object the click listener. For a ViewGroup, the layout
 * is inflated into the group itself. For a plain holder, injectOriginalObject inflates the layout
 * with the framework's context and returns the row, tagged with the holder. The parent attribute
 * limits an id lookup to the view held in another field.
 */
package org.zw.android.framework.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.impl.FrameworkConfig;
import org.zw.android.framework.impl.FrameworkFacade;

import com.velremex.android.ui.R;

/**
 * No first-commit screen compiles yet (they all stand on AppBaseActivity or BaseLinearlayout), so
 * the targets here are annotated the way those screens, views and row holders are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InjectCoreTest {

	@InjectLayout(layout = R.layout.head_top_bar)
	public static class TitleScreen extends Activity implements View.OnClickListener {
		@InjectView(id = R.id.head_top_bar_left, onClick = "this")
		Button left;
		@InjectView(id = R.id.head_top_bar_right)
		Button right;
		@InjectView(id = R.id.head_top_bar_title)
		TextView title;
		View clicked;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Called after super.onCreate. The asserts show that by the time setup() returns, the
			// layout is the content and the fields are bound.
			InjectCore.injectUIProperty(this);
		}

		@Override
		public void onClick(View v) {
			clicked = v;
		}
	}

	@Test
	public void screenGetsItsLayoutFieldsAndClickHandler() {
		TitleScreen screen = Robolectric.buildActivity(TitleScreen.class).setup().get();
		assertNotNull(screen.title);
		assertSame(screen.findViewById(R.id.head_top_bar_title), screen.title);
		assertSame(screen.findViewById(R.id.head_top_bar_right), screen.right);
		screen.left.performClick();
		assertSame(screen.left, screen.clicked);
		// right's annotation has no onClick, so no listener is set on it.
		assertFalse(screen.right.hasOnClickListeners());
	}

	@InjectLayout(layout = R.layout.head_top_bar)
	static class TitleView extends FrameLayout {
		@InjectView(id = R.id.head_top_bar_title)
		TextView title;

		TitleView(Context context) {
			super(context);
			InjectCore.injectUIProperty(this);
		}
	}

	@Test
	public void viewLayoutIsInflatedIntoTheViewItself() {
		TitleView view = new TitleView(RuntimeEnvironment.getApplication());
		// The view has exactly one child: the root of the inflated layout, added beneath it.
		assertEquals(1, view.getChildCount());
		assertSame(view.findViewById(R.id.head_top_bar_title), view.title);
	}

	// As AdvertiseGallery's row holder.
	@InjectLayout(layout = R.layout.item_promotion)
	static class HolderView {
		@InjectView(id = R.id.promotion_item_icon)
		RecyclingImageView icon;
	}

	@Test
	public void holderRowUsesTheFrameworkContextAndCarriesTheHolderAsTag() {
		// The facade has to exist first, because injectOriginalObject inflates with the
		// framework's context.
		FrameworkFacade.create(FrameworkConfig.defaultConfig(RuntimeEnvironment.getApplication()));
		HolderView holder = new HolderView();
		View row = InjectCore.injectOriginalObject(holder);
		assertSame(row.findViewById(R.id.promotion_item_icon), holder.icon);
		assertSame(holder, row.getTag());
	}

	// Two included rows share child ids; parent names the field whose view holds the wanted one.
	static class TwoRows extends FrameLayout {
		/**
		 * Id 3 is present in both rows. parent = "timeLayout" searches only under the view in that
		 * field (the row with id 2), even though timeLayout is declared below this field.
		 */
		@InjectView(id = 3, parent = "timeLayout")
		TextView timeTitle;
		@InjectView(id = 2)
		FrameLayout timeLayout;

		TwoRows(Context context) {
			super(context);
			// Builds rows 1 and 2 by hand, each holding a TextView with id 3, and only then
			// injects.
			for (int rowId = 1; rowId <= 2; rowId++) {
				FrameLayout row = new FrameLayout(context);
				row.setId(rowId);
				TextView text = new TextView(context);
				text.setId(3);
				row.addView(text);
				addView(row);
			}
			InjectCore.injectUIProperty(this);
		}
	}

	@Test
	public void parentFieldNarrowsTheLookupToItsView() {
		TwoRows rows = new TwoRows(RuntimeEnvironment.getApplication());
		// The expected view is the child of the id-2 row. A plain findViewById(3) on the whole
		// view would reach row 1's text first.
		assertSame(rows.timeLayout.getChildAt(0), rows.timeTitle);
	}
}
