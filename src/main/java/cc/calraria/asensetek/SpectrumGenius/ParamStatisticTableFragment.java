/*
 * Shows statistics for one chosen parameter across a set of measurements: a heading, the max, min
 * and average values, and a list with one row per measurement. The selected parameter names in the
 * arguments are expanded into chart keys; composite selections become two keys and graphic-only
 * ones are dropped. A popup menu switches the chosen key by its index, and refreshUI recomputes
 * the summary and reloads the table. A leftward fling on the list is passed to the hosting
 * StatisticsActivity's swipe listener. Rows turn red when a value falls outside the active limits
 * of the default filter.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.core.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ParamStatisticTableFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener,
		View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	private String TAG = "ParamStatisticTable";
	/**
	 * Filled once from the arguments in onCreateView; row positions index straight into this
	 * array.
	 */
	private Measurement[] mMeasurements;
	private RelativeLayout mLayout;
	private TableViewAdapter mAdapter;
	private ListView mListView;
	/**
	 * Index into mParameterKeys; it doubles as the popup menu item id.
	 */
	private int mSelectedParameterId;
	private ArrayList<String> mParameterKeys;
	private int mTextSize;
	/**
	 * Taken from the hosting StatisticsActivity in onAttach, which runs before onCreateView, so it
	 * is set before any fling can arrive.
	 */
	private OnSwipeTouchListener mParentListener;
	private GestureDetectorCompat mGestureDetector;
	/**
	 * Stays null when no default filter is saved, which turns off red highlighting.
	 */
	private Filter mFilter;
	
	public ParamStatisticTableFragment() {
		mParameterKeys = new ArrayList<String>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		Bundle extras = getArguments();
		Parcelable[] pl = extras.getParcelableArray("measurements");
		mMeasurements = new Measurement[pl.length];
		// Copies element by element so each entry is stored as a Measurement.
		System.arraycopy(pl, 0, mMeasurements, 0, pl.length);		
		ArrayList<String> selectedParams = extras.getStringArrayList("selectedParameters");
		mParameterKeys.clear();
		// The expansion turns paired results into separate keys, e.g. "CIE1931" adds "CIE1931x"
		// and "CIE1931y". Items drawn only as graphics have no single value and are skipped. At
		// least one key must remain, because refreshUI reads index 0.
		for (String k : selectedParams) {
			if (k.equals("CIE1931")) {
				mParameterKeys.add("CIE1931x");
				mParameterKeys.add("CIE1931y");
			}
			else if (k.equals("CIE1976")){
				mParameterKeys.add("CIE1976u");
				mParameterKeys.add("CIE1976v");
			}
			else if (k.equals("TM-30-15 Rf/Rg")){
				mParameterKeys.add("TM-30-15 Rf");
				mParameterKeys.add("TM-30-15 Rg");
			}
			else if (k.equals("R1~R15") ||
					 k.equals("Spectrum") ||
					 k.equals("IEC-SDCM") ||
					 k.equals("C78.377-2008") ||
					 k.equals("TM-30-15 Graphics")) {
				// do nothing
			}
			else {
				mParameterKeys.add(k);
			}
		}
		
		mSelectedParameterId = 0;
		mTextSize = 30;
		long filterId = S.pref.getLong("PREF_DEFAULT_FILTER_ID", 0);
        if (filterId > 0){
        	mFilter = S.daoSession.getFilterDao().load(filterId);
        }
        
		mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_statistic_table, container, false);
		mLayout.findViewById(R.id.select_item_button).setOnClickListener(this);
		// Removed again in onDestroyView, so text shrinking only runs while the view exists.
		mLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		mGestureDetector = new GestureDetectorCompat(getActivity(), new FlingGestureListener());
		
		mListView = (ListView)mLayout.findViewById(R.id.listview);
		mAdapter = new TableViewAdapter(getActivity(), new DataSource());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(listViewItemClickListener);
		
		mListView.setOnTouchListener(new android.view.View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches go to the gesture detector only to catch flings; its result decides
				// whether the list also handles the touch.
				return mGestureDetector.onTouchEvent(event);
			}
		});
				
		refreshUI();
		Log.i(TAG, "ParamStatisticTableFragment");
		return mLayout;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// Any host other than StatisticsActivity fails here with a ClassCastException that
			// names the activity.
			mParentListener = ((StatisticsActivity)activity).getOnSwipeTouchListener();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement OnTouchListener");
		}
	}
	
	@Override
	public void onDestroyView() {
		mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		
		super.onDestroyView();
	}
	
	/**
	 * Runs on every layout pass and shrinks text whose measured height is above fixed pixel
	 * limits: the heading above 150, and the three values together when the max field is above 57.
	 */
	@Override
	public void onGlobalLayout() {
		TextView tv = (TextView) mLayout.findViewById(R.id.heading_textview);
		if (tv.getHeight() > 150) {
			tv.setTextSize(20);
		}
		
		TextView maxtv = (TextView) mLayout.findViewById(R.id.max_value_textview);
		TextView mintv = (TextView) mLayout.findViewById(R.id.min_value_textview);
		TextView avgtv = (TextView) mLayout.findViewById(R.id.avg_value_textview);
		if (maxtv.getHeight() > 57) {
			maxtv.setTextSize(12);
			mintv.setTextSize(12);
			avgtv.setTextSize(12);
		}
	}
	
	private void refreshUI() {
		float max = 0, min = 0, sum = 0, avg = 0;
		String key = mParameterKeys.get(mSelectedParameterId);
		TextView tv = (TextView) mLayout.findViewById(R.id.heading_textview);
		tv.setText(S.localizedNameForParam(getActivity(), key));
		// Resets the heading to the full size, undoing any shrink until the next layout pass
		// checks again.
		tv.setTextSize(mTextSize);
		
		float val;
		// Min and max start from the first value rather than 0, so all-negative or all-positive
		// data works, e.g. 3, 5, 1 gives max 5, min 1, avg 3. With no measurements all three show
		// 0.
		if (mMeasurements.length > 0) {
			val = mMeasurements[0].getValueForKey(key);
			max = val;
			min = val;
			sum = val;
			for (int i = 1; i < mMeasurements.length; i++) {
				val = mMeasurements[i].getValueForKey(key);
				max = Math.max(max, val);
				min = Math.min(min, val);
				sum += val;
			}
			avg = sum / mMeasurements.length;
		}
		TextView maxTextView = (TextView) mLayout.findViewById(R.id.max_value_textview);
		maxTextView.setText(S.formattedValueForKey(getActivity(), key, max));
		TextView minTextView = (TextView) mLayout.findViewById(R.id.min_value_textview);
		minTextView.setText(S.formattedValueForKey(getActivity(), key, min));
		TextView avgTextView = (TextView) mLayout.findViewById(R.id.avg_value_textview);
		avgTextView.setText(S.formattedValueForKey(getActivity(), key, avg));
		
		// Reloading makes every row reread the newly selected key.
		mAdapter.reloadData();
	}
	
	@Override
	public void onClick(View v) {
		View btn = mLayout.findViewById(R.id.select_item_button);
		PopupMenu popup = new PopupMenu(getActivity(), btn);
		Menu menu = popup.getMenu();
		for (int i = 0; i < mParameterKeys.size(); i++) {
			String key = mParameterKeys.get(i);
			String title = S.localizedNameForParam(getActivity(), key);
			// Item id and order both equal the key's index, so onMenuItemClick can use the id as
			// mSelectedParameterId.
			menu.add(Menu.NONE, i, i, title);
		}
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		mSelectedParameterId = item.getItemId();
		
		refreshUI();
		return true;
	}
	
	private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
		}
	};
	
	class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A negative X velocity below -50 px/s is a leftward fling. The super call returns
			// false, so the fling is not reported as consumed and the list still scrolls.
			if(velocityX < -50)
				mParentListener.onSwipeLeft();
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
	
	private class DataSource extends BaseTableViewDataSource {
		@Override
		public int numberOfRowsInSection(TableViewAdapter adapter, int sectionIndex) {
			return mMeasurements.length;
		}
		
		@Override
		public View viewForCellAt(TableViewAdapter adapter, TableViewCellPosition position, boolean isFirstRowInSection, boolean isLastRowInSection) {
			View vi = adapter.standardCellViewForPosition(position);
			TextView titleTextView = (TextView) vi.findViewById(R.id.cell_title_textview);
			TextView detailTextView = (TextView) vi.findViewById(R.id.cell_detail_textview);
			// Rows are numbered from 1 with an English ordinal suffix, e.g. row 0 → "1st", row 10
			// → "11th", row 21 → "22nd".
			int index = position.row + 1;
			final int c = index % 10;
			final int d = index % 100;
			String ordinalIndicator = "th";
			if (c == 1 && d != 11) ordinalIndicator = "st";
			if (c == 2 && d != 12) ordinalIndicator = "nd";
			if (c == 3 && d != 13) ordinalIndicator = "rd";
			Measurement m = mMeasurements[position.row];
			String key = mParameterKeys.get(mSelectedParameterId);
			float val = m.getValueForKey(key);
			String fmt = getActivity().getString(R.string.fmt_ordial);
			titleTextView.setText(String.format(fmt, index, ordinalIndicator));
			detailTextView.setText(S.formattedValueForKey(getActivity(), key, val));
			
			// Red marks a value outside the min–max range of an active filter parameter with the
			// same name; values exactly at a limit keep their color.
			if (mFilter != null) {
				List<Parameter> params = mFilter.getParameterList();
				for (Parameter p : params) {
					if (p.getActive() && p.getName().equals(key) && (p.getMin() > val || p.getMax() < val)) {
						detailTextView.setTextColor(Color.RED);
					}
				}
			}
			
			return vi;
		}
	}
}
