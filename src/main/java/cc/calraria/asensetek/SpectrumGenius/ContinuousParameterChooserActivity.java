/*
 * Lets the user pick which parameters a continuous run records, the delay between measurements and
 * how many to take, then starts the next screen with those choices. onCreate builds three parallel
 * arrays (keys, localized labels, selected flags) from S.getChooseParameters and restores the last
 * selection from a saved colon-separated index string. The list click listener, the select-all bar
 * button and DataSource all read or write the same flag array, and each change is followed by
 * reloadData so the checkmarks redraw. nextStep saves the selection back and puts the keys, the
 * delay in milliseconds and the count into the Intent.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class ContinuousParameterChooserActivity extends BaseActivity
    implements AdapterView.OnItemSelectedListener {
  private static final String TAG = "ContinuousParameterChooserActivity";
  private TableViewAdapter mAdapter;
  /**
   * Selected flag for each parameter, at the same index as mMenuKeys and mMenuItems; all three
   * arrays are sized together in onCreate.
   */
  private boolean[] mIsMenuItemSelected;
  private ListView mListView;
  private String[] mMenuItems;
  /**
   * Parameter keys from S.getChooseParameters; the keys, not the labels, go into the Intent, while
   * their indexes are what is saved in preferences.
   */
  private String[] mMenuKeys;
  /**
   * Milliseconds per delay unit; it starts at the minute value and is replaced by onItemSelected
   * when the unit spinner reports a position.
   */
  private int mDelayTimeMultipler = 60 * 1000;
  /**
   * Delay count in the spinner's unit, kept at 1 or more; nextStep multiplies it by
   * mDelayTimeMultipler.
   */
  private int mDelayTime = 1;
  /**
   * Number of measurements to take, kept at 2 or more by both the stepper arrows and the dialog.
   */
  private int mTotalTimes = 5;
  private AdapterView.OnItemClickListener listViewItemClickListener =
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
          // List positions run one ahead of the array indexes, which viewForCellAt reads by
          // position.row, so position 0 maps to no parameter and is ignored; position 3 toggles
          // index 2.
          int row = position - 1;
          if (row < 0) {
            return;
          }
          mIsMenuItemSelected[row] = !mIsMenuItemSelected[row];
          final boolean isAllSelected = isAllMenuItemsSelected();
          // The bar button label offers the opposite of the current state: when every flag is true
          // it reads select none.
          TextView rightButton = (TextView)getActionBar().getCustomView().findViewById(R.id.right_button);
          rightButton.setText(isAllSelected ? R.string.label_select_none : R.string.label_select_all);
          mAdapter.reloadData();
        }
      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_continuous_parameter_chooser);

    setupTitle(getString(R.string.title_activity_continuous));
    setupBackButton();

    mListView = (ListView)findViewById(R.id.listview);

    SpectrumMeter meter = S.meterManager.currentMeter();
    // The flicker parameters are offered only when a meter is connected and it is a sensor board.
    // With no meter, they are left out.
    boolean isSensorBoard = meter == null ?
        false : S.meterManager.currentMeter().isSensorBoard();
    // The saved preference holds indexes into this array, so its order must stay the same between
    // runs for a saved selection to mean the same parameters.
    String[] chooseParameters = S.getChooseParameters(
        "continuous", isSensorBoard);
    mMenuKeys = new String[chooseParameters.length];
    mMenuItems = new String[chooseParameters.length];
    mIsMenuItemSelected = new boolean[chooseParameters.length];
    for (int i = 0; i < chooseParameters.length; i++) {
      mMenuKeys[i] = chooseParameters[i];
      mMenuItems[i] = S.localizedNameForParam(this, chooseParameters[i]);
      mIsMenuItemSelected[i] = false;
    }
    String selectedParametersString = S.pref
        .getString("PREF_DEFAULT_CONTINUOUS_PARAMS", "");
    String[] selectedParameterIndexes = selectedParametersString.split(":");
    // Splitting an empty string still gives one empty piece, so a missing preference is caught
    // here. Empty pieces inside a saved string, and indexes past the end of this list (saved with
    // another meter type), are skipped below.
    if (!selectedParametersString.isEmpty()) {
      // No more saved pieces are read than there are parameters. Example: "0:2:7" with five
      // parameters marks indexes 0 and 2, while 7 falls outside the array.
      for (int i = 0; i < selectedParameterIndexes.length &&
          i < chooseParameters.length; i++) {
        if (selectedParameterIndexes[i].length() > 0 && Integer.valueOf(selectedParameterIndexes[i]) < chooseParameters.length) {
          mIsMenuItemSelected[Integer.valueOf(selectedParameterIndexes[i])] = true;
        }
      }
    } else {
      for (int i = 0; i < chooseParameters.length; i++) {
        //default select all except flicker
        mIsMenuItemSelected[i] = !mMenuKeys[i].contains("flicker");
      }
    }

    // The adapter pulls rows from DataSource, which reads mMenuItems and mIsMenuItemSelected
    // directly, so both arrays must be filled before this.
    mAdapter = new TableViewAdapter(this, new DataSource());
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(listViewItemClickListener);

    // Each helper shows the current field value and wires its own click handler; the spinner's
    // listener is this activity.
    setupDelayTimeTextView();
    setupDelayTimeUnitSpinner();
    setupTotalTimesTextStepper();

    setupRightBarButton(getString(
        isAllMenuItemsSelected()? 
        R.string.label_select_none: R.string.label_select_all),
        220,
        new View.OnClickListener() {
         @Override
         public void onClick(View v) {
           // Example: with all selected, a click clears every flag and the label turns back to
           // select all; with any flag false, a click sets every flag.
           final boolean isAllSelected = isAllMenuItemsSelected();
           TextView textView = (TextView)v;
           textView.setText(
               isAllSelected? R.string.label_select_all : R.string.label_select_none);
           Arrays.fill(mIsMenuItemSelected, !isAllSelected);
           mAdapter.reloadData();
         }
        });
  }

  /**
   * The arrows step mTotalTimes by one through updateTotalTimes, and tapping the number opens
   * editTotalTimes for direct entry; both write the new value back into the same TextView.
   */
  private void setupTotalTimesTextStepper() {
    final ViewGroup textStepper = (ViewGroup)findViewById(R.id.text_stepper);
    final TextView textView = (TextView)textStepper.findViewById(R.id.stepper_textview);
    textView.setText(mTotalTimes + "");
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editTotalTimes(textView);
      }
    });

    ImageView leftArrow = (ImageView)textStepper.findViewById(R.id.stepper_left_imageview);
    leftArrow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        updateTotalTimes(-1, textView);
      }
    });

    ImageView rightArrow =
        (ImageView)textStepper.findViewById(R.id.stepper_right_imageview);
    rightArrow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        updateTotalTimes(+1, textView);
      }
    });
  }

  private void setupDelayTimeTextView() {
    final TextView tv = (TextView)findViewById(R.id.measure_delay_textview);
    tv.setText(mDelayTime + "");
    tv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editDelayTime(tv);
      }
    });
  }

  /**
   * Fills the unit spinner from the delay_time_unit array, with white text of size 16 for the
   * closed spinner and a separate row layout for the drop-down.
   */
  private void setupDelayTimeUnitSpinner() {
    Spinner spinner = (Spinner)findViewById(R.id.measure_delay_unit_spinner);
    final String[] data = getResources().getStringArray(R.array.delay_time_unit);
    ArrayAdapter<String> spinnerArrayAdapter =
        new ArrayAdapter<String>(this, R.layout.style_spinner, data) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView)super.getView(position, convertView, parent);
        v.setTextSize(16.0f);
        v.setTextColor(
            getResources().getColor(R.color.White));
        return v;
      }

      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.style_spinner_dropdown, parent, false);
        TextView tv = (TextView)v.findViewById(R.id.spinner_textview);
        tv.setText(getItem(position));
        return v;
      }
    };
    spinner.setAdapter(spinnerArrayAdapter);
    spinner.setOnItemSelectedListener(this);
    // Starts on the last unit in the array; the onItemSelected callback for that position is what
    // sets mDelayTimeMultipler.
    spinner.setSelection(data.length - 1);
  }

  /**
   * Button handler: collects the keys and indexes of the selected parameters, saves the indexes
   * and opens BacklightSubtractionActivity; with nothing selected it only shows an error toast and
   * saves nothing.
   */
  public void nextStep(View v) {
    ArrayList<String> arrayList = new ArrayList<String>();
    String selectedParametersString = "";
    for (int i = 0; i < mIsMenuItemSelected.length; i++) {
      if (mIsMenuItemSelected[i] == true) {
        arrayList.add(mMenuKeys[i]);
        selectedParametersString += String.format("%d:", i);
      }
    }
    if (arrayList.size() > 0) {
      // Drops the trailing colon: flags at 0 and 2 build "0:2:", saved as "0:2", which onCreate
      // later splits again.
      selectedParametersString = selectedParametersString.substring(
          0, selectedParametersString.length() - 1);
      SharedPreferences.Editor editor = S.pref.edit();
      editor.putString("PREF_DEFAULT_CONTINUOUS_PARAMS", selectedParametersString);
      // commit writes the preference synchronously, before the next screen starts.
      editor.commit();
      Intent intent;
      intent = new Intent(this, BacklightSubtractionActivity.class);
      intent.putExtra("measurementMode", "continuous");
      intent.putExtra("selectedParameters", arrayList);
      // The delay is passed in milliseconds, e.g. 5 with the second unit gives 5 × 1000 = 5000.
      intent.putExtra("measureDelay", mDelayTime * mDelayTimeMultipler);
      intent.putExtra("totalTimes", mTotalTimes);
      startActivity(intent);
      overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    } else {
      Toast.makeText(this, getString(R.string.error_no_parameter_selected),
          Toast.LENGTH_LONG)
          .show();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Positions follow the order of the delay_time_unit array; a position above 2 leaves the
    // multiplier as it was.
    if (position == 0) {
      //millisecond
      mDelayTimeMultipler = 1;
    }
    if (position == 1) {
      //second
      mDelayTimeMultipler = 1000;
    }
    if (position == 2) {
      //minute
      mDelayTimeMultipler = 60 * 1000;
    }
  }

  /**
   * Example: at 2, the left arrow gives 1, which is raised back to 2; there is no upper limit.
   */
  private void updateTotalTimes(int by, TextView textView) {
    mTotalTimes += by;
    if (mTotalTimes < 2) { //at least 2 measurements
      mTotalTimes = 2;
    }
    textView.setText(mTotalTimes + "");
  }

  private void editTotalTimes(final TextView textView) {
    UtilDialog.showIntegerInputDialog(this,
        getString(R.string.label_total_times),
        mTotalTimes + "",
        new UtilDialog.CompletionHandler() {
            @Override
            public void onComplete(String value, boolean cancel) {
              // A cancelled dialog or empty text leaves the count unchanged.
              if (cancel == false && value.length() != 0) {
                try {
                  // If parseInt throws, the assignment never happens and the handler returns, so
                  // the field keeps its old value.
                  mTotalTimes = Integer.parseInt(value);
                } catch (Exception e) {
                  return;
                }
                if (mTotalTimes < 2) { //at least 2 measurements
                  mTotalTimes = 2;
                }
                textView.setText(mTotalTimes + "");
              }
            }
        });
  }

  /**
   * Asks for a new delay through the shared integer dialog; an accepted value below 1 becomes 1,
   * and afterwards the soft keyboard is hidden when some view holds focus.
   */
  private void editDelayTime(final TextView textView) {
    final EditText delayTimeEditText = new EditText(this);
    delayTimeEditText.setText(mDelayTime + "");
    delayTimeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
    final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    UtilDialog.showIntegerInputDialog(this,
        getString(R.string.label_measure_delay),
        mDelayTime + "",
        new UtilDialog.CompletionHandler() {
            @Override
            public void onComplete(String value, boolean cancel) {
              if (cancel == false && value.length() != 0) {
                try {
                  mDelayTime = Integer.parseInt(value);
                } catch (Exception e) {
                  return;
                }
                if (mDelayTime < 1) { //minimum delay is 1
                  mDelayTime = 1;
                }
                textView.setText(mDelayTime + "");
                View focussedView = getCurrentFocus();
                if (focussedView == null) {
                  return;
                }
                imm.hideSoftInputFromWindow(focussedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
              }
            }
        });
  }

  /**
   * True when no flag is false, which also holds for an empty array.
   */
  private boolean isAllMenuItemsSelected() {
    for (int i = 0; i < mIsMenuItemSelected.length; i++) {
      if (mIsMenuItemSelected[i] == false) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {}

  /**
   * Supplies one section whose rows are the parameter labels, each with a checkmark shown only
   * while its flag is set.
   */
  private class DataSource extends BaseTableViewDataSource {
    @Override
    public String titleForSection(TableViewAdapter adapter, int section) {
      return getString(R.string.label_select_parameters);
    }

    @Override
    public int numberOfRowsInSection(TableViewAdapter adapter, int section) {
      return mMenuItems.length;
    }

    @Override
    public View viewForCellAt(TableViewAdapter adapter, TableViewCellPosition position, boolean isFirstRowInSection, boolean isLastRowInSection) {
      View cell = adapter.standardCellViewForPosition(position);
      final TextView textView = (TextView)cell.findViewById(R.id.cell_title_textview);
      textView.setText(mMenuItems[position.row]);
      final ImageView imageView = (ImageView)cell.findViewById(R.id.cell_accessory_image_view);
      imageView.setBackgroundResource(R.drawable.ic_checked);
      // GONE rather than INVISIBLE, so a hidden checkmark takes no layout space.
      imageView.setVisibility(mIsMenuItemSelected[position.row] ? View.VISIBLE : View.GONE);
      
      return cell;
    }
  }
}
