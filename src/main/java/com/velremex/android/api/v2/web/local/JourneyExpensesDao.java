/*
 * Stores and reads journey expenses in the local database. Each Expenses row belongs to a journey
 * through jnyid, its ExpensesDetail rows point back through expid with a consumer and an amount,
 * and an optional vendor Position is linked through vendorplace. Writers store the expense, then
 * each detail, then the position. Readers build team totals per group member, team expenses
 * grouped by day, and one person's totals split into proceeds (item 0) and consumption.
 * createNewExpenses and queryExpenses add one detail per member of the journey's group whose role
 * is at least zero.
 */
package com.velremex.android.api.v2.web.local;

import com.velremex.android.api.DateGroupMoneyList;
import com.velremex.android.api.Expenses;
import com.velremex.android.api.ExpensesDetail;
import com.velremex.android.api.Journey;
import com.velremex.android.api.MoneyItem;
import com.velremex.android.api.PersonalMoney;
import com.velremex.android.api.PersonalTotalMoney;
import com.velremex.android.api.Position;
import com.velremex.android.api.TeamTotalMoney;
import com.velremex.android.api.TotalMoney;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.AbstractDao;
import com.velremex.android.lib.db.DatabaseApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * journey expenses
 * 
 * @Description: journey expenses的数据操作
 * @ClassName:   JourneyExpensesDao 
 */
public final class JourneyExpensesDao extends AbstractDao{

	private JourneyExpensesDao(){ /* ignore */ }
	
	private static JourneyExpensesDao _instance;
	
	public static JourneyExpensesDao defaultJourneyExpensesDao(){
		if(_instance == null) _instance = new JourneyExpensesDao();
		return _instance;
	}
	
	/**
	 * 根据journeyId删除某个journey下的所有费用信息
	 * 
	 * @param jid the journey identifier
	 */
	public void deleteAllExpenses(long jid){
		DatabaseApi db = mDatabase;
		if(db == null || jid <= 0) return;
		String[] values = new String[]{String.valueOf(jid)};
		// Details and positions go first because their subqueries find ids through this journey's
		// Expenses rows. Deleting Expenses first would leave those subqueries matching nothing.
		String sql = "delete from ExpensesDetail where expid in (select id from Expenses where jnyid = ?)";
		db.delete(sql, values);
		sql = "delete from Position where id in (select vendorplace from Expenses where jnyid = ?)";
		db.delete(sql, values);
		sql = "delete from Expenses where jnyid = ?";
		db.delete(sql, values);
	}
	
	/**
	 * delete expenses and detail
	 */
	public void deleteExpenses(long expid){
		DatabaseApi db = mDatabase;
		if(db == null || expid <= 0) return;
		String[] values = new String[]{String.valueOf(expid)};
		String sql = "delete from Expenses where id = ?";
		db.delete(sql, values);
		
		// Order does not matter here, since detail rows are matched by expid directly.
		sql = "delete from ExpensesDetail where expid = ? ";
		db.delete(sql, values);
	}
	
	/**
	 * save or update expenses list
	 */
	public void saveOrUpdateExpenses(List<Expenses> list){
		DatabaseApi db = mDatabase;
		if(db == null || list == null || list.isEmpty()) return;
		for(Expenses expenses : list){
			db.save(expenses);
			for(ExpensesDetail temp : expenses.getDetails()){
				db.save(temp);
			}
			if(expenses.getVendorPosition() != null){
				db.save(expenses.getVendorPosition());
			}
		}
	}
	
	/**
	 * insert expenses
	 */
	public void insertExpenses(Expenses expenses) {
		DatabaseApi db = mDatabase;
		if(db == null || expenses == null) return;
		db.insert(expenses);
		for(ExpensesDetail temp : expenses.getDetails()){
			db.insert(temp);
		}
		if(expenses.getVendorPosition() != null){
			db.insert(expenses.getVendorPosition());
		}
	}

	/**
	 * save or update expenses
	 */
	public void saveOrUpdateExpenses(Expenses expenses) {
		DatabaseApi db = mDatabase;
		if(db == null || expenses == null) return;
		db.save(expenses);
		for(ExpensesDetail temp : expenses.getDetails()){
			db.save(temp);
		}
		if(expenses.getVendorPosition() != null){
			db.save(expenses.getVendorPosition());
		}
	}
	
	/**
	 * query the expenses list by journey
	 */
	public List<Expenses> queryExpensesByJourneyId(long jid){
		List<Expenses> list = null;
		DatabaseApi db = mDatabase;
		if(db == null || jid <= 0) return list;
		String sql = "select * from Expenses where jnyid = ?";
		list = db.select(sql, new String[]{String.valueOf(jid)}, Expenses.class);
		List<ExpensesDetail> temp;
		// Each expense gets its details by a separate query, one query per expense.
		if(list != null){
			for(Expenses bean : list){
				sql = "select * from ExpensesDetail where expid = ?";
				temp = db.select(sql, new String[]{String.valueOf(bean.getId())}, ExpensesDetail.class);
				bean.addExpensesDetailList(temp);
			}
		}
		return list;
	}
	
