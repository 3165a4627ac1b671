/*
 * Maps Person objects to the PERSON table for greenDAO. createTable and dropTable build the
 * schema, and bindValues copies an entity into a prepared statement. readEntity and readKey read
 * an entity back from a cursor row, and updateKeyAfterInsert stores the new row id on the entity.
 * Column positions are fixed (id 0, uid 1, username 2, nickname 3, avatar 4), and statement
 * parameters are those positions plus one.
 */
package com.mellarel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table PERSON (greenDAO 1.3).
 */
public class PersonDao extends AbstractDao<Person, Long> {

    public static final String TABLENAME = "PERSON";

    /**
     * Properties of entity Person.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals must match both the CREATE TABLE column order and the cursor offsets
         * in readEntity; reordering one without the others mixes up fields.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
    };

    public PersonDao(DaoConfig config) {
        super(config);
    }

    public PersonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, createTable on an existing table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'PERSON' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'USERNAME' TEXT," + // 2: username
                "'NICKNAME' TEXT," + // 3: nickname
                "'AVATAR' TEXT);"); // 4: avatar
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PERSON'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Person entity) {
        // Null fields are skipped below, so clearing first makes each skipped field go in as SQL
        // NULL rather than a value left from the previous entity bound to this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns a new row id for this INTEGER
        // PRIMARY KEY on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; with offset 5 the id is read
        // from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Person readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so a NULL column becomes null in the entity rather
        // than a default value from the getter.
        Person entity = new Person( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickname
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // avatar
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Person entity, int offset) {
        // Refreshes an existing object in place using the same offsets as the constructing
        // readEntity, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(Person entity, long rowId) {
        // Writes the row id SQLite used back onto the entity so it can later be updated or deleted
        // by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Person entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update() be used for this entity type.
        return true;
    }

}
