/*
 * Local storage for a user profile with its photos, and for the car, equipment and party
 * catalogues, through one lazily created instance and the inherited mDatabase handle. Saving a
 * user replaces it: the old profile and photo rows are deleted, then the user and each photo are
 * saved with the username as owner. Reading a user attaches the photos stored under that owner.
 * The single-item catalogue saves look up the id first and update an existing row or save a new
 * one. Bulk saves pass each element to db.save, and the delete methods clear either one id or a
 * whole table.
 */
package com.velremex.android.api.v2.web.local;

import com.velremex.android.api.Car;
import com.velremex.android.api.Equipment;
import com.velremex.android.api.Parties;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.UserPhotos;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.AbstractDao;
import com.velremex.android.lib.db.DatabaseApi;

import java.util.List;

public final class UserDao extends AbstractDao {
	private static UserDao _instance = null;

	public static UserDao defaultUserDao() {
		if (_instance == null) {
			_instance = new UserDao();
		}
		return _instance;
	}

	private UserDao() {
	}

	/* =============================== 用户 entity ============================== */

	public void saveUser(VelremexUser user) {
		DatabaseApi db = mDatabase;
		if (db == null || user == null || StringUtils.isEmpty(user.getUsername())) {
			return;
		}
		// Deleting first makes the save a replace, so photos absent from the new user object are
		// gone afterwards.
		deleteUser(user.getUsername());
		db.save(user);
		for (UserPhotos temp : user.getPhotos()) {
			// Each photo is tied to the user by overwriting its owner with the username.
			temp.setOwner(user.getUsername());
			db.save(temp);
		}
	}

	public VelremexUser queryUser(String account) {
		DatabaseApi db = mDatabase;
		if (db == null || StringUtils.isEmpty(account)) {
			return null;
		}
		VelremexUser bean = db.selectByPrimaryKey(CollectionUtils.toMap("username", account), VelremexUser.class);
		// A row whose username is empty counts as not found.
		if (bean == null || StringUtils.isEmpty(bean.getUsername())) {
			return null;
		}
		String strSQL = "select * from UserPhotos where owner = ? ";
		String[] args = new String[] { bean.getUsername() };
		List<UserPhotos> list = db.select(strSQL, args, UserPhotos.class);
		bean.setPhotos(list);
		return bean;
	}

	public void deleteUser(String account) {
		DatabaseApi db = mDatabase;
		if (db == null || StringUtils.isEmpty(account)) {
			return;
		}
		String strSQL;
		String[] args = new String[] { account };
		// Profile and photos are both keyed by the username, stored as username and owner.
		strSQL = "delete from UserInfo where username = ?";
		db.delete(strSQL, args);
		strSQL = "delete from UserPhotos where owner = ? ";
		db.delete(strSQL, args);
	}

	/* =============================== 车辆 entity ============================== */

	public Car queryCardById(String account, long carid) {
		DatabaseApi db = mDatabase;
		if (db == null) {
			return null;
		}
		// Looks up by car id only.
		return db.selectByPrimaryKey(CollectionUtils.toMap("id", carid), Car.class);
	}

	public void deleteCar() {
		DatabaseApi db = mDatabase;
		if (db == null) {
			return;
		}
		// Clears the whole Car table.
		String strSQL = "delete from Car";
		db.delete(strSQL);
	}

	public void deleteCar(long carid) {
		DatabaseApi db = mDatabase;
		if (db == null) {
			return;
		}
		db.delete("delete from Car where id = ?", new String[] { String.valueOf(carid) });
	}

	public void saveCar(List<Car> cars) {
		DatabaseApi db = mDatabase;
		if (db == null || cars == null || cars.isEmpty()) {
			return;
		}
		for (Car temp : cars) {
			db.save(temp);
		}
	}

	/**
	 * 保存车辆
	 * 
	 * @param _car
	 */
	public void saveCar(Car _car) {
		DatabaseApi db = mDatabase;
		if (db == null || _car == null) {
			return;
		}
		// A null id falls back to -1, so the lookup looks for id -1; if no such row exists, the
		// car is saved as new.
		long id = -1;
		if (_car.getId() != null) {
			id = _car.getId();
		}
		Car bean = queryCardById(null, id);
		if (bean == null) {
			db.save(_car);
		} else {
			db.update(_car);
		}

	}

	/* =============================== 装备 entity ============================== */

	public void deleteEquipments() {
		DatabaseApi db = mDatabase;
		if (db == null) {
			return;
		}
		String strSQL = "delete from Equipment";
		// Clears the whole Equipment table.
		db.delete(strSQL);
	}

	public void saveEquipment(List<Equipment> cars) {
		DatabaseApi db = mDatabase;
		if (db == null || cars == null || cars.isEmpty()) {
			return;
		}
		for (Equipment bean : cars) {
			db.save(bean);
		}
	}

	public void saveEquipment(Equipment _bean) {
		DatabaseApi db = mDatabase;
		if (db == null || _bean == null) {
			return;
		}
		// Same fallback as saveCar: a null id looks up -1, and a missing row leads to save.
		long id = -1;
		if (_bean.getId() != null) {
			id = _bean.getId();
		}
		Equipment bean = queryEquipmentById(null, id);
		if (bean == null) {
			db.save(_bean);
		} else {
			db.update(_bean);
		}
	}

	public void deleteEquipment(long equipmentid) {
		DatabaseApi db = mDatabase;
		if (db == null) {
			return;
		}
		db.delete("delete from Equipment where id = ?", new String[] { String.valueOf(equipmentid) });
	}

	public Equipment queryEquipmentById(String account, long loadid) {
		DatabaseApi db = mDatabase;
		if (db == null) {
			return null;
		}
		return db.selectByPrimaryKey(CollectionUtils.toMap("id", loadid), Equipment.class);
	}

	/* =============================== 人员 entity ============================== */

	public void deleteParties() {
		DatabaseApi db = mDatabase;
		if (db == null) {
			return;
		}
		String strSQL = "delete from Parties";
		// Clears the whole Parties table.
		db.delete(strSQL);
	}

	public void saveParties(List<Parties> cars) {
		DatabaseApi db = mDatabase;
		if (db == null || cars == null || cars.isEmpty()) {
			return;
		}
		for (Parties bean : cars) {
			db.save(bean);
		}
	}

	public void saveParties(Parties _bean) {
		DatabaseApi db = mDatabase;
		// Unlike saveCar and saveEquipment, a party with a null id is not saved at all.
		if (db == null || _bean == null || _bean.getId() == null) {
			return;
		}
		long id = -1;
		if (_bean.getId() != null) {
			id = _bean.getId();
		}
		Parties bean = queryPartiesById(null, id);
		if (bean == null) {
			db.save(_bean);
		} else {
			db.update(_bean);
		}
	}

	public void deleteParties(long partiesid) {
		DatabaseApi db = mDatabase;
		if (db == null) {
			return;
		}
		// Deletes the single party row with this id, converted to text for the placeholder.
		db.delete("delete from Parties where id = ?", new String[] { String.valueOf(partiesid) });
	}

	public Parties queryPartiesById(String account, long partiesid) {
		DatabaseApi db = mDatabase;
		if (db == null) {
			return null;
		}
		return db.selectByPrimaryKey(CollectionUtils.toMap("id", partiesid), Parties.class);
	}
}
