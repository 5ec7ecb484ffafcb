/*
 * Lazily creates one process-wide helper that opens the app's SQLite database and builds a
 * greenDAO session over it. getHelper is synchronized, so concurrent first calls still produce a
 * single instance. The constructor opens the writable database, which on first run makes
 * SQLiteOpenHelper call onCreate to build the tables. The daoSession is static and set inside the
 * constructor, so callers must go through getHelper before getDaoSession returns anything but
 * null.
 */
package cat.playful.sounds.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.database.dao.DaoMaster;
import cat.playful.sounds.database.dao.DaoSession;

import org.greenrobot.greendao.database.StandardDatabase;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for databases created at a lower version.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "sounds.db";

    private static DaoSession daoSession;
    private static DatabaseHelper instance;

    private DatabaseHelper() {
        super(SoundsApplication.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase opens the file and, when it does not exist yet, runs onCreate before
        // returning, so the tables exist before the session is built.
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    public static synchronized DatabaseHelper getHelper() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }

        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // false emits plain CREATE TABLE without IF NOT EXISTS, which holds because onCreate runs
        // only for a newly created database file.
        DaoMaster.createAllTables(new StandardDatabase(db), false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
