package com.velremex.db;

import org.zw.android.framework.IAccessDatabase;
import org.zw.android.framework.impl.FrameworkFacade;

/**
 * Base of the DAOs on the app's default database, shared by every account.
 */
public abstract class DefaultDao<T> {

	protected final IAccessDatabase mDb;

	protected DefaultDao() {
		mDb = FrameworkFacade.getFrameworkFacade().openDefaultDatabase();
	}
}
