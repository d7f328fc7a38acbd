/*
 * Draws an x/y plot into a new bitmap: a fixed square window centred on one of six reference
 * ellipses, a labelled grid, that ellipse scaled by 1, 3, 5 and 7 with a matching "SDCM" legend,
 * the curve from ChartConstants.BlackRadiations_X/_Y, a coordinate and CCT readout, and the cached
 * measurement points. Every drawing step maps data coordinates through canvasPointForDataPoint.
 * That mapping takes its window from getDataRange, which depends on activeEllipseType, so the
 * field must be set before draw. The ellipse table is a lazily built static map that all instances
 * share. closestEllipseForPoint can choose the type to show for a measured point.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.HashMap;

public class SDCMChart extends Chart {
    /**
     * Fill colour for points whose pair index is in the data source's special group 1; every other
     * point is filled white.
     */
    public int dotColor = Color.YELLOW;
    /**
     * Colour of the curve built by drawBlackRadiations, stroked 4 px wide.
     */
    public int blackRadiationsColor = Color.RED;
    /**
     * Selects both the plotted window and the ellipse drawn. draw, drawLabels and getDataRange
     * look it up in the reference map, so a null value gives a null entry and the next dereference
     * throws NullPointerException.
     */
    public EllipseType activeEllipseType;
    public int dataPointColor;
    /**
     * Shown truncated to an int in the readout. A value below 2500 or above 7500 adds the
     * out-of-range line as well.
     */
    public float dataCCT;
    public int labelTextSize;
    public int dataPointRadius;

    /**
     * Each value is a raw HashMap holding "temp" (Integer), "center" (PointF), "angle" (Double,
     * degrees) and "a"/"b" (Double, data units).
     */
    private static HashMap<EllipseType, Object> mReferenceEllipses;
    private static final double DATA_MARGIN = 0.005;
    private final String labelStringFormat = "x = %.4f, y = %.4f, CCT = %dK";
    /**
     * Has no format specifiers, so the coordinate and CCT arguments passed with it in drawLabels
     * are ignored by String.format.
     */
    private final String outRangeString = "Not in standard cct range";

    /**
     * Picks the type whose centre is nearest by straight-line distance. For example, (0.380,
     * 0.381) is 0.001 from the 4000K centre and lands on E4000K. The comparison is strict, so a
     * tie keeps the type listed earlier, and E2700K is the starting choice.
     */
    public static EllipseType closestEllipseForPoint(PointF point) {
        EllipseType[] allEllipses = {
                EllipseType.E2700K,
                EllipseType.E3000K,
                EllipseType.E3500K,
                EllipseType.E4000K,
                EllipseType.E5000K,
                EllipseType.E6500K
        };
        EllipseType closest = EllipseType.E2700K;
        double distanceToClosest = Double.MAX_VALUE;
        for (EllipseType type : allEllipses) {
            PointF center = (PointF) ((HashMap) getReferenceEllipses().get(type)).get("center");
            double distance = dist(point, center);
            if (distance < distanceToClosest) {
                closest = type;
                distanceToClosest = distance;
            }
        }

        return closest;
    }

    public SDCMChart(int width, int height, TwoDimentionalChartDataSource dataSource) {
        super(width, height, dataSource);
        // Integer division: width 1200, height 900 gives origin (150, 90). origin.x is the left
        // margin; origin.y turns out to be the bottom margin (see canvasPointForDataPoint).
        mCanvasOrigin = new PointF(width / 8, height / 10);
        textColor = Color.WHITE;
        dataPointColor = Color.YELLOW;
        dataCCT = 0;
        // Width 1200 gives 40 px text and a 10 px dot radius.
        labelTextSize = width / 30;
        dataPointRadius = width / 120;
    }

    @Override
    public Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);

        drawGrid(canvas);

        Paint ellipsePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ellipsePaint.setStyle(Paint.Style.STROKE);
        ellipsePaint.setStrokeWidth(2);
        // i takes the values 1, 3, 5 and 7 and is passed as the size multiplier, so the outermost
        // ellipse is seven times the innermost. The colours match the legend loop in drawLabels.
        for (int i = 1; i <= 7; i += 2) {
            switch (i) {
                case 1:
                    ellipsePaint.setColor(Color.YELLOW);
                    break;
                case 3:
                    ellipsePaint.setColor(Color.BLUE);
                    break;
                case 5:
                    ellipsePaint.setColor(Color.GREEN);
                    break;
                case 7:
                    ellipsePaint.setColor(Color.RED);
                    break;
            }

            Path ellipsePath = getPathForEllipse(activeEllipseType, i);
            canvas.drawPath(ellipsePath, ellipsePaint);
        }

        // The curve and text go over the ellipses, and the points are drawn last so nothing covers
        // them.
        drawBlackRadiations(canvas);
        drawLabels(canvas);
        drawPoints(canvas);

        return bitmap;
    }

    @Override
    protected double getCanvasWidth() {
        // height/300*20 is integer arithmetic: height 900 gives a 60 px right margin, and any
        // height below 300 gives 0. The right margin is taken from height, not width.
        return (width - mCanvasOrigin.x - height / 300 * 20);
    }

    @Override
    protected double getCanvasHeight() {
        return (height - mCanvasOrigin.y - height / 300 * 20);
    }

    private void drawLabels(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dataPointColor);
        paint.setTextSize(labelTextSize);

        HashMap ellipse = (HashMap)getReferenceEllipses().get(activeEllipseType);
        PointF center = (PointF) ellipse.get("center");
        // Moves 0.01 lower in data y. Because canvas y is flipped, the temperature label sits just
        // below the ellipse centre.
        PointF labelPoint = new PointF(center.x, center.y - 0.01);
        int temp = (Integer) ellipse.get("temp");
        PointF canvasPoint = canvasPointForDataPoint(labelPoint);
        canvas.drawText(String.format("%dK", temp), (float) canvasPoint.x, (float) canvasPoint.y, paint);

        // mDataCache is a flat list of x, y pairs, so two entries mean one point, and that point
        // is labelled directly.
        if (mDataCache.size() == 2) {
            RectF rect = getDataRange();
            // (right, bottom) is the largest x and largest y, which maps to the top-right corner
            // of the plot; the text is right-aligned there.
            canvasPoint = canvasPointForDataPoint(new PointF(rect.right, rect.bottom));
            PointF point = new PointF(mDataCache.get(0), mDataCache.get(1));

            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(labelTextSize * (float)1.2);

            // The warning is drawn 3 label sizes below the corner, and the readout below is drawn
            // 1.2 sizes down.
            if(dataCCT < 2500 || dataCCT > 7500){
                canvas.drawText(String.format(outRangeString, point.x, point.y, (int)dataCCT), (float)canvasPoint.x, (float) (canvasPoint.y + labelTextSize * 3), paint);
            }

            canvas.drawText(String.format(labelStringFormat, point.x, point.y, (int)dataCCT), (float)canvasPoint.x, (float) (canvasPoint.y + labelTextSize * (float)1.2), paint);
        } else if (mDataCache.size() > 2) {
            RectF rect = getDataRange();
            canvasPoint = canvasPointForDataPoint(new PointF(rect.right, rect.bottom));
            PointF ave = new PointF(0, 0);

            for (int i = 0; i < mDataCache.size(); i += 2) {
                ave.x += mDataCache.get(i);
                ave.y += mDataCache.get(i + 1);
            }

            // Divides by the pair count: 6 entries give 3 points to average.
            ave.x /= mDataCache.size()/2;
            ave.y /= mDataCache.size()/2;

            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(labelTextSize * (float)1.2);

            if(dataCCT < 2500 || dataCCT > 7500){
                canvas.drawText(String.format(outRangeString, ave.x, ave.y, (int)dataCCT), (float)canvasPoint.x, (float) (canvasPoint.y + labelTextSize * 3), paint);
            }

            canvas.drawText(String.format(labelStringFormat, ave.x, ave.y, (int)dataCCT), (float)canvasPoint.x, (float) (canvasPoint.y + labelTextSize * (float)1.2), paint);
        }

        paint.setTextSize(labelTextSize * (float)1.4);
        RectF rect = getDataRange();
        PointF dataOriginPoint = new PointF(rect.left, rect.top);
        // (left, top + height) is the smallest x and largest y, the top-left plot corner, which
        // anchors the legend.
        PointF labelOriginPoint = canvasPointForDataPoint(new PointF(dataOriginPoint.x, dataOriginPoint.y + rect.height()));

        for (int i = 1; i <= 7; i += 2) {
            switch (i) {
                case 1:
                    paint.setColor(Color.YELLOW);
                    break;
                case 3:
                    paint.setColor(Color.BLUE);
                    break;
                case 5:
                    paint.setColor(Color.GREEN);
                    break;
                case 7:
                    paint.setColor(Color.RED);
                    break;
            }

            // Rows step down by (i+1) label sizes (2, 4, 6, 8), after an integer offset
            // height/800*30 (30 px at height 900) that is 0 for heights under 800.
            PointF showPoint = new PointF(labelOriginPoint.x + labelTextSize * 6, labelOriginPoint.y + height / 800 * 30 + labelTextSize * (i + 1));
            canvas.drawText(String.format("%d SDCM", i), (float)showPoint.x, (float)showPoint.y, paint);
        }
    }

    private void drawPoints(Canvas canvas) {
        TwoDimentionalChartDataSource dataSource = (TwoDimentionalChartDataSource) mDataSource;
        // These are pair indexes, which is why the loop below tests i / 2 rather than the flat
        // cache index.
        ArrayList<Integer> indexes = dataSource.indexesForSpecialGroup(this, 1);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        for (int i = 0; i < mDataCache.size(); i += 2) {
            PointF point = new PointF(mDataCache.get(i), mDataCache.get(i + 1));
            PointF canvasPoint = canvasPointForDataPoint(point);

            paint.setStyle(Paint.Style.FILL);
            if (indexes.contains(i / 2)) {
                paint.setColor(dotColor);
            } else {
                paint.setColor(Color.WHITE);
            }
            // The fill is then outlined in black at the same radius. No stroke width is set, so
            // the outline uses the paint's default width.
            canvas.drawCircle((float) canvasPoint.x, (float) canvasPoint.y, dataPointRadius, paint);

            // Always draw border
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawCircle((float) canvasPoint.x, (float) canvasPoint.y, dataPointRadius, paint);
        }
    }

    private void drawGrid(Canvas canvas) {
        RectF rect = getDataRange();
        PointF dataOriginPoint = new PointF(rect.left, rect.top);
        double dataWidth = rect.width();
        double dataHeight = rect.height();
        PointF canvasOriginPoint = canvasPointForDataPoint(dataOriginPoint);
        PointF canvasTerminalPoint = canvasPointForDataPoint(new PointF(dataOriginPoint.x + dataWidth, dataOriginPoint.y + dataHeight));
        // draw grid
        final int count = 6;

        float textSize = labelTextSize * (float)1.2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        Path gridPath = new Path();
        PointF canvasPoint;
        for (int i = 0; i <= count; i++) {
            paint.setTextAlign(Paint.Align.RIGHT);
            double dataPoint = dataOriginPoint.y + (double) i * (dataHeight) / count;
            PointF axisPoint = new PointF(dataOriginPoint.x + dataWidth, dataPoint);
            canvasPoint = canvasPointForDataPoint(axisPoint);
            // Each horizontal line runs from the right edge to the left, so canvasPoint ends at
            // the left end, where the right-aligned y label is placed.
            gridPath.moveTo((float) canvasPoint.x, (float) canvasPoint.y);
            axisPoint = new PointF(dataOriginPoint.x, dataPoint);
            canvasPoint = canvasPointForDataPoint(axisPoint);
            gridPath.lineTo((float) canvasPoint.x, (float) canvasPoint.y);
            // y axis
            canvas.drawText(String.format("%.3f", dataPoint), (float) (canvasPoint.x - width / 800 * 5), (float) (canvasPoint.y + height / 800 * 10), paint);

            paint.setTextAlign(Paint.Align.CENTER);

            //x axis
            dataPoint = dataOriginPoint.x + (double) i * (dataWidth) / count;
            // Each vertical line runs from the top of the plot to the bottom, so the centred x
            // label goes under its bottom end.
            axisPoint = new PointF(dataPoint, dataOriginPoint.y + dataHeight);
            canvasPoint = canvasPointForDataPoint(axisPoint);
            gridPath.moveTo((float) canvasPoint.x, (float) canvasPoint.y);
            axisPoint = new PointF(dataPoint, dataOriginPoint.y);
            canvasPoint = canvasPointForDataPoint(axisPoint);
            gridPath.lineTo((float) canvasPoint.x, (float) canvasPoint.y);
            canvas.drawText(String.format("%.3f", dataPoint), (float) canvasPoint.x, (float) (canvasPoint.y + textSize + height / 800 * 20), paint);
        }
        // The stroke style is set only after the loop, so the labels above are drawn with the
        // default fill. All grid lines are stroked once as a single path.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#FFDDDDDD"));
        canvas.drawPath(gridPath, paint);
    }

    private void drawBlackRadiations(Canvas canvas) {
        RectF rect = getDataRange();
        double left = rect.left;
        double right = rect.right;
        double top = rect.top;
        double bottom = rect.bottom;
        boolean path_start = false;
        PointF canvasPoint;
        Path bbpath = new Path();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(blackRadiationsColor);
        for (int i = 0, len = ChartConstants.BlackRadiations_X.length; i < len; i++) {
            if (ChartConstants.BlackRadiations_X[i] > right || ChartConstants.BlackRadiations_X[i] < left || ChartConstants.BlackRadiations_Y[i] > bottom || ChartConstants.BlackRadiations_Y[i] < top) {
                // Points outside the window are normally dropped. For E2700K, points up to 0.01
                // past the right edge are kept; for E6500K, points up to 0.01 below the bottom of
                // the window are kept, so the curve runs slightly off the plot there. For any
                // other type, every outside point is dropped.
                if (!(activeEllipseType.equals(EllipseType.E2700K) ? (ChartConstants.BlackRadiations_X[i] > right && ChartConstants.BlackRadiations_X[i] - 0.01 < right) : (activeEllipseType.equals(EllipseType.E6500K) && (ChartConstants.BlackRadiations_Y[i] < top && ChartConstants.BlackRadiations_Y[i] + 0.01 > top)))) {
                    continue;
                }
            }
            canvasPoint = canvasPointForDataPoint(new PointF(ChartConstants.BlackRadiations_X[i], ChartConstants.BlackRadiations_Y[i]));
            // The first kept point starts the path, and each later kept point is joined to the
            // previous one with a straight segment.
            if (!path_start) {
                bbpath.moveTo((float) canvasPoint.x, (float) canvasPoint.y);
                path_start = true;
            } else {
                bbpath.lineTo((float) canvasPoint.x, (float) canvasPoint.y);
            }
        }
        canvas.drawPath(bbpath, paint);
    }

    /**
     * Linear map from data to canvas with y flipped. The window centre lands in the middle of the
     * plot: percentage 0.5 on both axes.
     */
    private PointF canvasPointForDataPoint(PointF point) {
        RectF dataRect = getDataRange();
        double percentageX = (point.x - dataRect.left) / dataRect.width();
        double percentageY = (point.y - dataRect.top) / dataRect.height();

        double x = mCanvasOrigin.x + percentageX * getCanvasWidth();
        // height - canvasHeight - origin.y reduces to height/300*20, which is the top edge of the
        // plot. At height 900 the plot spans y = 60 (percentage 1) to y = 810 (percentage 0),
        // leaving origin.y (90) as the bottom margin.
        double y = (height - getCanvasHeight() - mCanvasOrigin.y) + (1 - percentageY) * getCanvasHeight();

        return new PointF(x, y);
    }

    /**
     * a and b are semi-axes in data units. sdcm multiplies both of them, so the ellipse keeps its
     * shape and grows linearly.
     */
    private Path getPathForEllipse(EllipseType type, float sdcm) {
        HashMap ellipse = (HashMap) getReferenceEllipses().get(type);
        double a = (Double) ellipse.get("a");
        double b = (Double) ellipse.get("b");
        PointF centerOrigin = canvasPointForDataPoint(new PointF(0, 0));
        // The map is linear, so the offset from (0,0) to (a,b) is a and b in pixels. At width 1200
        // the canvas width is 990, so E4000K's a = 0.00313 becomes about 51.6 px and the box width
        // about 103 px before scaling.
        PointF width_height = canvasPointForDataPoint(new PointF(a, b));
        double angle = (Double) ellipse.get("angle");
        PointF boxSize = new PointF(2.0 * Math.abs(width_height.x - centerOrigin.x), 2.0 * Math.abs(width_height.y - centerOrigin.y));
        Matrix scalingMatrix = new Matrix();
        Path ellipsePath = new Path();
        double scaling_factor_for_sdcm = sdcm;
        ellipsePath.addOval(
                new RectF(0, 0, (float) (boxSize.x * scaling_factor_for_sdcm), (float) (boxSize.y * scaling_factor_for_sdcm)),
                Path.Direction.CCW);
        RectF bounds = new RectF();
        ellipsePath.computeBounds(bounds, true);

        PointF centerPoint = (PointF) ellipse.get("center");
        PointF centerOrigin_orion = canvasPointForDataPoint(centerPoint);
        // The oval is first centred on (0,0) so the rotation turns it about its own centre, then
        // moved onto the centre's canvas position. The angle is negated because canvas y points
        // down.
        scalingMatrix.postTranslate((float) (-boxSize.x * scaling_factor_for_sdcm / 2.0), (float)(-boxSize.y * scaling_factor_for_sdcm / 2.0));
        scalingMatrix.postRotate((float) -angle, 0, 0);
        scalingMatrix.postTranslate((float) centerOrigin_orion.x, (float) centerOrigin_orion.y);
        ellipsePath.transform(scalingMatrix);

        return ellipsePath;
    }

    /**
     * Converts the scaled ellipse path into a Region clipped to the path's bounds, then tests the
     * point's canvas position truncated to whole pixels.
     */
    private boolean doesEllipseContainPoint(EllipseType type, PointF point, float sdcm) {
        RectF dataRect = new RectF();
        Path ellipsePath = getPathForEllipse(type, sdcm);
        ellipsePath.computeBounds(dataRect, true);

        Region currentRegion = new Region();
        currentRegion.setPath(ellipsePath, new Region((int) dataRect.left, (int) dataRect.top, (int) dataRect.right, (int) dataRect.bottom));
        PointF canvasPoint = canvasPointForDataPoint(point);

        return currentRegion.contains((int) canvasPoint.x, (int) canvasPoint.y);
    }

    /**
     * A ±0.03 square around the active centre: E4000K gives x and y from 0.35 to 0.41.
     */
    private RectF getDataRange() {
        HashMap ellipse = (HashMap) getReferenceEllipses().get(activeEllipseType);
        PointF centerPoint = (PointF) ellipse.get("center");
        RectF rect = new RectF(
                (float) (centerPoint.x - 0.03),
                (float) (centerPoint.y - 0.03),
                (float) (centerPoint.x + 0.03),
                (float) (centerPoint.y + 0.03)
        );

        return rect;
    }

    private static double dist(PointF point1, PointF point2) {
        return Math.sqrt(Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2));
    }

    private static HashMap<EllipseType, Object> getReferenceEllipses() {
        // Built on the first call from any instance, then reused for all later calls.
        if (mReferenceEllipses == null) {
            mReferenceEllipses = new HashMap<>();
            HashMap e2700k = new HashMap();
            e2700k.put("temp", 2700);
            e2700k.put("center", new PointF(0.463, 0.420));
            e2700k.put("angle", 57.283);
            e2700k.put("a", 0.00258);
            e2700k.put("b", 0.00137);
            mReferenceEllipses.put(EllipseType.E2700K, e2700k);

            HashMap e3000k = new HashMap();
            e3000k.put("temp", 3000);
            e3000k.put("center", new PointF(0.440, 0.403));
            e3000k.put("angle", 53.167);
            e3000k.put("a", 0.00278);
            e3000k.put("b", 0.00136);
            mReferenceEllipses.put(EllipseType.E3000K, e3000k);

            HashMap e3500k = new HashMap();
            e3500k.put("temp", 3500);
            e3500k.put("center", new PointF(0.409, 0.394));
            e3500k.put("angle", 52.967);
            e3500k.put("a", 0.00317);
            e3500k.put("b", 0.00139);
            mReferenceEllipses.put(EllipseType.E3500K, e3500k);

            HashMap e4000k = new HashMap();
            e4000k.put("temp", 4000);
            e4000k.put("center", new PointF(0.380, 0.380));
            e4000k.put("angle", 54.000);
            e4000k.put("a", 0.00313);
            e4000k.put("b", 0.00134);
            mReferenceEllipses.put(EllipseType.E4000K, e4000k);

            HashMap e5000k = new HashMap();
            e5000k.put("temp", 5000);
            e5000k.put("center", new PointF(0.346, 0.358));
            e5000k.put("angle", 59.617);
            e5000k.put("a", 0.00274);
            e5000k.put("b", 0.00118);
            mReferenceEllipses.put(EllipseType.E5000K, e5000k);

            HashMap e6500k = new HashMap();
            e6500k.put("temp", 6500);
            e6500k.put("center", new PointF(0.313, 0.337));
            e6500k.put("angle", 58.383);
            e6500k.put("a", 0.00223);
            e6500k.put("b", 0.00095);
            mReferenceEllipses.put(EllipseType.E6500K, e6500k);
        }
        return mReferenceEllipses;
    }

    /**
     * Color temperature types of graph.
     */
    public enum EllipseType {
        /**
         * Each value equals the constant's declaration order, from 0 to 5.
         */
        E2700K(0),
        E3000K(1),
        E3500K(2),
        E4000K(3),
        E5000K(4),
        E6500K(5);

        private final int value;

        EllipseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
