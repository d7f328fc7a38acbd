/*
 * Draws the fifteen radar points of the first Measurement passed in the arguments as either a
 * histogram or a radar chart, rendered to a bitmap and set as the image view's background. The
 * charts need the layout's size, so they are created on the first global layout pass and redrawn
 * on every later pass. A popup menu changes the chart type. The static mActiveChartType keeps that
 * choice across fragment instances.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calraria.asensetek.SpectrumGenius.charts.BaseChartDataSource;
import cc.calraria.asensetek.SpectrumGenius.charts.Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.HistogramChart;
import cc.calraria.asensetek.SpectrumGenius.charts.RadarChart;

public class RadarChartFragment extends Fragment implements
		ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener,
		PopupMenu.OnMenuItemClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "RadarChartFragment";

	/**
	 * Holds a localized label, compared against the string resource in redrawChart; static, so
	 * every instance shares it.
	 */
	private static String mActiveChartType;

	private Measurement mMeasurement;
	private RelativeLayout mLayout;
	private ImageView mImageView;
	private RadarChart mRadarChart;
	private HistogramChart mHistogramChart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Activity activity = getActivity();
		Bundle bundle = getArguments();
		// Only the first element of the "measurements" array is used; the arguments must hold a
		// non-empty array under that key.
		mMeasurement = (Measurement) bundle
				.getParcelableArray("measurements")[0];

		mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_graph,
				container, false);
		// The layout has no size yet; chart creation waits for this listener.
		mLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

		mImageView = (ImageView) mLayout.findViewById(R.id.imageview);
		TextView titleLabel = (TextView) mLayout
				.findViewById(R.id.title_textview);
		titleLabel.setText(S.localizedNameForParam(
				activity, "R1~R15"));

		TextView actionTextView = (TextView) mLayout
				.findViewById(R.id.action_textview);
		actionTextView.setText(R.string.label_select_type);
		actionTextView.setVisibility(View.VISIBLE);
		actionTextView.setOnClickListener(this);

		// Defaults to the histogram the first time any instance is created.
		if (mActiveChartType == null) {
			mActiveChartType = getString(R.string.label_histogram_chart);
		}

		// Cleared so the next layout pass builds charts sized for this new view.
		mRadarChart = null;
		mHistogramChart = null;

		return mLayout;
	}

	@Override
	public void onStop() {

		// Removed here so layout passes after the fragment stops no longer rebuild or redraw.
		mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		super.onStop();
	}

	@Override
	public void onGlobalLayout() {
		// Fires on every layout pass; createCharts builds each chart only once, but the chart is
		// redrawn each time.
		createCharts();
		redrawChart();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Ids 0 and 1 match the items added in onClick; any other id leaves the type unchanged but
		// still redraws.
		switch (item.getItemId()) {
		case 0:
			mActiveChartType = getString(R.string.label_histogram_chart);
			break;
		case 1:
			mActiveChartType = getString(R.string.label_radar_chart);
			break;
		}

		redrawChart();

		return true;
	}

	@Override
	public void onClick(View view) {
		PopupMenu popup = new PopupMenu(getActivity(), view);
		Menu menu = popup.getMenu();
		menu.add(Menu.NONE, 0, 0, getString(R.string.label_histogram_chart));
		menu.add(Menu.NONE, 1, 1, getString(R.string.label_radar_chart));
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	private void redrawChart() {
		// Any type other than the histogram label selects the radar chart.
		Chart chart = mActiveChartType.equals(getString(R.string.label_histogram_chart)) ? mHistogramChart : mRadarChart;
		Bitmap bitmap = chart.draw();
		mImageView.setBackground(new BitmapDrawable(getResources(), bitmap));
	}

	private void createCharts() {
		// Square side from the smaller layout dimension minus 10, e.g. a 1080x1500 layout gives
		// 1070.
		int diameter = Math.min(mLayout.getWidth(), mLayout.getHeight()) - 10;

		if (mRadarChart == null) {
			mRadarChart = new RadarChart(diameter, diameter, new DataSource());
			mRadarChart.dataRingFillColor = Color.argb(51, 255, 255, 0);
			mRadarChart.ringColor = Color.WHITE;
			mRadarChart.spokeColor = Color.WHITE;
			mRadarChart.dataRingStrokeColor = Color.WHITE;
			mRadarChart.textColor = Color.WHITE;
			mRadarChart.dataRingWidth = 2f;
			// Radius is 70% of the smaller side, halved with integer division: 1070 gives 749,
			// then 374.
			mRadarChart.radius = (int) (Math.min(mRadarChart.width,
					mRadarChart.height) * 0.7) / 2;
			mRadarChart.labelRingPosition = 1.15f;
			mRadarChart.rotation = 0.2f;
		}

		if (mHistogramChart == null) {
			mHistogramChart = new HistogramChart(diameter, diameter, new DataSource());
		}
	}

	/**
	 * Feeds both charts the same fixed count of fifteen points from mMeasurement.
	 */
	private class DataSource extends BaseChartDataSource {

		@Override
		public int numberOfDataPoints(Chart chart) {
			return 15;
		}

		@Override
		public double valueAtIndex(Chart chart, int index) {
			RadarPoint radarPoint = mMeasurement.getRadarPointAtIndex(index);
			// A missing point counts as 0.
			return radarPoint == null ? 0.0 : radarPoint.getValue().floatValue();
		}

		@Override
		public String titleForIndex(Chart chart, int index) {
			RadarPoint radarPoint = mMeasurement.getRadarPointAtIndex(index);
			// Label is the point's title, a newline, then the value times 100 rounded, e.g. 0.456
			// gives 46; a missing point shows "??".
			return radarPoint == null ? "??" : String.format("%s\n%d",
					radarPoint.getTitle(),
					Math.round(radarPoint.getValue().floatValue() * 100.0F));
		}
	}
}
