/*
 * Maps SpectrumPoint entities to rows of SPECTRUM_POINT for greenDAO's AbstractDao. bindValues
 * writes an entity into a statement's 1-based parameters, and readEntity reads it back from a
 * cursor row starting at a column offset. readKey, getKey and updateKeyAfterInsert tie the _id
 * column to the entity's id. attachEntity gives each loaded or inserted point the session, so its
 * delete() works. _queryMeasurement_SpectrumPointList builds one MEASUREMENT_ID query on first use
 * and reuses it on every thread.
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
 * DAO for table "SPECTRUM_POINT".
 */
public class SpectrumPointDao extends AbstractDao<SpectrumPoint, Long> {

    public static final String TABLENAME = "SPECTRUM_POINT";

    /**
     * Properties of entity SpectrumPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 must match the column order in createTable, the bind index minus one in
         * bindValues and the cursor offset in readEntity; changing one means changing all four.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Value = new Property(1, Float.class, "value", false, "VALUE");
        public final static Property Wavelength = new Property(2, Float.class, "wavelength", false, "WAVELENGTH");
        public final static Property MeasurementId = new Property(3, Long.class, "measurementId", false, "MEASUREMENT_ID");
    }

    /**
     * Kept so that attachEntity can hand the session to each entity.
     */
    private DaoSession daoSession;

    /**
     * Built lazily by the first relationship query and then shared; it is guarded by
     * synchronized(this).
     */
    private Query<SpectrumPoint> measurement_SpectrumPointListQuery;

    public SpectrumPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' INTEGER PRIMARY KEY is SQLite's rowid alias, so inserting a point with a null id
        // gets a fresh row id, which updateKeyAfterInsert copies back. MEASUREMENT_ID is a plain
        // integer with no foreign-key constraint.
        db.execSQL("CREATE TABLE " + constraint + "'SPECTRUM_POINT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'VALUE' REAL," + // 1: value
                "'WAVELENGTH' REAL," + // 2: wavelength
                "'MEASUREMENT_ID' INTEGER);"); // 3: measurementId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SPECTRUM_POINT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SpectrumPoint entity) {
        // The statement is reused, so old bindings are cleared first; a null field is then left
        // unbound and stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Float value = entity.getValue();
        if (value != null) {
            // The Float widens to double for the REAL column; readEntity narrows it back with
            // getFloat.
            stmt.bindDouble(2, value);
        }

        Float wavelength = entity.getWavelength();
        if (wavelength != null) {
            stmt.bindDouble(3, wavelength);
        }

        Long measurementId = entity.getMeasurementId();
        if (measurementId != null) {
            stmt.bindLong(4, measurementId);
        }
    }

    @Override
    protected void attachEntity(SpectrumPoint entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so _id is at offset+0 and
        // MEASUREMENT_ID at offset+3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public SpectrumPoint readEntity(Cursor cursor, int offset) {
        SpectrumPoint entity = new SpectrumPoint( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1), // value
                cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // wavelength
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // measurementId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SpectrumPoint entity, int offset) {
        // Same column mapping as the constructor-based readEntity, but it refills an existing
        // instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1));
        entity.setWavelength(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setMeasurementId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SpectrumPoint entity, long rowId) {
        // The id from the insert is stored on the entity so that later update or delete calls find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(SpectrumPoint entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao update existing rows of this entity.
        return true;
    }

    /**
     * Internal query to resolve the to-many relationship from Measurement to its points, in
     * insertion order.
     */
    public List<SpectrumPoint> _queryMeasurement_SpectrumPointList(Long measurementId) {
        synchronized (this) {
            if (measurement_SpectrumPointListQuery == null) {
                QueryBuilder<SpectrumPoint> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; each call fills it in with setParameter
                // before listing.
                queryBuilder.where(Properties.MeasurementId.eq(null));
                measurement_SpectrumPointListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so the setParameter below cannot change
        // a query that another thread is running.
        Query<SpectrumPoint> query = measurement_SpectrumPointListQuery.forCurrentThread();
        query.setParameter(0, measurementId);
        // Returns every point whose MEASUREMENT_ID equals measurementId. A null id binds as NULL,
        // and "= NULL" matches no rows.
        return query.list();
    }

}
