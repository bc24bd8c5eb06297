/*
 * Persists app-wide local data through the inherited mDb handle: journey filter options, search
 * history, cached user, group, member and friend records, key-to-JSON entries and local praise
 * records. The private constructor creates the tables once, and callers reach it through
 * defaultDao(). The cache insert methods delete any row with the same key before saving, so they
 * leave one row per key; saveKeyJson updates in place instead. The praise methods share one table:
 * updatePraiser toggles a row, checkPraiser reports whether it is absent, and the parser methods
 * turn that answer into a Y/N flag on beans.
 */
package com.velremex.db;

import com.velremex.bean.ForumBean;
import com.velremex.bean.Friendly;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.KeyJson;
import com.velremex.bean.LocalPraiser;
import com.velremex.bean.Region;
import com.velremex.bean.SearchKey;
import com.velremex.bean.SystemInfo;
import com.velremex.bean.VelremexGroup;
import com.velremex.bean.VelremexGroupMember;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.TravelNewBean;
import com.velremex.bean.parser.VelremexUserParser;
import com.velremex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.db.core.SQLiteParamUtils;

public final class SystemDao extends DefaultDao<SystemInfo> {
	/**
	 * Created lazily by defaultDao() and then reused, so the table creation in the constructor
	 * runs only for the first call.
	 */
	private static SystemDao _instance = null;

	private SystemDao() {
		// These tables must exist before any query or save in this class touches them.
		mDb.createTable(JourneyParam.Classify.class);
		mDb.createTable(JourneyParam.Filtrate.class);
		mDb.createTable(JourneyParam.Location.class);
		mDb.createTable(JourneyParam.Order.class);
		mDb.createTable(LocalPraiser.class);
		
		mDb.createTable(VelremexUser.class);
		mDb.createTable(Friendly.class);
		mDb.createTable(VelremexGroup.class);
		mDb.createTable(VelremexGroupMember.class);
		
		mDb.createTable(KeyJson.class);
	}

	/**
	 * The first call builds the instance and its tables; later calls return the same object.
	 */
	public static SystemDao defaultDao() {
		if (_instance == null) {
			_instance = new SystemDao();
		}
		return _instance;
	}

	/**
	 * 保存行程参数
	 */
	public void saveJourneyParam(JourneyParam bean) {
		// Each category replaces its stored rows only when the incoming list is non-empty, so an
		// empty list keeps the previous options instead of wiping them. Example: a bean with two
		// Classify entries and no Order entries replaces all Classify rows and leaves the Order
		// rows untouched.
		if (bean != null) {
			if (!bean.getClassifys().isEmpty()) {
				mDb.deleteAll(JourneyParam.Classify.class);
				mDb.saveObjectList(bean.getClassifys());
			}
			if (!bean.getFiltrates().isEmpty()) {
				mDb.deleteAll(JourneyParam.Filtrate.class);
				mDb.saveObjectList(bean.getFiltrates());
			}
			if (!bean.getLocations().isEmpty()) {
				mDb.deleteAll(JourneyParam.Location.class);
				mDb.saveObjectList(bean.getLocations());
			}
			if (!bean.getOrders().isEmpty()) {
				mDb.deleteAll(JourneyParam.Order.class);
				mDb.saveObjectList(bean.getOrders());
			}
		}
	}
	
	/**
	 * 保存搜索key
	 * @param key
	 */
	public void saveSearchKey(String key){
		if (!StringUtils.isEmpty(key)) {
			SearchKey bean = new SearchKey();
			bean.setSearchKey(key);
			// modifyTimecode holds the current time cast to int, and queryAllSerachKey sorts by
			// this column.
			bean.setModifyTimecode((int)System.currentTimeMillis());
			mDb.saveObject(bean);
		}
	}
	

	/**
	 * Refreshes the timestamp of an existing key so that it sorts later in queryAllSerachKey;
	 * unlike saveSearchKey, it adds no row when the key is absent.
	 */
	public void udpateSearchKey(String key){
		if (!StringUtils.isEmpty(key)) {
			mDb.execute("UPDATE SearchKey set modifyTimecode = ?  where searchKey = ?", SQLiteParamUtils.toParamemter((int)System.currentTimeMillis(),key));
		}
	}

