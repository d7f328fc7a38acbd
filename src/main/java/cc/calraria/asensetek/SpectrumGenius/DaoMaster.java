/*
 * Ties the database schema together for greenDAO: it creates or drops every entity table, records
 * each DAO class so sessions can be built, and supplies SQLiteOpenHelper subclasses for opening
 * the database. The schema version is passed both to the base master and to the helper, so when it
 * is above the version stored in an existing database, Android calls DevOpenHelper.onUpgrade with
 * the old and new numbers, which replays the table upgrades step by step. A new database instead
 * goes through onCreate, which builds every table at the current version.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this without adding a matching branch in DevOpenHelper.onUpgrade leaves the new step
     * with no table changes.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Tables are created one at a time in this order; the flag is handed to each DAO, and
        // onCreate passes false because it runs only for a newly created database.
        AgentDao.createTable(db, ifNotExists);
        FilterDao.createTable(db, ifNotExists);
        ManufacturerDao.createTable(db, ifNotExists);
        MeasurementDao.createTable(db, ifNotExists);
        ParameterDao.createTable(db, ifNotExists);
        ProductDao.createTable(db, ifNotExists);
        RadarPointDao.createTable(db, ifNotExists);
        SpectrumPointDao.createTable(db, ifNotExists);
        TrialDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AgentDao.dropTable(db, ifExists);
        FilterDao.dropTable(db, ifExists);
        ManufacturerDao.dropTable(db, ifExists);
        MeasurementDao.dropTable(db, ifExists);
        ParameterDao.dropTable(db, ifExists);
        ProductDao.dropTable(db, ifExists);
        RadarPointDao.dropTable(db, ifExists);
        SpectrumPointDao.dropTable(db, ifExists);
        TrialDao.dropTable(db, ifExists);
    }
    
    /**
     * Each registered class gets a DaoConfig in daoConfigMap; DaoSession looks up all nine classes
     * in that map, so a DAO added to the schema must be registered here too.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AgentDao.class);
        registerDaoClass(FilterDao.class);
        registerDaoClass(ManufacturerDao.class);
        registerDaoClass(MeasurementDao.class);
        registerDaoClass(ParameterDao.class);
        registerDaoClass(ProductDao.class);
        registerDaoClass(RadarPointDao.class);
        registerDaoClass(SpectrumPointDao.class);
        registerDaoClass(TrialDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The default session caches loaded entities in a session-wide identity scope, so within
        // one session the same row loads as the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link DaoMaster#createAllTables(SQLiteDatabase, boolean)} in {@link #onCreate(SQLiteDatabase)}.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Upgrades the measurement and trial tables one schema version at a time. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + fromVersion + " to " + toVersion);
            // Each branch is one version step, and a jump such as 2 to 5 runs the steps 2 to 3,
            // 3 to 4 and 4 to 5 in turn.
            for (int oldVersion = fromVersion, newVersion = fromVersion + 1; newVersion <= toVersion; oldVersion++, newVersion++) {
                if (oldVersion == 1 && newVersion == 2) {
                    MeasurementDao.upgradeTable(db, oldVersion, newVersion);
                } else if (oldVersion == 2 && newVersion == 3) {
                    MeasurementDao.upgradeTable(db, oldVersion, newVersion);
                    // The trial table changes only in the steps 2 to 3 and 3 to 4, while the
                    // measurement table changes in every step.
                    TrialDao.upgradeTable(db, oldVersion, newVersion);
                } else if (oldVersion == 3 && newVersion == 4) {
                    MeasurementDao.upgradeTable(db, oldVersion, newVersion);
                    TrialDao.upgradeTable(db, oldVersion, newVersion);
                } else if (oldVersion == 4 && newVersion == 5) {
                    MeasurementDao.upgradeTable(db, oldVersion, newVersion);
                }
            }
        }
    }

}
