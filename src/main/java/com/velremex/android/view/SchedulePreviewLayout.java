/*
 * A vertical card whose layout and day-index text view are filled in by InjectCore from its
 * annotations; it adds no behaviour of its own.
 */
package com.velremex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.ui.R;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.item_schedule_layout)
public final class SchedulePreviewLayout extends BaseLinearlayout {
    @InjectView(id = R.id.item_schedule_index)
    private TextView scheduleIndex;

    public SchedulePreviewLayout(Context context) {
        this(context, null);
    }

    public SchedulePreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // scheduleIndex stays null until this call binds it.
        InjectCore.injectUIProperty(this);
    }
}
