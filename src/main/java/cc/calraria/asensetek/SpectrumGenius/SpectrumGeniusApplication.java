/*
 * Starts the app process by opening the database "main" through DaoMaster and storing the
 * database, session, preferences and meter manager in the static holder S. When the stored version
 * code is lower than the installed one, it runs table and file upgrades, may remove an exported
 * params folder, and saves the new code. It then cleans temporary images for all trials and
 * inserts sample data while the first-install flag is unset or true. It also keeps static
 * references to itself and to a current activity for other code to read.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.nio.ByteOrder;

public class SpectrumGeniusApplication extends Application {

    public static final boolean IS_SPECTRUM_GENIUS = true;
    public static final boolean IS_SPECTRUM_GENIUS_ESSENCE = false;

    public static final String DEVICE_NAME_FILITER_ALP = "ALP";
    public static final String DEVICE_NAME_FILTER_LPP = "LPP";
    public static final String DEVICE_NAME_FILTER_LPH = "LPH";
    public static final String APP_NAME = "SGM";

    private static SpectrumGeniusApplication appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("app", "" + ByteOrder.nativeOrder());

        // Set before the steps below so getAppContext works during them, including the sample data
        // insert.
        appContext = this;

        // initialze database
        S.db = new DaoMaster.DevOpenHelper(this, "main", null).getWritableDatabase();
        S.daoMaster = new DaoMaster(S.db);
        S.daoSession = S.daoMaster.newSession();

        S.pref = PreferenceManager.getDefaultSharedPreferences(this);
        S.meterManager = new SpectrumMeterManager(this);

        SharedPreferences.Editor editor = S.pref.edit();

        // check if the app is first launched after (new or update) installation
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            int newVersionCode = pi.versionCode;
            // A missing preference reads as 0, so a fresh install runs the upgrade steps from 0 up
            // to the current code.
            int oldVersionCode = S.pref.getInt("PREF_VERSION_CODE", 0);
            if (newVersionCode > oldVersionCode) {
                S.upgradeTable(oldVersionCode, newVersionCode);
                S.upgradeFileStructure(oldVersionCode, newVersionCode);
                File exportedDir = new File(Environment.getExternalStorageDirectory().toString() + "/SpectrumGenius/params/");
                if (exportedDir.exists() && exportedDir.isDirectory()) {
                    // The exported folder is removed only when upgrading from a version code below
                    // 10055.
                    if (oldVersionCode < 10055) {
                        ForceDeleteDir(exportedDir);
                    }
                }
                editor.putInt("PREF_VERSION_CODE", newVersionCode);
            }

            // The guide flag is set to true on every launch, whether or not an upgrade ran.
            editor.putBoolean("PREF_SHOW_GUIDE", true);
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) { }

        UtilImageProcess.cleanTempImage(S.daoSession.getTrialDao().queryBuilder().list());

        // initialize sample data
        if (S.pref.getBoolean("PREF_FIRST_TIME_INSTALL", true)) {
            // The first-install flag defaults to true when absent, so sample data is inserted
            // until something stores false.
            SampleData.insertSampleData(SpectrumGeniusApplication.appContext);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Meters are closed both here and through exitApplication.
        S.meterManager.closeMeters();
    }

    public void exitApplication() {
        S.meterManager.closeMeters();
    }

    public static SpectrumGeniusApplication getAppContext() {
        return SpectrumGeniusApplication.appContext;
    }

    private static Activity mActivity;
    /**
     * Holds one activity statically; the value stays until another call replaces it.
     */
    public static void setCurrentActivity(Activity activity) {
        mActivity = activity;
    }
    public static Activity getCurrentActivity() {
        return mActivity;
    }

    /**
     * Deletes only plain files directly inside the folder, then the folder itself; a subfolder
     * keeps the folder from being removed. Returns false for a non-directory or unreadable
     * listing, otherwise true whether or not the deletes succeeded.
     */
    private static boolean ForceDeleteDir(File file)
    {
        if (!file.isDirectory() || !file.exists()) {
            return false;
        }
        String[] fileList = file.list();
        if (fileList == null) {
            return false;
        }
        File f;
        for (int i = 0; i < fileList.length; i++) {
            String path = file.getPath() + File.separator + fileList[i];
            f = new File(path);
            if (f.isFile()) {
                f.delete();
            }
        }
        file.delete();
        return true;
    }
}
