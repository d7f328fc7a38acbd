/*
 * Maps Trial entities to the 19 columns of the TRIAL table for greenDAO's AbstractDao. It also
 * adds columns to an existing table one schema step at a time in upgradeTable. bindValues stores
 * Booleans as 0/1 integers and Dates as epoch milliseconds, and readEntity reverses both. The four
 * measuring-condition floats are primitives in NOT NULL columns, so they are bound and read
 * without null checks. attachEntity gives each loaded or inserted Trial the session, which it
 * needs to load its product, agent and measurements lazily.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TRIAL".
 */
public class TrialDao extends AbstractDao<Trial, Long> {

    public static final String TABLENAME = "TRIAL";

    /**
     * Properties of entity Trial.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 18 follow the column order of createTable. The bind index in bindValues is
         * ordinal + 1, and the cursor column in readEntity is offset + ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Notes = new Property(2, String.class, "notes", false, "NOTES");
        public final static Property SelectedParams = new Property(3, String.class, "selectedParams", false, "SELECTED_PARAMS");
        public final static Property ActiveEllipse = new Property(4, Integer.class, "activeEllipse", false, "ACTIVE_ELLIPSE");
        public final static Property ActiveQuad = new Property(5, Integer.class, "activeQuad", false, "ACTIVE_QUAD");
        public final static Property HasSavedImages = new Property(6, Boolean.class, "hasSavedImages", false, "HAS_SAVED_IMAGES");
        public final static Property ImagePath = new Property(7, String.class, "imagePath", false, "IMAGE_PATH");
        public final static Property Timestamp = new Property(8, java.util.Date.class, "timestamp", false, "TIMESTAMP");
        public final static Property Filename = new Property(9, String.class, "filename", false, "FILENAME");
        /**
         * float.class is a primitive type, so these four properties can never be null, matching
         * the REAL NOT NULL columns.
         */
        public final static Property Temperature = new Property(10, float.class, "temperature", false, "TEMPERATURE");
        public final static Property Humidity = new Property(11, float.class, "humidity", false, "HUMIDITY");
        public final static Property Distance = new Property(12, float.class, "distance", false, "DISTANCE");
        public final static Property LampWarmingTime = new Property(13, float.class, "lampWarmingTime", false, "LAMP_WARMING_TIME");
        public final static Property WithBackgroundLight = new Property(14, Boolean.class, "withBackgroundLight", false, "WITH_BACKGROUND_LIGHT");
        public final static Property Latitude = new Property(15, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(16, String.class, "longitude", false, "LONGITUDE");
        /**
         * PRODUCT_ID and AGENT_ID are only ids; Trial.getProduct and getAgent load the rows
         * through the session when the id differs from the one last resolved.
         */
        public final static Property ProductId = new Property(17, Long.class, "productId", false, "PRODUCT_ID");
        public final static Property AgentId = new Property(18, Long.class, "agentId", false, "AGENT_ID");
    }

    /**
     * Passed to each attached Trial, which reaches ProductDao, AgentDao and MeasurementDao through
     * it.
     */
    private DaoSession daoSession;

