/*
 * Caches journeys in a local database. Each row is keyed by a uniqueId built from the owner and
 * the journey id, so the same journey can be stored once per owner. The save methods look up each
 * row by that uniqueId and then insert or update it. The list savers also keep the page count from
 * the last saved page, and the matching query returns null while that count is zero or less.
 * Queries read pages of ten rows and count the matching rows to set the page total. A single
 * shared instance is created lazily by defaultJourneyDao.
 */
package com.velremex.android.api.v2.web.local;

import android.util.Log;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneyPageList;
import com.velremex.android.api.JourneySearchCondition;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.AbstractDao;
import com.velremex.android.api.v2.JourneyType;
import com.velremex.android.lib.db.DatabaseApi;

import java.util.List;

/**
 * The journey cache
 * 
 * @ClassName:   JourneyDao 
 */
public final class JourneyDao extends AbstractDao{
	
	static final String TAG = "JourneyCache"; 
	
	/**
	 * Shared instance created on the first defaultJourneyDao call; the two page counters below
	 * live on it.
	 */
	private static JourneyDao _instance;

	private JourneyDao(){ /* ignore */ }
	
	public static JourneyDao defaultJourneyDao(){
		if(_instance == null) _instance = new JourneyDao();
		return _instance;
	}
	
	private int totalPage;
	private int personJourneyTotal; 
	
	{
		// Starting at MAX_VALUE keeps the queries open before anything is saved. A save replaces
		// each counter with the server's total page count.
		totalPage = Integer.MAX_VALUE;
		personJourneyTotal= Integer.MAX_VALUE;
	}
	
	/**
	 * Generate the record unique id
	 * @param owner the record belong to who
	 * @param id the identifier of the record
	 * @return owner + "_" + id
	 */
	public static String getUniqueId(String owner, Long id){
		// A null id gives the fixed key "_unique" whatever the owner. Otherwise String.valueOf
		// turns a null owner into "null", and owner "u1" with id 42 gives "u1_42".
		if(id == null) return "_unique";
		return new StringBuilder(String.valueOf(owner)).append("_").append(id).toString();
	}
	
	/**
	 * Generate the record unique id
	 * @param owner the record belong to who
	 * @param id the identifier of the record
	 * @return owner + "_" + id
	 */
	public static String getUniqueId(String owner, String id){
		// Unlike the Long overload, a null or empty owner also falls back to "_unique". For
		// example, ("u1","7") gives "u1_7".
		if(!(StringUtils.isEmpty(owner) || StringUtils.isEmpty(id)))
			return new StringBuilder(owner).append("_").append(id).toString();
		else return "_unique";
	}
	

	
	/**
	 * 
	 * 保存journey square到本地
	 * @param page journey square
	 */
	public void saveOrUpdateJourneySquare(String owner, JourneyPageList page){
		DatabaseApi db = mDatabase;
		if(page == null || db == null) {
			Log.e(TAG, "Parameter error");
			return;
		}
		Journey bean;
		String uniqueId;
		List<Journey> list = page.getDatas();
		for(Journey temp : list){
			uniqueId = getUniqueId(owner, temp.getId());
			// An existing row is found by uniqueId. Every row gets uniqueId set before save or update.
			bean = db.selectByPrimaryKey(CollectionUtils.toMap("uniqueId", uniqueId), Journey.class);
			// Owner and uniqueId are written onto the caller's own Journey objects, so those
			// objects carry them after the call.
			temp.setOwner(owner);
			temp.setUniqueId(uniqueId);
			if(bean == null) {
				db.save(temp);
			} else {
				db.update(temp);
			}
		}
		// This total gates later queryJourneySquare calls.
		this.totalPage = page.getTotalPage();
	}
	
	/**
	 * 
	 * 从本地查询journey square
	 * @param currentPage 当前页
	 * @param order 排序
	 */
	public JourneyPageList queryJourneySquare(String owner, int currentPage, JourneySearchCondition.JourneyListOrderBy order){
		JourneyPageList pageInfo = null;
		// A saved total of zero or less means the square is known to be empty, so no query runs.
		if(totalPage <= 0) return pageInfo;
		List<Journey> list;
		int pageSize = 10;
		DatabaseApi db = mDatabase;
		if(db == null) return pageInfo;
		// quotes are doubled so the owner stays a single SQL literal
		String resultCount = "select count(*) from Journey where owner = '" + String.valueOf(owner).replace("'", "''") + "'";
		int totalCount = selectSqlCount(resultCount);
		StringBuilder sql = new StringBuilder();
		if(order != null){
			if(order == JourneySearchCondition.JourneyListOrderBy.HEAT){
				sql.append("select * from Journey where owner = ? ORDER BY heat DESC");
			} else {
				// Keeps journeys where gooff plus days plus two days is not earlier than the local
				// current time.
				sql.append("select * from Journey where owner = ? and ((julianday(gooff) + days + 2)- julianday(datetime('now','localtime'))) >= 0  ORDER BY gooff ASC");
			}
		} else {
			sql.append("select * from Journey where owner = ?");
		}
		sql.append(" limit ?,?");
		// The offset is currentPage * pageSize, so pages are zero-based; currentPage 2 reads rows
		// 20 to 29.
		String[] param = new String[]{owner, String.valueOf(currentPage * pageSize), String.valueOf(pageSize)};
		list = db.select(sql.toString(), param, Journey.class);
		if(!list.isEmpty()){
			pageInfo = new JourneyPageList();
			int pageCount = totalCount / pageSize;
			pageInfo.setCurrentPage(currentPage);
			// Rounds up: 25 rows gives 25/10 = 2 with remainder 5, so 3 pages.
			if(totalCount % pageSize > 0) ++pageCount;
			pageInfo.setTotalPage(pageCount);
			pageInfo.setDatas(list);
		}
		return pageInfo;
	}
	
