/*
 * Draws a filled spectrum plot into a new bitmap from mDataCache, read as interleaved pairs. Even
 * indexes hold the value printed under the x axis; odd indexes hold a height plotted on a 0 to 1
 * scale. A point's x position comes from its cache index, not its value: canvasPointForDataPoint
 * spreads indexes over 90% of the plot width after a textSize offset. draw paints the grid, then
 * the area under the curve filled from the supplied colour bitmap, then the frame and the text.
 * With fewer than two cache entries the bitmap stays plain black.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class SpectrumChart extends TwoDimentionalChart {
    public String xAxisLabel;
    public String yAxisLabel;
    public float textSize;
    public int gridColor = Color.WHITE;
    /**
     * Stretched over the plot rectangle and masked to the area under the curve in drawSpectrum.
     */
    private Bitmap mSpectrumBitmap;

    public SpectrumChart(int width, int height, TwoDimentionalChartDataSource dataSource, Bitmap spectrumBitmap) {
        super(width, height, dataSource);
        textColor = Color.WHITE;
        // Width 900 gives 30 px text. The same value also shifts every plotted x to the right.
        textSize = width / 30;
        xAxisLabel = "";
        yAxisLabel = "";
        mSpectrumBitmap = spectrumBitmap;
        // Here the origin is the top-left corner of the plot, and y values grow downward from it.
        mCanvasOrigin = new PointF(width * 0.1, height * 0.12);
    }

    @Override
    public Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // draw background
        canvas.drawColor(Color.BLACK);
        // draw grid and axis
        if (mDataCache.size() > 1) {
            drawGrid(canvas);
            drawSpectrum(canvas);
            drawAxis(canvas);
            drawAxisLabel(canvas);
        }

        return bitmap;
    }

    @Override
    protected double getCanvasHeight() {
        // Removes 12% of the height above the plot and 18% below it, leaving 70%: height 600 gives
        // 420 px.
        return height - mCanvasOrigin.y - (float)height * (float)36/(float)200;
    }

    @Override
    protected double getCanvasWidth() {
        // Width 900 gives 900 - 90 - 30 = 780 px.
        return width - mCanvasOrigin.x - (float)width * (float)10/(float)300;
    }

    @Override
    protected PointF canvasPointForDataPoint(PointF dataPoint) {
        // dataPoint.x is a cache index. With 800 entries and a 780 px canvas width, index 799 maps
        // to 90 + 799*780/800*0.9 + 30 ≈ 821 px.
        double x = mCanvasOrigin.x + dataPoint.x * getCanvasWidth()/ mDataCache.size() * 0.9 + textSize;
        // y = 1 is placed at the top of the plot (origin.y) and y = 0 at origin.y + canvasHeight.
        double y = (mCanvasOrigin.y + (1 - dataPoint.y) * getCanvasHeight());

        return new PointF((float) x, (float) y);
    }

    @Override
    protected void drawAxis(Canvas canvas) {
        // draw axis
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gridColor);
        paint.setStrokeWidth(2);
        Rect rect = getCanvasRectangle();
        // Shifts the frame by the same textSize offset used for points. The right edge is then
        // recomputed from the already shifted left edge and the 0.9 factor.
        rect.left = (int)(rect.left + textSize);
        rect.right = (int)((rect.right - rect.left) * 0.9) +rect.left + (int)textSize;
        canvas.drawRect(rect, paint);

    }

    @Override
    protected void drawGrid(Canvas canvas) {
        Path gridPath = new Path();
        // draw y axis
        final int interval = 80;
        // One vertical line every 80 entries, at the odd index i+1. The loop stops before the last
        // 80 entries.
        for (int i = 0, len = mDataCache.size() - interval; i < len; i+=interval) {
            PointF axisPoint = new PointF((float)i+1, 0);
            PointF canvasPoint = canvasPointForDataPoint(axisPoint);
            gridPath.moveTo((float) canvasPoint.x, (float) canvasPoint.y);

            axisPoint = new PointF((float)i+1,  1);
            canvasPoint = canvasPointForDataPoint(axisPoint);
            gridPath.lineTo((float) canvasPoint.x, (float) canvasPoint.y);
        }

        // draw x axis
        for (int i = 0; i <= 10; i++) {
            // Eleven horizontal lines at 0.0, 0.1, …, 1.0, spanning index 0 to the last index.
            PointF axisPoint = new PointF(0, (float) i * 0.100f);
            PointF canvasPoint = canvasPointForDataPoint(axisPoint);
            gridPath.moveTo((float) canvasPoint.x, (float) canvasPoint.y);

            axisPoint = new PointF(mDataCache.size()-1, (float) i * 0.100f);
            canvasPoint = canvasPointForDataPoint(axisPoint);
            gridPath.lineTo((float) canvasPoint.x, (float) canvasPoint.y);
       }

        // draw grid
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#FFAAAAAA"));
        // Dashes of 2 px on and 2 px off.
        paint.setPathEffect(new DashPathEffect(new float[]{2, 2, 2, 2}, 0));
        canvas.drawPath(gridPath, paint);
    }

    private void drawSpectrum(Canvas canvas) {
        // Odd indexes are the heights, so the outline starts at index 1 and follows every odd
        // index.
        PointF firstPoint = canvasPointForDataPointAtIndex(1);
        PointF lastPoint = canvasPointForDataPointAtIndex(mDataCache.size() - 1);
        Path spectrumPath = new Path();
        spectrumPath.moveTo((float)firstPoint.x, (float)firstPoint.y);
        for (int i = 1; i < mDataCache.size(); i+=2) {
            PointF currentPoint = canvasPointForDataPointAtIndex(i);
            spectrumPath.lineTo((float) currentPoint.x, (float) currentPoint.y);
        }
        // The outline drops to the y = 0 baseline under the last point, runs back under the first
        // point and closes into a fillable area.
        PointF zeroLinePoint = canvasPointForDataPoint(new PointF(mDataCache.size()-1, 0));
        spectrumPath.lineTo((float)lastPoint.x, (float)zeroLinePoint.y);
        spectrumPath.lineTo((float)firstPoint.x, (float)zeroLinePoint.y);
        spectrumPath.close();

        // Offscreen, fully transparent layer used as a mask.
        Bitmap colorSpectrumBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(colorSpectrumBitmap);
        c.drawARGB(0,0,0,0);

        Paint paint = new Paint();
        paint.setColor(0xFF424242);
        c.drawPath(spectrumPath, paint);
        // SRC_IN keeps the spectrum bitmap's pixels only where the grey area was painted.
        // Everything outside the curve stays transparent, so only the area under the curve takes
        // the spectrum colours.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(mSpectrumBitmap, null, getCanvasRectangle(), paint);
        Paint paint2 = new Paint();

        canvas.drawBitmap(colorSpectrumBitmap, null, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), paint2);
        // The offscreen layer's pixels are released once it has been copied onto the chart.
        colorSpectrumBitmap.recycle();
    }

    private void drawAxisLabel(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // draw x label
        int length = mDataCache.size();
        final int interval = 80;
        // Each label prints the even-index value at the x of its paired odd index i+1, which lines
        // it up with the grid lines, with no decimals.
        for (int i = 0; i < length; i+=interval) {
            double value = mDataCache.get(i);
            PointF axisOriginPoint = canvasPointForDataPointAtIndex(i+1);
            canvas.drawText(String.format("%.0f", value), (float)axisOriginPoint.x, (float)(mCanvasOrigin.y + getCanvasHeight() + textSize + height * 5 / 600), paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 10; i++) {
            double value = i * 0.1;
            PointF axisOriginPoint = canvasPointForDataPoint(new PointF(0 ,value));
            // The pixel offsets use integer arithmetic, e.g. width*16/800 is 18 at width 900.
            canvas.drawText(String.format("%.1f", value), (float)mCanvasOrigin.x + width * 16 / 800, (float)axisOriginPoint.y + textSize/2 - height * 10 / 600, paint);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(xAxisLabel, (float)(mCanvasOrigin.x + getCanvasWidth() /2) , (float)(mCanvasOrigin.y + getCanvasHeight() + textSize + height * 24 / 600), paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // save and restore limit the -90° rotation to the vertical y-axis label, so later drawing
        // on this canvas is unaffected.
        canvas.save();
        canvas.rotate(-90, textSize + width * 10 / 800, (float)(mCanvasOrigin.y + getCanvasHeight()/2));
        canvas.drawText(yAxisLabel, textSize + width * 10 / 800, (float)(mCanvasOrigin.y + getCanvasHeight()/2), paint);
        canvas.restore();
    }
}