    public TrialDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TIMESTAMP holds epoch milliseconds. HAS_SAVED_IMAGES and WITH_BACKGROUND_LIGHT hold 0 or
        // 1. Only the four measuring-condition columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'TRIAL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' INTEGER," + // 1: type
                "'NOTES' TEXT," + // 2: notes
                "'SELECTED_PARAMS' TEXT," + // 3: selectedParams
                "'ACTIVE_ELLIPSE' INTEGER," + // 4: activeEllipse
                "'ACTIVE_QUAD' INTEGER," + // 5: activeQuad
                "'HAS_SAVED_IMAGES' INTEGER," + // 6: hasSavedImages
                "'IMAGE_PATH' TEXT," + // 7: imagePath
                "'TIMESTAMP' INTEGER," + // 8: timestamp
                "'FILENAME' TEXT," + // 9: filename
                "'TEMPERATURE' REAL NOT NULL," + // 10: temperature
                "'HUMIDITY' REAL NOT NULL," + // 11: humidity
                "'DISTANCE' REAL NOT NULL," + // 12: distance
                "'LAMP_WARMING_TIME' REAL NOT NULL," + // 13: lampWarmingTime
                "'WITH_BACKGROUND_LIGHT' INTEGER," + // 14: withBackgroundLight
                "'LATITUDE' TEXT," + // 15: latitude
                "'LONGITUDE' TEXT," + // 16: longitude
                "'PRODUCT_ID' INTEGER," + // 17: productId
                "'AGENT_ID' INTEGER);"); // 18: agentId
    }

    /**
     * Adds the columns of one schema step: the measuring conditions and the background-light flag
     * in 2 to 3, the position in 3 to 4. Rows that existed before read back -999 (not recorded),
     * false and "" in them.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only exact single steps match. A call with 2 and 4 fits neither branch and leaves the
        // table unchanged, so reaching version 4 from 2 takes the calls (2,3) and then (3,4).
        if (oldVersion == 2 && newVersion == 3) {
            // SQLite only adds a NOT NULL column when it has a non-null default, so existing rows
            // get -999 here, as they do in the next three columns.
            db.execSQL("ALTER TABLE 'TRIAL' " +
                    "ADD COLUMN TEMPERATURE REAL NOT NULL DEFAULT -999");
            db.execSQL("ALTER TABLE 'TRIAL' " +
                    "ADD COLUMN HUMIDITY REAL NOT NULL DEFAULT -999");
            db.execSQL("ALTER TABLE 'TRIAL' " +
                    "ADD COLUMN DISTANCE REAL NOT NULL DEFAULT -999");
            db.execSQL("ALTER TABLE 'TRIAL' " +
                    "ADD COLUMN LAMP_WARMING_TIME REAL NOT NULL DEFAULT -999");
            // Existing rows get 0, which readEntity turns into false through getShort != 0.
            db.execSQL("ALTER TABLE 'TRIAL' " +
                    "ADD COLUMN WITH_BACKGROUND_LIGHT INTEGER DEFAULT 0");
        } else if (oldVersion == 3 && newVersion == 4) {
            // Existing rows read back as "" rather than null, for both LATITUDE and LONGITUDE.
            db.execSQL("ALTER TABLE 'TRIAL' " +
                    "ADD COLUMN LATITUDE TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE 'TRIAL' " +
                    "ADD COLUMN LONGITUDE TEXT DEFAULT ''");
        }
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRIAL'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Trial entity) {
        // Clears the previous bindings so that each null field skipped below is stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(3, notes);
        }

        String selectedParams = entity.getSelectedParams();
        if (selectedParams != null) {
            stmt.bindString(4, selectedParams);
        }

        Integer activeEllipse = entity.getActiveEllipse();
        if (activeEllipse != null) {
            stmt.bindLong(5, activeEllipse);
        }

        Integer activeQuad = entity.getActiveQuad();
        if (activeQuad != null) {
            stmt.bindLong(6, activeQuad);
        }

        Boolean hasSavedImages = entity.getHasSavedImages();
        if (hasSavedImages != null) {
            // true binds 1 and false binds 0. A null Boolean is skipped, so the column stays NULL
            // and reads back as null.
            stmt.bindLong(7, hasSavedImages ? 1l: 0l);
        }

        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(8, imagePath);
        }

        java.util.Date timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // Stored as milliseconds since the epoch; readEntity rebuilds it with new
            // Date(millis).
            stmt.bindLong(9, timestamp.getTime());
        }

        String filename = entity.getFilename();
        if (filename != null) {
            stmt.bindString(10, filename);
        }

        // Bound unconditionally because the value is a primitive; -999 for "not recorded" is
        // stored like any other number.
        stmt.bindDouble(11, entity.getTemperature());

        stmt.bindDouble(12, entity.getHumidity());

        stmt.bindDouble(13, entity.getDistance());

        stmt.bindDouble(14, entity.getLampWarmingTime());

        Boolean withBackgroundLight = entity.getWithBackgroundLight();
        if (withBackgroundLight != null) {
            // Same 1/0 encoding as hasSavedImages.
            stmt.bindLong(15, withBackgroundLight ? 1l: 0l);
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(16, latitude);
        }

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(17, longitude);
        }

        Long productId = entity.getProductId();
        if (productId != null) {
            // Bind index 18 is property ordinal 17 plus one, the same shift used for every column
            // here.
            stmt.bindLong(18, productId);
        }

        Long agentId = entity.getAgentId();
        if (agentId != null) {
            stmt.bindLong(19, agentId);
        }
    }

    @Override
    protected void attachEntity(Trial entity) {
        super.attachEntity(entity);
        // Runs on every loaded or inserted Trial, so its getProduct, getAgent, getMeasurementList
        // and delete can reach the DAOs; without it they throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Trial readEntity(Cursor cursor, int offset) {
        // Column offset+k feeds constructor argument k. Columns 10 to 13 are NOT NULL, so getFloat
        // reads them without an isNull check.
        Trial entity = new Trial( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // notes
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // selectedParams
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // activeEllipse
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // activeQuad
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // hasSavedImages
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imagePath
                cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // timestamp
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // filename
                cursor.getFloat(offset + 10), // temperature
                cursor.getFloat(offset + 11), // humidity
                cursor.getFloat(offset + 12), // distance
                cursor.getFloat(offset + 13), // lampWarmingTime
                cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // withBackgroundLight
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // latitude
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // longitude
                cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // productId
                cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18) // agentId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Trial entity, int offset) {
        // Refreshes an existing instance in place. The setters change only the ids, so getProduct
        // and getAgent reload once productId or agentId differs from the key they last resolved,
        // while a cached measurementList is kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setNotes(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSelectedParams(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setActiveEllipse(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setActiveQuad(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setHasSavedImages(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setImagePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTimestamp(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setFilename(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTemperature(cursor.getFloat(offset + 10));
        entity.setHumidity(cursor.getFloat(offset + 11));
        entity.setDistance(cursor.getFloat(offset + 12));
        entity.setLampWarmingTime(cursor.getFloat(offset + 13));
        entity.setWithBackgroundLight(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setLatitude(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLongitude(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setProductId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setAgentId(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Trial entity, long rowId) {
        // The id from the insert becomes the entity's key, so later updates and deletes find this
        // row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Trial entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao update existing TRIAL rows.
        return true;
    }

}