	/**
	 * 查询行程类型
	 */
	public List<JourneyParam.Classify> queryClassify() {
		// Only rows flagged valid = "Y" are returned, ordered by displayOrder from low to high.
		return mDb.queryObjects("select * from JoruneyClassify where valid = ? order by displayOrder ASC",
				SQLiteParamUtils.toParamemter("Y"), JourneyParam.Classify.class);
	}

	/**
	 * 查询行程
	 */
	public List<JourneyParam.Filtrate> queryFiltrate() {
		return mDb.queryObjects("select * from JoruneyFiltrate", JourneyParam.Filtrate.class);
	}

	/**
	 * 查询地点的信息
	 */
	public List<JourneyParam.Location> queryLocation() {
		return mDb.queryObjects("select * from JoruneyLocation", JourneyParam.Location.class);
	}

	public List<JourneyParam.Order> queryOrder() {
		return mDb.queryObjects("select * from JoruneyOrder", JourneyParam.Order.class);
	}
	
	/**
	 * 查询关键字搜索
	 */
	public List<SearchKey> queryAllSerachKey(){
		// Ascending order puts the key touched longest ago first and the most recently saved or
		// updated key last.
		return mDb.queryObjects("select * from SearchKey order by modifyTimecode ASC", SearchKey.class);
	}
	
	/**
	 * 删除所有的搜索关键字
	 */
	public void clearAllSearchKey(){
		mDb.deleteAll(SearchKey.class);
	}

	public List<Region> queryHotRegion() {
		return new ArrayList<Region>();
	}
	
	/**
	 * These generic passthroughs return -1 for a null bean without touching the database;
	 * otherwise they return whatever the mDb call returns.
	 */
	public <T> int insertObject(T bean){
		return bean == null ? -1 : mDb.saveObject(bean);
	}
	
	public <T> int updateObject(T bean){
		return bean == null ? -1 : mDb.updateObject(bean);
	}
	
	public <T> int deleteObject(T bean){
		return bean == null ? -1 : mDb.deleteObject(bean);
	}
	
	public void deleteAll(Class<?> clazz){
		mDb.deleteAll(clazz);
	}
	
	public void insertVelremexUser(final VelremexUser user){
		if (user != null) {
			// Deleting by numberid first keeps one cached row per user.
			mDb.execute("delete from UserInfo where numberid = ?", SQLiteParamUtils.toParamemter(user.getNumberid()));
			mDb.saveObject(user);
		}
	}
	
	public VelremexUser queryVelremexUser(int numberid){
		// When a row exists, its json field is parsed into a new VelremexUser, so the result
		// reflects that JSON rather than the other stored columns; the result is null when there
		// is no row.
		VelremexUser user = mDb.queryObject("select * from UserInfo where numberid = ?", SQLiteParamUtils.toParamemter(numberid), VelremexUser.class);
		if (user != null) { //解析一下用户信息
			user = VelremexUserParser.parserUserDetail(user.getJson());
		}
		return user;
	}
	
	public void insertGroupInfo(final VelremexGroup group){
		if (group != null) {
			// Rows are keyed by groupname, and queryVelremexGroup matches its groupid argument
			// against that column.
			mDb.execute("delete from GroupInfo where groupname = ?", SQLiteParamUtils.toParamemter(group.getGroupname()));
			mDb.saveObject(group);
		}
	}
	
	public VelremexGroup queryVelremexGroup(String groupid){
		return mDb.queryObject("select * from GroupInfo where groupname = ?", SQLiteParamUtils.toParamemter(groupid), VelremexGroup.class);
	}
	
	public void insertVelremexGroupMember(final VelremexGroupMember member){
		if (member != null) {
			// The pair of groupid and userid is the key for a membership row.
			mDb.execute("delete from VelremexGroupMember where groupid = ? and userid = ?", 
					SQLiteParamUtils.toParamemter(member.getGroupid(), member.getUserid()));
			mDb.saveObject(member);
		}
	}
	
