/*
 * Shows the Rf/Rg points of the measurements passed in the "measurements" argument as a chart
 * image. Each measurement's first 401 spectrum values and its temperature go to
 * SpectrumDataProcessor.CalculateTM30, and the Rf/Rg point from each result is kept in Rfgs.
 * Charts are drawn offscreen to a 1024x1024 bitmap and shown in the ImageView. The action tab
 * opens a list that switches between the chart of all points and the chart with one point picked
 * out.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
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
import cc.calraria.asensetek.SpectrumGenius.charts.TM30Data;
import cc.calraria.asensetek.SpectrumGenius.charts.TM30RFRGPlotChart;

import java.util.ArrayList;

public class TM30RFRGPlotFragment extends Fragment {
	private RelativeLayout mLayout;
	private ImageView mImageView;
	
	/**
	 * One Rf/Rg point per measurement, with Rf as x and Rg as y; it is rebuilt on each
	 * onCreateView and read by every chart and label.
	 */
	private ArrayList<PointF> Rfgs = new ArrayList<PointF>();
	
	private Measurement mMeasurements[];
	
	private static final String TAG = "TM30RFRGPlotFragment";
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// Get params from activity
        Bundle bundle = this.getArguments();
        
        // Get measurement data points
        Parcelable measurementList[] = bundle.getParcelableArray("measurements");
        
        // Re-instantiate the measurement array
        mMeasurements = new Measurement[measurementList.length];
        // Every element must really be a Measurement, or the copy into the Measurement[] throws
        // ArrayStoreException.
        System.arraycopy(measurementList, 0, mMeasurements, 0, measurementList.length);
        
        // Read measurement data points
        Rfgs.clear();
        for ( int i=0 ; i<measurementList.length ; i++ ) {
        	// The spectrum is taken as exactly 401 samples, so each measurement must hold at least
        	// 401 spectrum points or get(j) throws.
        	double values[] = new double[401];
        	
        	for ( int j = 0; j < 401; j++ ) {
        		// Each value goes through float before being widened back to double, so it keeps
        		// only float precision.
        		values[j] = mMeasurements[i].getSpectrumPointList().get(j).getValue().floatValue();
        	}
        	        	        
        	// One point is added per measurement, in argument order, so Rfgs index i matches
        	// mMeasurements[i] and the index the chart and dialog use.
        	TM30Data tm30Data = new TM30Data(SpectrumDataProcessor.CalculateTM30(values, 401, mMeasurements[i].getTemperature().floatValue()));
        	Rfgs.add(tm30Data.getRfgs());
        }
        
        mLayout = (RelativeLayout)inflater.inflate(R.layout.fragment_graph, container, false);
                
	    mImageView = (ImageView)mLayout.findViewById(R.id.imageview);	    
	    // The first image always holds all points; the index 0 is ignored for Type.ALL.
	    mImageView.setImageBitmap(getTM30Graph(Type.ALL, 0));
	    
        TextView graphTitleTextView = (TextView)mLayout.findViewById(R.id.title_textview);
        graphTitleTextView.setText(R.string.label_tm3015);
        
        TextView actionTab = (TextView)mLayout.findViewById(R.id.action_textview);
        actionTab.setVisibility(View.VISIBLE);
        
        // With several points the tab starts at "None" to match the all-points chart drawn above.
        // With one point it shows that point and tapping does nothing. An empty array would make
        // Rfgs.get(0) throw.
        if ( Rfgs.size() > 1 ) {
        	actionTab.setText("None");
        } else {
        	// Values are rounded to the nearest integer for display, so Rf 84.6 shows as 85.
        	actionTab.setText(String.format("Rf = %d | Rg = %d", (int)Math.round(Rfgs.get(0).getPointX()), (int)Math.round(Rfgs.get(0).getPointY())));
        }
        
        actionTab.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	if ( Rfgs.size() > 1 ) {
                    ShowRFRGItem();
            	}
            }
        });	    
	    
	    
	    return mLayout;
	}
	
    private void ShowRFRGItem() {
    	// Entry 0 is "None" and entry k is Rfgs[k-1] numbered from 1, so three points give four
    	// entries: "None", "(1) …", "(2) …", "(3) …".
    	String list[] = new String[Rfgs.size()+1];
    	int i=1;
    	
    	list[0] = "None";
    	
    	for ( PointF Rfg : Rfgs ) {
    		list[i] = "(" + i + ") Rf=" + (int)Math.round(Rfg.getPointX()) + " | Rg=" + (int)Math.round(Rfg.getPointY());
    		i++;
    	}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	
    	builder.setItems(list, new DialogInterface.OnClickListener() {
    	           @Override
    	           public void onClick(DialogInterface dialog, int which) {
    	        	   if ( which == 0 ) {
    		        	   mImageView.setImageBitmap(getTM30Graph(Type.ALL, 0));
    	        	   } else {
    		        	   // Shift by one past "None" to get the index into Rfgs.
    		        	   mImageView.setImageBitmap(getTM30Graph(Type.ONE_POINT, which-1));
    	        	   }
    	        	   
    	        	   TextView actionTab = (TextView)mLayout.findViewById(R.id.action_textview);
    	        	   actionTab.setText(list[which]);
    	           }
    	    });
    	
    	builder.show();
    }
    
    /**
     * Paints the view's background drawable, or plain white when there is none, and then the view
     * itself onto a new ARGB_8888 bitmap of the requested size.
     */
    public static Bitmap getBitmapFromView(View view, int width, int height) {
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }
	
    private Bitmap getTM30Graph(Type t, int n) {
    	// Both Type values are handled, so chart is set before it is used below; n only matters
    	// for ONE_POINT.
    	TM30RFRGPlotChart chart = null;
    	
    	switch ( t ) {
    	case ALL:
    		chart = new TM30RFRGPlotChart(getActivity(), Rfgs, 1.0f);
    		break;
    		
    	case ONE_POINT:
    		chart = new TM30RFRGPlotChart(getActivity(), Rfgs, n, 1.0f);
    		break;
    	}
        
    	// The black background set here becomes the drawable that getBitmapFromView paints first.
    	chart.setBackgroundColor(Color.BLACK);
        return getBitmapFromView(chart, 1024, 1024);
    }
    
    /**
     * Chooses between the chart of every point and the chart that picks out the single point at
     * index n.
     */
    enum Type {
    	ALL,
    	ONE_POINT,
    }
}