	/**
	 * 从本地查询某人的journey 
	 * @param currentPage 当前页
	 */
	public JourneyPageList queryPersonalJourney(String owner, int currentPage, JourneyType type){
		JourneyPageList pageInfo = null;
		if(personJourneyTotal <= 0) return pageInfo;
		
		DatabaseApi db = mDatabase;
		if(db == null || owner == null) return pageInfo;
		
		List<Journey> list;
		int pageSize = 10;
		
		StringBuilder sql = new StringBuilder();
		sql.append("select * from Journey where owner = ? ");
		// roleStart marks where the role filter begins, so the count query can copy the same
		// filter with substring.
		int roleStart = sql.length();
		if(type != null){
			if(type == JourneyType.CREATE){
				// CREATE filters on role 15, JOIN on roles 1 and 2, and any other type or null
				// takes all three.
				sql.append("and role = 15 ");
			} else if(type == JourneyType.JOIN){
				sql.append("and role in(1,2) ");
			} else {
				sql.append("and role in (1,2,15) ");
			}
		} else {
			sql.append("and role in (1,2,15) ");
		}
		// quotes are doubled so the owner stays a single SQL literal
		String resultCount = "select count(*) from Journey where owner = '" + owner.replace("'", "''") + "' " + sql.substring(roleStart);
		int totalCount = selectSqlCount(resultCount);
		sql.append("limit ?,?");
		String[] param = new String[]{owner, String.valueOf(currentPage * pageSize), String.valueOf(pageSize)};
		list = db.select(sql.toString(), param, Journey.class);
		if(!list.isEmpty()){
			pageInfo = new JourneyPageList();
			int pageCount = totalCount / pageSize;
			pageInfo.setCurrentPage(currentPage);
			if(totalCount % pageSize > 0) ++pageCount;
			pageInfo.setTotalPage(pageCount);
			pageInfo.setDatas(list);
		}
		return pageInfo;
	}
	
	/**
	 * 保存或更新某个人的journey
	 */
	public void saveOrUpdatePersonalJourney(String owner, JourneyPageList page){
		DatabaseApi db = mDatabase;
		if(page == null || db == null || owner == null) {
			Log.e(TAG, "Parameter error");
			return;
		}
		Journey bean;
		String uniqueId;
		List<Journey> list = page.getDatas();
		for(Journey temp : list){
			uniqueId = getUniqueId(owner, temp.getId());
			temp.setOwner(owner);
			bean = db.selectByPrimaryKey(CollectionUtils.toMap("uniqueId", uniqueId), Journey.class);
			temp.setUniqueId(uniqueId);
			if(bean == null) {
				db.save(temp);
			} else {
				db.update(temp);
			}
		}
		// This total gates queryPersonalJourney for every type, not only the type that was saved.
		this.personJourneyTotal = page.getTotalPage();
	}


	/**
	 * 从本地查询journey信息
	 */
	public Journey queryJourney(String owner, String id){
		Journey bean = null;
		DatabaseApi db = mDatabase;
		// A null owner is accepted here, and getUniqueId then returns "_unique".
		if(db == null || id == null){
			Log.e(TAG, "Parameter error");
			return bean;
		}
		String uniqueId = getUniqueId(owner, id);
		bean = db.selectByPrimaryKey(CollectionUtils.toMap("uniqueId", uniqueId), Journey.class);
		return bean;
	}
	
	/**
	 * 从本地更新journey信息
	 */
	public void  saveOrUpdateJourney(String owner, Journey bean){
		DatabaseApi db = mDatabase;
		if(db == null || bean == null || bean.getId() == null){
			Log.e(TAG, "Parameter error");
			return;
		}
		String uniqueId = getUniqueId(owner, bean.getId());
		// The existing row is looked up by the same uniqueId that save stores.
		Journey temp = db.selectByPrimaryKey(CollectionUtils.toMap("uniqueId", uniqueId), Journey.class);
		// Unlike the list savers, this method sets only uniqueId on bean, not the owner.
		bean.setUniqueId(uniqueId);
		if(temp == null){
			db.save(bean);
		} else {
			db.update(bean);
		}
	}
	
	/**
	 * 删除某个journey
	 */
	public void deleteJourney(String owner, long id){
		DatabaseApi db = mDatabase;
		// An id of zero or less is rejected. Only the row keyed owner_id is removed.
		if(db == null || id <= 0){
			Log.e(TAG, "Parameter error");
			return;
		}
		String uniqueId = getUniqueId(owner, id);
		String sql = "delete from Journey where uniqueId = ?";
		db.delete(sql, new String[]{uniqueId});
	}
}
