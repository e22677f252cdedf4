/*
 * Ties MessageBeanDao to a schema version and opens the database through nested helper classes.
 * OpenHelper creates the message table when a database file is new. UpgradeHelper adds the rule
 * that any version change drops every table and creates it again, which loses all stored messages.
 * Each master registers the DAO class so its config map has an entry. newSession and createSession
 * build MessageDaoSession objects from that map, using a per-session identity scope unless a scope
 * is passed in.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.weldalia.sweetmechat.greendao.MessageBeanDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master
 */
public class MessageDaoMaster extends AbstractDaoMaster {
    /**
     * A database whose stored version differs from this number goes through onUpgrade. With
     * UpgradeHelper that wipes the message table.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * ifNotExists decides whether the statement tolerates a table that already exists.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        MessageBeanDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        MessageBeanDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all tables on upgrade!
     */
    public static class UpgradeHelper extends OpenHelper {
        public UpgradeHelper(Context context, String name) {
            super(context, name);
        }

        public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The tables are dropped first and then recreated by onCreate, so the new schema
            // starts empty. If onCreate ran first, it would run into the old table.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, MessageDaoMaster.SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, MessageDaoMaster.SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + MessageDaoMaster.SCHEMA_VERSION);
            // Plain create with no existence check is enough here, because onCreate runs only for
            // a fresh database or right after the drop in onUpgrade.
            createAllTables(db, false);
        }
    }

    public MessageDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public MessageDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registering the class puts its DaoConfig into daoConfigMap. MessageDaoSession looks that
        // entry up and clones it, so sessions depend on this call.
        registerDaoClass(MessageBeanDao.class);
    }

    /**
     * create session
     */
    public static MessageDaoSession createSession(Context context, String dbName) {
        // Every call opens a new helper and a new master, so repeated calls do not share one
        // identity scope.
        Database db = new UpgradeHelper(context, dbName).getWritableDb();
        return new MessageDaoMaster(db).newSession();
    }

    @Override
    public MessageDaoSession newSession() {
        // Sessions from this overload use a Session identity scope, so within one session a row
        // loaded twice comes back as the same object.
        return new MessageDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public MessageDaoSession newSession(IdentityScopeType type) {
        return new MessageDaoSession(db, type, daoConfigMap);
    }

}
