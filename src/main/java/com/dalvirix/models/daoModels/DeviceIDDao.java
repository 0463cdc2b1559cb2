/*
 * Maps DeviceID objects, a key plus three optional integer parts, to the DEVICE_ID table for
 * greenDAO. It follows the same scheme as the DEVICE table's DAO: bindValues writes 1-based
 * parameters, and readEntity reads offset-based cursor columns in the same order as the Properties
 * and the CREATE TABLE text.
 */
package com.dalvirix.models.daoModels;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DEVICE_ID. The three ID parts may be null and are stored as NULL then.
 */
public class DeviceIDDao extends AbstractDao<DeviceID, Long> {

    public static final String TABLENAME = "DEVICE_ID";

    /**
     * Properties of entity DeviceID; greenDAO reads them by reflection, in column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Integer rather than int lets each part be null, which is why these columns carry no NOT
         * NULL.
         */
        public final static Property FirstID = new Property(1, Integer.class, "firstID", false, "FIRST_ID");
        public final static Property MiddleID = new Property(2, Integer.class, "middleID", false, "MIDDLE_ID");
        public final static Property LastID = new Property(3, Integer.class, "lastID", false, "LAST_ID");
    }

    public DeviceIDDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // DaoMaster passes false on a fresh database and true only where the table may already
        // exist.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'DEVICE_ID' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FIRST_ID' INTEGER," + // 1: firstID
                "'MIDDLE_ID' INTEGER," + // 2: middleID
                "'LAST_ID' INTEGER);"); // 3: lastID
    }

    /** Drops the table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEVICE_ID'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeviceID entity) {
        // Clearing first means a null part stays NULL instead of carrying the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer firstID = entity.getFirstID();
        if (firstID != null) {
            // The Integer is unboxed to a long, e.g. firstID 7 binds 7 at index 2.
            stmt.bindLong(2, firstID);
        }

        Integer middleID = entity.getMiddleID();
        if (middleID != null) {
            stmt.bindLong(3, middleID);
        }

        Integer lastID = entity.getLastID();
        if (lastID != null) {
            stmt.bindLong(4, lastID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first of this entity's columns, at offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceID readEntity(Cursor cursor, int offset) {
        // getInt on a NULL column would give 0, so the isNull checks are what keep a missing part
        // distinct from a stored 0.
        DeviceID entity = new DeviceID( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // firstID
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // middleID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // lastID
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceID entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFirstID(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMiddleID(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLastID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(DeviceID entity, long rowId) {
        // The generated rowid becomes the id, so the object can be updated or deleted by key right
        // away.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceID entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update existing DEVICE_ID rows in place.
        return true;
    }

}
