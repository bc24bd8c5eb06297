package org.zw.android.framework;

import java.util.List;

/**
 * One SQLite database holding objects whose class carries db.Table and whose fields carry the
 * db.Column* annotations. A column is named after its field.
 */
public interface IAccessDatabase {

	/**
	 * Creates the table of clazz if it does not exist yet.
	 */
	public void createTable(Class<?> clazz);

	/**
	 * Drops the table of clazz if it exists.
	 */
	public void deleteTable(Class<?> clazz);

	/**
	 * Inserts obj as a new row. An AUTO primary key is left to the database and not written back
	 * into obj.
	 * @return the new row id, or -1 on failure
	 */
	public <T> int saveObject(T obj);

	/**
	 * Inserts every object of the list.
	 */
	public <T> void saveObjectList(List<T> list);

	/**
	 * Writes every column of obj into the row with the same primary key.
	 * @return the number of rows changed
	 */
	public <T> int updateObject(T obj);

	/**
	 * Deletes the row with the primary key of obj.
	 * @return the number of rows deleted
	 */
	public <T> int deleteObject(T obj);

	/**
	 * Deletes every row of the table of clazz.
	 */
	public void deleteAll(Class<?> clazz);

	/**
	 * Runs one SQL statement that returns no rows; params fill its "?" in order, may be null.
	 */
	public void execute(String sql, String[] params);

	/**
	 * The first row of the query as a clazz, or null when there is none.
	 */
	public <T> T queryObject(String sql, String[] params, Class<T> clazz);

	/**
	 * Every row of the query as a clazz; result columns fill the annotated fields of the same name.
	 */
	public <T> List<T> queryObjects(String sql, String[] params, Class<T> clazz);

	/**
	 * Every row of a query without parameters.
	 */
	public <T> List<T> queryObjects(String sql, Class<T> clazz);

	/**
	 * The first row of the query as texts, one per result column (null for a NULL value); null
	 * when there is no row. params fill its "?" in order, may be null.
	 */
	public String[] queryRow(String sql, String[] params);
}
