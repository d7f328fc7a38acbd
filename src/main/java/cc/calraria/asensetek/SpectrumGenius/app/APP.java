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

    private String appId;

    APP(String appId) {
        this.appId = appId;
    }

    @Override
    public void getLatestVersion(final String versionUrl, final APPVersionCallBack currentVersionCallBack) {
        // Runs on a new thread, so the callback fires off the caller's thread, once, with the
        // first response line or "" on any failure.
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
        // Returns 1 when latest is greater, 0 otherwise, -1 when either string is not an integer
        // once dots are removed. For example, "1.2.3" against "1.3.0" compares 123 with 130 and
        // gives 1.
        int versionState = -1; //not a version, error
        currentVersion = currentVersion.replaceAll("\\.", "");
        latestVersion = latestVersion.replaceAll("\\.", "");
        try {
            versionState = Integer.valueOf(currentVersion) < Integer.valueOf(latestVersion) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionState;
    }

    public String getAppId() {
        return appId;
    }


    /**
     * Returns UNKNOWN_APP when no id matches, including for a null appId.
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
