/*
 * Maps Child entities to the SQLite table CHILD for greenDAO: createTable defines eleven columns,
 * bindValues writes an entity into a prepared statement, and both readEntity methods read a cursor
 * row back. One column position is shared by the Properties ordinal, the CREATE TABLE order, the
 * bind index (ordinal plus one) and the cursor offset, so a column can only move if all four move
 * together. The key is the card id string, which is the table's primary key and is what getKey and
 * updateKeyAfterInsert return.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CHILD".
*/
public class ChildDao extends AbstractDao<Child, String> {

    /**
     * Matches the name written literally in createTable; the two must be changed together.
     */
    public static final String TABLENAME = "CHILD";

    /**
     * Properties of entity Child.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        // The card id is the key, so one card maps to exactly one stored child.
        public final static Property Child_cardid = new Property(0, String.class, "child_cardid", true, "CHILD_CARDID");
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; only
         * Child_cardid has the key flag set.
         */
        public final static Property Cardmanager_id = new Property(1, Integer.class, "cardmanager_id", false, "CARDMANAGER_ID");
        /**
         * child_id is an ordinary column with no unique constraint, so several card ids can carry
         * the same child id.
         */
        public final static Property Child_id = new Property(2, String.class, "child_id", false, "CHILD_ID");
        public final static Property Child_no = new Property(3, String.class, "child_no", false, "CHILD_NO");
        public final static Property Child_name = new Property(4, String.class, "child_name", false, "CHILD_NAME");
        public final static Property Child_sex = new Property(5, String.class, "child_sex", false, "CHILD_SEX");
        public final static Property Gc_id = new Property(6, String.class, "gc_id", false, "GC_ID");
        public final static Property Gc_name = new Property(7, String.class, "gc_name", false, "GC_NAME");
        public final static Property Child_birthday = new Property(8, String.class, "child_birthday", false, "CHILD_BIRTHDAY");
        public final static Property Child_time = new Property(9, String.class, "child_time", false, "CHILD_TIME");
        /**
         * Ordinal 10 is the last column, so a row of this table spans cursor offsets offset
         * through offset plus 10.
         */
        public final static Property Child_img = new Property(10, String.class, "child_img", false, "CHILD_IMG");
    };


    /**
     * The DaoConfig carries the database for this table; CommonDao builds it with ChildDao.class.
     */
    public ChildDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing CHILD table is kept as it is instead of the statement
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CARDMANAGER_ID is INTEGER to match the Integer property, every other column is TEXT; the
        // card id is a NOT NULL primary key, so an insert with a null card id is rejected by
        // SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'CHILD' (" + //
                "'CHILD_CARDID' TEXT PRIMARY KEY NOT NULL ," + // 0: child_cardid
                "'CARDMANAGER_ID' INTEGER," + // 1: cardmanager_id
                "'CHILD_ID' TEXT," + // 2: child_id
                "'CHILD_NO' TEXT," + // 3: child_no
                "'CHILD_NAME' TEXT," + // 4: child_name
                "'CHILD_SEX' TEXT," + // 5: child_sex
                "'GC_ID' TEXT," + // 6: gc_id
                "'GC_NAME' TEXT," + // 7: gc_name
                "'CHILD_BIRTHDAY' TEXT," + // 8: child_birthday
                "'CHILD_TIME' TEXT," + // 9: child_time
                "'CHILD_IMG' TEXT);"); // 10: child_img
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Child entity) {
        // Bindings stay on a statement until cleared, so without this a field that is null now
        // would keep the previous entity's value.
        stmt.clearBindings();
 
        // Each bind index is the property ordinal plus one, since SQLite parameters count from 1;
        // a null field is skipped and so stays NULL.
        String child_cardid = entity.getChild_cardid();
        if (child_cardid != null) {
            stmt.bindString(1, child_cardid);
        }
 
        Integer cardmanager_id = entity.getCardmanager_id();
        if (cardmanager_id != null) {
            // The Integer is widened to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(2, cardmanager_id);
        }
 
        String child_id = entity.getChild_id();
        if (child_id != null) {
            stmt.bindString(3, child_id);
        }
 
        String child_no = entity.getChild_no();
        if (child_no != null) {
            stmt.bindString(4, child_no);
        }
 
        String child_name = entity.getChild_name();
        if (child_name != null) {
            stmt.bindString(5, child_name);
        }
 
        String child_sex = entity.getChild_sex();
        if (child_sex != null) {
            stmt.bindString(6, child_sex);
        }
 
        String gc_id = entity.getGc_id();
        if (gc_id != null) {
            stmt.bindString(7, gc_id);
        }
 
        String gc_name = entity.getGc_name();
        if (gc_name != null) {
            stmt.bindString(8, gc_name);
        }
 
        String child_birthday = entity.getChild_birthday();
        if (child_birthday != null) {
            stmt.bindString(9, child_birthday);
        }
 
        String child_time = entity.getChild_time();
        if (child_time != null) {
            stmt.bindString(10, child_time);
        }
 
        String child_img = entity.getChild_img();
        if (child_img != null) {
            stmt.bindString(11, child_img);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Child readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull first, so an SQL NULL becomes a null field for each
        // of the eleven values, including the Integer.
        Child entity = new Child( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // child_cardid
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // cardmanager_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // child_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // child_no
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // child_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // child_sex
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // gc_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // gc_name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // child_birthday
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // child_time
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // child_img
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Child entity, int offset) {
        // Overwrites every field of an existing Child in place, the key included, using the same
        // offsets as the constructor path.
        entity.setChild_cardid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCardmanager_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setChild_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChild_no(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChild_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChild_sex(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGc_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGc_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setChild_birthday(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setChild_time(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setChild_img(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Child entity, long rowId) {
        // The key is the card id the entity already carries, not the SQLite row id.
        return entity.getChild_cardid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Child entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getChild_cardid();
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
