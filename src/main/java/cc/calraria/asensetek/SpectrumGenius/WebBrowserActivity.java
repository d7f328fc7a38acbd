package cc.calraria.asensetek.SpectrumGenius;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one page, given by the "url" extra (an asset page from Util.getAssetFilePath), with the
 * "title" extra in the bar.
 */
public class WebBrowserActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);

        Bundle extras = getIntent().getExtras();
        setupBackButton();
        setupTitle(extras.getString("title"));
        setupHomeButton();

        mWebView = (WebView) findViewById(R.id.web_browser_activity_webview);
        mWebView.loadUrl(extras.getString("url"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }
}
