/*
 * Checks the DAO data layer in three tests. One test saves a full trial, writes its raw-data file
 * and imports that file again with ImportTrial into the same database. The other two build
 * old-schema databases by creating the current tables and dropping later columns. They then let
 * the open helper or S.upgradeTable and S.upgradeFileStructure bring those databases up to date
 * and check the resulting defaults, renamed values and moved files. open() points the static S.db,
 * S.daoMaster and S.daoSession at a named database, so every DAO call afterwards uses whichever
 * database was opened last.
 */
package cc.calraria.asensetek.SpectrumGenius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The trial's raw-data file read back by ImportTrial, and the data upgrades. A plain Application keeps
 * the app's start (sample data on a background task) out of these databases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataModelTest {

    /**
     * A fixed timestamp, so the folder name the test computes matches the one writeToFile derives
     * from the trial.
     */
    private static final Date TIME = new Date(1714555800000L);

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        open("main");
    }

    private void open(String name) {
        // Opening through the helper is also what upgrades an older file to the current schema, as
        // the schema-2 test relies on.
        S.db = new DaoMaster.DevOpenHelper(context, name, null).getWritableDatabase();
        S.daoMaster = new DaoMaster(S.db);
        S.daoSession = S.daoMaster.newSession();
    }

    /** A "multiple" trial with product, manufacturer, agent and 2 measurements of 15 + 401 points. */
    private Trial saveTrial() {
        // Manufacturer, agent and product are inserted before the trial so each already has an id
        // that the trial can refer to.
        DaoSession s = S.daoSession;
        Manufacturer maker = new Manufacturer(null, "Maker");
        s.getManufacturerDao().insert(maker);
        Agent agent = new Agent(null, "Alice");
        s.getAgentDao().insert(agent);
        Product product = new Product(null);
        product.setName("Lamp");
        product.setManufacturer(maker);
        s.getProductDao().insert(product);
        Trial trial = new Trial(null);
        trial.setProduct(product);
        trial.setAgent(agent);
        // Type 1 is what names the folder "multiple", as the import test's expected folder name
        // shows.
        trial.setType(1);
        trial.setNotes("note");
        trial.setSelectedParams("CCT:CRI");
        trial.setActiveEllipse(2);
        trial.setActiveQuad(3);
        trial.setHasSavedImages(false);
        trial.setImagePath("");
        trial.setTimestamp(TIME);
        trial.setFilename("lamp");
        trial.setTemperature(25);
        // -999 is the same value the schema-2 upgrade gives a missing temperature.
        trial.setHumidity(-999);
        trial.setDistance(1.5f);
        trial.setLampWarmingTime(-999);
        trial.setWithBackgroundLight(true);
        trial.setLatitude("25.0");
        trial.setLongitude("121.5");
        s.getTrialDao().insert(trial);
        for (int k = 0; k < 2; k++) {
            // Lux is 1000 + k, so the second measurement carries 1001, which the import test reads
            // back; the timestamps are one second apart.
            Measurement m = new Measurement(null, 80f, 580f, 92.9f, 1000f + k, 85f, 600f, 0.5f, 2856f,
                    new Date(TIME.getTime() + k * 1000), 0.44f, 0.40f, 0.25f, 0.52f, 1f, 10, trial.getId(), 3500, 0,
                    90f, 0.001f, 1.4f, 12f, 88f, 100f, -999f, -999f, 50f, 0.5f, 120f);
            s.getMeasurementDao().insert(m);
            for (int i = 0; i < 15; i++) {
                // R1..R15 get 0.80..0.94; the mean of R1..R8 (0.80..0.87) is 0.835, which gives
                // the expected CRI of 83.5, and index 14 holds 0.94.
                s.getRadarPointDao().insert(new RadarPoint(null, i, "R" + (i + 1), 0.8f + i / 100f, m.getId()));
            }
            for (int i = 0; i < 401; i++) {
                // Wavelengths run from 380 to 780 nm with values i/400, so index 200 (580 nm)
                // holds 0.5.
                s.getSpectrumPointDao().insert(new SpectrumPoint(null, i / 400f, 380f + i, m.getId()));
            }
        }
        return trial;
    }

    @Test
    public void rawDataFileIsImportedAgainByImportTrial() throws Exception {
        Trial trial = saveTrial();
        trial.writeToFile(context, null, "Alice", "Maker", "4.0.5", "15", true);
        File raw = trial.getRawDataFile();
        // SimpleDateFormat uses the default time zone, like the trial itself, so both sides format
        // the same instant the same way.
        String folder = "lamp-multiple-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(TIME);
        assertEquals(folder, raw.getParentFile().getName());
        assertEquals(folder + ".txt", raw.getName());

        // The import goes into the same database, so afterwards the trial table holds both the
        // original and the copy.
        new ImportTrial().ImportTrialByFile(null, raw, null);

        // A new session, so the entities are loaded from the tables rather than from objects that
        // the earlier session still holds.
        S.daoSession = S.daoMaster.newSession();
        List<Trial> trials = S.daoSession.getTrialDao().loadAll();
        assertEquals(2, trials.size());
        Trial copy = trials.get(1);
        assertEquals(trial.getUniqueFileName(), copy.getUniqueFileName());
        assertEquals("Lamp", copy.getProduct().getName());
        // Counts of one show that the import reused the stored manufacturer and agent instead of
        // inserting new rows.
        assertEquals(1, S.daoSession.getManufacturerDao().count());
        assertEquals(1, S.daoSession.getAgentDao().count());
        assertEquals(25f, copy.getTemperature(), 0f);
        assertEquals("CCT:CRI", copy.getSelectedParams());
        assertEquals(Boolean.TRUE, copy.getWithBackgroundLight());
        List<Measurement> measurements = copy.getMeasurementList();
        assertEquals(2, measurements.size());
        Measurement m = measurements.get(1);
        assertEquals(1001f, m.getLux(), 1e-3f);
        assertEquals(83.5f, m.getCri(), 1e-3f); // Ra of R1..R8
        assertEquals(0.94f, m.getRadarPointAtIndex(14).getValue(), 1e-6f);
        assertEquals(401, m.getSpectrumPointList().size());
        assertEquals(0.5f, m.getSpectrumPointList().get(200).getValue(), 1e-6f);
    }

    @Test
    public void aDatabaseOfSchema2GetsTheColumnsOfEveryLaterSchema() throws Exception {
        // Schema 2 is rebuilt from today's tables by dropping every column that a later schema
        // added.
        File path = context.getDatabasePath("v2");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        DaoMaster.createAllTables(old, false);
        for (String column : new String[] {"PPFD", "TLCIQA", "GAI", "ENVIORTEMPERATURE", "ENVIORHUMIDITY", "FLICKERPERCENT",
                "FLICKERINDEX", "FLICKERFREQUENCY"}) {
            old.execSQL("ALTER TABLE MEASUREMENT DROP COLUMN " + column);
        }
        for (String column : new String[] {"TEMPERATURE", "HUMIDITY", "DISTANCE", "LAMP_WARMING_TIME", "WITH_BACKGROUND_LIGHT",
                "LATITUDE", "LONGITUDE"}) {
            old.execSQL("ALTER TABLE TRIAL DROP COLUMN " + column);
        }
        // Only TYPE is set, so every other trial column starts as null and must be filled by the
        // upgrade.
        ContentValues row = new ContentValues();
        row.put("TYPE", 0);
        long trialId = old.insert("TRIAL", null, row);
        row = new ContentValues();
        row.put("TRIAL_ID", trialId);
        row.put("CRI", 85f);
        old.insert("MEASUREMENT", null, row);
        // The helper compares this version with the current schema on open and runs the upgrade
        // path from 2.
        old.setVersion(2);
        old.close();

        open("v2");
        Trial trial = S.daoSession.getTrialDao().loadAll().get(0);
        // Columns added by the upgrade are filled with -999 for temperature, "" for latitude and 0
        // for flicker frequency.
        assertEquals(-999f, trial.getTemperature(), 0f);
        assertEquals("", trial.getLatitude());
        Measurement m = trial.getMeasurementList().get(0);
        assertEquals(85f, m.getCri(), 0f);
        assertEquals(0f, m.getFlickerFrequency(), 0f);
    }

    @Test
    public void upgradesRunOnADatabaseOfSchema4() throws Exception {
        // Schema 4 lacks only the environment and flicker columns of the measurement table.
        File path = context.getDatabasePath("old");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        DaoMaster.createAllTables(old, false);
        for (String column : new String[] {"ENVIORTEMPERATURE", "ENVIORHUMIDITY", "FLICKERPERCENT", "FLICKERINDEX",
                "FLICKERFREQUENCY"}) {
            old.execSQL("ALTER TABLE MEASUREMENT DROP COLUMN " + column);
        }
        // The filter parameter "cct" and the selected params "cct:cri:spectrum" are stored in
        // lower case, which the data upgrade must rewrite.
        DaoSession oldSession = new DaoMaster(old).newSession();
        Filter filter = new Filter(null, "Default");
        oldSession.getFilterDao().insert(filter);
        oldSession.getParameterDao().insert(new Parameter(null, true, 10000f, 0f, "cct", filter.getId()));
        Trial trial = new Trial(null);
        trial.setType(0);
        trial.setFilename("old");
        trial.setTimestamp(TIME);
        trial.setSelectedParams("cct:cri:spectrum");
        oldSession.getTrialDao().insert(trial);
        ContentValues row = new ContentValues();
        row.put("TRIAL_ID", trial.getId());
        row.put("CRI", 85f);
        old.insert("MEASUREMENT", null, row);
        old.setVersion(4);
        old.close();
        // the raw file where the flat layout before versionCode 10003 kept it
        File flat = new File(Environment.getExternalStorageDirectory() + C.RAWDATA_PATH + trial.getRawDataFile().getName());
        // The file holds only "{}"; it only needs to exist so the file-structure upgrade has
        // something to move into the trial's own folder.
        flat.getParentFile().mkdirs();
        new FileWriter(flat).append("{}").close();

        open("old");
        // These explicit calls apply the data rewrites between those version codes on top of the
        // schema upgrade that ran on open.
        S.upgradeTable(10002, 10003);
        S.upgradeTable(10004, 10006);
        S.upgradeFileStructure(10002, 10003);

        S.daoSession = S.daoMaster.newSession();
        Measurement m = S.daoSession.getMeasurementDao().loadAll().get(0);
        assertEquals(85f, m.getCri(), 0f);
        assertEquals(0f, m.getFlickerFrequency(), 0f);
        Trial upgraded = S.daoSession.getTrialDao().loadAll().get(0);
        assertEquals("CCT:CRI:Spectrum", upgraded.getSelectedParams());
        List<String> names = new ArrayList<>();
        for (Parameter parameter : S.daoSession.getFilterDao().loadAll().get(0).getParameterList()) {
            names.add(parameter.getName());
        }
        // "cct" comes back as "CCT", and TLCIQa and GAI parameters are appended to the existing
        // filter.
        assertEquals(Arrays.asList("CCT", "TLCIQa", "GAI"), names);
        assertFalse(flat.exists());
        assertTrue(upgraded.getRawDataFile().exists());
    }
}
