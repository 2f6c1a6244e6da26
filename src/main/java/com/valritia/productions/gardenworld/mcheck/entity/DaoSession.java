/*
 * Builds one DAO for each of the three entities from the shared configuration map, giving each its
 * own copy of the config with an identity scope of the requested type. It registers them by entity
 * class so generic session calls such as delete can find the right DAO, and clear empties those
 * scopes.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig childDaoConfig;
    private final DaoConfig attendanceRecordDaoConfig;
    private final DaoConfig childTemperatureDaoConfig;

    private final ChildDao childDao;
    private final AttendanceRecordDao attendanceRecordDao;
    private final ChildTemperatureDao childTemperatureDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope. daoConfigMap must hold an
        // entry for each of the three DAO classes, or get returns null and clone throws.
        childDaoConfig = daoConfigMap.get(ChildDao.class).clone();
        childDaoConfig.initIdentityScope(type);

        attendanceRecordDaoConfig = daoConfigMap.get(AttendanceRecordDao.class).clone();
        attendanceRecordDaoConfig.initIdentityScope(type);

        childTemperatureDaoConfig = daoConfigMap.get(ChildTemperatureDao.class).clone();
        childTemperatureDaoConfig.initIdentityScope(type);

        // The configs must have their identity scopes set up before the DAOs are built on them.
        childDao = new ChildDao(childDaoConfig, this);
        attendanceRecordDao = new AttendanceRecordDao(attendanceRecordDaoConfig, this);
        childTemperatureDao = new ChildTemperatureDao(childTemperatureDaoConfig, this);

        registerDao(Child.class, childDao);
        registerDao(AttendanceRecord.class, attendanceRecordDao);
        registerDao(ChildTemperature.class, childTemperatureDao);
    }
    
    public void clear() {
        // Drops only cached objects, not rows; later reads build fresh objects from the database.
        childDaoConfig.getIdentityScope().clear();
        attendanceRecordDaoConfig.getIdentityScope().clear();
        childTemperatureDaoConfig.getIdentityScope().clear();
    }

    public ChildDao getChildDao() {
        return childDao;
    }

    public AttendanceRecordDao getAttendanceRecordDao() {
        return attendanceRecordDao;
    }

    public ChildTemperatureDao getChildTemperatureDao() {
        return childTemperatureDao;
    }

}
