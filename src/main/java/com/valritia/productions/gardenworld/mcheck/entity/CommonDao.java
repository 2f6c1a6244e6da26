package com.valritia.productions.gardenworld.mcheck.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valritia.productions.gardenworld.mcheck.BaseApplication;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's greenDAO database and hands out its DaoSession.
 */
public class CommonDao {

    private static final String DB_NAME = "gw_mcheck.db";
    private static final int DB_VERSION = 1;

    private static DaoSession daoSession;

    /**
     * Returns the session, opening the database on first use.
     */
    public static synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            SQLiteDatabase db = new OpenHelper(BaseApplication.getInstance()).getWritableDatabase();

            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap =
                    new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
            daoConfigMap.put(ChildDao.class, new DaoConfig(db, ChildDao.class));
            daoConfigMap.put(AttendanceRecordDao.class, new DaoConfig(db, AttendanceRecordDao.class));
            daoConfigMap.put(ChildTemperatureDao.class, new DaoConfig(db, ChildTemperatureDao.class));

            // No identity scope: every query returns fresh objects, so an entity changed by one
            // screen or thread is never handed to another one.
            daoSession = new DaoSession(db, IdentityScopeType.None, daoConfigMap);
        }
        return daoSession;
    }

    /** Creates the tables of all DAOs the session knows. */
    private static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ChildDao.createTable(db, ifNotExists);
        AttendanceRecordDao.createTable(db, ifNotExists);
        ChildTemperatureDao.createTable(db, ifNotExists);
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, true);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists so far.
        }
    }
}
