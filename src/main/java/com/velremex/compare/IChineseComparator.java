package com.velremex.compare;

/**
 * Implemented by objects that VelremexChineseCharComp orders by their name.
 */
public interface IChineseComparator {

    public String getChineseName();

}
