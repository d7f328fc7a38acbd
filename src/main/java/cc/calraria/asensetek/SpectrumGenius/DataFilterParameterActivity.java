/*
 * Edits the min and max of one stored Parameter through two stepper rows: row 0 for the upper
 * limit and row 1 for the lower limit. onCreate loads the parameter by the "parameterId" extra.
 * The allowed range, step and display format come from the other extras that
 * DataFilterDetailActivity sends. The step and manual-entry methods change only the Parameter held
 * in memory and then reload the list. The DAO update runs when the user presses back or the home
 * button. Each accepted change keeps mValueMin <= min <= max <= mValueMax, as long as the stored
 * values start inside that range.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;

public class DataFilterParameterActivity extends BaseActivity {

    private static final String TAG = DataFilterParameterActivity.class.getSimpleName();

    private TableViewAdapter mAdapter;

    private ListView mListView;
    private Parameter mParameter;
    /**
     * The bounds, step and format come from the intent extras. They limit edits and are not saved
     * on the Parameter.
     */
    private float mValueMin;
    private float mValueMax;
    private float mValueStep;
    private String mValueFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpl_activity_tableview);
        setupBackButton();
        setupTitle(getString(R.string.title_activity_data_filter_parameter));
        setupRightBarButton(R.drawable.btn_home, new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the activities above MainActivity in the back stack. The parameter is
                // saved after that navigation starts.
                Intent i = new Intent(self, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                S.daoSession.getParameterDao().update(mParameter);
            }
        });
        //
        // index data
        //
        Bundle bundle = getIntent().getExtras();
        long parameterId = bundle.getLong("parameterId");
        mParameter = S.daoSession.getParameterDao().load(parameterId);

        setTitle(bundle.getString("title"));
        mValueMin = bundle.getFloat("valueMin");
        mValueMax = bundle.getFloat("valueMax");

        mValueStep = bundle.getFloat("valueStep");
        mValueFormat = bundle.getString("valueFormat");

        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
        // Saves the edited min and max. Stepper and dialog changes stay in memory until this point
        // or the home button.
        S.daoSession.getParameterDao().update(mParameter);
    }

    private void decrementMax() {
        // Example: max 10, step 0.5 and min 9.8 give 9.5, which is below 9.8, so nothing changes
        // and max stays 10. Max never drops below min here.
        float value = mParameter.getMax() - mValueStep;
        if (value < mParameter.getMin()) {
            return;
        }
        mParameter.setMax(value);
        mAdapter.reloadData();
    }

    private void incrementMax() {
        // Max may rise only up to the config bound mValueMax, passed in as "valueMax".
        float value = mParameter.getMax() + mValueStep;
        if (value > mValueMax) {
            return;
        }
        mParameter.setMax(value);
        mAdapter.reloadData();
    }

    private void decrementMin() {
        // Min may fall only down to the config bound mValueMin. A step that would pass it is
        // dropped, not clamped.
        float value = mParameter.getMin() - mValueStep;
        if (value < mValueMin) {
            return;
        }
        mParameter.setMin(value);
        mAdapter.reloadData();
    }

    private void incrementMin() {
        // Min may rise to equal max but not go past it.
        float value = mParameter.getMin() + mValueStep;
        if (value > mParameter.getMax()) {
            return;
        }
        mParameter.setMin(value);
        mAdapter.reloadData();
    }

    private void manualEditMin() {
        Context context = DataFilterParameterActivity.this;
        String title = getString(R.string.label_min);
        // The dialog is prefilled with the current min, formatted with mValueFormat.
        String message = String.format(mValueFormat, mParameter.getMin());
        UtilDialog.showDecimalInputDialog(context, title, message, new UtilDialog.CompletionHandler() {
            @Override
            public void onComplete(String text, boolean isCanceling) {
                if (isCanceling) {
                    return;
                }
                float value;
                // Parses with the default locale's NumberFormat, so its decimal separator is
                // accepted, for example "3,5" in a comma locale. It reads a leading number and
                // ignores trailing text. If that fails, Float.parseFloat is tried. Text that
                // neither accepts leaves value at the current min, which leaves min as it was.
                try {
                    value = NumberFormat.getInstance().parse(text).floatValue();    // for locale
                } catch (ParseException e) {
                    try {
                        value = Float.parseFloat(text);
                    } catch (NumberFormatException ne) {
                        value = mParameter.getMin();
                    }
                }
                // accept only values within range, then round by mValueFormat
                if ((value <= mParameter.getMax()) && (value >= mValueMin)) {
                    // Round-trips the value through mValueFormat so the stored value matches what
                    // is shown. With "%.1f", 3.14159 becomes "3.1" and then 3.1. String.format and
                    // NumberFormat both use the default locale, so the separator one writes is the
                    // one the other reads.
                    try {
                        value = NumberFormat.getInstance().parse(String.format(mValueFormat, value)).floatValue();
                    } catch (ParseException e) {
                        // keep the unrounded value
                    }
                    // Out-of-range input falls outside the if above and is ignored without any
                    // message.
                    mParameter.setMin(value);
                    mAdapter.reloadData();
                }
            }
        });
    }

    private void manualEditMax() {
        Context context = DataFilterParameterActivity.this;
        String title = getString(R.string.label_max);
        String message = String.format(mValueFormat, mParameter.getMax());
        UtilDialog.showDecimalInputDialog(context, title, message, new UtilDialog.CompletionHandler() {
            @Override
            public void onComplete(String text, boolean isCanceling) {
                if (isCanceling) {
                    return;
                }
                float value;
                // Parsed the same way as in manualEditMin. Text that cannot be parsed falls back
                // to the current max, which leaves max as it was.
                try {
                    value = NumberFormat.getInstance().parse(text).floatValue();    // for locale
                } catch (ParseException e) {
                    try {
                        value = Float.parseFloat(text);
                    } catch (NumberFormatException ne) {
                        value = mParameter.getMax();
                    }
                }
                // accept only values within range, then round by mValueFormat
                if ((value >= mParameter.getMin()) && (value <= mValueMax)) {
                    try {
                    	// round by mValueFormat
                        value = NumberFormat.getInstance().parse(String.format(mValueFormat, value)).floatValue();
                    } catch (ParseException e) {
                        // keep the unrounded value
                    }
                    mParameter.setMax(value);
                    mAdapter.reloadData();
                }
            }
        });
    }

    private class DataSource extends BaseTableViewDataSource {

        public int numberOfRowsInSection(TableViewAdapter adapter, int section) {
            // Two fixed rows: 0 edits the maximum and 1 edits the minimum.
            return 2;
        }

        @SuppressWarnings("deprecation")
		public View viewForCellAt(TableViewAdapter adapter, final TableViewCellPosition position, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View cell = adapter.standardCellViewForPosition(position);
            TextView tv = (TextView) cell.findViewById(R.id.cell_title_textview);
            RelativeLayout accessoryLayout = (RelativeLayout) cell.findViewById(R.id.cell_right_accessory_layout);

            final float scale = getResources().getDisplayMetrics().density;
            // Converts 160dp to pixels, rounding by adding 0.5 before truncating. At density 2.0
            // this gives 320 px.
            final int WIDTH_IN_PIXELS = (int) (160 * scale + 0.5f);

            if (position.row == 0) {
                // maximum
                tv.setText(R.string.label_upper_limit);
                // //
                // for right accessory view: stepper
                // //
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so its layout params are set explicitly below before it
                // is added to the accessory layout.
                RelativeLayout stepperLayout = (RelativeLayout) inflater.inflate(R.layout.text_stepper, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WIDTH_IN_PIXELS, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                // Margins are raw pixels, not scaled by density.
                params.setMargins(0, 10, 20, 10);
                stepperLayout.setLayoutParams(params);
                accessoryLayout.addView(stepperLayout);
                // Gives the accessory container the same fixed width as the stepper it holds.
                accessoryLayout.setLayoutParams(new LinearLayout.LayoutParams(WIDTH_IN_PIXELS, RelativeLayout.LayoutParams.MATCH_PARENT));

                TextView value = (TextView) stepperLayout.findViewById(R.id.stepper_textview);
                // Shows the current max. Tapping the text opens manual entry, the left image steps
                // down and the right image steps up.
                value.setText(String.format(mValueFormat, mParameter.getMax()));
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manualEditMax();
                    }
                });

                ImageView button = (ImageView) stepperLayout.findViewById(R.id.stepper_left_imageview);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        decrementMax();
                    }
                });

                button = (ImageView) stepperLayout.findViewById(R.id.stepper_right_imageview);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        incrementMax();
                    }
                });
                // //
                // END for right accessory view: stepper
                // //

            } else if (position.row == 1) {
                // minimum
                tv.setText(R.string.label_lower_limit);

                // //
                // for right accessory view: stepper
                // //
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                RelativeLayout stepperLayout = (RelativeLayout) inflater.inflate(R.layout.text_stepper, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WIDTH_IN_PIXELS, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMargins(0, 10, 20, 10);
                stepperLayout.setLayoutParams(params);
                accessoryLayout.addView(stepperLayout);
                accessoryLayout.setLayoutParams(new LinearLayout.LayoutParams(WIDTH_IN_PIXELS, RelativeLayout.LayoutParams.MATCH_PARENT));

                TextView value = (TextView) stepperLayout.findViewById(R.id.stepper_textview);
                // Shows the current min, wired the same way as row 0 but to the min methods.
                value.setText(String.format(mValueFormat, mParameter.getMin()));
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manualEditMin();
                    }
                });

                ImageView button = (ImageView) stepperLayout.findViewById(R.id.stepper_left_imageview);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        decrementMin();
                    }
                });

                button = (ImageView) stepperLayout.findViewById(R.id.stepper_right_imageview);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        incrementMin();
                    }
                });
                // //
                // END for right accessory view: stepper
                // //
            }

            return cell;
        }
    }
    //
    // end of inner class
    //
}
