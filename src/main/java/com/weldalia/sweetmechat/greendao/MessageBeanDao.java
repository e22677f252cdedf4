/*
 * Maps MessageBean objects to rows of the MESSAGE_BEAN table and back for greenDAO's AbstractDao,
 * keyed by a nullable Long id kept in the _id column. One column order ties every method together:
 * the Property ordinals, the column list in createTable, the statement bind positions (ordinal
 * plus one) and the cursor offsets (read offset plus ordinal) must all agree. Booleans are stored
 * as INTEGER 0 or 1 and the two times as raw longs. On insert a null id is left unbound so SQLite
 * picks the row id, and updateKeyAfterInsert writes that id back into the entity.
 */
package com.weldalia.sweetmechat.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.db.MessageBean;
import app.db.MessageDaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_BEAN".
*/
public class MessageBeanDao extends AbstractDao<MessageBean, Long> {

    public static final String TABLENAME = "MESSAGE_BEAN";

    /**
     * Properties of entity MessageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal used for cursor offsets and, plus one, for bind
         * positions; the last is the column name, which for id is _id rather than id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property targetId = new Property(1, String.class, "targetId", false, "targetId");
        public final static Property msgType = new Property(2, String.class, "msgType", false, "msgType");
        public final static Property isTop = new Property(3, boolean.class, "isTop", false, "isTop");
        public final static Property isRead = new Property(4, boolean.class, "isRead", false, "isRead");
        public final static Property receivedTime = new Property(5, long.class, "receivedTime", false, "receivedTime");
        public final static Property sentTime = new Property(6, long.class, "sentTime", false, "sentTime");
        public final static Property isSend = new Property(7, boolean.class, "isSend", false, "isSend");
        public final static Property messageJson = new Property(8, String.class, "messageJson", false, "messageJson");
    }


    public MessageBeanDao(DaoConfig config) {
        super(config);
    }
    
    public MessageBeanDao(DaoConfig config, MessageDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an INTEGER PRIMARY KEY, so it aliases SQLite's rowid; the primitive fields are
        // NOT NULL while the three strings may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"targetId\" TEXT," + // 1: targetId
                "\"msgType\" TEXT," + // 2: msgType
                "\"isTop\" INTEGER NOT NULL ," + // 3: isTop
                "\"isRead\" INTEGER NOT NULL ," + // 4: isRead
                "\"receivedTime\" INTEGER NOT NULL ," + // 5: receivedTime
                "\"sentTime\" INTEGER NOT NULL ," + // 6: sentTime
                "\"isSend\" INTEGER NOT NULL ," + // 7: isSend
                "\"messageJson\" TEXT);"); // 8: messageJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, MessageBean entity) {
        // The statement is reused across entities, so bindings are cleared first; otherwise a null
        // field, which is skipped below, would keep the previous entity's value instead of going
        // in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound and so is inserted as NULL, letting SQLite assign the next row
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(2, targetId);
        }
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(3, msgType);
        }
        // Booleans become 1 or 0 to fit the INTEGER NOT NULL columns; readEntity turns any nonzero
        // value back into true.
        stmt.bindLong(4, entity.getIsTop() ? 1L: 0L);
        stmt.bindLong(5, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(6, entity.getReceivedTime());
        stmt.bindLong(7, entity.getSentTime());
        stmt.bindLong(8, entity.getIsSend() ? 1L: 0L);
 
        String messageJson = entity.getMessageJson();
        if (messageJson != null) {
            stmt.bindString(9, messageJson);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, MessageBean entity) {
        // Same binding as the DatabaseStatement overload, for the Android SQLiteStatement path;
        // the two must change together or the two write paths would put different values in the
        // same columns.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(2, targetId);
        }
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(3, msgType);
        }
        stmt.bindLong(4, entity.getIsTop() ? 1L: 0L);
        stmt.bindLong(5, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(6, entity.getReceivedTime());
        stmt.bindLong(7, entity.getSentTime());
        stmt.bindLong(8, entity.getIsSend() ? 1L: 0L);
 
        String messageJson = entity.getMessageJson();
        if (messageJson != null) {
            stmt.bindString(9, messageJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column, the first one at the given offset; a NULL there gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MessageBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, so they must match the order of MessageBean's
        // constructor parameters; the NOT NULL columns are read without an isNull check.
        MessageBean entity = new MessageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // targetId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msgType
            cursor.getShort(offset + 3) != 0, // isTop
            cursor.getShort(offset + 4) != 0, // isRead
            cursor.getLong(offset + 5), // receivedTime
            cursor.getLong(offset + 6), // sentTime
            cursor.getShort(offset + 7) != 0, // isSend
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // messageJson
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MessageBean entity, int offset) {
        // Refills an existing object in place, with the same column-to-field mapping as the
        // overload that builds a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTargetId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsTop(cursor.getShort(offset + 3) != 0);
        entity.setIsRead(cursor.getShort(offset + 4) != 0);
        entity.setReceivedTime(cursor.getLong(offset + 5));
        entity.setSentTime(cursor.getLong(offset + 6));
        entity.setIsSend(cursor.getShort(offset + 7) != 0);
        entity.setMessageJson(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    public final Long updateKeyAfterInsert(MessageBean entity, long rowId) {
        // Because _id aliases the rowid, the row id returned by the insert is the new id; storing
        // it lets later updates and deletes find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MessageBean entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageBean entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
