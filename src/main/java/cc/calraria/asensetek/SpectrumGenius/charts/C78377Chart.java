/*
 * Draws a chromaticity plot zoomed onto one of eight reference quadrangles, one per correlated
 * colour temperature from 2700K to 6500K. draw stacks grid, quad outline, the curve from
 * ChartConstants.BlackRadiations, text labels and data points onto a bitmap, later layers covering
 * earlier ones. Points come from mDataCache as a flat list of x,y pairs. Every drawing step looks
 * up activeQuadType in the lazily built static quad map, so that field must be set before draw is
 * called. The map's "points" set the visible data range, and its "temp" and "center" set the quad
 * label.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.HashMap;

public class C78377Chart extends Chart {

	public enum QuadType {
		Q2700K(0), Q3000K(1), Q3500K(2), Q4000K(3), Q4500K(4), Q5000K(5), Q5700K(6), Q6500K(7);

		private final int value;

		QuadType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Padding in chromaticity units that getDataRange adds around the active quad's corners.
	 */
	private static final double DATA_MARGIN = 0.005;
	/**
	 * Shared by all instances and filled on the first call to getReferenceQuads.
	 */
	private static HashMap<QuadType, Object> mReferenceQuads;

	public QuadType activeQuadType;
	public int quadColor = Color.GREEN;
	public int dotColor = Color.YELLOW;
	public int blackRadiationsColor = Color.RED;
	public int dataPointColor;
	/**
	 * Printed in the data label as an int; values below 2500 or above 7500 also add the
	 * out-of-range line.
	 */
	public float dataCCT;
	public int labelTextSize;
	public int dataPointRadius;
	private final String labelStringFormat = "x = %.4f, y = %.4f, CCT = %dK";
	private final String outRangeString = "Not in standard cct range";

	/**
	 * Picks the quad whose "center" has the smallest Euclidean distance to the point. A tie keeps
	 * the earlier quad in enum order, because only a strictly smaller distance replaces the
	 * current choice.
	 */
	public static QuadType closestQuadForPoint(PointF point) {
		QuadType closestQuad = QuadType.Q2700K;
		double minDistance = Double.MAX_VALUE;
		double distance;
		for (QuadType qt : QuadType.values()) {
			distance = dist(point, (PointF) ((HashMap<String, Object>) getReferenceQuads().get(qt)).get("center"));
			if (distance < minDistance) {
				closestQuad = qt;
				minDistance = distance;
			}
		}
		return closestQuad;
	}

	public C78377Chart(int width, int height, TwoDimentionalChartDataSource dataSource) {
		super(width, height, dataSource);
		// Integer division, so an 800 x 600 chart gets an origin of (100, 60).
		mCanvasOrigin = new PointF(width / 8, height / 10);
		textColor = Color.WHITE;
		dataPointColor = Color.YELLOW;
		dataCCT = 0;
		// For a width of 900 this gives 30 px text and 7 px dots.
		labelTextSize = width / 30;
		dataPointRadius = width / 120;
	}

	@Override
	public Bitmap draw() {
		Bitmap lampChart = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(lampChart);
		canvas.drawColor(Color.BLACK);

		drawGrid(canvas);

		Path quadPath = getPathForQuad(activeQuadType);
		Paint quadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		quadPaint.setStyle(Paint.Style.STROKE);
		quadPaint.setStrokeWidth(2);
		quadPaint.setColor(quadColor);
		canvas.drawPath(quadPath, quadPaint);

		drawBlackRadiations(canvas);

		drawLabels(canvas);

		drawPoints(canvas);

		return lampChart;
	}

	@Override
	protected double getCanvasWidth() {
		// width / 300 is integer division: for width 800 it is 2, times 20 is 40, leaving 800 -
		// 100 - 40 = 660 px.
		return width - mCanvasOrigin.x - width / 300 * 20;
	}

	@Override
	protected double getCanvasHeight() {
		return height - mCanvasOrigin.y - height / 300 * 20;
	}

	/**
	 * The quad's temperature label sits 0.01 below its centre in data units. The readout is
	 * right-aligned at the top-right corner of the plot (dataRange.bottom is the largest y, which
	 * maps to the top) and pushed down by 1.2 text heights.
	 */
	private void drawLabels(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(dataPointColor);
		paint.setTextSize(labelTextSize);
		HashMap<String, Object> quadProps = (HashMap<String, Object>) getReferenceQuads().get(activeQuadType);
		PointF center = (PointF) quadProps.get("center");
		PointF labelLocation = new PointF(center.x, center.y - 0.01);
		int temperature = (Integer) quadProps.get("temp");
		labelLocation = canvasPointForDataPoint(labelLocation);
		String cctLabel = String.format("%dK", temperature);
		canvas.drawText(cctLabel, (float) labelLocation.x, (float) labelLocation.y, paint);

		PointF xyCenter;
		RectF dataRange;

		// Exactly two cached values means a single point, shown as it is.
		if (mDataCache.size() == 2) {
			dataRange = getDataRange();
			PointF xyLabelLocation = canvasPointForDataPoint(new PointF(dataRange.right, dataRange.bottom));
			xyCenter = new PointF(mDataCache.get(0), mDataCache.get(1));
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(labelTextSize * 1.2f);

			// The out-of-range text goes below the coordinate line, at three text heights from the
			// corner.
			if (dataCCT < 2500 || dataCCT > 7500)
				canvas.drawText(String.format(outRangeString, xyCenter.x, xyCenter.y, (int) dataCCT),
						(float) xyLabelLocation.x, (float) (xyLabelLocation.y + labelTextSize * 3), paint);
			canvas.drawText(String.format(labelStringFormat, xyCenter.x, xyCenter.y,(int) dataCCT),
					(float) xyLabelLocation.x, (float) (xyLabelLocation.y + labelTextSize * 1.2f), paint);
		} else if (mDataCache.size() > 2) {
			// average of all data points
			dataRange = getDataRange();
			PointF xyLabelLocation = canvasPointForDataPoint(new PointF(dataRange.right, dataRange.bottom));
			xyCenter = new PointF(0, 0);
			for (int i = 0; i < mDataCache.size(); i += 2) {
				xyCenter.x += mDataCache.get(i);
				xyCenter.y += mDataCache.get(i + 1);
			}
			// Divides by the number of pairs: for values [0.40, 0.38, 0.42, 0.40] the centre is
			// (0.41, 0.39).
			xyCenter.x = xyCenter.x / (mDataCache.size() / 2);
			xyCenter.y = xyCenter.y / (mDataCache.size() / 2);

			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(labelTextSize * 1.2f);

			if (dataCCT < 2500 || dataCCT > 7500)
				canvas.drawText(String.format(outRangeString, xyCenter.x, xyCenter.y, (int) dataCCT),
				(float) xyLabelLocation.x, (float) (xyLabelLocation.y + labelTextSize * 3), paint);
			canvas.drawText(String.format(labelStringFormat, xyCenter.x, xyCenter.y, (int) dataCCT),
					(float) xyLabelLocation.x, (float) (xyLabelLocation.y + labelTextSize * 1.2f), paint);
		}
	}

	private void drawPoints(Canvas canvas) {
		// The returned indexes count points, not values, hence the check against i / 2. Points in
		// group 1 fill with dotColor, others with white, and each gets a black outline on top.
		ArrayList<Integer> dotIndexes = ((TwoDimentionalChartDataSource) mDataSource).indexesForSpecialGroup(this, 1);
		PointF point = null;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (int i = 0; i < mDataCache.size(); i += 2) {
			point = new PointF(mDataCache.get(i), mDataCache.get(i + 1));
			point = canvasPointForDataPoint(point);

			paint.setStyle(Paint.Style.FILL);
			if (dotIndexes.contains(i / 2)) {
				paint.setColor(dotColor);
			} else {
				paint.setColor(Color.WHITE);
			}

			canvas.drawCircle((float) point.x, (float) point.y, dataPointRadius, paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);

			canvas.drawCircle((float) point.x, (float) point.y, dataPointRadius, paint);
		}
	}

	/**
	 * Draws gridCount + 1 lines each way across the full data range, with labels to three
	 * decimals. Text is drawn line by line, but the collected path is stroked only once, after the
	 * loop.
	 */
	private void drawGrid(Canvas canvas) {
		RectF dataRange = getDataRange();
		PointF origin = new PointF(dataRange.left, dataRange.top);
		double dataWidth = dataRange.width();
		double dataHeight = dataRange.height();
		PointF origXY = canvasPointForDataPoint(origin);
		PointF endXY = canvasPointForDataPoint(new PointF(origin.x + dataWidth, origin.y + dataHeight));
		float labelSize = labelTextSize * 1.2f;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);
		paint.setTextSize(labelSize);

		PointF startPt, endPt;
		String gridLabel;
		Path grid = new Path();

		int gridCount = 6;

		for (int i = 0; i <= gridCount; i++) {
			paint.setTextAlign(Paint.Align.RIGHT);
			double y = origin.y + i * dataHeight / gridCount;
			startPt = canvasPointForDataPoint(new PointF(origin.x + dataWidth, y));
			grid.moveTo((float) startPt.x, (float) startPt.y);
			endPt = canvasPointForDataPoint(new PointF(origin.x, y));
			grid.lineTo((float) endPt.x, (float) endPt.y);
			gridLabel = String.format("%.3f", y);
			// width / 800 and height / 800 are integer divisions, so these label offsets are zero
			// below 800 px and grow only in whole steps.
			canvas.drawText(gridLabel, (float) (endPt.x - 5 * (width / 800)), (float) (endPt.y + 10 * (height / 800)),
					paint);

			paint.setTextAlign(Paint.Align.CENTER);
			double x = origin.x + i * dataWidth / gridCount;
			startPt = canvasPointForDataPoint(new PointF(x, origin.y + dataHeight));
			grid.moveTo((float) startPt.x, (float) startPt.y);
			endPt = canvasPointForDataPoint(new PointF(x, origin.y));
			grid.lineTo((float) endPt.x, (float) endPt.y);
			gridLabel = String.format("%.3f", x);
			canvas.drawText(gridLabel, (float) endPt.x, (float) (endPt.y + labelSize + 20 * (height / 800)), paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.parseColor("#FFDDDDDD"));
		canvas.drawPath(grid, paint);
	}

	/**
	 * Joins the curve's points that fall inside the data range, in array order. The first kept
	 * point starts the path with moveTo, and every later one is joined with lineTo, even across
	 * skipped points.
	 */
	private void drawBlackRadiations(Canvas canvas) {
		RectF dataRange = getDataRange();
		double minX = dataRange.left;
		double maxX = dataRange.right;
		double minY = dataRange.top;
		double maxY = dataRange.bottom;
		PointF point;
		Path blackRadiations = new Path();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(blackRadiationsColor);
		boolean firstPoint = true;
		for (int i = 0, len = ChartConstants.BlackRadiations_X.length; i < len; i++) {
			if (ChartConstants.BlackRadiations_X[i] > maxX || ChartConstants.BlackRadiations_X[i] < minX
					|| ChartConstants.BlackRadiations_Y[i] > maxY || ChartConstants.BlackRadiations_Y[i] < minY) {
				continue;
			}
			point = new PointF(ChartConstants.BlackRadiations_X[i], ChartConstants.BlackRadiations_Y[i]);
			point = canvasPointForDataPoint(point);
			if (firstPoint) {
				blackRadiations.moveTo((float) point.x, (float) point.y);
				firstPoint = false;
			} else {
				blackRadiations.lineTo((float) point.x, (float) point.y);
			}
		}
		canvas.drawPath(blackRadiations, paint);
	}

	/**
	 * Maps data linearly onto the canvas and flips y so larger values sit higher. With height 600
	 * (origin y 60, canvas height 500), dataRange.top maps to y 540 and dataRange.bottom to y 40.
	 */
	private PointF canvasPointForDataPoint(PointF point) {
		RectF dataRange = getDataRange();

		double x = (point.x - dataRange.left) / dataRange.width() * getCanvasWidth() + mCanvasOrigin.x;
		double y = (1 - (point.y - dataRange.top) / dataRange.height()) * getCanvasHeight() + (height
				- getCanvasHeight() - mCanvasOrigin.y);

		return new PointF(x, y);
	}

	/**
	 * Uses the first four corners in their stored order and closes back to the first.
	 */
	private Path getPathForQuad(QuadType quadType) {
		PointF[] points = (PointF[]) ((HashMap<String, Object>) getReferenceQuads().get(quadType)).get("points");
		Path quadPath = new Path();
		PointF point;

		point = canvasPointForDataPoint(points[0]);

		quadPath.moveTo((float) point.x, (float) point.y);
		for (int i = 1; i < 4; i++) {
			point = canvasPointForDataPoint(points[i]);
			quadPath.lineTo((float) point.x, (float) point.y);
		}
		quadPath.close();

		return quadPath;
	}

	/**
	 * Converts the quad to a pixel Region clipped to its truncated integer bounds, then tests the
	 * canvas position of the point. The result therefore has whole-pixel precision and depends on
	 * the active quad's range.
	 */
	private boolean doesQuadContainPoint(QuadType quadType, PointF point) {
		RectF bounds = new RectF();
		Path quadPath = getPathForQuad(quadType);
		quadPath.computeBounds(bounds, true);
		Region region = new Region();
		region.setPath(quadPath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right,
				(int) bounds.bottom));

		point = canvasPointForDataPoint(point);

		return region.contains((int) point.x, (int) point.y);
	}

	/**
	 * Takes the bounding box of the active quad's corners and pads it unevenly: two margins on the
	 * left, one on the right, and 1.5 above and below. It then widens the shorter side to a square
	 * around the midpoint. For Q2700K, x spans 0.4273 to 0.4863 (0.059) and y 0.3818 to 0.4394
	 * (0.0576). y is then recentred on 0.4106 to 0.3811 to 0.4401.
	 */
	private RectF getDataRange() {
		HashMap<String, Object> quadProps = (HashMap<String, Object>) getReferenceQuads().get(activeQuadType);
		PointF[] points = (PointF[]) quadProps.get("points");
		double maxY = Double.MIN_VALUE;
		double minY = Double.MAX_VALUE;
		double minX = Double.MAX_VALUE;
		double maxX = Double.MIN_VALUE;

		for (PointF p : points) {
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
			minY = Math.min(minY, p.y);
			maxY = Math.max(maxY, p.y);
		}

		minX -= DATA_MARGIN * 2;
		maxX += DATA_MARGIN;

		minY -= DATA_MARGIN * 1.5;
		maxY += DATA_MARGIN * 1.5;

		double dataDim = Math.max(maxY - minY, maxX - minX);
		double midX = (minX + maxX) / 2;
		double midY = (minY + maxY) / 2;

		// pick max dimension for range:
		minX = midX - dataDim / 2;
		maxX = midX + dataDim / 2;

		minY = midY - dataDim / 2;
		maxY = midY + dataDim / 2;

		return new RectF((float) minX, (float) minY, (float) maxX, (float) maxY);
	}

	private static double dist(PointF p1, PointF p2) {
		return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
	}

	/**
	 * Builds each entry as a map with "temp" (Integer), "points" (four corners PointF[]) and
	 * "center" (PointF). Some neighbouring quads share an edge: Q2700K's second and third corners
	 * are Q3000K's first and fourth.
	 */
	private static HashMap<QuadType, Object> getReferenceQuads() {
		if (mReferenceQuads == null) {
			mReferenceQuads = new HashMap<QuadType, Object>();
			HashMap<String, Object> quadProps;

			quadProps = new HashMap<String, Object>();
			// Autoboxed to Integer; drawLabels reads it back with an (Integer) cast.
			quadProps.put("temp", 2700);
			quadProps.put("points", new PointF[] { new PointF(0.4813, 0.4319), new PointF(0.4562, 0.4260),
					new PointF(0.4373, 0.3893), new PointF(0.4593, 0.3944) });
			quadProps.put("center", new PointF(0.4578, 0.4101));
			mReferenceQuads.put(QuadType.Q2700K, quadProps);

			quadProps = new HashMap<String, Object>();
			quadProps.put("temp", 3000);
			quadProps.put("points", new PointF[] { new PointF(0.4562, 0.4260), new PointF(0.4299, 0.4165),
					new PointF(0.4147, 0.3814), new PointF(0.4373, 0.3893) });
			quadProps.put("center", new PointF(0.4338, 0.4030));
			mReferenceQuads.put(QuadType.Q3000K, quadProps);

			quadProps = new HashMap<String, Object>();
			quadProps.put("temp", 3500);
			quadProps.put("points", new PointF[] { new PointF(0.4299, 0.4165), new PointF(0.3996, 0.4015),
					new PointF(0.3889, 0.3690), new PointF(0.4147, 0.3814) });
			quadProps.put("center", new PointF(0.4073, 0.3917));
			mReferenceQuads.put(QuadType.Q3500K, quadProps);

			quadProps = new HashMap<String, Object>();
			quadProps.put("temp", 4000);
			quadProps.put("points", new PointF[] { new PointF(0.4006, 0.4044), new PointF(0.3736, 0.3874),
					new PointF(0.3670, 0.3578), new PointF(0.3898, 0.3716), });
			quadProps.put("center", new PointF(0.3818, 0.3797));
			mReferenceQuads.put(QuadType.Q4000K, quadProps);

			quadProps = new HashMap<String, Object>();
			quadProps.put("temp", 4500);
			quadProps.put("points", new PointF[] { new PointF(0.3736, 0.3874), new PointF(0.3548, 0.3736),
					new PointF(0.3512, 0.3465), new PointF(0.3670, 0.3578) });
			quadProps.put("center", new PointF(0.3611, 0.3658));
			mReferenceQuads.put(QuadType.Q4500K, quadProps);

			quadProps = new HashMap<String, Object>();
			quadProps.put("temp", 5000);
			quadProps.put("points", new PointF[] { new PointF(0.3551, 0.3760), new PointF(0.3376, 0.3616),
					new PointF(0.3366, 0.3369), new PointF(0.3515, 0.3487), });
			quadProps.put("center", new PointF(0.3447, 0.3553));
			mReferenceQuads.put(QuadType.Q5000K, quadProps);

			quadProps = new HashMap<String, Object>();
			quadProps.put("temp", 5700);
			quadProps.put("points", new PointF[] { new PointF(0.3376, 0.3616), new PointF(0.3207, 0.3462),
					new PointF(0.3222, 0.3243), new PointF(0.3366, 0.3369), });
			quadProps.put("center", new PointF(0.3287, 0.3417));
			mReferenceQuads.put(QuadType.Q5700K, quadProps);

			quadProps = new HashMap<String, Object>();
			quadProps.put("temp", 6500);
			quadProps.put("points", new PointF[] { new PointF(0.3205, 0.3481), new PointF(0.3028, 0.3304),
					new PointF(0.3068, 0.3113), new PointF(0.3221, 0.3261), });
			quadProps.put("center", new PointF(0.3123, 0.3282));
			mReferenceQuads.put(QuadType.Q6500K, quadProps);
		}
		return mReferenceQuads;
	}

}
