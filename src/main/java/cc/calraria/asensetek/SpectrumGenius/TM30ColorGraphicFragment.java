/*
 * Draws the TM-30-15 color vector graphic for the first measurement passed in the arguments.
 * Whenever the fragment resumes or the select-type label is tapped, getTM30Graph recomputes the
 * TM-30 data from the spectra, builds a TM30ColorChart off screen and renders it into a bitmap for
 * the image view. Tapping the label flips Type between 0 and 1, and that value is passed to the
 * chart.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calraria.asensetek.SpectrumGenius.charts.PointF;
import cc.calraria.asensetek.SpectrumGenius.charts.TM30ColorChart;
import cc.calraria.asensetek.SpectrumGenius.charts.TM30Data;

import java.util.ArrayList;

public class TM30ColorGraphicFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "TM30ColorGraphicFragment";

    private Measurement[] mMeasurements;
    private RelativeLayout mLayout;
    private ImageView mImageView;

    /**
     * Starts at 0, only ever holds 0 or 1, and is handed to TM30ColorChart unchanged.
     */
    private int Type;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_graph, container, false);// LayoutInflater to inflate my XML layout

        mImageView = (ImageView) mLayout.findViewById(R.id.imageview);
        TextView textView = (TextView) mLayout.findViewById(R.id.title_textview);
        textView.setText(R.string.label_tm3015);

        TextView actionTextview = (TextView) mLayout.findViewById(R.id.action_textview);
        actionTextview.setText(R.string.label_select_type);
        actionTextview.setVisibility(View.VISIBLE);
        actionTextview.setOnClickListener(this);

        return mLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bitmap bitmap = getTM30Graph();
        mImageView.setImageBitmap(bitmap);
    }

    private Bitmap getTM30Graph() {
        Bundle extras = getArguments();

        Parcelable[] measurements = extras.getParcelableArray("measurements");
        mMeasurements = new Measurement[measurements.length];
        System.arraycopy(measurements, 0, mMeasurements, 0, measurements.length);

        ArrayList<TM30Data> tm30 = new ArrayList<>();

        for (int i = 0; i < measurements.length; i++) {
            // Exactly the first 401 spectrum points are read for each measurement, so each list
            // must hold at least that many.
            double[] values = new double[401];
            for (int j = 0; j < 401; j++) {
                SpectrumPoint point = mMeasurements[i].getSpectrumPointList().get(j);
                values[j] = point.getValue().floatValue();
            }

            TM30Data data = new TM30Data(SpectrumDataProcessor.CalculateTM30(values, 401, mMeasurements[i].getTemperature().floatValue()));
            tm30.add(data);
        }

        // Only the first measurement's result is drawn.
        ArrayList<PointF> referenceColorPoint = tm30.get(0).getReferencePoint();
        ArrayList<PointF> sourceColorPoint = tm30.get(0).getSourcePoint();

        // The x and y of getRfgs are rounded to the nearest integer, so 85.6 becomes 86 and 85.4
        // becomes 85.
        TM30ColorChart graph = new TM30ColorChart(getActivity(), referenceColorPoint, sourceColorPoint, (int) Math.round(tm30.get(0).getRfgs().x), (int) Math.round(tm30.get(0).getRfgs().y), this.Type, 1.0f);
        // setBackgroundColor installs a color drawable, so getBitmapFromView paints black behind
        // the chart instead of using its white fallback.
        graph.setBackgroundColor(Color.BLACK);

        return getBitmapFromView(graph, 1024, 1024);
    }

    @Override
    public void onClick(View v) {
        if(this.Type == 0)
        {
            this.Type = 1;
        }else
        {
            this.Type = 0;
        }
        Bitmap bitmap = getTM30Graph();
        mImageView.setImageBitmap(bitmap);
    }

    public static Bitmap getBitmapFromView(View view, int width, int height) {
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =view.getBackground();
        // The background is drawn first so that the view's own drawing lands on top of it.
        if (bgDrawable!=null) //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else  //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }
}
