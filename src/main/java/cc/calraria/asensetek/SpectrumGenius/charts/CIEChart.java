/*
 * Renders a chromaticity-style plot: a black bitmap with the background image scaled into a
 * centred square, the cached data points drawn as circles over it, and a CCT text label. draw()
 * paints its layers in a fixed order: background, every point in dark grey, the label, then yellow
 * circles over points outside special group 0, so later layers cover earlier ones. Points are
 * stored as interleaved x,y pairs, both in the data source and in mDataCache. Group membership is
 * counted in pairs, and subclasses convert each pair to pixel coordinates through
 * canvasPointForDataPoint.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

public abstract class CIEChart extends Chart {
    public int dataPointColor;
    public int labelTextSize;
    /**
     * Circles are drawn at twice this radius; for example, width 800 gives 4 here and 8-pixel
     * circles.
     */
    public float dataPointRadius;
    public float dataCCT;
    /**
     * The CCT value is cast to int before formatting, so any fraction is dropped rather than
     * rounded.
     */
    private final String cctStringFormat = "CCT = %dK";
    private Bitmap mBackgroundBitmap;

    public CIEChart(int width, int height, ChartDataSource dataSource, Bitmap background) {
        super(width, height, dataSource);

        // Integer division happens before the widening to float, so a width below 200 gives a
        // radius of 0.
        dataPointRadius = width / 200;
        dataPointColor = Color.YELLOW;

        mBackgroundBitmap = background;

        // For example, a width of 800 gives 40-pixel label text.
        labelTextSize = width / 20;

        dataCCT = 0f;
    }

    /**
     * Reads the data source two values at a time, with index n as x and n+1 as y; for example,
     * four values give two points.
     */
    public ArrayList<PointF> getTargetPoints() {
        ArrayList<PointF> targetPoints = new ArrayList<>();
        for (int idx = 0; idx < this.mDataSource.numberOfDataPoints(this); idx += 2) {
            targetPoints.add(new PointF(this.mDataSource.valueAtIndex(this, idx+0), this.mDataSource.valueAtIndex(this, idx+1)));
        }

        return targetPoints;
    }

    @Override
    public Bitmap draw() {
        Bitmap b = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        c.drawColor(Color.BLACK);

        Paint backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setDither(true);

        int height = this.height;
        int width = this.width;

        // Fits the background into the largest square that can be centred; 800x600 gives size 600,
        // left 100, top 0.
        int boundSize = Math.min(width, height);

        int left = (width-boundSize) / 2;
        int top = (height-boundSize) / 2;
        // A null source rect stretches the whole background bitmap into the destination square.
        c.drawBitmap(mBackgroundBitmap, null, new Rect(left, top, left+boundSize, top+boundSize), backgroundPaint);

        drawDataPoints(c);

        drawCCTLabel(c);

        drawChoosePoint(c);

        return b;
    }
    /**
     * Marks each cached pair whose pair number (idx/2) is not in special group 0 with a yellow
     * disc and a 1-pixel black ring. Because this runs last and uses the same radius as
     * drawDataPoints, it fully covers those grey points, so only group-0 points stay grey.
     */
    private void drawChoosePoint(Canvas context) {
        float radius = this.dataPointRadius * 2;

        // points belonging to special group 0 are skipped
        ArrayList<Integer> indexesInSpecialGroup = ((TwoDimentionalChartDataSource) this.mDataSource).indexesForSpecialGroup(this, 0);
        Paint pointPaint = new Paint();
        for (int idx = 0; idx < this.mDataCache.size(); idx += 2) {
            PointF canvasPoint = this.canvasPointForDataPoint(new PointF(this.mDataCache.get(idx+0), this.mDataCache.get(idx+1)));

            pointPaint.setStyle(Paint.Style.FILL);

            if (!indexesInSpecialGroup.contains(idx/2)) {
                pointPaint.setColor(Color.YELLOW);

                context.drawCircle((float)canvasPoint.x, (float)canvasPoint.y, radius, pointPaint);

                pointPaint.setStyle(Paint.Style.STROKE);
                pointPaint.setStrokeWidth(1);
                pointPaint.setColor(Color.BLACK);

                context.drawCircle((float)canvasPoint.x, (float)canvasPoint.y, radius, pointPaint);
            }
        }
    }

    /**
     * Draws every cached pair as a dark grey disc with a black 1-pixel outline at the same centre
     * and radius.
     */
    private void drawDataPoints(Canvas context) {
        float radius = this.dataPointRadius * 2;

        // draw data points
        ((TwoDimentionalChartDataSource) this.mDataSource).indexesForSpecialGroup(this, 0);
        Paint pointPaint = new Paint();
        for (int idx = 0; idx < this.mDataCache.size(); idx += 2) {
            PointF canvasPoint = this.canvasPointForDataPoint(new PointF(this.mDataCache.get(idx+0), this.mDataCache.get(idx+1)));

            pointPaint.setStyle(Paint.Style.FILL);
            pointPaint.setColor(Color.DKGRAY);

            context.drawCircle((float)canvasPoint.x, (float)canvasPoint.y, radius, pointPaint);

            pointPaint.setStyle(Paint.Style.STROKE);
            pointPaint.setStrokeWidth(1);
            pointPaint.setColor(Color.BLACK);

            context.drawCircle((float)canvasPoint.x, (float)canvasPoint.y, radius, pointPaint);
        }
    }

    /**
     * Places the CCT text near the top-right corner, estimating its width as half the text size
     * per character. For example, "CCT = 5000K" (11 chars) at size 40 on width 800 gives x = 580
     * and baseline y = 35.
     */
    private void drawCCTLabel(Canvas context) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(this.dataPointColor);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(this.labelTextSize);

        String cctString = String.format(this.cctStringFormat, (int)this.dataCCT);
        Point startPoint = new Point(this.width - cctString.length() * (this.labelTextSize / 2), this.labelTextSize - 5);
        context.drawText(cctString, startPoint.x, startPoint.y, textPaint);
    }

    /**
     * Uses only the first index in special group 1, drawn at three times the point radius. The
     * circle is black when the cache holds exactly one pair and blue otherwise.
     */
    private void drawFocusPoints(Canvas context) {
        float radius = this.dataPointRadius * 3;

        // draw focus points
        ArrayList<Integer> indexesInFocusGroup = ((TwoDimentionalChartDataSource) this.mDataSource).indexesForSpecialGroup(this, 1);
        Paint focusPaint = new Paint();
        if (indexesInFocusGroup.size() > 0) {
            int firstFocusIndex = indexesInFocusGroup.get(0);

            PointF canvasPoint = this.canvasPointForDataPoint(new PointF(this.mDataCache.get(firstFocusIndex+0), this.mDataCache.get(firstFocusIndex+1)));
            if (this.mDataCache.size() == 2) {
                focusPaint.setColor(Color.BLACK);
            } else {
                focusPaint.setColor(Color.BLUE);
            }

            context.drawCircle((float)canvasPoint.x, (float)canvasPoint.y, radius, focusPaint);
        }
    }

    /**
     * Subclasses map a data-space pair to pixel coordinates inside the bitmap.
     */
    abstract protected PointF canvasPointForDataPoint(PointF dataPoint);
}
