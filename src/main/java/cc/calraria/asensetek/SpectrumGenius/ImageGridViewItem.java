package cc.calraria.asensetek.SpectrumGenius;

import android.net.Uri;

/**
 * One image offered in ImageGridActivity's grid.
 */
public class ImageGridViewItem {
    private Uri mUri;

    public ImageGridViewItem(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
