/*
 * Creates three demo records (a 2856 K Standard A spectrum and two LED spectra read from asset
 * files) and recognises their product names. insertSampleData works on an AsyncTask background
 * thread. For each sample it fills a 401-point spectrum over 380 to 780 nm, computes colorimetric
 * parameters and inserts a Product, Trial, Measurement, 15 RadarPoints and 401 SpectrumPoints
 * through S.daoSession, then writes the trial to a file. The insert order matters because each
 * later row is linked to an earlier one.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cc.calraria.asensetek.SpectrumGenius.charts.C78377Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.PointF;
import cc.calraria.asensetek.SpectrumGenius.charts.SDCMChart;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class SampleData {
    private static final String STR_STANDARD_A = "Standard A";
    private static final String STR_DATA_START_LINE = "Data";
    /**
     * Evaluated once at class load; joined with ":" into every sample trial's selected params.
     */
    private static final String[] mParameterKeys = S.getChooseParameters("single", false);
    private static final String STR_WARM_WHITE_LED_FILE = "4_isd.txt";
    private static final String STR_COOL_WHITE_LED_FILE = "7_isd.txt";
    private static final String STR_WARM_WHITE_LED = "Warm White LED";
    private static final String STR_COOL_WHITE_LED = "Cool White LED";
    /**
     * Written to the temperature, humidity, distance and lamp-warming-time fields of each sample
     * trial.
     */
    private static final float DEFAULT_VALUE =-999;


    /**
     * Exact, case-sensitive match against the three product names insertSampleData assigns; null
     * gives false.
     */
    public static boolean isSampleData(String deviceName) {
        boolean result = false;
        if (deviceName == null) {
            return result;
        }
        result |= deviceName.equals(STR_STANDARD_A);
        result |= deviceName.equals(STR_WARM_WHITE_LED);
        result |= deviceName.equals(STR_COOL_WHITE_LED);
        return result;
    }

    static public void insertSampleData(final Context context) {

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                double luxIn = 1000;
                float lux = (float)luxIn;
                // Converts lux to foot-candles: 1000 / 10.76391 is about 92.9.
                float foot_candle = (float) (luxIn / 10.76391);
                // One sample per nanometre: x[i] = 380 + i, so x[0] is 380 and x[400] is 780.
                double[] x = new double[401];
                double[] y = new double[401];
                double startWavelength = 380;
                // Stays 0; it is stored as both the measurement's sub-background and the trial
                // type.
                Integer peak = 0;
                for (int i = 0; i < 401; i++) {
                    x[i] = i + startWavelength;
                }

                String path = "";

                // The y array is shared by all three passes, and a file pass overwrites only as
                // many entries as its file has data lines.
                for (int k = 0; k < 3; k++) {
                    // 0:Standard A, 1:Warm white, 2:Cool white
                    if (k == 0) {
                        // Full Spectrum
                        SpectrumDataProcessor.CalculatePlankLocus(x, y, 401, 2856);
                    } else {
                        try {
                            if (k == 1) {
                                path = STR_WARM_WHITE_LED_FILE;
                            } else if (k==2) {
                                path = STR_COOL_WHITE_LED_FILE;
                            }
                            // The stream is closed through the BufferedReader in the
                            // try-with-resources below.
                            InputStream data = context.getAssets().open(path);
                            InputStreamReader inputStreamReader = new InputStreamReader(data);
                            try (BufferedReader br = new BufferedReader(inputStreamReader)) {
                                String strLine = "";
                                int i = 0;
                                boolean isStart = false;
                                while ((strLine = br.readLine()) != null) {
                                    // Lines up to and including the exact "Data" line are skipped.
                                    // Each later line is split on tabs and its second column goes
                                    // into y in order, so the first data line maps to 380 nm. A
                                    // short or non-numeric line, or more than 401 data lines,
                                    // throws and ends reading for that file.
                                    if (strLine.equals(STR_DATA_START_LINE)) {
                                        isStart = true;
                                        continue;
                                    }
                                    if (!isStart) {
                                        continue;
                                    }
                                    String[] seperated = strLine.split("\t");
                                    y[i] = Double.parseDouble(seperated[1]);
                                    i++;
                                }
                            }
                        } catch (Exception ex) {
                            // The failure is only logged; the pass still goes on with whatever y
                            // holds.
                            Log.i("my", "insertSampleData Exception msg=" + ex.getMessage());
                        }
                    }
                    double[] para = null;
                    // The parameter array is read by fixed index below, and each index feeds the
                    // setter it is passed to.
                    para = SpectrumDataProcessor.GetColormetricParam(x, y, 401, 0);
                    Measurement measurement = new Measurement((Long) null);
                    measurement.setRawPeak(3500);
                    double max = 0;
                    for (int i = 0; i < 401; i++) {
                        max = Math.max(y[i], max);
                    }
                    // The Standard A peak keeps its raw maximum, while LED peaks are multiplied by
                    // 1000; for example, a max of 0.85 becomes 850.
                    if (k == 0) {
                        measurement.setSpectrumPeak((float) max);
                    } else {
                        measurement.setSpectrumPeak((float) (max) * 1000.0f);
                    }
                    measurement.setSubBackground(peak);
                    measurement.setCri((float) para[3]);
                    measurement.setX((float) para[0]);
                    measurement.setY((float) para[1]);
                    measurement.setU((float) para[5]);
                    measurement.setV((float) para[6]);
                    measurement.setTemperature((float) para[2]);
                    measurement.setDominantWavelength((float) para[40]);
                    measurement.setPeakWavelength((float) para[7]);
                    measurement.setLux(lux);
                    measurement.setFootCandle(foot_candle);
                    measurement.setPurity((float) para[41]);
                    measurement.setCqs((float) para[39]);
                    measurement.setIntegrationTime(10);
                    measurement.setDuv((float)para[43]);
                    measurement.setSPratio((float)para[44]);
                    // Rescales para[45] by luxIn / para[4] before storing it as PPFD; for example,
                    // para[4] = 250 gives a factor of 4.
                    float ppfdFactor = (float)(luxIn / para[4]);
                    para[45] *= ppfdFactor;
                    measurement.setPPFD((float)para[45]);
                    measurement.setTLCIQa((float)para[47]);
                    measurement.setGAI((float)para[48]);
                    // para[9..23] hold R1..R15
                    float re = 0.0f;
                    // Re is the plain mean of R1..R15: if all fifteen are 80, the sum is 12, and
                    // 12 / 15 * 100 = 80.
                    for (int i=0;i<15;i++) {
                        re += (float)para[i+9]/100.0f;
                    }
                    measurement.setRe(re/15.0f*100.0f);

                    // One timestamp is shared by the measurement and its trial.
                    Date today = new Date();
                    measurement.setTimestamp(today);
                    measurement.setFlickerFrequency(120.0f);
                    measurement.setFlickerPerecnt(50.0f);
                    measurement.setFlickerIndex(0.5f);

                    // The chromaticity point is used to choose the nearest SDCM ellipse and C78377
                    // quad stored on the trial.
                    PointF point = new PointF(measurement.getValueForKey("CIE1931x"), measurement.getValueForKey("CIE1931y"));

                    Trial trial = new Trial(null);
                    Product product = new Product();
                    if (k == 0) {
                        product.setName(STR_STANDARD_A);
                    } else if (k == 1) {
                        product.setName(STR_WARM_WHITE_LED);
                    } else if (k == 2) {
                        product.setName(STR_COOL_WHITE_LED);
                    }
                    // The product is inserted before the trial that points to it. The trial is
                    // inserted before the measurement links to it, and the measurement is inserted
                    // before the radar and spectrum points read measurement.getId().
                    S.daoSession.getProductDao().insert(product);
                    trial.setProduct(product);
                    trial.setType(peak);
                    trial.setNotes("");
                    trial.setSelectedParams(StringUtils.join(mParameterKeys, ":"));
                    trial.setActiveEllipse(SDCMChart.closestEllipseForPoint(point).getValue());
                    trial.setActiveQuad(C78377Chart.closestQuadForPoint(point).getValue());
                    trial.setHasSavedImages(S.pref.getBoolean("PREF_SHOULD_SAVE_IMAGES", false));
                    trial.setImagePath("");
                    trial.setTimestamp(today);
                    trial.setFilename(product.getName());
                    trial.setTemperature(DEFAULT_VALUE);
                    trial.setHumidity(DEFAULT_VALUE);
                    trial.setDistance(DEFAULT_VALUE);
                    trial.setLampWarmingTime(DEFAULT_VALUE);
                    trial.setWithBackgroundLight(false);
                    trial.setLatitude("0.0000000");
                    trial.setLongitude("0.0000000");
                    // Runs on each of the three passes; commit writes synchronously on this
                    // background thread.
                    SharedPreferences.Editor editor = S.pref.edit();
                    editor.putLong("PREF_RECORDS_LAST_VIEWED_TIME", System.currentTimeMillis());
                    editor.putBoolean("PREF_FIRST_TIME_INSTALL",false);
                    editor.commit();
                    S.daoSession.getTrialDao().insert(trial);
                    measurement.setTrial(trial);
                    S.daoSession.getMeasurementDao().insert(measurement);

                    for (int i = 0; i < 15; i++) {
                        // R values are stored as fractions, so 85 becomes 0.85.
                        float r = (float) (para[i + 9] / 100.0f);
                        RadarPoint radarPoint = new RadarPoint(null, i, "R" + (i + 1), r, measurement.getId());
                        S.daoSession.getRadarPointDao().insert(radarPoint);
                    }

                    for (int i = 0; i < 401; i++) {
                        float yy = (float) y[i];
                        // Intensities are normalised to the spectrum's maximum, so the peak point
                        // stores 1.0; a zero maximum would make these ratios NaN.
                        SpectrumPoint spectrumPoint = new SpectrumPoint(null, (float) (yy / max), (float) x[i], measurement.getId());
                        S.daoSession.getSpectrumPointDao().insert(spectrumPoint);
                    }

                    // save to file
                    try {
                        // An export failure is only logged; rows already inserted remain, and the
                        // loop continues with the next sample.
                        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        trial.writeToFile(context, S.meterManager.currentMeter(), "", "", pInfo.versionName, Build.VERSION.RELEASE, S.pref.getBoolean("PREF_SHOULD_USE_AUTO_INTEGRATION_TIME", true));
                    } catch (Exception e) {
                        Log.i("saveResults", "insertSampleData save exception="+e.getMessage());
                        e.printStackTrace();
                    }
                }

                return null;
            }
        };
        // execute returns at once, so the sample rows appear some time after this method returns.
        asyncTask.execute();

    }

}
