/*
 * Local database access for the cars, equipment and parties linked to a journey, where each link
 * row is keyed by journey id and owner account. One lazily created instance works through the
 * mDatabase handle inherited from AbstractDao. Every method does nothing, or returns null, when
 * that handle is missing or the key is invalid. Save methods pass beans to the database one at a
 * time, and plain queries return the link rows as stored. The detail-list methods join link rows
 * with their catalogue tables and flag them as activated. For the owner's own journey they also
 * append the catalogue items that are not yet linked.
 */
package com.velremex.android.api.v2.web.local;

import com.velremex.android.api.JourneyCar;
import com.velremex.android.api.JourneyEquipment;
import com.velremex.android.api.JourneyParties;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.AbstractDao;
import com.velremex.android.lib.db.DatabaseApi;

import java.util.ArrayList;
import java.util.List;

public final class JourneyPersonInfoDao extends AbstractDao {
	private static JourneyPersonInfoDao _instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call; the
	 * null check has no locking around it.
	 */
	public static JourneyPersonInfoDao defaultJourneyPersonInfoDao() {
		if (_instance == null) {
			_instance = new JourneyPersonInfoDao();
		}
		return _instance;
	}

	/**
	 * Private, so the factory method is the only way to get an instance.
	 */
	private JourneyPersonInfoDao() {
	}

	/**
	 * 删除旅程相关人员信息
	 * 
	 * @param account
	 * @param jnyid
	 */
	public void deletePersonInfo(String account, long jnyid) {
		DatabaseApi db = mDatabase;
		// A null database, an empty account or a journey id of zero or less leaves all three
		// tables untouched.
		if (db == null || StringUtils.isEmpty(account) || jnyid <= 0) {
			return;
		}
		String jid = String.valueOf(jnyid);
		String strSQL;
		// One argument array serves all three deletes, in placeholder order: journey id first,
		// then owner.
		String[] args = new String[] { jid, account };
		strSQL = "delete from JourneyCar where jnyid = ? and owner = ?";
		db.delete(strSQL, args);
		strSQL = "delete from JourneyEquipment where jnyid = ? and owner = ?";
		db.delete(strSQL, args);
		strSQL = "delete from JourneyParties where jnyid = ? and owner = ?";
		db.delete(strSQL, args);
	}

	/* =============================== 车辆 entity ============================== */

	public void saveCars(List<JourneyCar> cars) {
		DatabaseApi db = mDatabase;
		// A null or empty list saves nothing; otherwise each element goes to db.save in list
		// order.
		if (db == null || cars == null || cars.isEmpty()) {
			return;
		}
		for (JourneyCar bean : cars) {
			db.save(bean);
		}
	}

	public List<JourneyCar> queryJourneyCars(String account, long jnyid) {
		DatabaseApi db = mDatabase;
		// Returns null rather than an empty list for invalid input, so callers must handle both
		// null and empty.
		if (db == null || StringUtils.isEmpty(account) || jnyid <= 0) {
			return null;
		}
		String strSQL = "select * from JourneyCar where jnyid = ? and owner = ?";
		String[] args = new String[] { String.valueOf(jnyid), account };
		return db.select(strSQL, args, JourneyCar.class);
	}

	/* =============================== 装备 entity ============================== */

	public void saveEquipments(List<JourneyEquipment> cars) {
		DatabaseApi db = mDatabase;
		if (db == null || cars == null || cars.isEmpty()) {
			return;
		}
		for (JourneyEquipment bean : cars) {
			db.save(bean);
		}
	}

	public List<JourneyEquipment> queryJourneyEquipments(String account,
			long jnyid) {
		DatabaseApi db = mDatabase;
		if (db == null || StringUtils.isEmpty(account) || jnyid <= 0) {
			return null;
		}
		String strSQL = "select * from JourneyEquipment where jnyid = ? and owner = ?";
		String[] args = new String[] { String.valueOf(jnyid), account };
		return db.select(strSQL, args, JourneyEquipment.class);
	}

	/* =============================== 人员 entity ============================== */

	public void saveParties(List<JourneyParties> cars) {
		DatabaseApi db = mDatabase;
		if (db == null || cars == null || cars.isEmpty()) {
			return;
		}
		for (JourneyParties bean : cars) {
			db.save(bean);
		}
	}

	public List<JourneyParties> queryJourneyParties(String account, long jnyid) {
		DatabaseApi db = mDatabase;
		if (db == null || StringUtils.isEmpty(account) || jnyid <= 0) {
			return null;
		}
		String strSQL = "select * from JourneyParties where jnyid = ? and owner = ?";
		String[] args = new String[] { String.valueOf(jnyid), account };
		return db.select(strSQL, args, JourneyParties.class);
	}

	/* =============================== 车辆 清单版本 ============================== */

