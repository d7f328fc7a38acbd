/*
 * Renders a line chart of the cached data series into a fresh bitmap. draw() is the single entry
 * point and calls the private painters in a fixed order, so later layers cover earlier ones. The
 * data-driven painters all read the inherited data cache and convert values to pixels through the
 * base class's point mapping. The vertical layout has three bands: a strip of
 * statisticsLabelHeight at the top holds the max/avg/min labels, the plot sits below it, and the
 * origin's y offset is kept free at the bottom.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class LineChart extends TwoDimentionalChart {
    /**
     * Index into the data cache whose point gets a vertical marker; any value outside 0..size-1
     * suppresses the marker.
     */
    public int indicatorLineIndex = 0;
    public float indicatorLineWidth = 2.0f;
    public int indicatorLineColor= Color.RED;
    /**
     * Height in pixels of the strip reserved above the plot for the statistics labels;
     * getCanvasHeight subtracts it, and the labels' baseline sits at half of it.
     */
    public float statisticsLabelHeight = 100f;
    public boolean showIndicatorLine = true;
    public int dataPointRadius = 4;
    public float lineWidth = 2.0f;
    public int lineColor = Color.YELLOW;
    public String title = "";
    public String valueFormat = "%0.0f";
    /**
     * Digits after the decimal point in the statistics labels, spliced into a format string at
     * draw time.
     */
    public int numberOfDecimals = 0;
    public double filterLow;
    public double filterHigh;
    /**
     * Optional horizontal reference levels in data units; null leaves that line undrawn.
     */
    public Float mUpperLimit = null;
    public Float mLowerLimit = null;
    /**
     * When true, draw() paints an opaque black background first; otherwise the bitmap starts fully
     * transparent.
     */
    public boolean mFill = false;

    /**
     * Label prefixes for the maximum, average and minimum statistics, written before the colon.
     */
    public String mMax;
    public String mAvg;
    public String mMin;

    public LineChart(int w, int h, TwoDimentionalChartDataSource dataSource, String max, String avg, String min,
                     Float upperLimit, Float lowerLimit) {
        super(w, h, dataSource);
        mMax = max;
        mAvg = avg;
        mMin = min;
        mUpperLimit = upperLimit;
        mLowerLimit = lowerLimit;
        // Fixed plot offset: 160 px from the left, and 100 px kept below the plot, since the
        // plot's bottom edge is height - origin.y.
        mCanvasOrigin = new PointF(160f, 100f);
        textColor = Color.WHITE;
    }

    /**
     * Builds a new bitmap on every call. Layers are painted back to front, so the grid and limit
     * lines cover the data line, and the max/min dots end up on top of everything.
     */
    public Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (mFill) {
            Rect rect = new Rect(0, 0, width, height); // x, y, renderWidth, renderHeight
            Paint rectPaint = new Paint();
            rectPaint.setColor(Color.BLACK);
            rectPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, rectPaint);
        }
        drawDataLine(canvas);
        drawGrid(canvas);
        drawLimitLines(canvas);
        drawIndicatorLine(canvas);
        drawStatsLabel(canvas);
        drawTitleLabel(canvas);
        drawAxis(canvas);
        drawMaxMinPoint(canvas);
        return bitmap;
    }

    /**
     * Plot height between the statistics strip and the bottom offset. For example, height 800,
     * origin y 100 and a strip of 100 give 600.
     */
    protected double getCanvasHeight() {
        return height - mCanvasOrigin.y - statisticsLabelHeight;
    }

    private void drawStatsLabel(Canvas canvas) {
        float textSize = pixelsFromDp(15);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        /* Draw max, avg and min values on top of the chart.
         */
        if (mDataCache.size() > 0) {
            // All three are seeded from the first sample so the loop can start at 1; avg holds the
            // running sum until it is divided below.
            double max = mDataCache.get(0);
            double min = mDataCache.get(0);
            double avg = mDataCache.get(0);

            for (int i = 1; i < mDataCache.size(); i++) {
                double value = mDataCache.get(i);
                max = Math.max(max, value);
                min = Math.min(min, value);
                avg += value;
            }
            // Mean over all samples; the cache is non-empty inside this branch, so the divisor is
            // at least 1.
            avg /= mDataCache.size();

            // Each label is centered in one third of the plot width, starting at the origin's x.
            // With a plot width of 900, the centers fall at x+150, x+450 and x+750.
            double lineWidth = getCanvasWidth() / 3;
            double xAxis = mCanvasOrigin.x + lineWidth / 2;
            float  yAxis = statisticsLabelHeight / 2;
            String label;
            // The format is built at run time: the escaped %% survives as a literal percent, so 2
            // decimals yields "%.2f".
            String numberFormat = "%%.%df";
            String format = String.format(numberFormat, numberOfDecimals);

            label = mMax + ": " + String.format(format, max);

            canvas.drawText(label, (float) xAxis, yAxis, paint);

            xAxis += lineWidth;

            label = mAvg + ": " + String.format(format, avg);

            canvas.drawText(label, (float) xAxis, yAxis, paint);

            xAxis += lineWidth;

            label = mMin + ": " + String.format(format, min);

            canvas.drawText(label, (float) xAxis, yAxis, paint);
        }
    }

    private void drawTitleLabel(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(pixelsFromDp(30));
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned 10 px from the right edge, with its baseline 10 px above the plot's bottom
        // edge.
        canvas.drawText(title, width - 10, (float)(height - mCanvasOrigin.y - 10), paint);
    }

    private void drawMaxMinPoint(Canvas canvas) {
        // Needs at least two points, so a single sample gets no dots.
        if (mDataCache.size() < 2)
            return;

        // Extremes are chosen by canvas y, not by data value. The strict comparisons keep the
        // earliest point on ties; the point with the largest canvas y is painted blue and the one
        // with the smallest red.
        PointF maxCord = canvasPointForDataPointAtIndex(0);
        PointF minCord = maxCord;
        for (int i = 1; i < mDataCache.size(); i++) {
            PointF point = canvasPointForDataPointAtIndex(i);
            if (point.y > maxCord.y)
                maxCord = point;
            if (point.y < minCord.y)
                minCord = point;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        // The radius is a fixed 8 px, and coordinates are truncated to whole pixels.
        canvas.drawCircle((int)maxCord.x, (int)maxCord.y, 8, paint);
        paint.setColor(Color.RED);
        canvas.drawCircle((int)minCord.x, (int)minCord.y, 8, paint);
    }

    private void drawDataLine(Canvas canvas) {
        Path path = new Path();
        // With fewer than two points the path stays empty, and drawPath below paints nothing.
        if (mDataCache.size() > 1) {
            PointF firstPoint = canvasPointForDataPointAtIndex(0);
            path.moveTo((float)firstPoint.x, (float)firstPoint.y);
            for(int i = 1; i < mDataCache.size(); i++) {
                PointF point =  canvasPointForDataPointAtIndex(i);
                path.lineTo((float)point.x, (float)point.y);
            }
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        canvas.drawPath(path, paint);
    }

    private void drawLimitLines(Canvas canvas) {
        if (mDataCache.size() < 2)
            return;

        if (mUpperLimit != null) {
            // Only the mapped y coordinate is used. The line runs from the origin's x to the
            // origin's x plus the full bitmap width.
            PointF point = canvasPointForDataPoint(new PointF(0, mUpperLimit));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.CYAN);
            canvas.drawLine((float)mCanvasOrigin.x, (float)point.y,
                    (float)(mCanvasOrigin.x + width), (float)point.y, paint);
        }

        if (mLowerLimit != null) {
            PointF point = canvasPointForDataPoint(new PointF(0, mLowerLimit));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.CYAN);
            canvas.drawLine((float)mCanvasOrigin.x, (float)point.y,
                    (float)(mCanvasOrigin.x + width), (float)point.y, paint);
        }
    }

    private void drawIndicatorLine(Canvas canvas) {
        // This also covers the empty cache, where every index is out of range.
        if (indicatorLineIndex < 0 || indicatorLineIndex >= mDataCache.size())
            return;

        PointF pixel = canvasPointForDataPointAtIndex(indicatorLineIndex);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(indicatorLineWidth);
        paint.setColor(indicatorLineColor);
        // Spans the whole plot band, whose top (height - origin.y - canvas height) equals
        // statisticsLabelHeight. For example, height 800, origin y 100 and a strip of 100 give a
        // line from y 100 to y 700.
        canvas.drawLine((float)pixel.x, (float)(height - mCanvasOrigin.y - getCanvasHeight()),
                        (float)pixel.x, (float)(height - mCanvasOrigin.y), paint);
    }
}
