/*
 * Base for charts that plot a cached series of values by index against a numeric y range, adding
 * coordinate mapping, y axis labels and a dashed grid to the Chart base. After the base reload,
 * reloadData can raise maxYValue to fit the data. canvasPointForDataPoint then converts data
 * coordinates to canvas pixels, with mCanvasOrigin measured from the bottom-left. drawAxis and
 * drawGrid divide the same canvas height into ten bands, so labels line up with grid lines.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class TwoDimentionalChart extends Chart {
    public double maxYValue;
    public double minYValue;
    /**
     * Minimum number of x slots; when it exceeds the cached data size, the series occupies only
     * the left part of the width.
     */
    public int maxXCount;


    /**
     * When true, each reload raises maxYValue to fit the largest cached value.
     */
    public boolean shouldAutoAdjustMaxY = true;

    public TwoDimentionalChart(int width, int height, TwoDimentionalChartDataSource dataSource) {
        super(width, height, dataSource);
    }

    @Override
    public void reloadData() {
        super.reloadData();
        if(shouldAutoAdjustMaxY) {
            // Double.MIN_VALUE is the smallest positive double, so a series of only negative or
            // zero values leaves max just above zero.
            double max = Double.MIN_VALUE;
            for(Double data : mDataCache) {
                max = Math.max(max, data);
            }
            int unit = 10;
            double remind = max / unit;
            // Round up to the next multiple of ten unless the maximum is below ten
            if(!(remind < 1)) {
                max = Math.ceil(remind) * unit;
            }
            // maxYValue only grows here, so a reload with smaller data keeps the earlier bound.
            // For example a peak of 47 gives 4.7, rounded up to 50, while a peak of 7 stays 7.
            maxYValue = Math.max(maxYValue, max);
        }

    }

    protected PointF canvasPointForDataPointAtIndex(int index) {
        return canvasPointForDataPoint(new PointF(index, mDataCache.get(index)));
    }

    /**
     * x is the point's index as a fraction of the last slot index: with 101 slots, index 50 gives
     * 0.5, and the last index reaches the right edge. At least two slots are needed for a nonzero
     * divisor. y is normalised over minYValue..maxYValue and subtracted from the bottom because
     * canvas y grows downward; with a range of 0..50, a value of 25 lands halfway up.
     */
    protected PointF canvasPointForDataPoint(PointF dataPoint) {
        double xRatio = dataPoint.x / (Math.max(mDataCache.size(), maxXCount) - 1);
        double yRatio = ( (dataPoint.y - minYValue) / (maxYValue - minYValue) );

        double xPoint = mCanvasOrigin.x + xRatio * getCanvasWidth();
        double yPoint = height - mCanvasOrigin.y - yRatio * getCanvasHeight();

        return new PointF(xPoint, yPoint);
    }

    protected void drawAxis(Canvas canvas) {
        float textFontSize = pixelsFromDp(15);
        Paint textPainter = new Paint();
        textPainter.setColor(textColor);
        textPainter.setTextSize(textFontSize);
        textPainter.setTextAlign(Paint.Align.RIGHT);

        // Step between the 11 labels, a tenth of the range, so each label names the value at its
        // grid line. A range of 0.123 gives 0.0123, so the top label reads 0.123; a range of 40
        // gives 4.
        double step = (maxYValue - minYValue) / 10;

        for(int i=0; i<=10; i++) {
            double value = step * i + minYValue;
            // Whole numbers when the step exceeds one, otherwise three decimals, so small ranges
            // still show distinct labels.
            String yLabel = String.format((step > 1 ? "%.0f" : "%.3f"), value);

            // Right-aligned 10 pixels left of the y axis and lowered by half the font size, so the
            // label sits roughly centred on its grid line.
            canvas.drawText(
                    yLabel, (float) (mCanvasOrigin.x - 10), (float) (height - mCanvasOrigin.y - ((i / 10.0f) * getCanvasHeight()) + (textFontSize / 2.0f)),
                    textPainter
            );
        }

        // The constructor accepts only this data source type, so the cast holds for sources passed
        // there.
        TwoDimentionalChartDataSource cDataSource = (TwoDimentionalChartDataSource)mDataSource;

        String yAnix = cDataSource.yAxisUnitLabel(this);
        if(yAnix != null && yAnix.length() > 0) {
            double xPoint = mCanvasOrigin.x - 10;
            double yPoint = 50;

            // Unit labels longer than eight characters are drawn at 8dp instead of 15dp.
            if(yAnix.length() > 8) {
                Paint ySubPainter = new Paint();
                ySubPainter.setColor(textColor);
                ySubPainter.setTextSize(pixelsFromDp(8));
                ySubPainter.setTextAlign(Paint.Align.RIGHT);

                canvas.drawText(yAnix, (float)xPoint, (float)yPoint, ySubPainter);

            } else {
                canvas.drawText(yAnix, (float)xPoint, (float)yPoint, textPainter);
            }
        }

        String xUnit = cDataSource.xAxisUnitLabel(this);
        if(xUnit != null && xUnit.length() > 0) {
            // Right-aligned to the right end of the x axis, with its baseline 5 pixels below the
            // canvas height measured from the top of the view.
            double xPoint = mCanvasOrigin.x + getCanvasWidth();
            double yPoint = getCanvasHeight() + 5;

            canvas.drawText(xUnit, (float) xPoint, (float) yPoint, textPainter);
        }
    }

    protected void drawGrid(Canvas canvas) {
        Path gridPath = new Path();
        // Eleven horizontal lines at the same i / 10 positions as the labels in drawAxis,
        // collected into one path and drawn dashed, 10 on and 10 off.
        for(int i=0; i<=10; i++) {
            double startX = mCanvasOrigin.x;
            float startY = (float) (height - mCanvasOrigin.y - (i / 10.0f) * getCanvasHeight());

            gridPath.moveTo((float) startX, startY);
            gridPath.lineTo((float) (startX + getCanvasWidth()), startY);
        }
        Paint gridPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPainter.setStyle(Paint.Style.STROKE);
        gridPainter.setStrokeWidth(2);
        gridPainter.setColor(Color.parseColor("#FFAAAAAA"));
        gridPainter.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        canvas.drawPath(gridPath, gridPainter);


        // Solid L-shaped axis: down the left edge from the top of the plot to the origin, then
        // right along the bottom.
        Path axisPath = new Path();
        float yStartX = (float) mCanvasOrigin.x;
        float yStartY = (float) (height - mCanvasOrigin.y - getCanvasHeight());
        axisPath.moveTo(yStartX, yStartY);
        float yEndX = (float) mCanvasOrigin.x;
        float yEndY = (float) (height - mCanvasOrigin.y);
        axisPath.lineTo(yEndX, yEndY);

        float xEndX = (float) (mCanvasOrigin.x + getCanvasWidth());
        float xEndY = (float) (height - mCanvasOrigin.y);
        axisPath.lineTo(xEndX, xEndY);

        Paint axisPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPainter.setStyle(Paint.Style.STROKE);
        axisPainter.setStrokeWidth(2);
        axisPainter.setColor(Color.parseColor("#FF555555"));
        canvas.drawPath(axisPath, axisPainter);
    }
}
