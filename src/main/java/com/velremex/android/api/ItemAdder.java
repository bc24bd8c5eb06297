/*
 * A generic contract for a receiver that reports its element class and accepts one item or a list.
 */
package com.velremex.android.api;

import java.util.List;

public interface ItemAdder<T> {
    
    Class<T> getItemType();
    
    void add(T item);
    
    void add(List<T> items);
    
}
