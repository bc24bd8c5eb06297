package com.velremex.db;

import com.velremex.bean.Journey;
import com.velremex.bean.parser.JourneyParser;

import org.zw.android.framework.IAccessDatabase;
import org.zw.android.framework.db.core.SQLiteParamUtils;

/**
 * Journeys the account has opened, kept in the Journey table of its own database with the detail
 * answer (json) they were parsed from.
 */
public final class JourneyDao extends AbstractDao<Journey> {

	private static JourneyDao _instance;

	private JourneyDao() {
	}

	public static JourneyDao defaultDao() {
		if (_instance == null) {
			_instance = new JourneyDao();
		}
		return _instance;
	}

	@Override
	protected void onOpen(IAccessDatabase db) {
		db.createTable(Journey.class);
	}

	/**
	 * The stored journey; with parser, one built from its stored detail answer (null if that does
	 * not parse), otherwise the row as stored.
	 */
	public Journey queryJourney(int id, boolean parser) {
		IAccessDatabase db = openCurrentDb();
		if (db == null) {
			return null;
		}
		Journey stored = db.queryObject("select * from Journey where id = ?", SQLiteParamUtils.toParamemter(id),
				Journey.class);
		if (stored != null && parser) {
			Journey journey = new Journey();
			return JourneyParser.parserJourneyDetail(stored.getJson(), journey) ? journey : null;
		}
		return stored;
	}

	public Journey queryJourneyByGroupid(int groupid) {
		IAccessDatabase db = openCurrentDb();
		return db == null ? null
				: db.queryObject("select * from Journey where groupId = ?", SQLiteParamUtils.toParamemter(groupid),
						Journey.class);
	}

	public void saveOrUpdate(Journey journey) {
		if (journey != null) {
			if (queryJourney(journey.getId(), false) == null) {
				insert(journey);
			} else {
				update(journey);
			}
		}
	}
}
