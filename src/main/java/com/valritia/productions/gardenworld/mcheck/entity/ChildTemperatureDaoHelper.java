/*
 * Stores and looks up ChildTemperature rows through the shared session from CommonDao. Saving
 * replaces any row with the same check time and child id. Reading can list rows whose Status is 0.
 * Single-row lookup and delete match on check time alone and treat a row with an empty childid as
 * missing.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

import android.util.Log;

import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Dao辅助类
 */
public class ChildTemperatureDaoHelper {
    /**
     * Messages logged here carry the tag ChildDaoHelper.
     */
    private static final String TAG = "ChildDaoHelper";

    /**
     * A record without childid is rejected. Existing rows are matched by check time and child, so
     * two children with the same check time each keep their own row.
     */
    public static Boolean saveChildTemperature(ChildTemperature mChildTemperature) {
        Boolean isOk = false;
        if (mChildTemperature != null && !StringUtils.isEmpty(mChildTemperature.getChildid())) {
            isOk = true;
            QueryBuilder<ChildTemperature> qb = CommonDao.getDaoSession().getChildTemperatureDao().queryBuilder();
            qb.where(ChildTemperatureDao.Properties.Checktime.eq(mChildTemperature.getChecktime()),
                    ChildTemperatureDao.Properties.Childid.eq(mChildTemperature.getChildid()));
            // All earlier rows for this child and check time are removed in one transaction before
            // the new row is added, so repeated saves leave one row per pair.
            CommonDao.getDaoSession().getChildTemperatureDao().deleteInTx(qb.list());
            // The database chooses the new row's key, but the key is not written back into
            // mChildTemperature, so its id stays as it was.
            CommonDao.getDaoSession().getChildTemperatureDao().insertWithoutSettingPk(mChildTemperature);
        }
        return isOk;
    }

    public static List<ChildTemperature> getChildTemperatureFail(boolean status) {
        List<ChildTemperature> childTemperatureLocal = null;
        QueryBuilder<ChildTemperature> qb = CommonDao.getDaoSession().getChildTemperatureDao().queryBuilder();
        // Selects every row whose Status equals 0. Returns null, not an empty list, when there are
        // none.
        qb.where(ChildTemperatureDao.Properties.Status.eq(0));
        List<ChildTemperature> childTemperatureList = qb.list();
        if (childTemperatureList != null && childTemperatureList.size() > 0) {
            childTemperatureLocal = childTemperatureList;
        }
        return childTemperatureLocal;
    }

    public static Boolean deleteChildTemperature(String childChecktime) {
        Boolean isOk = false;
        // Matches on check time only, so when several children share that time, only the first row
        // found is deleted. Returns false if no row is found or its childid is empty.
        ChildTemperature mChildTemperature = getChildTemperatureLocal(childChecktime);
        if (mChildTemperature != null) {
            isOk = true;
            CommonDao.getDaoSession().delete(mChildTemperature);
        }
        return isOk;
    }

    public static ChildTemperature getChildTemperatureLocal(String childChecktime) {
        ChildTemperature childTemperatureLocal = null;
        QueryBuilder<ChildTemperature> qb = CommonDao.getDaoSession().getChildTemperatureDao().queryBuilder();
        qb.where(ChildTemperatureDao.Properties.Checktime.eq(childChecktime));
        List<ChildTemperature> childTemperatureList = qb.list();
        if (childTemperatureList != null && childTemperatureList.size() > 0) {
            childTemperatureLocal = childTemperatureList.get(0);
            if (childTemperatureLocal != null) {
                if (StringUtils.isEmpty(childTemperatureLocal.getChildid())) {
                    childTemperatureLocal = null;
                    Log.i(TAG, "本地获取学生测温数据失败");
                }
            }
        }
        return childTemperatureLocal;
    }

}
