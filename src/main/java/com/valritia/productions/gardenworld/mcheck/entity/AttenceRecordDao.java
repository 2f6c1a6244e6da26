/*
 * Maps AttenceRecord objects to and from the ATTENCE_RECORD SQLite table through greenDAO's
 * AbstractDao, using the Long id as the key. Properties fixes each field's column position and
 * name. createTable and dropTable manage the schema, and bindValues writes an entity into a
 * prepared statement. readKey and the readEntity methods read values back from a cursor at a given
 * column offset. Positions 0 to 5 must stay aligned across Properties, the CREATE TABLE statement,
 * bindValues (shifted by one) and the readers, so adding or reordering a column means changing all
 * four.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ATTENCE_RECORD".
*/
public class AttenceRecordDao extends AbstractDao<AttenceRecord, Long> {

    public static final String TABLENAME = "ATTENCE_RECORD";

    /**
     * Properties of entity AttenceRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The primary-key flag and ordinal 0 make id the key, stored in the _id column; the other
         * ordinals give each field's column position used by the cursor readers.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Card_type = new Property(1, String.class, "card_type", false, "CARD_TYPE");
        public final static Property Card_id = new Property(2, String.class, "card_id", false, "CARD_ID");
        public final static Property Checkin_time = new Property(3, String.class, "checkin_time", false, "CHECKIN_TIME");
        public final static Property Img_name = new Property(4, String.class, "img_name", false, "IMG_NAME");
        public final static Property Machile_id = new Property(5, String.class, "machile_id", false, "MACHILE_ID");
    };


    public AttenceRecordDao(DaoConfig config) {
        super(config);
    }
    
    public AttenceRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'ATTENCE_RECORD'
        // (...), so calling it when the table exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id lets SQLite assign the key when bindValues leaves parameter 1
        // unbound because id is null.
        db.execSQL("CREATE TABLE " + constraint + "'ATTENCE_RECORD' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CARD_TYPE' TEXT," + // 1: card_type
                "'CARD_ID' TEXT," + // 2: card_id
                "'CHECKIN_TIME' TEXT," + // 3: checkin_time
                "'IMG_NAME' TEXT," + // 4: img_name
                "'MACHILE_ID' TEXT);"); // 5: machile_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ATTENCE_RECORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AttenceRecord entity) {
        // The statement is reused between entities, so it must be cleared first; a null field is
        // skipped below, and without this reset that parameter would keep the previous entity's
        // value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are numbered from 1, so each field binds at its Properties ordinal
            // plus one; a null id stays unbound so the database generates the key.
            stmt.bindLong(1, id);
        }
 
        String card_type = entity.getCard_type();
        if (card_type != null) {
            stmt.bindString(2, card_type);
        }
 
        String card_id = entity.getCard_id();
        if (card_id != null) {
            stmt.bindString(3, card_id);
        }
 
        String checkin_time = entity.getCheckin_time();
        if (checkin_time != null) {
            stmt.bindString(4, checkin_time);
        }
 
        String img_name = entity.getImg_name();
        if (img_name != null) {
            stmt.bindString(5, img_name);
        }
 
        String machile_id = entity.getMachile_id();
        if (machile_id != null) {
            stmt.bindString(6, machile_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0, and a NULL column yields a null Long rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AttenceRecord readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so a query that selects other
        // columns first can still read it. Each NULL column becomes a null field.
        AttenceRecord entity = new AttenceRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // card_type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // card_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // checkin_time
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // img_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // machile_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AttenceRecord entity, int offset) {
        // Refills an existing object from the same positions instead of creating a new one; every
        // field is overwritten, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCard_type(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCard_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCheckin_time(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImg_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMachile_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AttenceRecord entity, long rowId) {
        // Copies the row id that SQLite assigned on insert into the entity, so later updates and
        // deletes address the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AttenceRecord entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this entity.
        return true;
    }
    
}
