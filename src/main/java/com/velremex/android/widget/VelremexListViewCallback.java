/*
 * Host callbacks for loading a given page or reloading.
 */
package com.velremex.android.widget;

public interface VelremexListViewCallback {

    public void onLoadNextPage(int curPage);
    
    public void onReload();
    
}
