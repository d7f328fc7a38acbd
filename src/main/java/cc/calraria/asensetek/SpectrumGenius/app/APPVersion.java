package cc.calraria.asensetek.SpectrumGenius.app;

/**
 * Version check of an app: fetch the latest version string and compare it with the running one.
 */
public interface APPVersion {

    /**
     * Reads the latest version from versionUrl and hands it to the callback ("" on failure).
     */
    void getLatestVersion(String versionUrl, APPVersionCallBack currentVersionCallBack);

    /**
     * @return 1 when latestVersion is newer than currentVersion, 0 when not, -1 when either is not
     * a version
     */
    int versionState(String currentVersion, String latestVersion);
}
