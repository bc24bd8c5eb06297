/*
 * Stores string properties per user as rows of (username, prokey, provalue) in the Properties
 * table, through a DatabaseApi built over the given Connection. initialize must run before
 * getInstance returns anything but null, and each call to it replaces the shared manager. The
 * instance methods are synchronized on the manager, so their reads and writes run one at a time.
 */
package com.velremex.android.api.v2.db;

import com.velremex.android.api.Properties;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.lib.db.Connection;
import com.velremex.android.lib.db.DatabaseApi;
import com.velremex.android.lib.db.DefaultDatabaseExecutor;

import java.util.ArrayList;
import java.util.List;

public class PropertiesManager {
    
    public static final String DefaultValue = "";
    
    private DatabaseApi databaseApi;

	private static PropertiesManager manager;
	
	private PropertiesManager(Connection connection) {
	    databaseApi = new DefaultDatabaseExecutor(connection);
	}
	
	public static void initialize(Connection connection) {
	    manager = new PropertiesManager(connection);
	}
    
    public static synchronized PropertiesManager getInstance() {
        return manager;
    }
    
	/**
	 * Looks up the row by its (prokey, username) pair and returns its provalue. A null key, a
	 * missing DatabaseApi or no matching row all give DefaultValue, the empty string.
	 */
	public synchronized String get(String userId, String key) {
		String value = DefaultValue;
		if(key != null && databaseApi != null) {
			Properties pro = databaseApi.selectByPrimaryKey(CollectionUtils.toMap("prokey", key, "username", userId), Properties.class);
			if(pro != null) value = pro.getProvalue();
		}
		return value;
	}
	
	public synchronized void remove(String userId, String key) {
		if(key != null && databaseApi != null) {
		    databaseApi.delete("delete from Properties where username =? and prokey = ?", new Object[]{userId, key});
		}
	}
	
	public synchronized void set(String userId, String key, String value) {
		if(key != null && databaseApi != null) {
		    Properties pro = new Properties();
		    pro.setUsername(userId);
		    pro.setProkey(key);
		    pro.setProvalue(value);
		    databaseApi.save(pro);
		}
	}
	
	/**
	 * Deletes every property row of the given user, whatever its key.
	 */
	public synchronized void removeAccount(String id) {
	    if(id != null && databaseApi != null) {
	        databaseApi.delete("delete from Properties where username =?", new Object[] {id});
	    }
	}
	
	public synchronized List<ProAccount> getAccountList(){
	    List<ProAccount> accounts = null;
	    // With no DatabaseApi the method returns an empty list rather than null.
	    if(databaseApi == null) accounts = new ArrayList<ProAccount>();
		else {
		    // 将每个用户的多行属性合并为一行帐号信息
		    StringBuffer sql = new StringBuffer();
		    // The inner query gives each row four columns, of which only the one matching its
		    // prokey is non-null. group_concat skips nulls, so grouping by userid folds these into
		    // one row per user. Example: (u1, username, a) and (u1, password, b) give userid u1,
		    // username a and password b, with the others null. Two username rows would join as
		    // "a,c".
		    sql .append(" select userid, group_concat(username) as username, group_concat(password) as password, ");
		    sql .append("\tgroup_concat(loginState) as loginState, group_concat(remember) as remember ");
		    sql .append(" from ( ");
		    sql .append("\tselect username as userid, ");
		    sql .append("\t\t(case when prokey = 'username' then provalue else null end)  as username, ");  
		    sql .append("\t\t(case when prokey = 'password' then provalue else null end)  as password, ");
		    sql .append("\t\t(case when prokey = 'login_state' then provalue else null end)  as loginState,  ");
		    sql .append("\t\t(case when prokey = 'remember' then provalue else null end)  as remember ");
		    sql .append("\tfrom Properties  where prokey in ('username', 'password', 'login_state', 'remember') ");
		    sql .append(" ) ");
		    sql .append(" group by userid ");
		    accounts = databaseApi.select(sql.toString(), ProAccount.class);
		}
		return accounts;
	}
}
