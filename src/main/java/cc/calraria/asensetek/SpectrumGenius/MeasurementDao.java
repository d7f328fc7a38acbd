/*
 * Maps Measurement objects to rows of the MEASUREMENT SQLite table through greenDAO's AbstractDao,
 * keyed by a Long id stored in the _id column. Columns are addressed by position throughout, so
 * the Properties ordinals, the CREATE TABLE order, the bind indexes in bindValues and the cursor
 * offsets in both readEntity methods must stay aligned. Static helpers create, upgrade and drop
 * the table. Instance methods bind entities for writes, rebuild them from cursors and hand each
 * attached entity the DaoSession. A cached parameterized query lists the measurements of one
 * trial, and the "deep" methods LEFT JOIN TRIAL so each measurement comes back with its Trial
 * already set.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "MEASUREMENT".
 */
public class MeasurementDao extends AbstractDao<Measurement, Long> {

    public static final String TABLENAME = "MEASUREMENT";

    /**
     * Properties of entity Measurement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal, a Java type, the entity property name, a primary-key
         * flag and a column name; the ordinal is the column's position in the table and in the
         * cursor. Id is the only property flagged as primary key, and it maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cqs = new Property(1, Float.class, "cqs", false, "CQS");
        public final static Property DominantWavelength = new Property(2, Float.class, "dominantWavelength", false, "DOMINANT_WAVELENGTH");
        public final static Property FootCandle = new Property(3, Float.class, "footCandle", false, "FOOT_CANDLE");
        public final static Property Lux = new Property(4, Float.class, "lux", false, "LUX");
        public final static Property Cri = new Property(5, Float.class, "cri", false, "CRI");
        public final static Property PeakWavelength = new Property(6, Float.class, "peakWavelength", false, "PEAK_WAVELENGTH");
        public final static Property Purity = new Property(7, Float.class, "purity", false, "PURITY");
        public final static Property Temperature = new Property(8, Float.class, "temperature", false, "TEMPERATURE");
        /**
         * The Date is stored as INTEGER epoch milliseconds: bindValues writes getTime() and the
         * readers rebuild it with new Date(long).
         */
        public final static Property Timestamp = new Property(9, java.util.Date.class, "timestamp", false, "TIMESTAMP");
        public final static Property X = new Property(10, Float.class, "x", false, "X");
        public final static Property Y = new Property(11, Float.class, "y", false, "Y");
        public final static Property U = new Property(12, Float.class, "u", false, "U");
        public final static Property V = new Property(13, Float.class, "v", false, "V");
        public final static Property SpectrumPeak = new Property(14, Float.class, "spectrumPeak", false, "SPECTRUM_PEAK");
        public final static Property IntegrationTime = new Property(15, Integer.class, "integrationTime", false, "INTEGRATION_TIME");
        /**
         * TrialId links a measurement to a Trial row; both the per-trial query and the deep join
         * work on this column.
         */
        public final static Property TrialId = new Property(16, Long.class, "trialId", false, "TRIAL_ID");
        public final static Property RawPeak = new Property(17, Integer.class, "rawPeak", false, "RAW_PEAK");
        public final static Property SubBackground = new Property(18, Integer.class, "subBackground", false, "SUBBACKGROUND");
        public final static Property Re = new Property(19, Float.class, "re", false, "RE");
        public final static Property Duv = new Property(20, Float.class, "duv", false, "DUV");
        public final static Property SPratio = new Property(21, Float.class, "spratio", false, "SPRATIO");
        public final static Property PPFD = new Property(22, Float.class, "ppfd", false, "PPFD");
        public final static Property TLCIQa = new Property(23, Float.class, "tlciqa", false, "TLCIQA");
        public final static Property GAI = new Property(24, Float.class, "gai", false, "GAI");
        public final static Property EnviorTemperature = new Property(25, Float.class, "enviorTemperature", false, "ENVIORTEMPERATURE");
        public final static Property EnviorHumidity = new Property(26, Float.class, "enviorHumidity", false, "ENVIORHUMIDITY");
        public final static Property FlickerPerecnt = new Property(27, Float.class, "flickerPerecnt", false, "FLICKERPERCENT");
        public final static Property FlickerIndex = new Property(28, Float.class, "flickerIndex", false, "FLICKERINDEX");
        public final static Property FlickerFrequency = new Property(29, Float.class, "flickerFrequency", false, "FLICKERFREQUENCY");
    }

    /**
     * Stays null when the one-argument constructor is used, yet attachEntity hands it to every
     * entity and the deep methods call getTrialDao on it, so those paths need the two-argument
     * constructor.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first call to _queryTrial_MeasurementList and reused by every later
     * call.
     */
    private Query<Measurement> trial_MeasurementListQuery;

    public MeasurementDao(DaoConfig config) {
        super(config);
    }

    public MeasurementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, instead
        // of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // This column order fixes cursor offsets 0 to 29 and statement indexes 1 to 30, so a new
        // column needs the same position in Properties, bindValues, both readEntity methods and
        // upgradeTable. Declaring _id as INTEGER PRIMARY KEY lets SQLite assign the value when an
        // insert leaves it unbound.
        db.execSQL("CREATE TABLE " + constraint + "'MEASUREMENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CQS' REAL," + // 1: cqs
                "'DOMINANT_WAVELENGTH' REAL," + // 2: dominantWavelength
                "'FOOT_CANDLE' REAL," + // 3: footCandle
                "'LUX' REAL," + // 4: lux
                "'CRI' REAL," + // 5: cri
                "'PEAK_WAVELENGTH' REAL," + // 6: peakWavelength
                "'PURITY' REAL," + // 7: purity
                "'TEMPERATURE' REAL," + // 8: temperature
                "'TIMESTAMP' INTEGER," + // 9: timestamp
                "'X' REAL," + // 10: x
                "'Y' REAL," + // 11: y
                "'U' REAL," + // 12: u
                "'V' REAL," + // 13: v
                "'SPECTRUM_PEAK' REAL," + // 14: spectrumPeak
                "'INTEGRATION_TIME' INTEGER," + // 15: integrationTime
                "'TRIAL_ID' INTEGER," + // 16: trialId
                "'RAW_PEAK' INTEGER," + // 17: rawPeak
                "'SUBBACKGROUND' INTEGER," + // 18: subBackground
                "'RE' REAL," + // 19: re
                "'DUV' REAL," + // 20: duv
                "'SPRATIO' REAL," + // 21: spratio
                "'PPFD' REAL," + // 22: ppfd
                "'TLCIQA' REAL," + //23: TLCI-Qa
                "'GAI' REAL," + //24: GAI
                "'ENVIORTEMPERATURE' REAL," + //25: EnviorTemperature
                "'ENVIORHUMIDITY' REAL," + //26: EnviorHumidity
                "FLICKERPERCENT'' REAL," + //27: FlickerPercent
                "FLICKERINDEX'' REAL," + //28: FlickerIndex
                "FLICKERFREQUENCY'' REAL);"); // 29: FlickerFrequency
    }

    /**
     * Each branch covers exactly one adjacent step, e.g. oldVersion 2 with newVersion 3 adds only
     * PPFD. A pair such as 1 and 5 matches no branch and runs nothing, so bringing a version-1
     * table to version 5 takes four calls, one per step. Added columns default to 0, so rows that
     * existed before the upgrade read back as 0 rather than null for these fields.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE 'MEASUREMENT' " +
                    "ADD COLUMN RAW_PEAK INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE 'MEASUREMENT' " +
                    "ADD COLUMN SUBBACKGROUND INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE 'MEASUREMENT' " +
                    "ADD COLUMN RE REAL DEFAULT 0");
            db.execSQL("ALTER TABLE 'MEASUREMENT' " +
                    "ADD COLUMN DUV REAL DEFAULT 0");
            db.execSQL("ALTER TABLE 'MEASUREMENT' " +
                    "ADD COLUMN SPRATIO REAL DEFAULT 0");
        }else if(oldVersion == 2 && newVersion == 3){
            db.execSQL("ALTER TABLE 'MEASUREMENT' " +
                    "ADD COLUMN PPFD REAL DEFAULT 0");
        }else if(oldVersion == 3 && newVersion == 4){
            db.execSQL("ALTER TABLE 'MEASUREMENT' " +
                    "ADD COLUMN TLCIQA REAL DEFAULT 0");
            db.execSQL("ALTER TABLE 'MEASUREMENT' "+
                    "ADD COLUMN GAI REAL DEFAULT 0");
        }else if(oldVersion == 4 && newVersion == 5){
            db.execSQL("ALTER TABLE 'MEASUREMENT' "+
                    "ADD COLUMN ENVIORTEMPERATURE REAL DEFAULT 0");
            db.execSQL("ALTER TABLE 'MEASUREMENT' "+
                    "ADD COLUMN ENVIORHUMIDITY REAL DEFAULT 0");
            db.execSQL("ALTER TABLE 'MEASUREMENT' "+
                    "ADD COLUMN FLICKERPERCENT REAL DEFAULT 0");
            db.execSQL("ALTER TABLE 'MEASUREMENT' "+
                    "ADD COLUMN FLICKERINDEX REAL DEFAULT 0");
            db.execSQL("ALTER TABLE 'MEASUREMENT' "+
                    "ADD COLUMN FLICKERFREQUENCY REAL DEFAULT 0");
        }
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEASUREMENT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Measurement entity) {
        // Clears any value left from an entity bound earlier to the same statement; without this,
        // a field skipped below for being null could keep a stale value instead of being NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // SQLite parameter indexes start at 1, so each field binds at its Property ordinal
            // plus one: id has ordinal 0 and binds at index 1.
            stmt.bindLong(1, id);
        }

        Float cqs = entity.getCqs();
        if (cqs != null) {
            // The Float is widened to double for the REAL column, and the readers narrow it back
            // with getFloat.
            stmt.bindDouble(2, cqs);
        }

        Float dominantWavelength = entity.getDominantWavelength();
        if (dominantWavelength != null) {
            stmt.bindDouble(3, dominantWavelength);
        }

        Float footCandle = entity.getFootCandle();
        if (footCandle != null) {
            stmt.bindDouble(4, footCandle);
        }

        Float lux = entity.getLux();
        if (lux != null) {
            stmt.bindDouble(5, lux);
        }

        Float cri = entity.getCri();
        if (cri != null) {
            stmt.bindDouble(6, cri);
        }

        Float peakWavelength = entity.getPeakWavelength();
        if (peakWavelength != null) {
            stmt.bindDouble(7, peakWavelength);
        }

        Float purity = entity.getPurity();
        if (purity != null) {
            stmt.bindDouble(8, purity);
        }

        Float temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindDouble(9, temperature);
        }

        java.util.Date timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // Stored as milliseconds since the epoch, matching the INTEGER TIMESTAMP column.
            stmt.bindLong(10, timestamp.getTime());
        }

        Float x = entity.getX();
        if (x != null) {
            stmt.bindDouble(11, x);
        }

        Float y = entity.getY();
        if (y != null) {
            stmt.bindDouble(12, y);
        }

        Float u = entity.getU();
        if (u != null) {
            stmt.bindDouble(13, u);
        }

        Float v = entity.getV();
        if (v != null) {
            stmt.bindDouble(14, v);
        }

        Float spectrumPeak = entity.getSpectrumPeak();
        if (spectrumPeak != null) {
            stmt.bindDouble(15, spectrumPeak);
        }

        Integer integrationTime = entity.getIntegrationTime();
        if (integrationTime != null) {
            // Integer fields bind through bindLong, which widens them to long; readers narrow them
            // back with getInt.
            stmt.bindLong(16, integrationTime);
        }

        Long trialId = entity.getTrialId();
        if (trialId != null) {
            // trialId has ordinal 16, so it binds at index 17.
            stmt.bindLong(17, trialId);
        }

        Integer rawPeak = entity.getRawPeak();
        if (rawPeak != null) {
            stmt.bindLong(18, rawPeak);
        }

        Integer subBackground = entity.getSubBackground();
        if (subBackground != null) {
            stmt.bindLong(19, subBackground);
        }

        Float re = entity.getRe();
        if (re != null) {
            stmt.bindDouble(20, re);
        }

        Float duv = entity.getDuv();
        if (duv != null) {
            stmt.bindDouble(21, duv);
        }

        Float sPratio = entity.getSPratio();
        if (sPratio != null) {
            stmt.bindDouble(22, sPratio);
        }

        Float ppfd = entity.getPPFD();
        if (ppfd != null) {
            stmt.bindDouble(23, ppfd);
        }


        // The fields from here on correspond to columns added by upgradeTable; ordinals 23 to 29
        // bind at indexes 24 to 30.
        Float tlciqa = entity.getTLCIQa();
        if (tlciqa != null) {
            stmt.bindDouble(24, tlciqa);
        }

        Float gai = entity.getGAI();
        if (gai != null) {
            stmt.bindDouble(25, gai);
        }

        Float enviortemperature = entity.getEnviorTemperature();
        if (enviortemperature != null) {
            stmt.bindDouble(26, enviortemperature);
        }

        Float envioHumidity = entity.getEnviorHumidity();
        if (envioHumidity != null) {
            stmt.bindDouble(27, envioHumidity);
        }

        Float flickerPercent = entity.getFlickerPercent();
        if (flickerPercent != null) {
            stmt.bindDouble(28, flickerPercent);
        }

        Float flickerIndex = entity.getFlickerIndex();
        if (flickerIndex != null) {
            stmt.bindDouble(29, flickerIndex);
        }

        Float flickerFrequency = entity.getFlickerFrequency();
        if (flickerFrequency != null) {
            // Index 30 is the last one, matching the thirty columns of the table.
            stmt.bindDouble(30, flickerFrequency);
        }
    }

    @Override
    protected void attachEntity(Measurement entity) {
        // Hands the entity the session so it can reach other DAOs through it; with the
        // one-argument constructor the value passed is null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row segment that starts at offset; a NULL _id yields
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Measurement readEntity(Cursor cursor, int offset) {
        // offset lets the same code read a measurement out of a wider row: it is 0 for plain
        // queries, and in the deep join the measurement columns also start at 0. Each isNull check
        // keeps a NULL column as null in the entity, separate from a stored 0.
        Measurement entity = new Measurement( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1), // cqs
                cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // dominantWavelength
                cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // footCandle
                cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // lux
                cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // cri
                cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // peakWavelength
                cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // purity
                cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // temperature
                cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // timestamp
                cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // x
                cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11), // y
                cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12), // u
                cursor.isNull(offset + 13) ? null : cursor.getFloat(offset + 13), // v
                cursor.isNull(offset + 14) ? null : cursor.getFloat(offset + 14), // spectrumPeak
                cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // integrationTime
                cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // trialId
                cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // rawPeak
                cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // subBackground
                cursor.isNull(offset + 19) ? null : cursor.getFloat(offset + 19), // re
                cursor.isNull(offset + 20) ? null : cursor.getFloat(offset + 20), //duv
                cursor.isNull(offset + 21) ? null : cursor.getFloat(offset + 21), // spratio
                cursor.isNull(offset + 22) ? null : cursor.getFloat(offset + 22), //ppfd
                cursor.isNull(offset + 23) ? null : cursor.getFloat(offset + 23), //tlciqa
                cursor.isNull(offset + 24) ? null : cursor.getFloat(offset + 24), //gai
                cursor.isNull(offset + 25) ? null : cursor.getFloat(offset + 25), //EnviorTemperature
                cursor.isNull(offset + 26) ? null : cursor.getFloat(offset + 26), //EnviorHumidity
                cursor.isNull(offset + 27) ? null : cursor.getFloat(offset + 27), // FlickerPerecnt
                cursor.isNull(offset + 28) ? null : cursor.getFloat(offset + 28), //FlickerIndex
                cursor.isNull(offset + 29) ? null : cursor.getFloat(offset + 29) //FlickerFrequency
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Measurement entity, int offset) {
        // Same column order and null handling as the constructor form above, but writes into an
        // existing instance, so every field, id included, is overwritten from the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCqs(cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1));
        entity.setDominantWavelength(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setFootCandle(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setLux(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setCri(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setPeakWavelength(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setPurity(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setTemperature(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setTimestamp(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setX(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setY(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        entity.setU(cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12));
        entity.setV(cursor.isNull(offset + 13) ? null : cursor.getFloat(offset + 13));
        entity.setSpectrumPeak(cursor.isNull(offset + 14) ? null : cursor.getFloat(offset + 14));
        entity.setIntegrationTime(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setTrialId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setRawPeak(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setSubBackground(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setRe(cursor.isNull(offset + 19) ? null : cursor.getFloat(offset + 19));
        entity.setDuv(cursor.isNull(offset + 20) ? null : cursor.getFloat(offset + 20));
        entity.setSPratio(cursor.isNull(offset + 21) ? null : cursor.getFloat(offset + 21));
        entity.setPPFD(cursor.isNull(offset + 22) ? null : cursor.getFloat(offset + 22));
        entity.setTLCIQa(cursor.isNull(offset + 23)?null:cursor.getFloat(offset + 23));
        entity.setGAI(cursor.isNull(offset + 24)?null:cursor.getFloat(offset + 24));
        entity.setEnviorTemperature(cursor.isNull(offset + 25)?null:cursor.getFloat(offset + 25));
        entity.setEnviorHumidity(cursor.isNull(offset + 26)?null:cursor.getFloat(offset + 26));
        entity.setFlickerPerecnt(cursor.isNull(offset + 27)?null:cursor.getFloat(offset + 27));
        entity.setFlickerIndex(cursor.isNull(offset + 28)?null:cursor.getFloat(offset + 28));
        entity.setFlickerFrequency(cursor.isNull(offset + 29)?null:cursor.getFloat(offset + 29));
    }
    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Measurement entity, long rowId) {
        // For a table whose key is INTEGER PRIMARY KEY, the insert's rowId is the _id value, so
        // writing it back gives a new entity its generated key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Measurement entity) {
        // A null entity gives null instead of throwing; an entity with no id set, such as one not
        // yet inserted, also gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @return always true: measurements can be updated */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows update operations for this entity type.
        return true;
    }

    /** Internal query to resolve the to-many relationship from Trial to its measurements. */
    public List<Measurement> _queryTrial_MeasurementList(Long trialId) {
        // Locking the DAO makes concurrent first calls build the shared query only once.
        synchronized (this) {
            if (trial_MeasurementListQuery == null) {
                QueryBuilder<Measurement> queryBuilder = queryBuilder();
                // eq(null) only creates a positional parameter; the real trial id is set on each
                // call through setParameter(0, ...).
                queryBuilder.where(Properties.TrialId.eq(null));
                trial_MeasurementListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy bound to the calling thread, so setting its parameter does
        // not affect other threads using the same template.
        Query<Measurement> query = trial_MeasurementListQuery.forCurrentThread();
        query.setParameter(0, trialId);
        // Returns an empty list when no row has this TRIAL_ID.
        return query.list();
    }

    /**
     * Cached SQL prefix for the deep queries, built on the first call to getSelectDeep; its text
     * depends only on the fixed column lists of both DAOs.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // T aliases MEASUREMENT and T0 aliases TRIAL. Measurement columns come first, so their
            // cursor positions match the offsets that readEntity reads from 0.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getTrialDao().getAllColumns());
            builder.append(" FROM MEASUREMENT T");

            // A LEFT JOIN keeps measurements whose TRIAL_ID is null or matches no trial; for those
            // rows every T0 column comes back NULL.
            builder.append(" LEFT JOIN TRIAL T0 ON T.'TRIAL_ID'=T0.'_id'");
            // The trailing space lets callers append a clause directly: loadDeep adds "WHERE ..."
            // and queryDeep adds the caller's text as given.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected Measurement loadCurrentDeep(Cursor cursor, boolean lock) {
        Measurement entity = loadCurrent(cursor, 0, lock);
        // Trial columns begin right after the thirty measurement columns, so this offset is 30.
        int offset = getAllColumns().length;

        // TrialDao reads its entity from the joined columns starting at that offset, and the
        // result is set on the measurement before it is returned.
        Trial trial = loadCurrentOther(daoSession.getTrialDao(), cursor, offset);
        entity.setTrial(trial);

        return entity;
    }

    public Measurement loadDeep(Long key) {
        // Throws unless the entity has exactly one primary-key column, since the WHERE clause
        // built below binds a single value.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a ? placeholder on T's primary-key column, filled by
        // keyArray below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        // rawQuery takes only string arguments, so the key is passed as text, e.g. 42 becomes
        // "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // No row gives null, more than one row throws IllegalStateException with the row
            // count, and exactly one row is loaded with lock set to true.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every path, including the early return and the exception above, so the
            // cursor is always closed.
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new Measurement objects. */
    public List<Measurement> loadAllDeepFromCursor(Cursor cursor) {
        // The row count sizes the list up front and is what reserveRoom is given below.
        int count = cursor.getCount();
        List<Measurement> list = new ArrayList<Measurement>(count);

        if (cursor.moveToFirst()) {
            // identityScope is null when the DAO works without an identity scope. When one is
            // present it is locked once for the whole batch, which is why each row is loaded with
            // lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally means an exception while reading a row still releases the
                // scope.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor yields an empty list without ever taking the lock.
        return list;
    }

    /**
     * Takes ownership of the cursor: it is closed after reading, even when loading throws.
     */
    protected List<Measurement> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Measurement> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the SELECT ... LEFT JOIN prefix, so it must begin with
        // its own keyword, e.g. "WHERE T.'TRIAL_ID'=?", and refer to columns through the T and T0
        // aliases; selectionArg fills its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
