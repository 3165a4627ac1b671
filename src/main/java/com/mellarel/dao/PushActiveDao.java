/*
 * Maps PushActive objects to the fourteen-column PUSH_ACTIVE table for greenDAO. createTable and
 * dropTable build the schema, and bindValues writes an entity into a prepared statement. The two
 * readEntity methods and readKey read a cursor row back, and updateKeyAfterInsert puts the
 * assigned row id on the entity. Property ordinals, CREATE TABLE column order and cursor offsets
 * all use positions 0 to 13, and statement parameter numbers are those positions plus one. status
 * and create_time are NOT NULL primitives; every other column may be NULL.
 */
package com.mellarel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table PUSH_ACTIVE (greenDAO 1.3).
 */
public class PushActiveDao extends AbstractDao<PushActive, Long> {

    public static final String TABLENAME = "PUSH_ACTIVE";

    /**
     * Properties of entity PushActive.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are the column position, Java type, field name, primary-key flag and SQL
         * column name, so the field id maps to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Active_id = new Property(2, String.class, "active_id", false, "ACTIVE_ID");
        public final static Property Topic = new Property(3, String.class, "topic", false, "TOPIC");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
        public final static Property Place = new Property(5, String.class, "place", false, "PLACE");
        /**
         * DESC is an SQL keyword; createTable quotes every column name, which lets it serve as a
         * column name.
         */
        public final static Property Desc = new Property(6, String.class, "desc", false, "DESC");
        public final static Property Tags = new Property(7, String.class, "tags", false, "TAGS");
        /**
         * Typed as int.class, not Integer, to match the primitive field and the NOT NULL column.
         */
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property Nickname = new Property(9, String.class, "nickname", false, "NICKNAME");
        public final static Property Username = new Property(10, String.class, "username", false, "USERNAME");
        public final static Property Uid = new Property(11, String.class, "uid", false, "UID");
        public final static Property Avatar = new Property(12, String.class, "avatar", false, "AVATAR");
        public final static Property Create_time = new Property(13, long.class, "create_time", false, "CREATE_TIME");
    };

    public PushActiveDao(DaoConfig config) {
        super(config);
    }

    public PushActiveDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint makes a second create fail with an SQL error, while "IF NOT EXISTS "
        // turns it into a no-op.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'PUSH_ACTIVE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' TEXT," + // 1: type
                "'ACTIVE_ID' TEXT," + // 2: active_id
                "'TOPIC' TEXT," + // 3: topic
                "'TIME' TEXT," + // 4: time
                "'PLACE' TEXT," + // 5: place
                "'DESC' TEXT," + // 6: desc
                "'TAGS' TEXT," + // 7: tags
                "'STATUS' INTEGER NOT NULL ," + // 8: status
                "'NICKNAME' TEXT," + // 9: nickname
                "'USERNAME' TEXT," + // 10: username
                "'UID' TEXT," + // 11: uid
                "'AVATAR' TEXT," + // 12: avatar
                "'CREATE_TIME' INTEGER NOT NULL );"); // 13: create_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUSH_ACTIVE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PushActive entity) {
        // Clearing first makes every null field skipped below go in as SQL NULL rather than a
        // value left from the previous entity bound to this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite picks a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }

        String active_id = entity.getActive_id();
        if (active_id != null) {
            stmt.bindString(3, active_id);
        }

        String topic = entity.getTopic();
        if (topic != null) {
            stmt.bindString(4, topic);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }

        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(6, place);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(7, desc);
        }

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(8, tags);
        }
        // Bound unconditionally because a primitive cannot be null; parameter 9 is column position
        // 8.
        stmt.bindLong(9, entity.getStatus());

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(10, nickname);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(11, username);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(12, uid);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(13, avatar);
        }
        // Parameter 14 is column position 13 and is always bound; a fresh PushActive() writes 0
        // here.
        stmt.bindLong(14, entity.getCreate_time());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; with offset 3, id comes from
        // column 3 and create_time from column 16.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected PushActive readEntity(Cursor cursor, int offset) {
        // Text columns are checked for NULL so they stay null, while status and create_time are
        // read directly because their NOT NULL columns always hold a value.
        PushActive entity = new PushActive( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // active_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // topic
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // time
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // place
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // desc
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // tags
                cursor.getInt(offset + 8), // status
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // nickname
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // username
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // uid
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // avatar
                cursor.getLong(offset + 13) // create_time
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PushActive entity, int offset) {
        // Fills an existing object in place using the same offsets as the constructing readEntity,
        // so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setActive_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTopic(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlace(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDesc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTags(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // No null check is needed because the STATUS column is NOT NULL.
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setNickname(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUsername(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAvatar(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCreate_time(cursor.getLong(offset + 13));
    }

    @Override
    protected Long updateKeyAfterInsert(PushActive entity, long rowId) {
        // Writes the new row id into the entity so a later update or delete can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PushActive entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows update() on this entity type.
        return true;
    }

}
