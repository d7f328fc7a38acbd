/*
 * Draws two spectra that are stored one after the other in a single data cache onto a new bitmap.
 * The first half of the cache is the first spectrum and the second half is the second. draw()
 * fills the bitmap with black, then paints the dashed grid, both curves, the frame, the labels and
 * a red indicator line, in that order. Every position goes through canvasPointForDataPoint, which
 * scales x by the half-cache length over 90% of the plot width and scales y by maxY. The public
 * fields are read again on each draw, so changes to them take effect on the next call.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class SpectrumComparisonChart extends Chart {

    public int labelTextSize;
    /**
     * The data value drawn at the top edge of the plot. canvasPointForDataPoint divides by it, and
     * both the top grid line and the non-normalized y labels use it.
     */
    public float maxY;
    public float dataBarWidth;

    public int gridColor, indicatorLineColor;
    /**
     * Chooses the y labels: fixed 0.0 to 1.0 in steps of 0.1 when true, and only 0 and maxY
     * otherwise.
     */
    public boolean isNormalized;
    public String xAxisLabel, yAxisLabel;
    public int textColor;

    public int dataGroup;
    public int firstTextColor, secondTextColor;

    /**
     * Counts odd samples, not raw indices: a value k marks data index 2k+1 of the first spectrum,
     * which is one of the indices that drawSpectrum connects.
     */
    public int indicatorLineIndex = 0;

    public SpectrumComparisonChart(int width, int height, ChartDataSource dataSource) {
        super(width, height, dataSource);

        // The 100 px left and 50 px top offsets leave room for the y labels and the rotated axis
        // title. Both getCanvas sizes subtract them.
        mCanvasOrigin = new PointF(100, 50);
        textColor = Color.WHITE;

        gridColor = Color.WHITE;
        indicatorLineColor = Color.RED;

        firstTextColor = Color.GREEN;
        secondTextColor = Color.WHITE;

        labelTextSize = 30;
        dataBarWidth = 30;
        maxY = 1;

        indicatorLineIndex = 0;
        isNormalized = true;

        yAxisLabel = "";
        xAxisLabel = "";
    }

    @Override
    public Bitmap draw() {
        // A fresh bitmap is allocated on every call and handed to the caller.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Layers are painted back to front, so the grid lies under the curves and the frame,
        // labels and indicator line lie on top.
        canvas.drawColor(Color.BLACK);

        drawGrid(canvas);
        // Each spectrum needs index 1 and count - 1 of its half of the cache.
        if (mDataCache.size() / 2 > 1) {
            drawSpectrum(canvas);
        }
        drawAxis(canvas);
        drawAxisLabel(canvas);
        drawIndicatorLine(canvas);

        return bitmap;
    }

    @Override
    protected double getCanvasHeight() {

        // The bottom margin is height*32/336 in integer arithmetic. For example, a height of 672
        // gives 64, so with the 50 px top offset the plot is 558 px tall.
        return height - mCanvasOrigin.y - height * 32 / 336;
    }

    @Override
    protected double getCanvasWidth() {

        // The right margin is width*2/320 in integer arithmetic. For example, a width of 1280
        // gives 8, which leaves 1280 - 100 - 8 = 1172 px.
        return width - mCanvasOrigin.x - width * 2 / 320;
    }

    // The first spectrum occupies the first half of the data cache
    protected PointF canvasPointForFirstDataPointAtIndex(int index) {

        return canvasPointForDataPoint(new PointF(index, mDataCache.get(index)));
    }

    // The second spectrum occupies the second half of the data cache
    protected PointF canvasPointForSecondDataPointAtIndex(int index) {

        // Adding half the cache size reads the matching sample of the second spectrum while x
        // stays the first-half index, so both curves share one x scale.
        return canvasPointForDataPoint(new PointF(index, mDataCache.get(index + mDataCache.size() / 2)));
    }

    /**
     * X is the index's share of the half-cache length, applied to 90% of the width. For example, a
     * canvas width of 1000 with 500 samples per half puts index 250 at origin.x + 450.
     */
    protected PointF canvasPointForDataPoint(PointF dataPoint) {

        // The plot only spans 90% of the canvas width
        double canvasX = getCanvasWidth() * dataPoint.x
                / (mDataCache.size() / 2) * 0.9
                + mCanvasOrigin.x;

        // A value of maxY lands on the top edge and 0 lands on the bottom edge. For example, maxY
        // 1 and value 0.25 on a 400 px tall canvas give origin.y + 300.
        double canvasY = getCanvasHeight()
                * (1 - dataPoint.y / maxY)
                + mCanvasOrigin.y;

        return new PointF((float) canvasX, (float) canvasY);
    }

    protected void drawAxis(Canvas canvas) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gridColor);
        paint.setStrokeWidth(2.0f);

        Rect rect = getCanvasRectangle();
        // Pulls the right edge in to 90% of the rectangle's width, so the frame ends where the x
        // mapping ends.
        rect.right = (int)((rect.right - rect.left) * 0.9) + rect.left;

        canvas.drawRect(rect, paint);
    }

    protected void drawGrid(Canvas canvas) {

        Path linesToDraw = new Path();
        // Vertical grid lines every 80 data points
        for (int i = 0, n = mDataCache.size() / 2 - 80; i < n; i += 80) {
            // Lines sit at data x = i + 1, matching the x labels. With 400 samples per half, i
            // runs 0, 80, 160, 240, giving x of 1, 81, 161 and 241.
            PointF point1 = canvasPointForDataPoint(new PointF(i + 1, 0));
            PointF point2 = canvasPointForDataPoint(new PointF(i + 1, maxY));

            linesToDraw.moveTo((float) point1.x, (float) point1.y);
            linesToDraw.lineTo((float) point2.x, (float) point2.y);
        }
        // Ten horizontal grid intervals up to maxY
        for (int i = 0; i <= 10; i++) {

            float level = i * (maxY / 10.0f);

            PointF point1 = canvasPointForDataPoint(new PointF(0, level));
            PointF point2 = canvasPointForDataPoint(new PointF(mDataCache.size() / 2 - 1, level));

            linesToDraw.moveTo((float) point1.x, (float) point1.y);
            linesToDraw.lineTo((float) point2.x, (float) point2.y);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setColor(Color.parseColor("#FFAAAAAA"));
        paint.setPathEffect(new DashPathEffect(new float[]{2.0f, 2.0f, 2.0f, 2.0f}, 0));

        canvas.drawPath(linesToDraw, paint);
    }

    private void drawSpectrum(Canvas canvas) {

        int labelIndex = 1;
        int count = mDataCache.size() / 2;

        // Starts at index 1. The stride of two visits only odd indices, so count - 1 is appended
        // after the loop to end the line at the last sample.
        double firstPoint = canvasPointForFirstDataPointAtIndex(labelIndex).x;
        double lastPoint = canvasPointForFirstDataPointAtIndex(count-1).x;

        // Every second point of the first spectrum
        Path sPath = new Path();
        sPath.moveTo((float) firstPoint, (float) canvasPointForFirstDataPointAtIndex(labelIndex).y);

        for (int i = labelIndex; i < count; i = i + 2) {
            double p1 = canvasPointForFirstDataPointAtIndex(i).x;
            double p2 = canvasPointForFirstDataPointAtIndex(i).y;
            sPath.lineTo((float) p1, (float) p2);
        }

        // For example, with count 7 the loop visits 1, 3 and 5, and this adds 6. With count 6 the
        // loop already ends at 5, so this segment has zero length.
        sPath.lineTo((float) lastPoint, (float) canvasPointForFirstDataPointAtIndex(count-1).y);

        Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sPaint.setStyle(Paint.Style.STROKE);
        sPaint.setStrokeWidth(4);
        sPaint.setColor(firstTextColor);

        canvas.drawPath(sPath,sPaint);

        firstPoint = canvasPointForSecondDataPointAtIndex(labelIndex).x;
        lastPoint = canvasPointForSecondDataPointAtIndex(count-1).x;

        // Every second point of the second spectrum
        Path dPath = new Path();
        dPath.moveTo((float) firstPoint, (float) canvasPointForSecondDataPointAtIndex(labelIndex).y);

        for (int i = labelIndex; i < count; i = i + 2) {
            double p1 = canvasPointForSecondDataPointAtIndex(i).x;
            double p2 = canvasPointForSecondDataPointAtIndex(i).y;
            dPath.lineTo((float) p1, (float) p2);
        }

        dPath.lineTo((float) lastPoint, (float) canvasPointForSecondDataPointAtIndex(count-1).y);

        // The same stroke paint is reused with only its colour changed, so both curves are drawn 4
        // px wide.
        sPaint.setColor(secondTextColor);

        canvas.drawPath(dPath,sPaint);
    }

    private void drawAxisLabel(Canvas canvas) {

        Paint paint = new Paint();

        paint.setColor(this.textColor);
        paint.setTextSize(30);

        paint.setTextAlign(Paint.Align.CENTER);

        // X axis labels show the cached value at every 80th index
        for (int i = 0, count = mDataCache.size() / 2; i < count; i += 80) {

            Double value = mDataCache.get(i);
            // Only the x of this point is used. Using i + 1 lines each label up with the vertical
            // grid line drawn for the same i.
            PointF pointf = canvasPointForDataPoint(new PointF(i + 1, 1));
            // The text baseline sits 35 px below the bottom edge of the plot.
            canvas.drawText(String.format("%.0f",value), (float) pointf.x, (float) (mCanvasOrigin.y + getCanvasHeight() + 30 + 5), paint);

        }

        paint.setTextAlign(Paint.Align.RIGHT);

        if (isNormalized) {
            for (int i = 0; i <= 10; i++) {
                double level = i * 0.1;

                // The position uses maxY, so these fixed 0.0 to 1.0 labels match the horizontal
                // grid lines only while maxY is 1, the constructor default.
                PointF pointf = canvasPointForDataPoint(new PointF(0, level));
                // The text is right-aligned 10 px left of the frame and shifted down 5 px from the
                // grid level.
                canvas.drawText(String.format("%.1f",level), (float) mCanvasOrigin.x - 10, (float) pointf.y + 15 - 10, paint);

            }
        } else {
            // Only the bottom and top values are labelled
            for (int i = 0; i <= 10; i = i + 10) {
                float level = i * (maxY / 10.0f);

                PointF pointf = canvasPointForDataPoint(new PointF(0, level));
                canvas.drawText(String.format("%.1f",level), (float) mCanvasOrigin.x - 10, (float) pointf.y + 15 - 10, paint);

            }
        }

        paint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(xAxisLabel, (float) (mCanvasOrigin.x + getCanvasWidth() / 2.0),
                (float) (mCanvasOrigin.y + getCanvasHeight() + 60 + 5), paint);

        // Y axis label is drawn rotated
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        // Rotating about the point the text is drawn at makes the title run upward, centred on the
        // vertical middle of the plot. save and restore keep the rotation from reaching
        // drawIndicatorLine.
        canvas.rotate(-90f, 30, (float) (mCanvasOrigin.y + getCanvasHeight() / 2.0));

        canvas.drawText(yAxisLabel, 30, (float) (mCanvasOrigin.y + getCanvasHeight() / 2.0), paint);

        canvas.restore();
    }


    private void drawIndicatorLine(Canvas canvas) {

        // Accepts k only when 2k+1 is a valid index in the first half. For example, 100 samples
        // per half allows k from 0 to 49; any other k draws nothing.
        if (indicatorLineIndex >= 0 && indicatorLineIndex * 2 + 1 < mDataCache.size() / 2) {

            PointF pointf = canvasPointForFirstDataPointAtIndex(indicatorLineIndex*2+1);
            Rect rect = getCanvasRectangle();

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.0f);
            paint.setColor(indicatorLineColor);

            // The line spans the full height of the canvas rectangle, not just up to the curve.
            canvas.drawLine((float) pointf.x, rect.top, (float) pointf.x, rect.bottom, paint);

        }
    }

}
