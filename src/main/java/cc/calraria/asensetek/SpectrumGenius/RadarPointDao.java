/*
 * Maps RadarPoint entities to the RADAR_POINT table for greenDAO, one row per point with its ORDER
 * position, TITLE, REAL VALUE and the MEASUREMENT_ID of its measurement. bindValues writes an
 * entity into a statement, and readKey and the two readEntity methods rebuild entities from cursor
 * rows in one shared column order. attachEntity gives each point its session, from which
 * RadarPoint takes this DAO so that RadarPoint.delete works. _queryMeasurement_RadarPointList
 * loads all points of one measurement by MEASUREMENT_ID, building its query once and reusing it.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "RADAR_POINT".
 */
public class RadarPointDao extends AbstractDao<RadarPoint, Long> {

    public static final String TABLENAME = "RADAR_POINT";

    /**
     * Properties of entity RadarPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * ORDER is an SQL keyword; createTable puts every column name in single quotes, which
         * SQLite accepts as a name where an identifier is expected.
         */
        public final static Property Order = new Property(1, Integer.class, "order", false, "ORDER");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Value = new Property(3, Float.class, "value", false, "VALUE");
        public final static Property MeasurementId = new Property(4, Long.class, "measurementId", false, "MEASUREMENT_ID");
    }

    /**
     * Kept so attachEntity can pass the session on to each RadarPoint.
     */
    private DaoSession daoSession;

    /**
     * Null until the first call to _queryMeasurement_RadarPointList builds it; later calls reuse
     * it for every measurement id.
     */
    private Query<RadarPoint> measurement_RadarPointListQuery;

    public RadarPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing RADAR_POINT table is kept instead of causing an
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'RADAR_POINT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ORDER' INTEGER," + // 1: order
                "'TITLE' TEXT," + // 2: title
                "'VALUE' REAL," + // 3: value
                "'MEASUREMENT_ID' INTEGER);"); // 4: measurementId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RADAR_POINT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RadarPoint entity) {
        // Resetting all slots to NULL means a null field is stored as NULL rather than the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, and on insert SQLite assigns the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer order = entity.getOrder();
        if (order != null) {
            // The Integer is widened to long for binding and read back with getInt, e.g. order 3
            // is stored and returned as 3.
            stmt.bindLong(2, order);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        Float value = entity.getValue();
        if (value != null) {
            // The float is widened to double and narrowed again by getFloat, so e.g. 0.85f reads
            // back as the same float.
            stmt.bindDouble(4, value);
        }

        Long measurementId = entity.getMeasurementId();
        if (measurementId != null) {
            // A point with no measurement stores NULL here, which the query below never matches
            // for a given measurement id.
            stmt.bindLong(5, measurementId);
        }
    }

    @Override
    protected void attachEntity(RadarPoint entity) {
        super.attachEntity(entity);
        // RadarPoint.__setDaoSession takes this DAO from the session; a point made by its copy
        // constructor has no DAO until it passes through here, and its delete throws until then.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public RadarPoint readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, e.g. offset 0 reads id, order, title, value and
        // measurementId from columns 0 to 4; NULL columns give null fields.
        RadarPoint entity = new RadarPoint( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // order
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // value
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // measurementId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RadarPoint entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrder(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setMeasurementId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RadarPoint entity, long rowId) {
        // The new rowid becomes the point's id, which RadarPoint.delete later uses as the key of
        // the row to remove.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(RadarPoint entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Internal query to resolve the to-many relationship from Measurement to its points, in
     * insertion order.
     */
    public List<RadarPoint> _queryMeasurement_RadarPointList(Long measurementId) {
        // The lock makes threads that call this first at the same time build the shared query only
        // once.
        synchronized (this) {
            if (measurement_RadarPointListQuery == null) {
                QueryBuilder<RadarPoint> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 of the WHERE clause; the measurement id is
                // set on each call below.
                queryBuilder.where(Properties.MeasurementId.eq(null));
                measurement_RadarPointListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting the
        // parameter does not affect a call on another thread.
        Query<RadarPoint> query = measurement_RadarPointListQuery.forCurrentThread();
        query.setParameter(0, measurementId);
        // Runs the SELECT and returns the matching points; there is no ORDER BY, so callers that
        // need the points in ORDER sequence must sort them.
        return query.list();
    }

}