	/**
	 * query team total money info
	 */
	public TotalMoney queryTeamTotoalMoney(long jid) {
		DatabaseApi db = mDatabase;
		if(db == null) return null;
		TotalMoney total = new TotalMoney();
		// The journey is needed for its group name. A missing journey gives an empty TotalMoney,
		// while a missing database gives null.
		Journey journey = db.selectByPrimaryKey(CollectionUtils.toMap("id", jid), Journey.class);
		if(journey == null) return total;
		String sql;
		List<PersonalMoney> list;
		String jIdString = String.valueOf(jid);
		
		// For each group member with role >= 0, sums that member's detail money in this journey.
		// Details on item '0' expenses count as proceeds and all others as consume; members with
		// no details get 0.0. For example, 100 on item 0 and 30 on item 3 give proceeds 100,
		// consume 30 and balance 70.
		sql = "select m.username as person, m.nickname as personName, " +
				" 	(case when r.proceed is null then 0.0 else r.proceed end) as proceeds, " +
				" 	(case when r.consume is null then 0.0 else r.consume end) as consume, " +
				" 	((case when r.proceed is null then 0.0 else r.proceed end) - (case when r.consume is null then 0.0 else r.consume end)) as balance " +
				" from GroupUser m " +
				" left join ( " +
				" 	select a.consumer, " +
				" 		sum(case when b.item = '0' then a.money else 0.0 end) as proceed, " +
				" 		sum(case when b.item <> '0' then a.money else 0.0 end) as consume " +
				" 	from ExpensesDetail a left join Expenses b on a.expid = b.id " +
				" 	where b.jnyid = ? group by a.consumer " +
				" ) r on m.username = r.consumer " +
				" where m.groupname = ? and m.role >= 0";
		list = db.select(sql, new String[]{jIdString, journey.getGroupname()}, PersonalMoney.class);
		if(list == null) list = Collections.emptyList();
		double proceeds = 0.0;
		double consume = 0.0;
		double balance = 0.0;
		// The team figures are the sums of the per-member values, each taken through
		// NumberUtils.valueOf.
		for(PersonalMoney temp : list){
			proceeds += NumberUtils.valueOf(temp.getProceeds());
			consume += NumberUtils.valueOf(temp.getConsume());
			balance += NumberUtils.valueOf(temp.getBalance());
		}
		total.setProceeds(proceeds);
		total.setConsume(consume);
		total.setBalance(balance);
		total.setPersonDetails(list);
		return total;
	}

	/**
	 * query team money info
	 */
	public TeamTotalMoney queryTeamMoneyInfo(long lJourneyId) {
		DatabaseApi db = mDatabase;
		if(db == null) return null;
		TeamTotalMoney teamTotalMoney = new TeamTotalMoney();
		// Sorting by occurtime brings expenses of the same day together, which the grouping loop
		// relies on.
		String sql = "select id, occurmoney, occurtime, item from Expenses where jnyid = ? order by occurtime";
		String jid = String.valueOf(lJourneyId);
		List<MoneyItem> moneyItems = db.select(sql, new String[]{jid}, MoneyItem.class);
		if(moneyItems == null) moneyItems = Collections.emptyList();
		List<DateGroupMoneyList> list = new ArrayList<DateGroupMoneyList>();
		DateGroupMoneyList expenseDetial = null;
		String itemDate;
		for (MoneyItem money : moneyItems) {
			itemDate = DateUtils.toDateString(money.getOccurtime(), "yyyy-MM-dd");
			// A new group starts only when the day differs from the previous item's day. Times on
			// days A, A, B give two groups.
			if(expenseDetial == null || !itemDate.equals(expenseDetial.getDate())){
				expenseDetial = new DateGroupMoneyList();
				expenseDetial.setDate(itemDate);
				list.add(expenseDetial);
			}
			expenseDetial.addItem(money);
		}
		teamTotalMoney.setExpensesDetails(list);
		return teamTotalMoney;
	}

