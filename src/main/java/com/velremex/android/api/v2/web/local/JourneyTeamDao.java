/*
 * Local storage for group membership and per-journey team totals, through a single lazily created
 * instance and the inherited mDatabase handle. Saving members for a journey first looks up the
 * journey through JourneyDao to get its group name. It stamps that name on each member and then
 * upserts each one. Both upserts query by primary key first and choose between save and update
 * from the result.
 */
package com.velremex.android.api.v2.web.local;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneyTeamTotal;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.AbstractDao;
import com.velremex.android.lib.db.DatabaseApi;

import java.util.List;

public final class JourneyTeamDao extends AbstractDao {
	private static JourneyTeamDao _instance = null;

	public static JourneyTeamDao defaultJourneyTeamDao() {
		if (_instance == null) {
			_instance = new JourneyTeamDao();
		}
		return _instance;
	}

	private JourneyTeamDao() {
	}

	public VelremexGroupMember queryGroupMember(String account, String groupname) {
		DatabaseApi db = mDatabase;
		// The key is composite, username plus groupname; if either part is empty, the result is
		// null without a query.
		return (db == null || StringUtils.isEmpty(account) || StringUtils
				.isEmpty(groupname)) ? null : db
				.selectByPrimaryKey(CollectionUtils.toMap("username", account,
						"groupname", groupname), VelremexGroupMember.class);
	}

	public void saveOrUpdateGroupMember(VelremexGroupMember bean) {
		DatabaseApi db = mDatabase;
		if (db == null || bean == null) {
			return;
		}
		// If the member has an empty username or groupname, the lookup returns null, so save is
		// chosen.
		VelremexGroupMember temp = queryGroupMember(bean.getUsername(),bean.getGroupname());
		if (temp == null) {
			db.save(bean);
		}else{
			db.update(bean);
		}
	}

	public void saveVelremexGroupMember(String account, long jnyid,List<VelremexGroupMember> arrVelremexUser) {
		// Nothing is saved unless the journey exists locally and has a group name.
		if (mDatabase == null || arrVelremexUser == null || arrVelremexUser.isEmpty() || jnyid <= 0) {
			return;
		}
		JourneyDao jdao = JourneyDao.defaultJourneyDao();
		Journey bean = jdao.queryJourney(account, String.valueOf(jnyid));
		if (bean == null) {
			return;
		}
		String groupname = bean.getGroupname();
		if (StringUtils.isEmpty(groupname)) {
			return;
		}
		for (VelremexGroupMember temp : arrVelremexUser) {
			// The journey's group name replaces any name the incoming member carried.
			temp.setGroupname(groupname);
			saveOrUpdateGroupMember(temp);
		}
	}
	
	public JourneyTeamTotal queryJourneyTeamTotal(long jnyid) {
		DatabaseApi db = mDatabase;
		return (db == null || jnyid <= 0) ? null : db
				.selectByPrimaryKey(CollectionUtils.toMap("jnyid",jnyid), JourneyTeamTotal.class);

	}

	public void updateJourneyTeamTotal(JourneyTeamTotal bean) {
		DatabaseApi db = mDatabase;
		if (db == null || bean == null || bean.getJnyid() == null) {
			return;
		}
		// Uses the journey id as the only key; an existing row is updated, otherwise a new one is
		// saved.
		JourneyTeamTotal temp = queryJourneyTeamTotal(bean.getJnyid());
		if (temp == null) {
			db.save(bean);
		}else{
			db.update(bean);
		}
	}
	
	public List<VelremexGroupMember> queryJourneyMember(String groupname){
		DatabaseApi db = mDatabase;
		if (db == null || StringUtils.isEmpty(groupname)) {
			return null;
		}
		// Role descending puts the highest role first.
		String strSQL = "select * from GroupUser where groupname = ? ORDER BY role DESC";
		String[] args = new String[] { groupname };
		return db.select(strSQL, args, VelremexGroupMember.class);
	}
}
