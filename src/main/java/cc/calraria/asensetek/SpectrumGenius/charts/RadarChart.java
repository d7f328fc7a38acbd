/*
 * Draws a radar chart into a black bitmap, with one spoke per cached value, concentric polygon
 * rings, a filled polygon of the values, per-spoke titles and two summary figures.
 * pointForValueAtSpoke is the shared polar-to-pixel mapping for the grid, the polygon and the
 * titles; a value of 1.0 lands on the outer ring. draw() paints the grid, data polygon, titles and
 * summaries in that order, so each later layer covers the earlier ones.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;

public class RadarChart extends Chart {
    private final String raStringFormat = "Ra = %d";
    private final String reStringFormat = "Re = %d";
    /**
     * Colors, sizes and layout are public and can be changed after construction, before draw() is
     * called.
     */
    public int ringColor;
    public int spokeColor;
    public int dataRingStrokeColor;
    public int dataRingFillColor;
    public int raColor;
    public int numberOfRings;
    public float rotation;
    public float radius;
    public float dataRingWidth;
    public float labelRingPosition;
    public int labelTextSize;

    public RadarChart(int w, int h, final ChartDataSource ds) {
        super(w, h, ds);
        ringColor = Color.BLACK;
        spokeColor = Color.BLACK;
        dataRingStrokeColor = Color.BLACK;
        dataRingFillColor = Color.argb(255/2, 255, 0, 0);
        raColor = Color.YELLOW;
        numberOfRings = 5;
        rotation = 0;
        // These use integer arithmetic. For example, w 1000 and h 800 give radius 400 - 50 = 350,
        // stroke width 1000/300 = 3 and text size 40; widths under 300 give stroke 0, which
        // Android paints as a hairline.
        radius = Math.min(w, h) / 2 - w / 20;
        dataRingWidth = w/300;
        // Titles sit 10% beyond the outer ring.
        labelRingPosition = 1.1f;
        labelTextSize = w / 25;
    }

    public Bitmap draw(){
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);

        drawGrid(canvas);
        drawDataPointRing(canvas);
        drawLabels(canvas);
        drawRaLabels(canvas);
        return bitmap;
    }

    private Point pointForValueAtSpoke(double ringValue, int spoke) {
        // Spoke 0 points straight up, and because canvas y grows downward, higher spokes step
        // clockwise; rotation is added in radians. With 4 spokes and rotation 0, spoke 1 has theta
        // 0 and lands radius*value to the right of center.
        double rotationOffset = -Math.PI / 2 + rotation;
        int spokesPerRing = mDataCache.size();
        double r = radius * ringValue;
        double theta = 2 * Math.PI * spoke / spokesPerRing + rotationOffset;

        int x = (int)(width/2 + r * Math.cos(theta));
        int y = (int)(height/2 + r * Math.sin(theta));
        return new Point(x, y);
    }

    private void drawGrid(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ff0000"));

        int numberOfRings = this.numberOfRings;
        int spokesPerRing = mDataCache.size();
        Path path = new Path();

        // Rings
        for (int i = 1; i <= numberOfRings; i++) {
            // Five rings give fractions 0.2, 0.4 and so on up to 1.0, so the outermost ring sits
            // at full radius.
            double ringFraction = (double)i / (double)numberOfRings;
            Point proposedPoint = pointForValueAtSpoke(ringFraction, 0);
            path.moveTo(proposedPoint.x, proposedPoint.y);
            // Running j up to spokesPerRing returns to spoke 0's angle, which closes each ring
            // polygon without Path.close().
            for (int j = 1; j <= spokesPerRing; j++) {
                proposedPoint = pointForValueAtSpoke(ringFraction, j);
                path.lineTo(proposedPoint.x, proposedPoint.y);
            }
        }

        // Spokes
        for (int j = 1; j <= spokesPerRing; j++) {
            // The same wraparound applies here: spoke spokesPerRing coincides with spoke 0, so
            // each spoke is drawn once, from the center to the outer ring.
            Point proposedPoint = pointForValueAtSpoke(0, j);
            path.moveTo(proposedPoint.x, proposedPoint.y);
            proposedPoint = pointForValueAtSpoke(1, j);
            path.lineTo(proposedPoint.x, proposedPoint.y);
        }

        // Rings and spokes share one path and are stroked together in ringColor.
        Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dataRingWidth);
        ringPaint.setColor(ringColor);
        canvas.drawPath(path, ringPaint);
    }

    private void drawDataPointRing(Canvas canvas) {
        Path path = new Path();
        int spokesPerRing = mDataCache.size();
        // A polygon needs at least three vertices; otherwise the path stays empty and both draws
        // below paint nothing.
        if (spokesPerRing >= 3){
            Point firstPoint = pointForValueAtSpoke(mDataCache.get(0), 0);
            path.moveTo(firstPoint.x, firstPoint.y);
            for(int j = 1; j < spokesPerRing; j++) {
                double value = mDataCache.get(j);
                Point proposedPoint =  pointForValueAtSpoke(value, j);
                path.lineTo(proposedPoint.x, proposedPoint.y);
            }
            path.close();
        }

        // The fill is drawn first, then the outline at double the ring width, so the outline stays
        // visible over the half-transparent fill.
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(dataRingFillColor);
        canvas.drawPath(path, fillPaint);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dataRingWidth * 2);
        paint.setColor(dataRingStrokeColor);
        canvas.drawPath(path, paint);
    }

    private void drawLabels(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int j = 0; j < mDataCache.size(); j++) {
            String title = mDataSource.titleForIndex(this, j);
            // Multi-line titles: the first line is drawn at full size and later lines at three
            // quarters (40 becomes 30 by integer math). Each line moves down by one full
            // labelTextSize from the same anchor point.
            String[] components = title.split("\n");
            float lineHeight = labelTextSize;
            for (int i = 0; i < components.length; i++) {
                int size = labelTextSize;
                if (i != 0) {
                    size = labelTextSize * 3 / 4;
                }
                paint.setTextSize(size);
                Point px = pointForValueAtSpoke(labelRingPosition, j);
                canvas.drawText(components[i], px.x, px.y + i * lineHeight, paint);
            }
        }
    }

    private void drawRaLabels(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(raColor);
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(labelTextSize);

        Point px;
        // sum ends as the total of all values. ra is captured as the mean of the first eight
        // values when the loop passes index 7, and stays 0 if there are fewer than eight.
        double sum = 0.0;
        double ra = 0.0;
        for (int i = 0; i < mDataCache.size(); i++) {
            sum += mDataCache.get(i);
            if (i == 7) {
                ra = sum / 8;
            }
        }

        // The value is scaled by 100 and rounded, so a mean of 0.9 prints "Ra = 90". The x offset
        // reserves labelTextSize per character from the right edge, so 7 characters at size 40 on
        // width 1000 are centered at x 720.
        String raLabel = String.format(raStringFormat, Math.round(ra * 100));
        px = new Point(width - raLabel.length() * labelTextSize, labelTextSize);
        canvas.drawText(raLabel, px.x, px.y, paint);

        // The full sum is divided by 15 regardless of how many values there are; the baseline sits
        // one text line below the Ra label.
        String reLabel = String.format(reStringFormat, Math.round(sum / 15 * 100));
        px = new Point(width - reLabel.length() * labelTextSize, 2 * labelTextSize);
        canvas.drawText(reLabel, px.x, px.y, paint);
    }
}
