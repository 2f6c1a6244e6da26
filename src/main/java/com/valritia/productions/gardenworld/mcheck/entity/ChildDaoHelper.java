/*
 * Reads and writes Child rows through the ChildDao of the shared session from CommonDao. Lookups
 * by card number return the first match and treat a row with an empty child_id as absent. Saving
 * first removes such a match and then inserts or replaces, and deleting relies on the same lookup.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

import android.util.Log;

import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Dao辅助类
 */
public class ChildDaoHelper {
    private static final String TAG = "ChildDaoHelper";

    public static Child getChildLocal(String cardId) {
        Child childLocal = null;
        QueryBuilder<Child> qb = CommonDao.getDaoSession().getChildDao().queryBuilder();
        qb.where(ChildDao.Properties.Child_cardid.eq(cardId));
        List<Child> childList = qb.list();
        if (childList != null && childList.size() > 0) {
            childLocal = childList.get(0);
            if (childLocal != null) {
                // A row without child_id counts as not found, so callers get null rather than a
                // half-filled record.
                if (StringUtils.isEmpty(childLocal.getChild_id())) {
                    childLocal = null;
                    Log.i(TAG, "本地获取学生信息失败");
                }
            }
        }
        return childLocal;
    }

    public static List<Child> getChildListLocal(String gcId) {
        List<Child> childLocalList = new ArrayList<Child>();
        QueryBuilder<Child> qb = CommonDao.getDaoSession().getChildDao().queryBuilder();
        qb.where(ChildDao.Properties.Gc_id.eq(gcId));
        qb.orderAsc(ChildDao.Properties.Child_name);
        List<Child> childList = qb.list();
        if (childList != null && childList.size() > 0) {
            // Never returns null: with no match, the empty list created above is returned;
            // otherwise rows come back ordered by name.
            childLocalList = childList;
        }
        return childLocalList;
    }

    public static int getChildLocalNum() {
        int num = 0;
        QueryBuilder<Child> qb = CommonDao.getDaoSession().getChildDao().queryBuilder();
        // Counts by loading every row into memory; an empty table gives 0.
        List<Child> childList = qb.list();
        if (childList != null && childList.size() > 0) {
            num = childList.size();
        }
        return num;
    }

    /**
     * A record without child_id is rejected and false is returned. Otherwise any existing row for
     * the same card is removed first or replaced, so each card keeps at most one row.
     */
    public static Boolean saveChild(Child mChild) {
        Boolean isOk = false;
        if (mChild != null && !StringUtils.isEmpty(mChild.getChild_id())) {
            isOk = true;
            // deleteChild goes through getChildLocal, so only the first row with this card number
            // is removed, and only if that row has a child_id.
            deleteChild(mChild.getChild_cardid());
            CommonDao.getDaoSession().getChildDao().insertOrReplace(mChild);
        }
        return isOk;
    }

    public static Boolean deleteChild(String cardId) {
        Boolean isOk = false;
        // Returns true only when a matching row with a child_id was found and deleted.
        Child mChild = getChildLocal(cardId);
        if (mChild != null) {
            isOk = true;
            CommonDao.getDaoSession().delete(mChild);
        }
        return isOk;
    }

}
