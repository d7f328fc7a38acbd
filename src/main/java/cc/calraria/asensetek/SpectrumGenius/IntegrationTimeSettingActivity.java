/*
 * Edits the integration-time setting on a working copy and writes it back only when the save row
 * is tapped. onCreate loads both preference values into mIntegrationTime and
 * mUseAutoIntegrationTime. The auto toggle, the list click, the stepper arrows and the input
 * dialog all change these fields and then call mAdapter.reloadData(), so DataSource rebuilds the
 * table from the current state. Leaving with Back before tapping save drops every change, since
 * the preferences are written only in the save row's click handler.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Lets the user choose between automatic and manual integration time.
 */
public class IntegrationTimeSettingActivity extends BaseActivity
{
    private static final String TAG = "IdentitySettingActivity";

    private ListView mListView;
    private TableViewAdapter mAdapter;

    /**
     * Working copy of the manual integration time. onCreate replaces the initializer with the
     * stored preference, whose default is also 6. updateIntegrationTime and the dialog keep it
     * between SpectrumMeter.MIN_INTEGRATION_TIME and SpectrumMeter.MAX_INTEGRATINO_TIME.
     */
    private int mIntegrationTime = 6;
    /**
     * Working copy of the auto/manual choice. It decides how many sections and rows DataSource
     * reports, so every change to it is followed by reloadData().
     */
    private boolean mUseAutoIntegrationTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpl_activity_tableview);

        setupBackButton();
        setupTitle(this.getString(R.string.title_activity_integration_time_setting));
        setupHomeButton();

        
        // Both values are read once here. Later edits stay in memory until the save button commits
        // them.
        mIntegrationTime = S.pref.getInt("PREF_INTEGRATION_TIME", 6);
        mUseAutoIntegrationTime = S.pref.getBoolean("PREF_SHOULD_USE_AUTO_INTEGRATION_TIME", true);

        mListView = (ListView) this.findViewById(R.id.listview);
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        IntegrationTimeSettingActivity.this.overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Only the item whose id is 0 flips the mode through a list click. The stepper and
            // save rows react through the listeners set on their own child views.
            if (id == 0) {
                mUseAutoIntegrationTime = !mUseAutoIntegrationTime;
                mAdapter.reloadData();
            }
        }
    };
    
    /**
     * Adds stepSize to the time, clamps the result to the meter's range, and shows it in the given
     * stepper text view. For example, at the minimum a step of -1 first goes one below the minimum
     * and is then pulled back up, so the value stays put. reloadData() follows so the footer
     * prompt shows the new value.
     */
    void updateIntegrationTime(int stepSize, TextView textView)
    {
        mIntegrationTime = mIntegrationTime + stepSize;
        
        if (mIntegrationTime < SpectrumMeter.MIN_INTEGRATION_TIME) {
            mIntegrationTime = SpectrumMeter.MIN_INTEGRATION_TIME;
        }
        
        if (mIntegrationTime > SpectrumMeter.MAX_INTEGRATINO_TIME) {
            mIntegrationTime = SpectrumMeter.MAX_INTEGRATINO_TIME;
        }
        
        textView.setText("" + mIntegrationTime);
        mAdapter.reloadData();
    }
    
    private void editIntegrationTime()
    {
        // The dialog opens with the current value as its text. It leaves mIntegrationTime
        // unchanged on cancel, on empty input, or when parseInt throws, because the exception
        // comes before the assignment.
        UtilDialog.showIntegerInputDialog(this, this.getString(R.string.label_edit_integration_time), "" + mIntegrationTime, new UtilDialog.CompletionHandler() {
            @Override
            public void onComplete(String value, boolean canceled) {
                if (canceled) {
                    return;
                }
                
                if (value.length() == 0) {
                    return;
                }
                
                try {
                    mIntegrationTime = Integer.parseInt(value);
                } catch (Exception e) {
                    return;
                }
                
                // A parsed value outside the range is stored first and then clamped. A typed value
                // far above the maximum is saved as the maximum.
                if (mIntegrationTime < SpectrumMeter.MIN_INTEGRATION_TIME) {
                    mIntegrationTime = SpectrumMeter.MIN_INTEGRATION_TIME;
                }
                
                if (mIntegrationTime > SpectrumMeter.MAX_INTEGRATINO_TIME) {
                    mIntegrationTime = SpectrumMeter.MAX_INTEGRATINO_TIME;
                }

                mAdapter.reloadData();
            }
        });
    }
    
    /**
     * Builds the table from the current mode. In auto mode there is a switch section and a save
     * section. In manual mode there is a switch section, a two-row input section, and a save
     * section.
     */
    private class DataSource extends BaseTableViewDataSource {
        @Override
        public int numberOfSections(TableViewAdapter tableViewAdapter) {
            return mUseAutoIntegrationTime ? 2 : 3;
        }

        @Override
        public int numberOfRowsInSection(TableViewAdapter tableViewAdapter, int section) {
            // In auto mode both sections hold one row each.
            if (mUseAutoIntegrationTime) {
                return 1;
            }
            
            if (section == 0) { 
                return 1; // Auto switch
            } else if (section == 1) {
                return 2; // (Manual) cell and prompt cell
            }

            return 1;
        }
        
        @Override
        public View viewForCellAt(TableViewAdapter tableViewAdapter, TableViewCellPosition position, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View cell = tableViewAdapter.standardCellViewForPosition(position);
            TextView titleTextview = (TextView) cell.findViewById(R.id.cell_title_textview);
            RelativeLayout rightAccessoryLayout = (RelativeLayout) cell.findViewById(R.id.cell_right_accessory_layout);
            Context context = IntegrationTimeSettingActivity.this;
            // Stays true only for positions that neither the switch branch nor the manual input
            // branch handles. These are the last section in either mode: section 1 in auto mode
            // and section 2 in manual mode.
            boolean nothingHappened = true;
            
            if (position.section == 0) { // Auto
                titleTextview.setText(IntegrationTimeSettingActivity.this.getString(R.string.label_auto));
                final ToggleButton autoSwitch = new ToggleButton(context);
                // A text size of zero hides the toggle's on/off caption, so only the
                // btn_switch_selector background shows.
                autoSwitch.setTextSize(0);
                autoSwitch.postInvalidate();
                RelativeLayout.LayoutParams rlpSwitch = new RelativeLayout.LayoutParams(200, 60);
                rlpSwitch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlpSwitch.addRule(RelativeLayout.CENTER_VERTICAL);
                rlpSwitch.setMargins(0, 10, 20, 0);
                autoSwitch.setLayoutParams(rlpSwitch);
                // Keeping the toggle unfocusable stops it from taking focus away from the list
                // row.
                autoSwitch.setFocusable(false);
                autoSwitch.setFocusableInTouchMode(false);
                
                // The checked state is set before the listener is attached, so filling in the cell
                // does not fire onCheckedChanged.
                autoSwitch.setChecked(mUseAutoIntegrationTime);

                autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton toggleButton, boolean isOn){
                        // Takes the switch's new state directly rather than toggling, so the field
                        // matches what the switch shows.
                        mUseAutoIntegrationTime = isOn;
                        mAdapter.reloadData();
                    }
                });
                autoSwitch.setBackgroundResource(R.drawable.btn_switch_selector);
                rightAccessoryLayout.addView(autoSwitch);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.MATCH_PARENT);
                // Widens the right accessory area to the switch's fixed 200 px width.
                rightAccessoryLayout.setLayoutParams(llp);
                
                nothingHappened = false;
            }
            
            if (!mUseAutoIntegrationTime && position.section == 1) { // Cell and prompt cell
                if (position.row == 0) {
                    titleTextview.setText(R.string.label_please_input_the_integration_time);
                } else if (position.row == 1) {
                    // Row 1 holds the range label on the left and the stepper on the right. Row 0
                    // is just the prompt title.
                    titleTextview.setText(R.string.label_6ms_to_16s); // Range notation
                    titleTextview.setTextColor(context.getResources().getColor(R.color.LightGrey));
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RelativeLayout stepperLayout = (RelativeLayout) inflater.inflate(R.layout.text_stepper, null);
                    // Converts 150 dp to pixels, with rounding. At a density of 2.0 this gives 300
                    // + 0.5, which becomes 300 px.
                    int maxWidth = (int) (IntegrationTimeSettingActivity.this.self.getResources().getDisplayMetrics().density * 150 + 0.5f); // 150dp
                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(maxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rllp.addRule(RelativeLayout.CENTER_VERTICAL);
                    rllp.setMargins(0, 10, 20, 10);
                    stepperLayout.setLayoutParams(rllp);
                    rightAccessoryLayout.addView(stepperLayout);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                    rightAccessoryLayout.setLayoutParams(llp);
                    
                    final TextView textView = (TextView) stepperLayout.findViewById(R.id.stepper_textview);
                    // Each rebuild of the cell shows the current working value.
                    textView.setText("" + mIntegrationTime);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the number opens the typed-input dialog. The arrows on
                            // either side step the value by 1 ms.
                            editIntegrationTime();
                        }
                    });
                    
                    ImageView leftImageView = (ImageView) stepperLayout.findViewById(R.id.stepper_left_imageview);
                    leftImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateIntegrationTime(-1, textView);
                        }
                    });
                    
                    ImageView rightImageView = (ImageView) stepperLayout.findViewById(R.id.stepper_right_imageview);
                    rightImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateIntegrationTime(1, textView);
                        }
                    });

                }

                nothingHappened = false;
            }
            
            // The remaining section is the save button row with its footer prompt
            if (nothingHappened) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Replaces the standard cell with the button_row layout, so the title and footer
                // views below come from that layout.
                cell = layoutInflater.inflate(R.layout.button_row, null);
                TextView textViewInFooter = (TextView) cell.findViewById(R.id.cell_footer_textview);
                
                if (mUseAutoIntegrationTime) {
                    textViewInFooter.setText(R.string.label_auto_integration_time_used);
                }
                else {
                    // Shows whole seconds only above 1000 ms, and integer division truncates. For
                    // example, 1500 is shown as 1 s, while exactly 1000 stays 1000 ms.
                    int it = mIntegrationTime;
                    String unit = "ms";
                    if (it > 1000) {
                        it = it / 1000;
                        unit = "s";
                    }
                    textViewInFooter.setText(IntegrationTimeSettingActivity.this.getString(R.string.fmt_integration_time_prompt, it, unit));
                }
                
                TextView buttonTextview = (TextView) cell.findViewById(R.id.cell_title_textview);
                buttonTextview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only this handler persists both values. commit() writes synchronously
                        // before onBackPressed closes the screen with the slide-out animation.
                        SharedPreferences.Editor editor = S.pref.edit();
                        editor.putInt("PREF_INTEGRATION_TIME", mIntegrationTime);
                        editor.putBoolean("PREF_SHOULD_USE_AUTO_INTEGRATION_TIME", mUseAutoIntegrationTime);
                        editor.commit();
                        onBackPressed();
                    }
                });

            }
            
            return cell;
        }
    }
}
