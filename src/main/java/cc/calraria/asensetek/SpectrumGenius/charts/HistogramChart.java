/*
 * Draws a horizontal bar chart with one bar per cached value (rows R1, R2, ...), a 0–100 scale,
 * each value printed beside its row, and Ra and Re summaries in the top-right corner. Layout
 * offsets scale with the bitmap against an 800-pixel reference, for example width*60/800. draw()
 * paints grid, bars, value labels and then the Ra/Re text over black. Values are on a 0–1 scale
 * and are shown times 100, rounded.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;

public class HistogramChart extends Chart {

    private final String raStringFormat = "Ra = %d";
    public int textColor;
    public int raColor;
    public float dataBarWidth;
    public int labelTextSize;
    private final String reStringFormat = "Re = %d";
    /**
     * Indexed directly by cache position, so there are colours for the first fifteen values.
     */
    public int barColors[] = {
            Color.argb(0xff, 0xc3, 0x9d, 0x8d),
            Color.argb(0xff, 0xbf, 0x7f, 0x4d),
            Color.argb(0xff, 0xa7, 0xa0, 0x46),
            Color.argb(0xff, 0x34, 0x7b, 0x7b),
            Color.argb(0xff, 0x32, 0x8c, 0xb0),
            Color.argb(0xff, 0x40, 0xae, 0xac),
            Color.argb(0xff, 0x85, 0x8c, 0xbd),
            Color.argb(0xff, 0xac, 0x93, 0xbf),
            Color.argb(0xff, 0xd9, 0x2b, 0x28),
            Color.argb(0xff, 0xdd, 0xda, 0x50),
            Color.argb(0xff, 0x38, 0x79, 0x43),
            Color.argb(0xff, 0x2c, 0x32, 0x5b),
            Color.argb(0xff, 0xf1, 0xe6, 0xf1),
            Color.argb(0xff, 0x34, 0x64, 0x39),
            Color.argb(0xff, 0xea, 0xb8, 0x92),
    };

    public HistogramChart(int width, int height, ChartDataSource dataSource) {
        super(width, height, dataSource);

        // For example, an 800x800 bitmap gives an origin of (50, 66) after integer division.
        this.mCanvasOrigin = new PointF(width / 16, height / 12);
        this.textColor = Color.WHITE;
        this.raColor = Color.YELLOW;
        // Both sizes scale with width; 800 gives 26-pixel text and 22-pixel bars.
        this.labelTextSize = width / 30;
        this.dataBarWidth = width / 36;
    }

    @Override
    public Bitmap draw() {
        Bitmap b = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        c.drawColor(Color.BLACK);

        this.drawGrid(c);

        this.drawDataBar(c);

        this.drawLabels(c);
        
        this.drawRaLabels(c);

        return b;
    }

    @Override
	protected double getCanvasWidth() {
        // Reserves 40 pixels of right margin per whole 800 pixels of width; below 800 the margin
        // is 0. Width 800 gives 800 - 50 - 40 = 710.
        int num = this.width/800;
        int result = num * 40;
        return this.width - this.mCanvasOrigin.x - result;
    }

    @Override
	protected double getCanvasHeight() {
        // Likewise reserves 30 pixels per whole 800 pixels of height; 800 gives 800 - 66 - 30 =
        // 704.
        int num = this.height/800;
        int result = num * 30;
        return this.height - this.mCanvasOrigin.y - result;
    }

    private PointF canvasPointForDataPoint(PointF dataPoint) {
        // On width 800, value 0 maps to x=110, 0.5 to 394 and 1 to 678.
        double canvasX = this.mCanvasOrigin.x + (this.getCanvasWidth()-0) * dataPoint.y * 0.8 + this.width*60/800;
        // Rows are spread over the whole cache size; on height 800 with 15 values, row 2 lands at
        // 46.93*2*0.8 + 44 + 60 ≈ 179.1.
        double canvasY = (this.getCanvasHeight() / this.mDataCache.size()) * dataPoint.x * 0.8 + (this.mCanvasOrigin.y / 1.5) + this.height*60/800;

        return new PointF(canvasX, canvasY);
    }

    private void drawGrid(Canvas context) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(this.textColor);
        textPaint.setTextSize(this.labelTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Path path = new Path();

        // draw vertical lines
        for (int idx = 0; idx < this.mDataCache.size(); idx++) {
            PointF pointLabelFrom = this.canvasPointForDataPoint(new PointF(idx, 0));
            PointF pointLabelTo = this.canvasPointForDataPoint(new PointF(idx, 1));

            path.moveTo((float)pointLabelFrom.x, (float)pointLabelFrom.y);
            path.lineTo((float)pointLabelTo.x, (float)pointLabelTo.y);

            // The row name is placed width*35/800 pixels left of the row's zero point.
            context.drawText(
                    String.format("R%d", idx+1),
                    (float)(pointLabelFrom.x-this.width*35/800), (float)(pointLabelFrom.y + (this.labelTextSize / 3)),
                    textPaint
            );
        }
        
        // draw horizontal lines
        for (int ratio = 0; ratio < 11; ratio += 1) {
        	PointF pointLabelFrom = this.canvasPointForDataPoint(new PointF(0, 0.1*ratio));
            PointF pointLabelTo = this.canvasPointForDataPoint(new PointF(this.mDataCache.size()-1, 0.1*ratio));

            path.moveTo((float)pointLabelFrom.x, (float)pointLabelFrom.y);
            path.lineTo((float)pointLabelTo.x, (float)pointLabelTo.y);

            context.drawText(
                    String.format("%d", ratio*10),
                    (float)pointLabelTo.x, (float)(pointLabelTo.y + (this.labelTextSize / 2)+this.height*30/800 ),
                    textPaint
            );
        }

        Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2);
        gridPaint.setColor(Color.parseColor("#FFDDDDDD"));
        gridPaint.setPathEffect(new DashPathEffect(new float[]{2, 2, 2, 2}, 0));
        context.drawPath(path, gridPaint);
    }

    private void drawDataBar(Canvas context) {
        Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(this.dataBarWidth);

        Path path = new Path();

        for (int idx = 0; idx < this.mDataCache.size(); idx++) {
            // The colour is chosen before the negative check, but a negative value still gets no
            // bar.
            barPaint.setColor(this.barColors[idx]);

            if (this.mDataCache.get(idx) < 0) {
                continue;
            }

            PointF pointFrom = this.canvasPointForDataPoint(new PointF(idx, 0));
            PointF pointTo = this.canvasPointForDataPoint(new PointF(idx, this.mDataCache.get(idx)));

            path.moveTo((float)pointFrom.x, (float)pointFrom.y);
            path.lineTo((float)pointTo.x, (float)pointTo.y);

            context.drawPath(path, barPaint);

            // Clearing the path keeps each bar a separate stroke in its own colour.
            path.reset();
        }
    }

    private void drawLabels(Canvas context) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(this.textColor);
        textPaint.setTextSize(this.labelTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        for (int idx = 0; idx < this.mDataCache.size(); idx++) {
            // The label sits width*30/800 pixels past the row's 1.0 end, whatever the value.
            PointF pointLabel = this.canvasPointForDataPoint(new PointF(idx, 1));

            context.drawText(
                    String.format("%d", Math.round(this.mDataCache.get(idx)*100)),
                    (float)(pointLabel.x+this.width*30/800), (float)(pointLabel.y + (this.labelTextSize / 3)),
                    textPaint
            );
        }
    }

    private void drawRaLabels(Canvas context) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(this.raColor);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(this.labelTextSize);
        
        float raFloat = 0f;
        float reFloat = 0f;
        // Sums every cached value and records Ra when the eighth value is reached; with fewer than
        // eight values Ra stays 0.
        for(int idx = 0; idx < this.mDataCache.size(); idx++) {
        	reFloat += this.mDataCache.get(idx);
        	// Ra is the mean of the first eight values
        	if(idx == 7)
        		raFloat = reFloat / 8;
        }
        int percent = Math.round(raFloat * 100);
        
        String raString = String.format(this.raStringFormat, percent);
        
       
        // The text width is estimated as one text size per character; "Ra = 90" at size 26 on
        // width 800 gives x = 618 and baseline y = 21.
        Point startPoint = new Point(this.width - raString.length()*(this.labelTextSize), (this.labelTextSize-this.height*5/800));
        context.drawText(raString, startPoint.x, startPoint.y, textPaint);
        
        // Divides the total of all values by 15, which is their mean when the cache holds fifteen
        // values; for example, fifteen values of 0.9 give Re = 90.
        reFloat /= 15;
        percent = Math.round(reFloat * 100);
        String reString = String.format(this.reStringFormat,percent);
        // Drawn height*40/800 pixels below the Ra line, using the same right-edge estimate.
        Point startPoint2 = new Point(this.width - reString.length()*(this.labelTextSize), (this.labelTextSize+this.height*35/800));
        context.drawText(reString, startPoint2.x, startPoint2.y, textPaint);
    }
}
