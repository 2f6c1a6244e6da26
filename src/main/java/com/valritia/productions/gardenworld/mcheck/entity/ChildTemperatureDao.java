/*
 * Maps ChildTemperature records to the SQLite table CHILD_TEMPERATURE for greenDAO, keeping each
 * column at one position across Properties, createTable, bindValues and readEntity, as ChildDao
 * does. The key is a long in the _id column that SQLite generates; after an insert it is written
 * back into the entity so getKey returns it. The Boolean status is stored as the integer 1 or 0.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CHILD_TEMPERATURE".
*/
public class ChildTemperatureDao extends AbstractDao<ChildTemperature, Long> {

    /**
     * Matches the name written literally in createTable; the two must be changed together.
     */
    public static final String TABLENAME = "CHILD_TEMPERATURE";

    /**
     * Properties of entity ChildTemperature.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id has the primary-key flag, and its column is named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Childid = new Property(1, String.class, "childid", false, "CHILDID");
        public final static Property Checktime = new Property(2, String.class, "checktime", false, "CHECKTIME");
        public final static Property Temperature = new Property(3, String.class, "temperature", false, "TEMPERATURE");
        public final static Property Symptom = new Property(4, String.class, "symptom", false, "SYMPTOM");
        /**
         * Stored as 0 or 1, so Status.eq(0) selects the records not yet on the server.
         */
        public final static Property Status = new Property(5, Boolean.class, "status", false, "STATUS");
    };


    public ChildTemperatureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row; STATUS is INTEGER
        // because SQLite has no boolean column type.
        db.execSQL("CREATE TABLE " + constraint + "'CHILD_TEMPERATURE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CHILDID' TEXT," + // 1: childid
                "'CHECKTIME' TEXT," + // 2: checktime
                "'TEMPERATURE' TEXT," + // 3: temperature
                "'SYMPTOM' TEXT," + // 4: symptom
                "'STATUS' INTEGER);"); // 5: status
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChildTemperature entity) {
        // Bindings stay on a statement until cleared, so without this a null field would keep the
        // previous record's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the next id; an id that is already
        // set is inserted as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String childid = entity.getChildid();
        if (childid != null) {
            stmt.bindString(2, childid);
        }
 
        String checktime = entity.getChecktime();
        if (checktime != null) {
            stmt.bindString(3, checktime);
        }
 
        String temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindString(4, temperature);
        }
 
        String symptom = entity.getSymptom();
        if (symptom != null) {
            stmt.bindString(5, symptom);
        }
 
        Boolean status = entity.getStatus();
        if (status != null) {
            // true is stored as 1, false as 0, and a null status is left unbound, so it becomes
            // NULL.
            stmt.bindLong(6, status ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChildTemperature readEntity(Cursor cursor, int offset) {
        // Status is read with getShort and compared with 0, so any non-zero stored value reads as
        // true and NULL reads as null.
        ChildTemperature entity = new ChildTemperature( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // childid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // checktime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // temperature
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // symptom
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChildTemperature entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChildid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChecktime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTemperature(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSymptom(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Same conversion as in the constructor path: non-zero means true, NULL stays null.
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChildTemperature entity, long rowId) {
        // Copies the new row id into the entity, so getKey returns it and later updates or deletes
        // by key find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChildTemperature entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
