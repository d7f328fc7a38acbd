package cc.calraria.asensetek.SpectrumGenius.charts;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Base of the bitmap charts. The data source's values are cached by reloadData, which the
 * constructor already runs, so a chart can be drawn right after it is created. draw() renders the
 * chart into a new width by height bitmap.
 */
public abstract class Chart {
    public int width;
    public int height;
    public int textColor = Color.WHITE;

    protected ChartDataSource mDataSource;
    protected ArrayList<Double> mDataCache = new ArrayList<Double>();
    /**
     * Offset of the plot area inside the bitmap. Whether y is measured from the top or from the
     * bottom is up to each subclass.
     */
    protected PointF mCanvasOrigin = new PointF(0, 0);

    public Chart(int width, int height, ChartDataSource dataSource) {
        this.width = width;
        this.height = height;
        mDataSource = dataSource;
        reloadData();
    }

    public void reloadData() {
        mDataCache.clear();
        for (int i = 0; i < mDataSource.numberOfDataPoints(this); i++) {
            mDataCache.add(mDataSource.valueAtIndex(this, i));
        }
    }

    public abstract Bitmap draw();

    protected double getCanvasWidth() {
        return width - mCanvasOrigin.x;
    }

    protected double getCanvasHeight() {
        return height - mCanvasOrigin.y;
    }

    /**
     * A new rectangle for the plot area, measured from the top left corner of the bitmap.
     */
    protected Rect getCanvasRectangle() {
        return new Rect((int) mCanvasOrigin.x, (int) mCanvasOrigin.y,
                (int) (mCanvasOrigin.x + getCanvasWidth()), (int) (mCanvasOrigin.y + getCanvasHeight()));
    }

    protected float pixelsFromDp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
