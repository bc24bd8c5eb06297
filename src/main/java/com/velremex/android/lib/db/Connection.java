/*
 * Runs statements, counts matching rows and opens query cursors, each taking bound parameters.
 */
package com.velremex.android.lib.db;

import android.database.Cursor;

public interface Connection{
	public void execute(String sql,Object[] params);
    public int selectCount(String sql,String[] params);
    public Cursor select(String sql,String[] params);

}
