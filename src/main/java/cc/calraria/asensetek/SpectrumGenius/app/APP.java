/*
 * Maps each known app identifier to an enum constant and lets a caller look one up by its
 * identifier, with UNKNOWN_APP as the fallback. Every constant shares the same version logic.
 * getLatestVersion reads the first line of a URL on a background thread and hands it to a
 * callback. versionState then compares that text with the installed version, part by part.
 */
package cc.calraria.asensetek.SpectrumGenius.app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public enum APP implements APPVersion {
    SGM_PLUS("com.asensetek.sgm.plus.android"),
    /**
     * SG Essence plus
     */
    SGE_PLUS("com.asensetek.sge.plus.android"),
    SGAL_PLUS("com.asensetek.sgal.plus.android"),
    SGM("cc.calraria.asensetek.SpectrumGenius"),
    SGE("cc.calraria.asensetek.SpectrumGeniusEssence"),
    SGAL("cc.calraria.asensetek.SpectrumGeniusAgricultureLighting"),
    LN("com.asensetek.lightingnavigator.android"),
    UNKNOWN_APP("");

    private static final String TAG = APP.class.getSimpleName();

    /**
     * Identifier matched by getType; UNKNOWN_APP holds the empty string.
     */
    private String appId;

    APP(String appId) {
        this.appId = appId;
    }

    /**
     * Returns at once; the callback runs later on the new thread, not the caller's, so UI work
     * inside it must be posted back by the caller. It receives the first line of the response, or
     * the empty string on any exception, including a malformed URL.
     */
    @Override
    public void getLatestVersion(final String versionUrl, final APPVersionCallBack currentVersionCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(versionUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(6000);
                    BufferedReader bufferedIn = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    currentVersionCallBack.latestVersionCallBack(bufferedIn.readLine());
                    bufferedIn.close();
                } catch (Exception e) {
                    currentVersionCallBack.latestVersionCallBack("");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public int versionState(String currentVersion, String latestVersion) {
        // Returns 1 when latest is greater, 0 otherwise, -1 when a dot-separated part of either
        // string is not an integer. Parts are compared in order, a missing part counting as 0.
        // For example, "1.10.0" against "2.0.0" compares 1 with 2 and gives 1.
        int versionState = -1; //not a version, error
        String[] current = currentVersion.split("\\.");
        String[] latest = latestVersion.split("\\.");
        try {
            int difference = 0;
            for (int i = 0; i < Math.max(current.length, latest.length); i++) {
                int part = (i < latest.length ? Integer.valueOf(latest[i]) : 0) - (i < current.length ? Integer.valueOf(current[i]) : 0);
                // Once a part differs, that first difference is kept, so later parts cannot
                // override it; "2.0" against "1.9" stays at -1 and gives 0.
                difference = difference != 0 ? difference : part;
            }
            versionState = difference > 0 ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionState;
    }

    public String getAppId() {
        return appId;
    }


    /**
     * Compares with equals on each constant's identifier, so a null argument matches nothing and
     * yields UNKNOWN_APP, as does any unlisted identifier.
     */
    public static APP getType(String appId) {
        APP app = UNKNOWN_APP;
        for (APP _app : APP.values()) {
            if (_app.getAppId().equals(appId)) {
                app = _app;
                break;
            }
        }
        return app;
    }
}