	public List<JourneyCar> queryJourneyCarDetailList(String loginUser, String account, long jnyid) {
		DatabaseApi db = mDatabase;
		if (db == null || StringUtils.isEmpty(account) || jnyid <= 0) {
			return null;
		}
		// Inner join, so a JourneyCar row whose carid has no matching Car row is left out; name
		// and icon come from Car.
		String strSQL = "select a.jnyid, a.carid, a.carno, a.emptyseats, a.owner, b.name, b.icon from JourneyCar a, Car b where a.carid = b.id and a.jnyid = ? and a.owner = ?";
		String[] args = new String[] { String.valueOf(jnyid), account };
		List<JourneyCar> list = db.select(strSQL, args, JourneyCar.class);
		// A null result becomes an empty list so the loop and the later addAll can run.
		if (list == null) {
			list = new ArrayList<JourneyCar>();
		}
		for (JourneyCar temp : list) {
			// Marks only cars already linked to the journey; appended candidates keep their
			// default flag.
			temp.setActivation(true);
		}
		// Candidates are added only when the viewer is the account owner; a null loginUser skips
		// them.
		if (loginUser != null && loginUser.equals(account)) {
			// The journey id is written into the SQL as a literal so each candidate carries it,
			// and seatnum is read as emptyseats. Car rows are not filtered by owner. For example,
			// with cars 1, 2 and 3 and car 2 linked to journey 7, the list is car 2 (activated)
			// followed by cars 1 and 3 with jnyid 7.
			strSQL = "select "+ jnyid + " as jnyid, name, id as carid, owner, seatnum as emptyseats, icon, carno from Car where id not in (select carid from JourneyCar where jnyid = ? and owner = ?)";
			List<JourneyCar> newlist = db.select(strSQL, args, JourneyCar.class);
			if (newlist == null) {
				newlist = new ArrayList<JourneyCar>();
			}
			list.addAll(newlist);
		}
		return list;
	}
	
	public List<JourneyEquipment> queryJourneyEquipmentDetailList(String loginUser, String account, long jnyid) {
		DatabaseApi db = mDatabase;
		if (db == null || StringUtils.isEmpty(account) || jnyid <= 0) {
			return null;
		}
		// Same join pattern as cars: quantity comes from the link row, name and icon from
		// Equipment.
		String strSQL = "select a.equid, a.jnyid, b.name, a.owner, a.quantity, b.icon from JourneyEquipment a, Equipment b where a.equid = b.id and a.jnyid = ? and a.owner = ?";
		String[] args = new String[] { String.valueOf(jnyid), account };
		List<JourneyEquipment> list = db.select(strSQL, args, JourneyEquipment.class);
		if (list == null) {
			list = new ArrayList<JourneyEquipment>();
		}
		for (JourneyEquipment temp : list) {
			temp.setActivation(true);
		}
		if (loginUser != null && loginUser.equals(account)) {
			// Candidate quantity is the catalogue's own quantity.
			strSQL = "select " + jnyid + " as jnyid, name, id as equid, owner, quantity, icon from Equipment where id not in (select equid from JourneyEquipment where jnyid = ? and owner = ?)";
			List<JourneyEquipment> newlist = db.select(strSQL, args, JourneyEquipment.class);
			if (newlist == null) {
				newlist = new ArrayList<JourneyEquipment>();
			}
			list.addAll(newlist);
		}
		return list;
	}
	
	public List<JourneyParties> queryJourneyPartiesList(String loginUser, String account, long jnyid) {
		DatabaseApi db = mDatabase;
		if (db == null || StringUtils.isEmpty(account) || jnyid <= 0) {
			return null;
		}
		// Name, person type and icon come from Parties; unmatched link rows drop out of the join.
		String strSQL = "select a.prtid, a.jnyid, b.name, a.owner, b.persontype, b.icon from JourneyParties a, Parties b where a.prtid = b.id and a.jnyid = ? and a.owner = ?";
		String[] args = new String[] { String.valueOf(jnyid), account };
		List<JourneyParties> list = db.select(strSQL, args, JourneyParties.class);
		if (list == null) {
			list = new ArrayList<JourneyParties>();
		}
		for (JourneyParties temp : list) {
			temp.setActivation(true);
		}
		if (loginUser != null && loginUser.equals(account)) {
			// Appends the parties not yet linked to this journey for this owner, stamped with the
			// journey id.
			strSQL = "select " + jnyid + " as jnyid, name, id as prtid, owner, persontype, icon from Parties where id not in (select prtid from JourneyParties where jnyid = ? and owner = ?)";
			List<JourneyParties> newlist = db.select(strSQL, args, JourneyParties.class);
			if (newlist == null) {
				newlist = new ArrayList<JourneyParties>();
			}
			list.addAll(newlist);
		}
		return list;
	}

}
