/*
 * Shows a map page in a WebView, with two toggle buttons that switch between two map sources.
 * onCreate loads the URL passed in the intent extras. When the first page finishes, the
 * WebViewClient replaces it with the "mapGoogle" asset page and clears firstOpen. After that,
 * every finished page gets a JavaScript setNewCenter call with the latitude and longitude taken
 * from the extras. googleClicked reloads the extras URL, and baiduClicked loads the "mapBaidu"
 * asset page.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ToggleButton;

public class MapActivity extends BaseActivity {
	private ToggleButton mGoogleMapButton, mBaiduMapButton;

    private WebView mWebView;
    /**
     * Stays true only until the first page finishes; it decides whether onPageFinished swaps in
     * the asset page or recenters the map.
     */
    private boolean firstOpen = true;
    /**
     * Kept as the raw extra strings and pasted unchanged into the setNewCenter JavaScript call, so
     * they must already be numeric text.
     */
    private String mLatitude, mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_browser);

        setupBackButton();
        setupHomeButton();

        mWebView = (WebView) findViewById(R.id.web_browser_activity_webview);
        mGoogleMapButton = (ToggleButton) findViewById(R.id.left_segment);
        mBaiduMapButton = (ToggleButton) findViewById(R.id.right_segment);

        // The client is set before any loadUrl so that the first onPageFinished, which drives the
        // asset swap, is not missed.
        mWebView.setWebViewClient(mWebViewClient);
        // Needed for the javascript: setNewCenter calls made from onPageFinished.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(getResources().getColor(R.color.Black));

        Bundle extras = getIntent().getExtras();
        mLatitude = extras.getString("latitude");
        mLongitude = extras.getString("longitude");
        mWebView.loadUrl(extras.getString("url"));
        // Marks the left segment as selected to match the page that was first loaded.
        mGoogleMapButton.setChecked(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    public void googleClicked(View view) {
        mGoogleMapButton.setChecked(true);
        mBaiduMapButton.setChecked(false);
        Bundle extras = getIntent().getExtras();
        // firstOpen is already false here, so when this page finishes it is recentered instead of
        // being swapped for the asset page.
        mWebView.loadUrl(extras.getString("url"));
    }

    public void baiduClicked(View view) {
        mGoogleMapButton.setChecked(false);
        mBaiduMapButton.setChecked(true);
        // As with the other button, this page is recentered on the stored coordinates when it
        // finishes loading.
        mWebView.loadUrl(Util.getAssetFilePathNoLocale(this, "mapBaidu"));
        for (int i = 0; i < 100000; i++);
    }

    WebViewClient mWebViewClient = new WebViewClient() {
        public void onPageFinished(WebView view, String url) {
            if (firstOpen == false) {
                mWebView.loadUrl("javascript:setNewCenter(" + mLatitude + "," + mLongitude + ")");
            } else {
                // For example, the extras URL finishes, then this asset load finishes, and from
                // then on each finish sends setNewCenter(lat,lng).
                mWebView.loadUrl(Util.getAssetFilePathNoLocale(MapActivity.this, "mapGoogle"));
                firstOpen = false;
            }
        }
    };
}
