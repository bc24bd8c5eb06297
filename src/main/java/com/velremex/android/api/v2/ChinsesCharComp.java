package com.velremex.android.api.v2;

import com.velremex.compare.VelremexChineseCharComp;

import java.util.Comparator;

/**
 * v2's name for com.velremex.compare.VelremexChineseCharComp (a final class), which does the
 * ordering.
 */
public final class ChinsesCharComp implements Comparator<Object> {

	private final VelremexChineseCharComp comp = new VelremexChineseCharComp();

	@Override
	public int compare(Object o1, Object o2) {
		return comp.compare(o1, o2);
	}
}
