/*
 * Maps AttendanceRecord objects to rows of the ATTENDANCE_RECORD table for greenDAO. createTable
 * and dropTable manage the schema. bindValues writes an entity into an insert or update statement,
 * and readKey and the two readEntity methods read a cursor row back, all relying on one fixed
 * column order. After an insert the generated row id is written back into the entity, and getKey
 * hands that id to the framework for later updates and deletes.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "ATTENDANCE_RECORD".
*/
public class AttendanceRecordDao extends AbstractDao<AttendanceRecord, Long> {

    public static final String TABLENAME = "ATTENDANCE_RECORD";

    /**
     * Properties of entity AttendanceRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column position. It must match the column order in
         * createTable, the bind index in bindValues (position plus one) and the cursor offset used
         * when reading, or values land in the wrong fields.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Card_type = new Property(1, Integer.class, "card_type", false, "CARD_TYPE");
        public final static Property Cardmanager_id = new Property(2, Integer.class, "cardmanager_id", false, "CARDMANAGER_ID");
        public final static Property Card_id = new Property(3, String.class, "card_id", false, "CARD_ID");
        public final static Property Checkin_time = new Property(4, Date.class, "checkin_time", false, "CHECKIN_TIME");
        public final static Property Img_local = new Property(5, String.class, "img_local", false, "IMG_LOCAL");
        public final static Property Img_server = new Property(6, String.class, "img_server", false, "IMG_SERVER");
        public final static Property Machile_id = new Property(7, String.class, "machile_id", false, "MACHILE_ID");
        public final static Property Status = new Property(8, Boolean.class, "status", false, "STATUS");
    };


    public AttendanceRecordDao(DaoConfig config) {
        super(config);
    }
    
    public AttendanceRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CHECKIN_TIME is INTEGER because dates are stored as milliseconds since the epoch, and
        // STATUS is INTEGER because booleans are stored as 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "'ATTENDANCE_RECORD' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CARD_TYPE' INTEGER," + // 1: card_type
                "'CARDMANAGER_ID' INTEGER," + // 2: cardmanager_id
                "'CARD_ID' TEXT," + // 3: card_id
                "'CHECKIN_TIME' INTEGER," + // 4: checkin_time
                "'IMG_LOCAL' TEXT," + // 5: img_local
                "'IMG_SERVER' TEXT," + // 6: img_server
                "'MACHILE_ID' TEXT," + // 7: machile_id
                "'STATUS' INTEGER);"); // 8: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ATTENDANCE_RECORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AttendanceRecord entity) {
        // The compiled statement is reused across entities, and a null field is simply not bound.
        // Without clearing, such a field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves the first parameter NULL, so the AUTOINCREMENT primary key lets SQLite
        // choose the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer card_type = entity.getCard_type();
        if (card_type != null) {
            stmt.bindLong(2, card_type);
        }
 
        Integer cardmanager_id = entity.getCardmanager_id();
        if (cardmanager_id != null) {
            stmt.bindLong(3, cardmanager_id);
        }
 
        String card_id = entity.getCard_id();
        if (card_id != null) {
            stmt.bindString(4, card_id);
        }
 
        Date checkin_time = entity.getCheckin_time();
        if (checkin_time != null) {
            // Stored as milliseconds since the epoch; for example, a Date 1500 ms after the epoch
            // is written as 1500.
            stmt.bindLong(5, checkin_time.getTime());
        }
 
        String img_local = entity.getImg_local();
        if (img_local != null) {
            stmt.bindString(6, img_local);
        }
 
        String img_server = entity.getImg_server();
        if (img_server != null) {
            stmt.bindString(7, img_server);
        }
 
        String machile_id = entity.getMachile_id();
        if (machile_id != null) {
            stmt.bindString(8, machile_id);
        }
 
        Boolean status = entity.getStatus();
        if (status != null) {
            // true becomes 1 and false becomes 0; readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(9, status ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. _id sits at offset plus
        // zero, and a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AttendanceRecord readEntity(Cursor cursor, int offset) {
        // Every column is checked for NULL first, so a missing value becomes null rather than zero
        // or an epoch date. For STATUS only zero reads as false, so a stored 2 would read as true.
        AttendanceRecord entity = new AttendanceRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // card_type
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // cardmanager_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // card_id
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // checkin_time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // img_local
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // img_server
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // machile_id
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AttendanceRecord entity, int offset) {
        // Uses the same mapping as the other readEntity but fills an existing object in place, so
        // every field is overwritten, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCard_type(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCardmanager_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCard_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCheckin_time(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setImg_local(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImg_server(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMachile_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AttendanceRecord entity, long rowId) {
        // rowId is the id SQLite assigned on insert; writing it into the entity lets later updates
        // and deletes of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AttendanceRecord entity) {
        // Returns null both for a null entity and for one whose id has not been set yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the framework update existing rows of this table.
        return true;
    }
    
}