	/**
	 * query personal total money info
	 */
	public PersonalTotalMoney queryPersonalTotalMoney(String owner, long journeyId) {
		DatabaseApi db = mDatabase;
		if(db == null || StringUtils.isEmpty(owner)) return null;
		PersonalTotalMoney total = new PersonalTotalMoney();
		
		// Returns one row per expense the owner has details in. Its occurmoney is the sum of that
		// owner's detail money, not the expense's total.
		String sql = "select a.id, sum(b.money) as occurmoney, a.occurtime, a.item "
				+ "from Expenses a, ExpensesDetail b "
				+ "where a.id = b.expid and a.jnyid = ? and  b.consumer = ? "
				+ "group by a.id, a.occurtime, a.item";
		String jid = String.valueOf(journeyId);
		List<MoneyItem> moneyItems = db.select(sql, new String[]{jid, owner}, MoneyItem.class);
		if(moneyItems == null) moneyItems = Collections.emptyList();
		List<DateGroupMoneyList> list = new ArrayList<DateGroupMoneyList>();
		DateGroupMoneyList expenseDetial = null;
		double balance = 0.0;
		double consume = 0.0;
		double proceeds = 0.0;
		String itemDate;
		for (MoneyItem money : moneyItems) {
			itemDate = DateUtils.toDateString(money.getOccurtime(), "yyyy-MM-dd");
			if(expenseDetial == null || !itemDate.equals(expenseDetial.getDate())){
				expenseDetial = new DateGroupMoneyList();
				expenseDetial.setDate(itemDate);
				list.add(expenseDetial);
			}
			// Calling equals on Long 0 tolerates a null item. Item 0 counts as proceeds, and any
			// other value or null counts as consume.
			if(Long.valueOf(0L).equals(money.getItem())){
				proceeds += NumberUtils.valueOf(money.getOccurmoney());
			} else {
				consume += NumberUtils.valueOf(money.getOccurmoney());
			}
			expenseDetial.addItem(money);
		}
		// abs counts consumption as a cost whatever its sign: proceeds 100 with consume 30 or -30
		// both give balance 70.
		balance = proceeds - Math.abs(consume);
		total.setBalance(balance);
		total.setConsume(consume);
		total.setProceeds(proceeds);
		total.setExpensesDetails(list);
		return total;
	}

	/**
	 * create new expenses
	 */
	public Expenses createNewExpenses(String owner, long journeyId){
		DatabaseApi db = mDatabase;
		if(db == null || StringUtils.isEmpty(owner)) return null;
		Expenses bean = new Expenses();
		bean.setId(null);
		bean.setFinance(owner);
		Journey journey = db.selectByPrimaryKey(CollectionUtils.toMap("id", journeyId), Journey.class);
		// Without a journey the expense has only its finance owner set, with no jnyid and no
		// details.
		if(journey == null) return bean;
		String groupname = journey.getGroupname();
		String sql = "select * from GroupUser where groupname = ? and role >= 0";
		List<VelremexGroupMember> list = db.select(sql, new String[]{groupname}, VelremexGroupMember.class);
		if(list == null) list = Collections.emptyList();
		ExpensesDetail detail;
		VelremexGroupMember member;
		bean.setJnyid(journeyId);
		// Adds one detail per member, carrying the member's username and nickname, with money left
		// unset.
		for(int i = 0; i < list.size(); i++){
			detail = new ExpensesDetail();
			member = list.get(i);
			detail.setConsumer(member.getUsername());
			detail.setConsumerName(member.getNickname());
			bean.getDetails().add(detail);
		}
		return bean;
	}

	/**
	 * query expenses detail info
	 */
	public Expenses queryExpenses(long expensesid) {
		DatabaseApi db = mDatabase;
		if(db == null) return null;
		Expenses expenses  = db.selectByPrimaryKey(CollectionUtils.toMap("id", expensesid), Expenses.class);
		if(expenses == null) return expenses;
		Journey journey = db.selectByPrimaryKey(CollectionUtils.toMap("id", expenses.getJnyid()), Journey.class);
		String groupname = journey == null ? "" : journey.getGroupname();
		String expid = String.valueOf(expensesid);
		StringBuilder sql = new StringBuilder();
		sql.append(" select * from ExpensesDetail where expid = ? ");
		sql.append(" UNION");
		// The UNION adds a placeholder row for each group member with role >= 0 who has no detail
		// on this expense. It has null id, money 0 and flag 0, so the expense lists every member.
		// Stored details come from the first select.
		sql.append(" select null as id, 0 as money, username as consumer, nickname as consumerName, ? as expid, 0 as flag");
		sql.append(" from GroupUser where groupname = ? and role >= 0 and username not in (");
		sql.append(" 	select consumer from ExpensesDetail where expid = ?");
		sql.append(" )");
		// The parameters follow the four placeholders: expid for the stored details, expid for the
		// placeholder rows, the group name, and expid for the exclusion subquery.
		List<ExpensesDetail> detailList = db.select(sql.toString(), new String[]{expid, expid, groupname, expid}, ExpensesDetail.class);
		if(detailList == null) detailList = Collections.emptyList();
		boolean activation;
		for(ExpensesDetail temp : detailList){
			// An id of 0 is also treated as no id. Activation is true only for rows that keep an
			// id, which are the stored details, and false for placeholder members.
			if(temp.getId() != null && temp.getId().intValue() == 0){
				temp.setId(null);
			}
			activation = temp.getId() != null;
			temp.setActivation(activation);
			expenses.getDetails().add(temp);
		}
		// The vendor position is loaded only when vendorplace is set.
		if(expenses.getVendorplace() != null){
			Position position = db.selectByPrimaryKey(CollectionUtils.toMap("id", expenses.getVendorplace()), Position.class);
			expenses.setVendorPosition(position);
		}
		return expenses;
	}
}
