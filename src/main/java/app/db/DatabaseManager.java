/*
 * Opens the message database once through init and keeps its master and session in static fields
 * that the whole app shares. init builds an UpgradeHelper for the fixed file name, takes a
 * writable database from it, wraps that in a MessageDaoMaster and opens one session. getDaoSession
 * returns that session, and it is null until init has run. getInstance hands out a lazily created
 * singleton, which holds no state of its own.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DatabaseManager
 */
public class DatabaseManager {

    /**
     * DB name
     */
    public static final String DB_NAME = "candy_m.db";
    /**
     * DB Master
     */
    public static MessageDaoMaster daoMaster;
    /**
     * Database Session
     */
    public static MessageDaoSession daoSession;
    /**
     * Singleton
     */
    public volatile static DatabaseManager instance;

    /**
     * Init and register DB data
     */
    public static void init(Context context) {
        SQLiteOpenHelper papersDevOpenHelper = new MessageDaoMaster.UpgradeHelper(context, DB_NAME);
        // Opening the writable database is what creates the tables on first use, or drops and
        // recreates them when the schema version changes.
        daoMaster = new MessageDaoMaster(papersDevOpenHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    /**
     * Get Session
     */
    public static MessageDaoSession getDaoSession() {
        return daoSession;
    }


    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                // The second check inside the lock keeps two racing threads from each creating an
                // instance, and the volatile field makes the finished object visible to both.
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }
}
