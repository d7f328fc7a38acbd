package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that can hand back a picture of the page it shows, including the part below the
 * visible area.
 */
public class ATWebView extends WebView {

    public ATWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The page as a bitmap as wide as the view and as tall as the laid-out content (at least the
     * view's height). Null while the view has no size.
     */
    public Bitmap getContentImage() {
        int width = getWidth();
        int height = Math.max(getHeight(), (int) (getContentHeight() * getResources().getDisplayMetrics().density));
        if (width <= 0 || height <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }
}
