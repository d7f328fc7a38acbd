/*
 * Draws a mirrored bar chart that compares two groups of values row by row (R1, R2, ...). The
 * cache holds both groups back to back, and groupOfDataPointIndex says which group each flat index
 * belongs to. Group 0 bars grow leftward from an inner axis and group 1 bars grow rightward from
 * an axis at half the canvas width. Values are on a 0–1 scale and their labels show them times
 * 100. draw() paints grid, bars and then value labels over black, so each layer sits above the
 * previous one.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

public class CRIComparisonChart extends Chart {
	
	public float dataBarWidth;
	public int labelTextSize;
	public int dataGroup;
	
	/**
	 * Indexed by row number within a group, so the same row has the same colour in both groups;
	 * there are entries for rows 0 through 14.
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
	
	public int textColor;
	public int firstTextColor;
	public int secondTextColor;
    
    public CRIComparisonChart(int width, int height, ChartDataSource dataSource) {
		super(width, height, dataSource);
		
		// A fixed origin, so the canvas is width minus 115 by height minus 55 (see the two getters
		// below).
		this.mCanvasOrigin = new PointF(100f, 50f);
		
		this.textColor = Color.WHITE;
		this.firstTextColor = Color.GREEN;
		this.secondTextColor = Color.WHITE;
		
		this.labelTextSize = 30;
		this.dataBarWidth = 30;
	}
	
    @Override
	public Bitmap draw() {
        Bitmap b = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        c.drawColor(Color.BLACK);

        this.drawGrid(c);

        this.drawDataBar(c);
        
        this.drawLabels(c);

        return b;
    }

    @Override
	protected double getCanvasWidth() {
        // For example, a width of 800 gives a canvas width of 685.
        return this.width - this.mCanvasOrigin.x - 15;
    }
    @Override
	protected double getCanvasHeight() {
        return this.height - this.mCanvasOrigin.y - 5;
    }

    /**
     * dataPoint.x is the row number and dataPoint.y is the value from 0 to 1; the groups share row
     * positions but mirror horizontally.
     */
    private PointF canvasPointForDataPoint(int groupIndex, PointF dataPoint) {
        // number of data points per group
        double dataPointCount = this.mDataCache.size()/2;

        double canvasX, canvasY;
        if (groupIndex == 0) {
        	// Group 0 is mirrored with (1 - y): on width 800, y=0 gives x=394, y=0.5 gives 257 and
        	// y=1 gives 120.
        	canvasX = this.mCanvasOrigin.x + (this.getCanvasWidth()-0) * (1.0 - dataPoint.y) * 0.4 + 20;
        	// On height 600 with 15 rows: 545/15 ≈ 36.33 per step, so row 2 lands at 58.13 + 33.33
        	// + 60 ≈ 151.5.
        	canvasY = (this.getCanvasHeight() / dataPointCount) * dataPoint.x * 0.8 + (this.mCanvasOrigin.y / 1.5) + 60;
        } else {
        	// Group 1 starts half a canvas to the right: on width 800, y=0 gives x=462.5 and y=1
        	// gives 736.5.
        	canvasX = this.mCanvasOrigin.x + (this.getCanvasWidth()-0) * dataPoint.y * 0.4 + (this.getCanvasWidth()/2) + 20;
        	canvasY = (this.getCanvasHeight() / dataPointCount) * dataPoint.x * 0.8 + (this.mCanvasOrigin.y / 1.5) + 60;
        }

        return new PointF(canvasX, canvasY);
    }
    
    private void drawDataBar(Canvas context) {
    	Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	barPaint.setStyle(Paint.Style.STROKE);
    	barPaint.setStrokeWidth(this.dataBarWidth);
    	
    	Path path = new Path();
    	// Rows per group, used to turn a flat cache index into a row number; with 30 values, index
    	// 17 in group 1 is row 2.
    	int dataPointScale = this.mDataCache.size()/2;
    	
        for (int idx = 0; idx < this.mDataCache.size(); idx++) {
            // A negative value gets no bar, but drawLabels and drawGrid still draw its label and
            // guide.
            if (this.mDataCache.get(idx) < 0) {
                continue;
            }

            int groupIndex = this.mDataSource.groupOfDataPointIndex(idx);
            int dataPointIndex = idx-(dataPointScale*groupIndex);
            
            barPaint.setColor(this.barColors[dataPointIndex]);

            PointF pointFrom = this.canvasPointForDataPoint(groupIndex, new PointF(dataPointIndex, 0));
            PointF pointTo = this.canvasPointForDataPoint(groupIndex, new PointF(dataPointIndex, this.mDataCache.get(idx)));

            path.moveTo((float)pointFrom.x, (float)pointFrom.y);
            path.lineTo((float)pointTo.x, (float)pointTo.y);

            context.drawPath(path, barPaint);

            // Each bar is stroked separately and the path is cleared, so the next bar's colour is
            // not applied to earlier bars.
            path.reset();
        }
    }
    
    /**
     * Each value is printed just beyond its row's 1.0 end: 30 pixels further left for group 0 and
     * 30 pixels further right for group 1. Integer labelTextSize/3 lowers the baseline so the text
     * sits roughly centred on the row.
     */
    private void drawLabels(Canvas context) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(this.textColor);
        textPaint.setTextSize(this.labelTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        
        int dataPointScale = this.mDataCache.size()/2;

        for (int idx = 0; idx < this.mDataCache.size(); idx++) {
            int groupIndex = this.mDataSource.groupOfDataPointIndex(idx);
            int dataPointIndex = idx-(dataPointScale*groupIndex);

            PointF pointLabel = this.canvasPointForDataPoint(groupIndex, new PointF(dataPointIndex, 1));

            if (groupIndex == 0) {
                textPaint.setColor(this.firstTextColor);
                context.drawText(
                        String.format("%d", Math.round(this.mDataCache.get(idx)*100)),
                        (float)(pointLabel.x-30), (float)(pointLabel.y + (this.labelTextSize / 3)),
                        textPaint
                );
            } else {
                textPaint.setColor(this.secondTextColor);
                context.drawText(
                        String.format("%d", Math.round(this.mDataCache.get(idx)*100)),
                        (float)(pointLabel.x+30), (float)(pointLabel.y + (this.labelTextSize / 3)),
                        textPaint
                );
            }
        }
    }

    /**
     * All guide lines are collected in one path and stroked once at the end with a dashed
     * light-grey paint. The text is drawn as it goes, so the dashes are painted on top of it.
     */
    private void drawGrid(Canvas context) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(this.textColor);
        textPaint.setTextSize(this.labelTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Path path = new Path();
        int dataPointScale = this.mDataCache.size()/2;
        
        // draw vertical lines
        for (int idx = 0; idx < this.mDataCache.size(); idx++) {
            // For each flat index, a guide runs along its row from value 0 to value 1. Only group
            // 0 writes the row name, 45 pixels inward from its zero point, which puts it in the
            // gap before group 1's axis.
            int groupIndex = this.mDataSource.groupOfDataPointIndex(idx);
            int dataPointIndex = idx-(dataPointScale*groupIndex);

            PointF pointLabelFrom = this.canvasPointForDataPoint(groupIndex, new PointF(dataPointIndex, 0));
            PointF pointLabelTo = this.canvasPointForDataPoint(groupIndex, new PointF(dataPointIndex, 1));

            path.moveTo((float)pointLabelFrom.x, (float)pointLabelFrom.y);
            path.lineTo((float)pointLabelTo.x, (float)pointLabelTo.y);

            if (groupIndex == 0) {
            	context.drawText(
                        String.format("R%d", dataPointIndex+1),
                        (float)(pointLabelFrom.x+45), (float)(pointLabelFrom.y + (this.labelTextSize / 3)),
                        textPaint
                );
            }
        }
        
        // draw horizontal lines
        for (int ratio = 0; ratio < 5; ratio += 1) {
        	PointF pointLabelFrom = this.canvasPointForDataPoint(0, new PointF(0, ratio*0.25));
            PointF pointLabelTo = this.canvasPointForDataPoint(0, new PointF(this.mDataCache.size()/2-1, ratio*0.25));

            path.moveTo((float)pointLabelFrom.x, (float)pointLabelFrom.y);
            path.lineTo((float)pointLabelTo.x, (float)pointLabelTo.y);

            context.drawText(
                    String.format("%d", ratio*25),
                    (float)pointLabelTo.x, (float)(pointLabelTo.y + (this.labelTextSize / 2)+30),
                    textPaint
            );
            
        	pointLabelFrom = this.canvasPointForDataPoint(1, new PointF(0, ratio*0.25));
            pointLabelTo = this.canvasPointForDataPoint(1, new PointF(this.mDataCache.size()/2-1, ratio*0.25));

            path.moveTo((float)pointLabelFrom.x, (float)pointLabelFrom.y);
            path.lineTo((float)pointLabelTo.x, (float)pointLabelTo.y);

            context.drawText(
                    String.format("%d", ratio*25),
                    (float)pointLabelTo.x, (float)(pointLabelTo.y + (this.labelTextSize / 2)+30),
                    textPaint
            );
        }

        Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2);
        gridPaint.setColor(Color.parseColor("#FFDDDDDD"));
        // A 2-pixel dash followed by a 2-pixel gap, repeated.
        gridPaint.setPathEffect(new DashPathEffect(new float[]{2, 2, 2, 2}, 0));
        context.drawPath(path, gridPaint);
    }
}
