/*
 * Draws a C78.377 chart for a set of measurements as a square bitmap and lets the user pick which
 * CCT quad is active. onCreateView copies the measurements from the fragment arguments, picks the
 * quad that most measurements fall closest to and averages their temperatures. redrawChart builds
 * a fresh chart from those values and from the inner DataSource, which reads the shared
 * measurement array. A global-layout listener redraws once the view has a size, and choosing a
 * popup entry changes the quad and redraws.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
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

import cc.calraria.asensetek.SpectrumGenius.charts.C78377Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.PointF;
import cc.calraria.asensetek.SpectrumGenius.charts.TwoDimentionalChartDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class C78377GraphFragment extends Fragment implements
		ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	private static final String TAG = "C78377GraphFragment";
	private RelativeLayout mLayout;
	private ImageView mImageView;
	private float mAverageCCT;
	private C78377Chart.QuadType mActiveQuadType = C78377Chart.QuadType.Q2700K;
	private Measurement[] mMeasurements;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Activity activity = getActivity();
		Bundle args = getArguments();
		// The arguments must hold a non-empty array under this key. A missing bundle or key fails
		// before the copy, and an empty array makes getActiveQuadType read index 0 out of bounds.
		Parcelable[] parcelables = args
				.getParcelableArray(C.ACTIVITY_PARAM_MEASUREMENTS);
		mMeasurements = new Measurement[parcelables.length];
		// System.arraycopy checks each element against the Measurement array type and throws
		// ArrayStoreException for any element that is not a Measurement.
		System.arraycopy(parcelables, 0, mMeasurements, 0, parcelables.length);
		mActiveQuadType = getActiveQuadType(mMeasurements);
		mAverageCCT = getAverageCCT(mMeasurements);

		mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_graph,
				container, false);
		// The layout has no size yet at this point, so drawing waits for onGlobalLayout.
		mLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

		mImageView = (ImageView) mLayout.findViewById(R.id.imageview);

		// 标题
		TextView titleTextView = (TextView) mLayout.findViewById(R.id.title_textview);
		titleTextView.setText(S.localizedNameForParam(activity, C.PARAM_KEY_C78377));

		// 改变 CCT
		TextView actionTextView = (TextView) mLayout.findViewById(R.id.action_textview);
		actionTextView.setText(R.string.label_select_cct);
		actionTextView.setVisibility(View.VISIBLE);
		actionTextView.setOnClickListener(C78377GraphFragment.this);
		return mLayout;
	}

	@Override
	public void onStop() {
		mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		super.onStop();
	}

	@Override
	public void onGlobalLayout() {
		redrawChart();
	}

	@Override
	public boolean onMenuItemClick(final MenuItem menuItem) {
		// Ids are the ones assigned in onClick, from 0 for 2700K to 7 for 6500K. Any other id
		// keeps the current quad but still redraws.
		int which = menuItem.getItemId();
		switch (which) {
		case 0:
			mActiveQuadType = C78377Chart.QuadType.Q2700K;
			break;
		case 1:
			mActiveQuadType = C78377Chart.QuadType.Q3000K;
			break;
		case 2:
			mActiveQuadType = C78377Chart.QuadType.Q3500K;
			break;
		case 3:
			mActiveQuadType = C78377Chart.QuadType.Q4000K;
			break;
		case 4:
			mActiveQuadType = C78377Chart.QuadType.Q4500K;
			break;
		case 5:
			mActiveQuadType = C78377Chart.QuadType.Q5000K;
			break;
		case 6:
			mActiveQuadType = C78377Chart.QuadType.Q5700K;
			break;
		case 7:
			mActiveQuadType = C78377Chart.QuadType.Q6500K;
			break;
		default:
			break;
		}
		redrawChart();
		return true;
	}

	@Override
	public void onClick(final View v) {
		PopupMenu popupMenu = new PopupMenu(getActivity(), v);
		Menu menu = popupMenu.getMenu();
		menu.add(0, 0, 0, "2700K");
		menu.add(0, 1, 1, "3000K");
		menu.add(0, 2, 2, "3500K");
		menu.add(0, 3, 3, "4000K");
		menu.add(0, 4, 4, "4500K");
		menu.add(0, 5, 5, "5000K");
		menu.add(0, 6, 6, "5700K");
		menu.add(0, 7, 7, "6500K");
		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.show();
	}

	private void redrawChart() {
		// The chart is square, with a side equal to the smaller layout dimension less 10 pixels.
		// For example, a 1080 by 1500 layout gives a 1070 by 1070 chart.
		int minLength = Math.min(mLayout.getWidth(), mLayout.getHeight()) - 10;
		C78377Chart chart = new C78377Chart(minLength, minLength,
				new DataSource());
		chart.activeQuadType = mActiveQuadType;
		chart.dataCCT = mAverageCCT;
		mImageView.setImageBitmap(chart.draw());
	}

	private C78377Chart.QuadType getActiveQuadType(
			final Measurement[] measurements) {
		// Counts how many measurements fall closest to each quad and keeps the quad with the
		// highest count. A count must exceed the best so far to win, so ties go to the quad that
		// reached that count first: quads A, B, B, A give B, and A, B gives A.
		Map<Object, Integer> counts = new HashMap<>();

		C78377Chart.QuadType maxQuad = C78377Chart
				.closestQuadForPoint(new PointF(measurements[0]
						.getValueForKey(C.PARAM_KEY_CIE1931x),
						measurements[0]
								.getValueForKey(C.PARAM_KEY_CIE1931y)));
		int maxValue = 0;

		for (int i = 0; i < measurements.length; i++) {
			C78377Chart.QuadType quadType = C78377Chart
					.closestQuadForPoint(new PointF(measurements[i]
							.getValueForKey(C.PARAM_KEY_CIE1931x),
							measurements[i]
									.getValueForKey(C.PARAM_KEY_CIE1931y)));

			int value = (counts.get(quadType) == null) ? 0 : counts.get(quadType);
			counts.put(quadType, ++value);

			if (value > maxValue) {
				maxQuad = quadType;
				maxValue = value;
			}
		}

		return maxQuad;
	}

	/**
	 * The result is the mean of getTemperature over all measurements, so 2700 and 3100 give 2900.
	 * An empty array gives 0/0, which is NaN for floats.
	 */
	private float getAverageCCT(final Measurement[] measurements) {
		float result = 0;

		for (int i = 0; i < measurements.length; i++) {
			result += measurements[i].getTemperature();
		}

		return result / measurements.length;
	}

	/**
	 * Presents the measurements to the chart as one flat list of interleaved coordinates. Even
	 * indexes are CIE1931 x and odd indexes are y, so index 5 is the y of measurement 2.
	 */
	private class DataSource extends TwoDimentionalChartDataSource {
		@Override
		public ArrayList<Integer> indexesForSpecialGroup(final Chart chart,
				final int groupId) {
			// Every group gets all measurement indexes from 0 to n-1, whatever groupId is asked
			// for.
			ArrayList<Integer> result = new ArrayList<>();

			for (int i = 0; i < mMeasurements.length; i++) {
				result.add(i);
			}

			return result;
		}

		@Override
		public int numberOfDataPoints(final Chart chart) {
			return mMeasurements.length * 2;
		}

		@Override
		public double valueAtIndex(final Chart chart, final int index) {
			int measurementIndex = index / 2;
			String key = (index % 2 == 0) ? C.PARAM_KEY_CIE1931x
					: C.PARAM_KEY_CIE1931y;
			return mMeasurements[measurementIndex].getValueForKey(key);
		}

		@Override
		public int numberOfSpecialGroups(final Chart chart) {
			return 2;
		}
	}
}
