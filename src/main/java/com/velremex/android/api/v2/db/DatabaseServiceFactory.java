package com.velremex.android.api.v2.db;

import android.content.Context;

import com.velremex.android.lib.db.DatabaseApi;
import com.velremex.android.lib.db.DefaultDatabaseExecutor;

@SuppressWarnings("all")
public final class DatabaseServiceFactory {
    private static DatabaseApi mDatabase;
    private static SQLiteConnectionRepositoryHelper mDatabaseConnect;
    
    /**
     * Does nothing for a null context and turns versions below 1 into 1. Only the first call with
     * a context builds the helper. Later calls keep that first helper, even when they pass another
     * version.
     */
    public static void initialize(Context context, int version) {
        if (context != null) {
            if (version < 1) {
                version = 1;
            }
            
            if (mDatabase == null) {
                mDatabaseConnect = new SQLiteConnectionRepositoryHelper(context, version);
                mDatabase = new DefaultDatabaseExecutor(mDatabaseConnect);
            }
        }
    }
    
    public static void unInitialize() {
    }
    
    /**
     * Null until initialize has run with a non-null context.
     */
    public static DatabaseApi defaultDatabase() {
        return mDatabase;
    }
    
    public static SQLiteConnectionRepositoryHelper defaultConnect() {
        return mDatabaseConnect;
    }
}
