/*
 * Maps Device objects to rows of the DEVICE table for greenDAO. DaoMaster calls createTable and
 * dropTable. bindValues writes one entity into a prepared insert or update statement, and the two
 * readEntity methods turn a cursor row back into an entity. Column order must agree across
 * Properties, the CREATE TABLE text, the 1-based bind indices and the cursor offsets; shifting one
 * column in one place misreads every column after it.
 */
package com.dalvirix.models.daoModels;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DEVICE. Booleans are stored as INTEGER 0/1 and the photo as a BLOB.
 */
public class DeviceDao extends AbstractDao<Device, Long> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device; greenDAO reads them by reflection, in column order.
     */
    public static class Properties {
        /**
         * The only key: a Long that stays null until the row is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Actived = new Property(1, boolean.class, "actived", false, "ACTIVED");
        public final static Property Selected = new Property(2, boolean.class, "selected", false, "SELECTED");
        public final static Property Running = new Property(3, boolean.class, "running", false, "RUNNING");
        public final static Property ConnectType = new Property(4, int.class, "connectType", false, "CONNECT_TYPE");
        public final static Property ColorType = new Property(5, int.class, "colorType", false, "COLOR_TYPE");
        public final static Property Frequency = new Property(6, int.class, "frequency", false, "FREQUENCY");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property Ip = new Property(8, String.class, "ip", false, "IP");
        public final static Property Port = new Property(9, int.class, "port", false, "PORT");
        /**
         * Discovery looks controllers up by this column with Mac.eq, so one MAC is expected to
         * match at most one row.
         */
        public final static Property Mac = new Property(10, String.class, "Mac", false, "MAC");
        public final static Property ModuleID = new Property(11, String.class, "ModuleID", false, "MODULE_ID");
        public final static Property PhotoBytes = new Property(12, byte[].class, "photoBytes", false, "PHOTO_BYTES");
    }

    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, creating over an existing table does nothing; DaoMaster's onCreate passes
        // false, so there a clash fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'DEVICE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ACTIVED' INTEGER NOT NULL ," + // 1: actived
                "'SELECTED' INTEGER NOT NULL ," + // 2: selected
                "'RUNNING' INTEGER NOT NULL ," + // 3: running
                "'CONNECT_TYPE' INTEGER NOT NULL ," + // 4: connectType
                "'COLOR_TYPE' INTEGER NOT NULL ," + // 5: colorType
                "'FREQUENCY' INTEGER NOT NULL ," + // 6: frequency
                "'NAME' TEXT," + // 7: name
                "'IP' TEXT," + // 8: ip
                "'PORT' INTEGER NOT NULL ," + // 9: port
                "'MAC' TEXT," + // 10: Mac
                "'MODULE_ID' TEXT," + // 11: ModuleID
                "'PHOTO_BYTES' BLOB);"); // 12: photoBytes
    }

    /** Drops the table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With true, dropping a missing table passes; DevOpenHelper passes true when it upgrades.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEVICE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // The statement is reused from entity to entity; without clearing, a null field skipped
        // below would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indices are column index plus 1. A null id leaves _id unbound, so the INTEGER
            // PRIMARY KEY takes a new rowid on insert.
            stmt.bindLong(1, id);
        }
        // Booleans go in as 1 or 0, e.g. actived true stores 1; readEntity turns any nonzero value
        // back into true.
        stmt.bindLong(2, entity.getActived() ? 1L : 0L);
        stmt.bindLong(3, entity.getSelected() ? 1L : 0L);
        stmt.bindLong(4, entity.getRunning() ? 1L : 0L);
        stmt.bindLong(5, entity.getConnectType());
        stmt.bindLong(6, entity.getColorType());
        stmt.bindLong(7, entity.getFrequency());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }

        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(9, ip);
        }
        stmt.bindLong(10, entity.getPort());

        String Mac = entity.getMac();
        if (Mac != null) {
            stmt.bindString(11, Mac);
        }

        String ModuleID = entity.getModuleID();
        if (ModuleID != null) {
            stmt.bindString(12, ModuleID);
        }

        byte[] photoBytes = entity.getPhotoBytes();
        if (photoBytes != null) {
            stmt.bindBlob(13, photoBytes);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor, so rows from queries with
        // columns in front can be read too.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Arguments follow the Device constructor's order. The isNull checks keep NULL text, key
        // and blob as null; the NOT NULL columns are read directly.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // actived
            cursor.getShort(offset + 2) != 0, // selected
            cursor.getShort(offset + 3) != 0, // running
            cursor.getInt(offset + 4), // connectType
            cursor.getInt(offset + 5), // colorType
            cursor.getInt(offset + 6), // frequency
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ip
            cursor.getInt(offset + 9), // port
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // Mac
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ModuleID
            cursor.isNull(offset + 12) ? null : cursor.getBlob(offset + 12) // photoBytes
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Fills an existing object in place rather than creating one, with the same column mapping
        // as above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActived(cursor.getShort(offset + 1) != 0);
        entity.setSelected(cursor.getShort(offset + 2) != 0);
        entity.setRunning(cursor.getShort(offset + 3) != 0);
        entity.setConnectType(cursor.getInt(offset + 4));
        entity.setColorType(cursor.getInt(offset + 5));
        entity.setFrequency(cursor.getInt(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIp(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPort(cursor.getInt(offset + 9));
        entity.setMac(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setModuleID(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPhotoBytes(cursor.isNull(offset + 12) ? null : cursor.getBlob(offset + 12));
    }

    @Override
    protected Long updateKeyAfterInsert(Device entity, long rowId) {
        // The rowid SQLite gave the insert becomes the entity's id. A new device inserted with a
        // null id, as discovery does, holds e.g. 1 afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Device entity) {
        // A null entity gives a null key rather than failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO run UPDATE statements for stored Device rows.
        return true;
    }

}
