/*
 * Maps Parameter entities to the PARAMETER table for greenDAO, storing the Boolean active flag as
 * an INTEGER 0 or 1 and the Float bounds as REAL. bindValues writes an entity into a statement,
 * and readKey and the two readEntity methods rebuild entities from cursor rows using one shared
 * column order. _queryFilter_ParameterList serves Filter.getParameterList by selecting the rows
 * whose FILTER_ID equals the filter's id. It builds its query once and then reuses it.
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
 * DAO for table "PARAMETER".
 */
public class ParameterDao extends AbstractDao<Parameter, Long> {

    public static final String TABLENAME = "PARAMETER";

    /**
     * Properties of entity Parameter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Active = new Property(1, Boolean.class, "active", false, "ACTIVE");
        public final static Property Max = new Property(2, Float.class, "max", false, "MAX");
        public final static Property Min = new Property(3, Float.class, "min", false, "MIN");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        /**
         * FILTER_ID holds the owning Filter's id; createTable declares no foreign key, so the link
         * exists only through the values stored here and the query in _queryFilter_ParameterList.
         */
        public final static Property FilterId = new Property(5, Long.class, "filterId", false, "FILTER_ID");
    }

    /**
     * Null until the first call to _queryFilter_ParameterList builds it; later calls reuse it for
     * every filter id.
     */
    private Query<Parameter> filter_ParameterListQuery;

    public ParameterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SQLite has no boolean type, so ACTIVE is an INTEGER that bindValues fills with 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "'PARAMETER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ACTIVE' INTEGER," + // 1: active
                "'MAX' REAL," + // 2: max
                "'MIN' REAL," + // 3: min
                "'NAME' TEXT," + // 4: name
                "'FILTER_ID' INTEGER);"); // 5: filterId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PARAMETER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Parameter entity) {
        // Resets every slot to NULL, so any null field of this entity is stored as NULL instead of
        // the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, and on insert SQLite assigns the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Boolean active = entity.getActive();
        if (active != null) {
            // true is stored as 1 and false as 0, e.g. an active range binds 1 to slot 2.
            stmt.bindLong(2, active ? 1l : 0l);
        }

        Float max = entity.getMax();
        if (max != null) {
            // The float is widened to double for binding and narrowed again by getFloat on read,
            // so a value such as 2700.5f comes back unchanged.
            stmt.bindDouble(3, max);
        }

        Float min = entity.getMin();
        if (min != null) {
            stmt.bindDouble(4, min);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        Long filterId = entity.getFilterId();
        if (filterId != null) {
            stmt.bindLong(6, filterId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Parameter readEntity(Cursor cursor, int offset) {
        // Any nonzero ACTIVE reads as true, so 1 gives true and 0 false; a NULL column gives a
        // null Boolean, not false.
        Parameter entity = new Parameter( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // active
                cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // max
                cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // min
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // filterId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Parameter entity, int offset) {
        // Refills an existing instance using the same offsets and conversions as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActive(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setMax(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setMin(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFilterId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Parameter entity, long rowId) {
        // The new rowid becomes the id, which later Parameter rows do not need, but updates and
        // deletes of this row do.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Parameter entity) {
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

    /** Internal query to resolve the to-many relationship from Filter to its parameters. */
    public List<Parameter> _queryFilter_ParameterList(Long filterId) {
        // The lock makes threads that call this first at the same time build the shared query only
        // once.
        synchronized (this) {
            if (filter_ParameterListQuery == null) {
                QueryBuilder<Parameter> queryBuilder = queryBuilder();
                // eq(null) here only reserves parameter 0 of the WHERE clause; the actual filter
                // id is set on each call below.
                queryBuilder.where(Properties.FilterId.eq(null));
                filter_ParameterListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance for the calling thread, so setting its parameter
        // does not disturb a call running on another thread.
        Query<Parameter> query = filter_ParameterListQuery.forCurrentThread();
        query.setParameter(0, filterId);
        // The SELECT has no ORDER BY, so the parameters come back in whatever order SQLite returns
        // the rows.
        return query.list();
    }

}
