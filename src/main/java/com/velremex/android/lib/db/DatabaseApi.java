/*
 * Declares the persistence operations: writing beans through their class's table mapping, running
 * raw update and delete SQL, and reading rows as mapped beans or string arrays, including one bean
 * found by column-value pairs.
 */
package com.velremex.android.lib.db;

import java.util.List;
import java.util.Map;

public interface DatabaseApi {
	
	public boolean insert(Object bean);
    public boolean update(Object bean);
    public boolean save(Object bean);
    public boolean delete(String sql);
    public boolean delete(String sql,Object[] args);
    public boolean update(String sql);
    public boolean update(String sql,Object[] args);
    public <T> List<T> select(String sql,Class<T> classes);
    public <T> List<T> select(String sql,String[] args,Class<T> classes);
    public List<String[]> select(String sql);
    public <T> T selectByPrimaryKey(Map<String,Object> expresses,Class<T> classes);

}
