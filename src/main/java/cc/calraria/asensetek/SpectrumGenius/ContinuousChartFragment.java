/*
 * Shows one measured parameter of a continuous run as a square line chart, with a seek bar that
 * picks which measurement is highlighted and whose value and time are shown below it. The list of
 * measurements and the parameter key come from the fragment arguments, and the seek bar position
 * and chosen index are stored in the hosting ContinuousResultActivity, so they survive the view
 * being rebuilt. Drawing waits for the first layout pass that gives the layout a usable size.
 * After that, only seek bar moves and updateMeasurements redraw, and each redraw builds a new
 * LineChart fed by the inner DataSource.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.calraria.asensetek.SpectrumGenius.charts.Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.LineChart;
import cc.calraria.asensetek.SpectrumGenius.charts.TwoDimentionalChart;
import cc.calraria.asensetek.SpectrumGenius.charts.TwoDimentionalChartDataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ContinuousChartFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener,
		SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "ContinuousChartFrag";
	private ArrayList<Measurement> mMeasurements;
	private String mParameterKey;
	private RelativeLayout mLayout;
	private ImageView mImageView;
	private SeekBar mSeekbar;
	private TextView mOrdialTextView;
	private TextView mValueTextView;
	private TextView mTimestampTextView;
	/**
	 * Seek bar range; progress is scaled from 0..1000 to a measurement index.
	 */
	private final int MAX_PROGRESS = 1000;
	private int mCurrentMesurementId;
	/**
	 * Set once a redraw gets past the size check, so onGlobalLayout stops drawing after the first
	 * real chart.
	 */
	private boolean mInited;
		
	public ContinuousChartFragment() {
		mMeasurements = new ArrayList<Measurement>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Parcelable[] parels;
		Bundle extras = getArguments();
		parels = extras.getParcelableArray("measurements");
		for (Parcelable p : parels) {
			mMeasurements.add((Measurement) p);
		}
		mParameterKey = extras.getString("key");
		
		mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_continuous_chart, container, false);
		mLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
		mImageView = (ImageView)mLayout.findViewById(R.id.imageview);
		mOrdialTextView = (TextView)mLayout.findViewById(R.id.ordial_textview);
		mValueTextView = (TextView)mLayout.findViewById(R.id.value_textview);
		mTimestampTextView = (TextView) mLayout.findViewById(R.id.timestamp_textview);
		
		mSeekbar = (SeekBar) mLayout.findViewById(R.id.seekbar);
		mSeekbar.incrementProgressBy(1);
		mSeekbar.setMax(MAX_PROGRESS);
		// The saved position is restored before the listener is attached, so restoring it does not
		// fire onProgressChanged or overwrite the activity's stored index.
		mSeekbar.setProgress(((ContinuousResultActivity)getActivity()).getSeekBarPosition());
		mSeekbar.setOnSeekBarChangeListener(this);
		
		return mLayout;
	}

	@Override
	public void onStop() {
		mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		super.onStop();
	}
	
	@Override
	public void onGlobalLayout() {
		// Layout passes can run before the layout has a size; redrawChart returns early without
		// setting mInited, so drawing is retried on the next pass.
		if (!mInited) {
			redrawChart();
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Integer scaling maps progress to an index, e.g. 25 measurements at progress 500 gives
		// 25*500/1000 = 12. At progress 1000 the result equals the size and is rejected, so the
		// last state is kept.
		if ((mMeasurements.size()*progress/MAX_PROGRESS) < mMeasurements.size()) {
			mCurrentMesurementId = mMeasurements.size()*progress/MAX_PROGRESS;
			((ContinuousResultActivity)getActivity()).setSeekBarPosition(progress);
			((ContinuousResultActivity)getActivity()).setMeasurementDataIndex(mCurrentMesurementId);
			redrawChart();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	public void updateMeasurements(ArrayList<Measurement> measurements) {
		// Resetting progress first can trigger onProgressChanged, which stores index 0 in the
		// activity while the old list is still in place.
		mSeekbar.setProgress(0);
		mMeasurements = measurements;
		redrawChart();
	}
	
	@SuppressLint("SimpleDateFormat")
	private void redrawChart() {
		int w = mLayout.getWidth();
		int h = mLayout.getHeight();
		// The chart is drawn square, 10 px smaller than the layout's shorter side.
		int size = Math.min(w, h)-10;
		if (size <= 0) return;
		
		mInited = true;
		
		double maxY = S.maxRangeYForParam(mParameterKey);
		double minY = S.minRangeYForParam(mParameterKey);
		int decimals = S.decimalsForParam(mParameterKey);
		Float max=null, min=null;
		// With a default filter saved, the last active filter parameter named like this key
		// supplies the max and min limits passed to the chart; otherwise both stay null.
		long filterId = S.pref.getLong("PREF_DEFAULT_FILTER_ID", 0);
		if (filterId > 0) {
			Filter f = S.daoSession.getFilterDao().load(filterId);
			List<Parameter> params = f.getParameterList();
			for (Parameter p : params) {
				if (p.getActive() && p.getName().equals(mParameterKey)) {
					max = p.getMax();
					min = p.getMin();
				}
			}
		}
		LineChart lineChart = new LineChart(size,
				size,
				new DataSource(),
				getString(R.string.label_max), getString(R.string.label_avg), getString(R.string.label_min),
				max,min);
		lineChart.numberOfDecimals = decimals;
		lineChart.shouldAutoAdjustMaxY = false;
		// Only these keys let the chart adjust its top Y value; the others use the fixed range
		// from S.
		if (mParameterKey.equals("Illuminance") ||
				mParameterKey.equals("Foot Candle") ||
				mParameterKey.equals("CCT") ||
				mParameterKey.equals("SPratio") ||
				mParameterKey.equals("PPFD")) {
			lineChart.shouldAutoAdjustMaxY = true;
		}

		lineChart.maxYValue = maxY;
		lineChart.minYValue = minY;
		lineChart.indicatorLineIndex = ((ContinuousResultActivity)getActivity()).getMeasurementDataIndex();
		lineChart.title = S.localizedNameForParam(getActivity(), this.mParameterKey);
		// The ordinal is 1-based: 1→"st", 2→"nd", 3→"rd", 11–13→"th", 21→"st", 112→"th".
		int index = ((ContinuousResultActivity)getActivity()).getMeasurementDataIndex()+1;
		final int c = index %10;
		final int d = index %100;
		String ordinalIndicator = "th";
		if (c == 1 && d != 11) ordinalIndicator = "st";
		if (c == 2 && d != 12) ordinalIndicator = "nd";
		if (c == 3 && d != 13) ordinalIndicator = "rd";
		Activity me = getActivity();
		String fmt = me.getString(R.string.fmt_ordial_result);
		mOrdialTextView.setText(String.format(fmt, index, ordinalIndicator));
		// The value and time shown come from the measurement at the index stored in the activity.
		if (mCurrentMesurementId >=0 && mCurrentMesurementId < mMeasurements.size()) {
			Measurement m = mMeasurements.get(((ContinuousResultActivity)getActivity()).getMeasurementDataIndex());
			mValueTextView.setText(S.formattedValueForKey(me, mParameterKey, m.getValueForKey(mParameterKey)));
			// 12-hour clock with an AM/PM marker.
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa");
			mTimestampTextView.setText(sdf.format(m.getTimestamp()));
			if (mParameterKey.equals("PPFD")) {
				mValueTextView.setTextSize(18f);
			}
		}
		else {
			mValueTextView.setText("");
			mTimestampTextView.setText("");
		}
		
		lineChart.reloadData();
		mImageView.setImageBitmap(lineChart.draw());
	}
	
	@SuppressLint("DefaultLocale")
	private class DataSource extends TwoDimentionalChartDataSource {
		@Override
		public String yAxisUnitLabel(TwoDimentionalChart chart) {
			String label = "";
			
			if (mParameterKey.equals("CCT")) {
				label = "(K)";
			}
			else if (mParameterKey.equals("\u03bbp")) {
				label = "(nm)";
			}
			else if (mParameterKey.equals("\u03bbD")) {
				label = "(nm)";
			}
			else if (mParameterKey.equals("Illuminance")) {
				label = "(lux)";
			}
			else if (mParameterKey.equals("Foot Candle")) {
				label = "(fc)";
			}
			else if (mParameterKey.equals("Purity")) {
				label = "(%)";
			}
			else if (mParameterKey.equals("PPFD")) {
				label = "(\u03bcmol/s.m^2)";
			}
			
			// Keys with no match get an empty unit label.
			return label;
		}
		
		@Override
		public int numberOfDataPoints(Chart chart) {
			return mMeasurements.size();
		}

		@Override
		public double valueAtIndex(Chart chart, int index) {
			Measurement m = mMeasurements.get(index);
			return m.getValueForKey(mParameterKey);
		}
	}
}
