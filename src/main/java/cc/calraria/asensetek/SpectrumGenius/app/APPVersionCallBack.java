package cc.calraria.asensetek.SpectrumGenius.app;

/**
 * Receives the result of {@link APPVersion#getLatestVersion}; it may be called on a worker thread.
 */
public interface APPVersionCallBack {

    void latestVersionCallBack(String latestVersion);
}
