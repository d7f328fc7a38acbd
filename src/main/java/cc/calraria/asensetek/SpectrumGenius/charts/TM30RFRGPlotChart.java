/*
 * Draws a fixed-size square scatter plot of gamut index against fidelity index on a black view,
 * one point per entry of a supplied list, and can highlight one entry. The constructors size every
 * coordinate from a single scale factor through SetImageSize. onDraw stores the canvas in a field
 * that all the drawing helpers read, so those helpers only work while a draw is in progress.
 * drawTM30_3 paints layers in order (plot area, shaded background, axes with ticks, points, then
 * axis titles), so later layers cover earlier ones.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;

public class TM30RFRGPlotChart extends View {

    private Canvas canvas;
    /**
     * Scale factor applied to every pixel size; a factor of 1 gives a 1024 by 1024 pixel layout.
     */
    private float Size;
    private float width;  //圖像寬
    private float height;  //圖像高
    private float coordinateMinX;
    private float coordinateMinY;
    private float coordinateMaxY;
    private float coordinateMaxX;
    /**
     * Index into Rfgs of the highlighted entry, or -1 for none; DrawPoint treats any negative
     * value as no selection.
     */
    private int position ;
    private ArrayList<PointF> Rfgs;

    public TM30RFRGPlotChart(Context context, ArrayList<PointF> Rfgs, float Size) {
        super(context);
        this.Size = Size;
        SetImageSize();
        this.Rfgs = Rfgs;
        position = -1 ;
    }

    public TM30RFRGPlotChart(Context context, ArrayList<PointF> Rfgs, int position, float Size) {
        super(context);
        this.Size = Size;
        this.Rfgs = new ArrayList<>();

        SetImageSize();
        this.Rfgs = Rfgs;
        this.position = position;
    }

    /**
     * Derives the plot rectangle from Size. For Size 1 the plot spans x from about 146.3 (a
     * seventh of the width) to 994, and y from 102.4 to 921.6 (a tenth margin top and bottom).
     * Both constructors call it because every drawing helper reads these fields.
     */
    public void SetImageSize(){
        width = 1024*Size;
        height = 1024*Size;
        coordinateMinX = width/7;
        coordinateMaxX = width-30*Size;
        coordinateMaxY = height/10*9;
        coordinateMinY = height/10;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Kept in a field because the helper methods draw through it instead of taking it as a
        // parameter.
        this.canvas = canvas;
        canvas.drawColor(Color.BLACK);
        drawTM30_3();
    }

    private void drawTM30_3() {

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        // White plot area under everything else; the background triangles are painted over it
        // next.
        canvas.drawRect(coordinateMinX, coordinateMinY, coordinateMaxX, coordinateMaxY,paint);
        DrawCoordinateBackGround();
        DrawLineY();
        DrawLineX();
        DrawPoint();
        paint.setTextSize(40*Size);
        paint.setColor(Color.WHITE);
        canvas.drawText( "Fidelity Index, Rf", (width/8)*3, height - 30*Size ,paint );
        // Turns the canvas a quarter turn counterclockwise about a point near the left edge, so
        // the next label runs up the y axis; the rotation is left in place because nothing is
        // drawn after it.
        canvas.rotate(-90f, width/10/2, height/2);
        canvas.drawText( "Gamut Index, Rg", 0, height/2 ,paint );

    }

    private void DrawPoint() {
        PointF point ;
        Paint paint = new Paint();
        paint.setStrokeWidth(0.00001f);
        // With no selection each point is a blue dot of radius 10*Size. With a selection each
        // point is a smaller gray dot, and the selected entry is redrawn on every iteration as a
        // red ring with a yellow centre, so it stays above the gray dots drawn before it. position
        // must be below Rfgs.size() or get throws; an empty list draws nothing, not even the
        // selection.
        for(PointF i : Rfgs ) {
            point = ZoomPoint(i);
            if( position < 0 ){
                paint.setColor(Color.BLUE);
                canvas.drawCircle((float) point.getPointX(), (float) point.getPointY(), 10 * Size, paint);
            }
            else{
                PointF selectPoint = ZoomPoint(Rfgs.get(position));
                paint.setColor(Color.LTGRAY);
                canvas.drawCircle((float) point.getPointX(), (float) point.getPointY(), 5 * Size, paint);
                paint.setColor(Color.RED);
                canvas.drawCircle((float) selectPoint.getPointX(), (float) selectPoint.getPointY(), 10 * Size, paint);
                paint.setColor(Color.YELLOW);
                canvas.drawCircle((float) selectPoint.getPointX(), (float) selectPoint.getPointY(), 7 * Size, paint);
            }
        }
    }

    /**
     * Maps a data point to pixels. x runs linearly from 50 at coordinateMinX to 100 at
     * coordinateMaxX. y runs from 140 at coordinateMinY down to 60 at coordinateMaxY, 80 data
     * units across 0.8 of the height. For Size 1, (75, 100) maps to about (570.1, 512).
     */
    private PointF ZoomPoint(PointF data) {
        PointF zoomPoint = new PointF();
        zoomPoint.setPoint( coordinateMinX + ( coordinateMaxX - coordinateMinX ) /(150-100) * (data.getPointX()-50) ,
                coordinateMinY + ( height * 8/10 )/(200-120) *( 80-data.getPointY() + 60) );
        return zoomPoint;
    }

    /**
     * Shades the plot above and below two lines that run from the top-left and bottom-left corners
     * to a shared point on the right edge at half the view height (coordinateMinY * 5), where y =
     * 100 lands in ZoomPoint. Each shaded triangle is filled light gray and then overlaid with a
     * darker triangle whose slanted edge starts at twice coordinateMinX, leaving a light band
     * along the first line.
     */
    private void DrawCoordinateBackGround() {

        PointF point1 = new PointF();
        PointF point2 = new PointF();
        PointF point3 = new PointF();
        int backGround = Color.rgb(240, 240, 240);
        int backGroundNouse = Color.rgb(190,190, 190);

        point1.setPoint( coordinateMinX  ,coordinateMinY);
        point2.setPoint( coordinateMaxX  ,coordinateMinY * 5);
        point3.setPoint( coordinateMaxX  ,coordinateMinY);
        DrawTriangle(point1, point2, point3, backGround);

        point1.setPoint( coordinateMinX * 2 ,coordinateMinY);
        point2.setPoint(coordinateMaxX  , coordinateMinY * 5);
        point3.setPoint( coordinateMaxX  , coordinateMinY);
        DrawTriangle(point1, point2, point3, backGroundNouse);

        point1.setPoint( coordinateMaxX  ,coordinateMinY * 5);
        point2.setPoint( coordinateMaxX  ,coordinateMaxY);
        point3.setPoint( coordinateMinX  ,coordinateMaxY);
        DrawTriangle(point1, point2, point3, backGround);

        point1.setPoint( coordinateMaxX  ,coordinateMinY * 5);
        point2.setPoint(coordinateMaxX  , coordinateMaxY);
        point3.setPoint( coordinateMinX * 2  , coordinateMaxY);
        DrawTriangle(point1, point2, point3, backGroundNouse);
    }

    /**
     * Fills the closed triangle through the three points with the given colour, without an
     * outline.
     */
    private void DrawTriangle(PointF point1, PointF point2, PointF point3, int backGround){

        Paint paint = new Paint();
        Path path = new Path();
        paint.setColor(backGround);
        paint.setStyle(Paint.Style.FILL); // 填滿

        path.moveTo((float) point1.getPointX(), (float) point1.getPointY());
        path.lineTo((float) point2.getPointX(), (float) point2.getPointY());
        path.lineTo((float) point3.getPointX(), (float) point3.getPointY());
        path.close();

        canvas.drawPath(path,paint);
    }

    private void DrawLineX() {

        Paint paint = new Paint();

        // Six labelled major ticks at fifths of the plot width read 50 to 100, matching
        // ZoomPoint's x range; the stroke width is reset on each pass because the minor ticks
        // below set it to 2.
        for (int i = 0; i < 6; i++) {
            paint.setStrokeWidth(5*Size);
            paint.setTextSize(30*Size);
            paint.setColor(Color.WHITE);
            // The label baseline sits a quarter of the top margin below the plot, shifted left by
            // 30*Size so the label sits near its tick.
            canvas.drawText( String.valueOf( i*10 + 50), coordinateMinX + (coordinateMaxX - coordinateMinX) * i/5 - 30*Size , coordinateMaxY + coordinateMinY/4 ,paint );
            paint.setColor(Color.BLACK);
            canvas.drawLine(coordinateMinX + (coordinateMaxX - coordinateMinX) * i/5, coordinateMaxY,
                    coordinateMinX + (coordinateMaxX - coordinateMinX) * i/5, coordinateMaxY - 30*Size , paint);
            paint.setStrokeWidth(2);
            // Five minor ticks per interval at 1/25 of the width, the first on the major tick
            // itself; they are skipped after the last major tick so none run past the right edge.
            for (int j = 0; j < 5; j++) {
                if (i < 5) {
                    canvas.drawLine(coordinateMinX + (coordinateMaxX - coordinateMinX) * i/5 + (((coordinateMaxX - coordinateMinX) / 5) * j / 5), coordinateMaxY,
                            coordinateMinX + (coordinateMaxX - coordinateMinX) * i/5 + (((coordinateMaxX - coordinateMinX) / 5) * j / 5), coordinateMaxY - 15*Size, paint);
                }
            }
        }
    }


    private void DrawLineY() {

        Paint paint = new Paint();

        // Nine labelled major ticks from 140 at the top to 60 at the bottom. The step i *
        // coordinateMinY * 8 / 8 equals i * coordinateMinY, a tenth of the height, so i = 8 lands
        // on coordinateMaxY.
        for (int i = 0; i < 9; i++) {
            paint.setStrokeWidth(5*Size);
            paint.setTextSize(30*Size);
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(140 - i * 10), coordinateMinX / 2 ,coordinateMinY + ( i * coordinateMinY * 8 ) / 8 ,paint );
            paint.setColor(Color.BLACK);
            canvas.drawLine(coordinateMinX , coordinateMinY+ ( i * coordinateMinY * 8 ) / 8, coordinateMinX + 30*Size, coordinateMinY+ ( i * coordinateMinY * 8 ) / 8, paint);
            paint.setStrokeWidth(2);
            // Five minor ticks per interval spaced coordinateMinY / 5 apart, omitted below the
            // last major tick.
            for (int j = 0; j < 5; j++) {
                if (i < 8) {
                    canvas.drawLine(coordinateMinX, coordinateMinY+ ( i * coordinateMinY * 8 ) / 8 + coordinateMinY/5 * j , coordinateMinX+20*Size,  ( j * coordinateMinY/5 )+ coordinateMinY+ ( i * coordinateMinY * 8 ) / 8 , paint);
                }
            }
        }
    }

}
