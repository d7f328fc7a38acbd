/*
 * A View that draws a colour vector chart from 16 reference points and 16 source points, choosing
 * the layout by type when onDraw runs. Type 0 draws a background image, a grey grid, the reference
 * outline in black and the source outline in red, plus green arrows from each reference point to
 * its source point. Type 1 fills the source polygon with a masked image and outlines the reference
 * in white. Both types finish with legend text and the Rf and Rg values. Every chart coordinate
 * passes through Zoom, which places one unit a third of the chart width from the centre.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import cc.calraria.asensetek.SpectrumGenius.R;

import java.util.ArrayList;

public class TM30ColorChart extends View {

    private Bitmap chart;
    /**
     * Width and height are fixed at 1024 times size in the constructor and are not the view's
     * measured size. Every position and text size scales from them.
     */
    private float Size,width,height;
    private PointF center = new PointF();

    /**
     * onDraw sets this before any helper runs, and the helpers draw only through it, so they work
     * only while onDraw is running.
     */
    private Canvas myCanvas;
    private int Type;
    private int Rf,Rg;

    private ArrayList<PointF> referencePoint;
    private ArrayList<PointF> sourcePoint;

    public TM30ColorChart(Context context, ArrayList<PointF> Reference_Point, ArrayList<PointF> Source_Point, int rf, int rg, int type, float size) {
        super(context);

        this.Size = size;

        this.width = 1024*Size;
        this.height = 1024*Size;

        this.referencePoint = Reference_Point;
        this.sourcePoint = Source_Point;

        this.Type = type;
        this.Rf = rf;
        this.Rg = rg;

        // This is the centre of the square. For example, size 0.5 gives a 512 px square centred at
        // (256, 256).
        center.setPointX(width/2);
        center.setPointY(height/2);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        myCanvas = canvas;

        // Any value other than 0 or 1 draws nothing.
        switch (Type){
        case 0:
            DrawTM30_1();
            break;
        case 1:
            DrawTM30_2();
            break;
        }
        
    }

    private void DrawTM30_2() {
        // Radius of the chart is half of the shorter side
        float r;
        if(width>height)
            r = height/2;
        else
            r = width/2;

        DrawHexadecagon(sourcePoint,Color.YELLOW, Paint.Style.FILL_AND_STROKE,true);

        DrawHexadecagon(referencePoint,Color.WHITE, Paint.Style.STROKE,false);

        DrawText(r);

        DrawRgfText(r);

    }

    private void DrawTM30_1() {
        // Radius of the chart is half of the shorter side
        float r;
        if(width>height)
            r = height/2;
        else
        	r = width/2;

        Paint ChartPaint = new Paint();

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.color_vector_background);

        // The background is decoded and scaled to a 2r square on every draw.
        bitmap = ImageZoom(bitmap,2*r,2*r);

        // The image is placed at the left edge with its top at center.y - r, which is 0 because
        // width and height are equal.
        myCanvas.drawBitmap(bitmap, 0, (float) center.getPointY() - r, ChartPaint);

        DrawLine();

        DrawHexadecagon(referencePoint,Color.BLACK, Paint.Style.STROKE,false);

        DrawHexadecagon(sourcePoint,Color.RED, Paint.Style.STROKE,false);

        // Arrows from each reference point to the matching source point
        for(int i=0;i<16;i++)
        {
            // The loop always runs 16 times, so both lists need at least 16 points. Each arrow
            // pairs a reference point with the source point at the same index.
            drawAL(Color.GREEN,
                    Zoom(referencePoint.get(i).getPointX(),(float) center.getPointX()),
                    Zoom(referencePoint.get(i).getPointY(),(float) center.getPointY()),
                    Zoom(sourcePoint.get(i).getPointX(),(float) center.getPointX()),
                    Zoom(sourcePoint.get(i).getPointY(),(float) center.getPointY()));
        }

        DrawText(r);

        DrawRgfText(r);

    }

    // Legend text
    private void DrawText(float r) {
        Paint TextPaint1 = new Paint();
        TextPaint1.setColor(Color.RED);
        TextPaint1.setTextSize(45*Size);

        Paint TextPaint2 = new Paint();
        TextPaint2.setColor(Color.BLACK);
        TextPaint2.setTextSize(45*Size);

        switch (Type){
        case 0:
            // Only type 0 has a test source entry. For r 512 and size 1 it sits about 60 px above
            // the reference entry.
            myCanvas.drawText("- Test Source",(float) center.getPointX()+r/3+10*Size, (float) center.getPointY()+r/3*2+10*Size+r/3/4, TextPaint1);
            break;
        case 1:
            // In type 1 the reference outline is drawn in white, so its legend text is white to
            // match.
            TextPaint2.setColor(Color.WHITE);
            break;
        }

        myCanvas.drawText("- Reference",(float) center.getPointX()+r/3+10*Size, (float) center.getPointY()+r/3*2+r/3/3*2, TextPaint2);

    }

    private void DrawRgfText(float r)
    {
        Paint TextPaint3 = new Paint();
        TextPaint3.setColor(Color.YELLOW);
        TextPaint3.setTextSize(45*Size);
        // Rg uses r/5 and Rf uses r/3, so Rg is drawn above Rf. With r 512 and size 1, the
        // baselines are about 92 px and 161 px from the top.
        myCanvas.drawText("Rf: "+Rf,(float) center.getPointX()+r/3*2+10*Size, (float) center.getPointY()-r+r/3-10*Size, TextPaint3);
        myCanvas.drawText("Rg: "+Rg,(float) center.getPointX()+r/3*2+10*Size, (float) center.getPointY()-r+r/5-10*Size, TextPaint3);
    }

    // Grid of seven horizontal and seven vertical lines
    private void DrawLine() {
        for(int i=-3;i<4;i++)
        {
            Path mPath = new Path();
            Paint paint = new Paint();
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);

            float x,y;
            // Lines are placed at offsets of width*i/6. Under Zoom's scale of width/3 per unit,
            // that is every half unit from -1.5 to 1.5 around the centre.
            x= (float) (center.getPointX()+width*i/6);
            y= (float) (center.getPointY()+width*i/6);
            mPath.moveTo(0, y);
            mPath.lineTo((float) center.getPointX()*2, y);
            mPath.close();
            myCanvas.drawPath(mPath, paint);

            mPath.moveTo(x,(float) center.getPointY()+width/2);
            mPath.lineTo(x,(float) center.getPointY()-width/2);
            mPath.close();
            myCanvas.drawPath(mPath, paint);
        }
    }

    // Closed polygon through the given points; when Flag is set the polygon masks the background image
    private void DrawHexadecagon(ArrayList<PointF> Point,int Color,Paint.Style Style,Boolean Flag) {
        float r;
        if(width>height)
            r = height/2;
        else
        	r = width/2;

        Path mPath = new Path();
        Paint paint = new Paint();
        Resources res = this.getResources();
        paint.setColor(Color);
        paint.setStyle(Style);
        paint.setStrokeWidth(5*Size);
        paint.setAntiAlias(true);

        // moveTo needs the first point, so the list must not be empty. The loop then visits that
        // point again, adding a zero-length first segment before close joins the last point back
        // to it.
        mPath.moveTo(Zoom(Point.get(0).getPointX(),(float) center.getPointX()), Zoom(Point.get(0).getPointY(),(float) center.getPointY()));
        for(PointF p:Point)
        {
            mPath.lineTo(Zoom(p.getPointX(),(float) center.getPointX()), Zoom(p.getPointY(),(float) center.getPointY()));
        }
        mPath.close();

        if(Flag)
        {
            Bitmap bb = BitmapFactory.decodeResource(res,R.drawable.color_vector_masked_background);
            // The mask bitmap is scaled to the same 2r square and position as the type 0
            // background.
            bb=ImageZoom(bb,2*r,2*r);
            // An offscreen layer holds only the polygon, so SRC_IN ignores what is already drawn
            int layer = myCanvas.saveLayer(null, null);
            myCanvas.drawPath(mPath, paint);
            // Keep only the part of the bitmap inside the drawn polygon
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            myCanvas.drawBitmap(bb, 0, (float) center.getPointY()-r, paint);
            // Restoring the layer composites the masked image onto the view canvas.
            myCanvas.restoreToCount(layer);
        }
        else
            myCanvas.drawPath(mPath, paint);
    }

    // Draws an arrow from (px, py) to (rx, ry)
    public void drawAL(int color, float px, float py, float rx, float ry)
    {
        Paint p=new Paint();

        p.setColor(color);
        p.setStrokeWidth(3*Size);
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);

        double l = 0;
        double theta = 0;

        // The barb length is about 8.73 times size. The half-angle atan(3.5/8), about 23.6
        // degrees, does not depend on size because size cancels out.
        l=Math.sqrt(8*Size*8*Size+3.5*Size*3.5*Size);
        theta = Math.atan(3.5*Size/8/Size);
        // The shaft vector from base to tip is rotated by plus and minus theta and scaled to l.
        // Subtracting each result from the tip gives the two barb ends behind the tip.
        double[] rotvec=rotateVec(rx-px,ry-py,theta,true,l);

        double lx=rx-rotvec[0],ly=ry-rotvec[1];
        rotvec=rotateVec(rx-px,ry-py,-theta,true,l);

        double rrx=rx-rotvec[0],rry=ry-rotvec[1];

        // The barb ends are truncated to whole pixels, while the tip keeps its float position.
        int lxx =new Double(lx ).intValue();
        int lyy =new Double(ly ).intValue();
        int rrxx=new Double(rrx).intValue();
        int rryy=new Double(rry).intValue();

        myCanvas.drawLine(px,py,rx,ry,p);

        // Arrow head
        Path pa=new Path();
        pa.moveTo(rx,ry);
        pa.lineTo(lxx,lyy);
        pa.lineTo(rrxx,rryy);
        pa.close();

        myCanvas.drawPath(pa,p);
    }

    // Rotates the vector by ang; when isChLen is set it is scaled to newLen, otherwise a zero vector is returned
    public double[] rotateVec(float px,float py,double ang,boolean isChLen,double newLen)
    {
        double mathstr[]=new double[2];

        // This is a standard 2D rotation: (1, 0) rotated by π/2 gives (0, 1).
        double vx=px*Math.cos(ang)-py*Math.sin(ang);
        double vy=px*Math.sin(ang)+py*Math.cos(ang);

        if(isChLen){
            double d=Math.sqrt(vx*vx+vy*vy);
            vx/=d;
            vy/=d;
            vx*=newLen;
            vy*=newLen;

            mathstr[0]=vx;
            mathstr[1]=vy;
        }

        return mathstr;
    }

    // Maps a chart coordinate to a canvas coordinate around the given center
    private float Zoom(double theta,float center)
    {

        // One chart unit is width/3 pixels. For example, width 1024 and value 0.5 give center +
        // 170.67.
        float value = center + (float)theta*width / 3;
        return value;
    }

    public Bitmap getChart() {
        return chart;
    }

    public void setChart(Bitmap chart) {
        this.chart = chart;
    }

    private Bitmap ImageZoom(Bitmap bitmap, float w, float h)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis gets its own factor. For example, a 512 × 256 image scaled to 1024 × 1024 gets
        // factors 2 and 4; filtering is off.
        float scaleWidth = w / width;
        float scaleHeight = h / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, false);
        return newbm;
    }
}
