package com.velremex.android.api.v2;

/**
 * v2's name for com.velremex.compare.IChineseComparator, so v2 beans sort with the same comparator.
 */
public interface IChineseComparator extends com.velremex.compare.IChineseComparator {
}
