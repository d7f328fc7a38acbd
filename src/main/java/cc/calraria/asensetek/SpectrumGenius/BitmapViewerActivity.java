package cc.calraria.asensetek.SpectrumGenius;

import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the whole photo named by the "trialImagePath" extra (a file path or a content URI string).
 */
public class BitmapViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitmap_viewer);

        setupBackButton();
        setupTitle(getString(R.string.title_activity_bitmap_viewer));

        String path = getIntent().getStringExtra("trialImagePath");
        ImageView imageView = (ImageView) findViewById(R.id.imageview);
        // A scale of 1 keeps the photo at its own size; the view fits it to the screen.
        imageView.setImageBitmap(UtilImageProcess.getBitmapAspectFill(this, path, 1f));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }
}