	public VelremexGroupMember queryVelremexGroupMember(String groupid, String numberid){
		return mDb.queryObject("select * from VelremexGroupMember where groupid = ? and userid = ?", 
				SQLiteParamUtils.toParamemter(groupid, numberid), VelremexGroupMember.class);
	}
	
	public void insertFriendlyInfo(final Friendly friendly){
		if (friendly != null) {
			mDb.execute("delete from Friendly where numberid = ?", SQLiteParamUtils.toParamemter(friendly.getNumberid()));
			mDb.saveObject(friendly);
		}
	}

	public Friendly queryFriendlyInfo(int numberid){
		return mDb.queryObject("select * from Friendly where numberid = ?", SQLiteParamUtils.toParamemter(numberid), Friendly.class);
	}
	
	public void saveKeyJson(String key,String json){
		// An existing row for the key has its value replaced and is updated; otherwise a new row
		// is saved, so each key is stored once.
		KeyJson old = mDb.queryObject("select * from KeyJson where jsonKey = ? ", SQLiteParamUtils.toParamemter(key), KeyJson.class);
		if (old != null) {
			old.setJsonVaule(json);
			mDb.updateObject(old);
		}else{
			KeyJson newKeyJson = new KeyJson();
			newKeyJson.setJsonKey(key);
			newKeyJson.setJsonVaule(json);
			mDb.saveObject(newKeyJson);
		}
	}
	
	public KeyJson queryKeyJson(String key){
		return mDb.queryObject("select * from KeyJson where jsonKey = ? ", SQLiteParamUtils.toParamemter(key), KeyJson.class);
	}
	
	/**
	 * 
	 * @param uid 用户id
	 * @param objId 点赞对象的id
	 * @param type 点赞类型，1动态，2社区
	 */
	public void updatePraiser(String uid,String objId,int type){
		// An empty uid is stored and queried as "-1", so anonymous praises still get a row;
		// checkPraiser applies the same mapping so that lookups match.
		uid = StringUtils.isEmpty(uid)?"-1":uid;
		boolean nopraiser = checkPraiser(uid, objId, type);
		if (nopraiser) {
			LocalPraiser item = new LocalPraiser();
			item.setUid(uid);
			item.setObjtype(type);
			item.setObjId(objId);
			mDb.saveObject(item);
		}else{
			// Rows for "-1" are never removed here, so with an empty uid the method can only add a
			// praise. Example: calling updatePraiser("", "42", 1) twice saves one row, and the
			// second call finds that row and skips the delete.
			if (!uid.equals("-1")) {
				mDb.execute("delete from LocalPraiser where uid = ? and objId = ? and objtype = ? " ,
						SQLiteParamUtils.toParamemter(uid,objId,type));
			}
		}
	}
	
	/**
	 * 
	 * @param uid 用户id
	 * @param objId 点赞对象的id
	 * @param type 点赞类型，1动态，2社区
	 * @return 未点赞时为true
	 */
	public boolean checkPraiser(String uid,String objId,int type){
		uid = StringUtils.isEmpty(uid)?"-1":uid;
		LocalPraiser item = mDb.queryObject("select * from LocalPraiser where uid = ? and objId = ? and objtype = ?", 
				SQLiteParamUtils.toParamemter(uid,objId,type), LocalPraiser.class);
		// True means no praise row exists for this uid, object and type.
		return item == null;
	}
	
	public void parserPraiser(String uid,TravelNewBean item){
		// canPraises becomes "N" when checkPraiser finds no type 1 row and "Y" when a row exists.
		item.setCanPraises(checkPraiser(uid, String.valueOf(item.getId()), 1)? "N":"Y");
	}
	
	public void parserPraiser(String uid,List<TravelNewBean> list){
		for(TravelNewBean item : list){
			parserPraiser(uid, item);
		}
	}
	
	public void parserForumBeanPraiser(String uid,ForumBean item){
		// Uses the same mapping as for TravelNewBean, with type 2; the id is matched in its String
		// form.
		item.setCanPraises(checkPraiser(uid, String.valueOf(item.getId()), 2) ? "N" : "Y");
	}
	
	public void parserForumPraiser(String uid,List<ForumBean> list){
		for(ForumBean item : list){
			parserForumBeanPraiser(uid, item);
		}
	}
}
