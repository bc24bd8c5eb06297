/*
 * Holds the framework's single shared instance. create replaces the static instance, and
 * getFrameworkFacade returns the last one created, or null before any create. The facade owns an
 * image downloader built from the config and a name-keyed cache of opened databases. It also hands
 * out the shared default async executor and a location proxy that overrides nothing.
 */
package org.zw.android.framework.impl;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import org.zw.android.framework.IAccessDatabase;
import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.IExecuteAsyncTask;
import org.zw.android.framework.IFrameworkFacade;
import org.zw.android.framework.ILocationProxy;
import org.zw.android.framework.cache.ImageDownloader;
import org.zw.android.framework.db.core.AccessDatabase;

/**
 * The one facade that both Application classes create at start and everything else reaches
 * through getFrameworkFacade().
 */
public final class FrameworkFacade implements IFrameworkFacade {

	private static FrameworkFacade _instance;

	private final FrameworkConfig mConfig;
	private final ImageDownloader mDownloader;
	private final ILocationProxy mLocationProxy = new ILocationProxy() {
	};
	private final Map<String, IAccessDatabase> mDatabases = new HashMap<String, IAccessDatabase>();

	private FrameworkFacade(FrameworkConfig config) {
		mConfig = config;
		mDownloader = new ImageDownloader(config);
	}

	/**
	 * Each call builds a new facade and a new downloader; an earlier instance is replaced, not
	 * reused.
	 */
	public static synchronized FrameworkFacade create(FrameworkConfig config) {
		_instance = new FrameworkFacade(config);
		return _instance;
	}

	public static FrameworkFacade getFrameworkFacade() {
		return _instance;
	}

	@Override
	public IExecuteAsyncTask getAsyncExecutor() {
		return ExecuteAsyncTaskImpl.defaultSyncExecutor();
	}

	@Override
	public IBitmapDownloader getBitmapDownloader() {
		return mDownloader;
	}

	@Override
	public ILocationProxy getLocationProxy() {
		return mLocationProxy;
	}

	@Override
	public Context getContext() {
		return mConfig.getContext();
	}

	@Override
	public synchronized IAccessDatabase openDatabaseByName(String dbName, int mode) {
		IAccessDatabase db = mDatabases.get(dbName);
		// Only the first open of a name uses mode; later calls return the cached object whatever
		// mode they pass.
		if (db == null) {
			db = new AccessDatabase(getContext(), dbName, mode);
			mDatabases.put(dbName, db);
		}
		return db;
	}

	@Override
	public synchronized IAccessDatabase getDatabaseByName(String dbName) {
		// Returns null for a name not opened through this facade, and never opens one itself.
		return mDatabases.get(dbName);
	}

	@Override
	public IAccessDatabase openDefaultDatabase() {
		return openDatabaseByName(AccessDatabase.DEFAULT_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public void removeDefaultDatabase() {
		removeDatabaseByName(AccessDatabase.DEFAULT_NAME);
	}

	@Override
	public synchronized void removeDatabaseByName(String dbName) {
		// Forgets the cached object, then deletes the file, so the next open of this name creates
		// a new empty database.
		mDatabases.remove(dbName);
		getContext().deleteDatabase(dbName);
	}
}
