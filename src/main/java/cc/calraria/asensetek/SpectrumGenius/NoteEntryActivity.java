package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class NoteEntryActivity extends BaseActivity {

    static final String TAG = "NoteEntryActivity";

    private LinedEditText mEditText;
    private EditText mTemperatureEditText;
    private EditText mHumidityEditText;
    private EditText mDistanceEditText;
    private EditText mLampWarmingTimeEditText;
    private CheckBox mWithBackgroundLightCheckBox;

    private boolean mIsReadonly;
    private String mNote = "";
    private float mTemperature, mHumidity, mDistance, mLampWarmingTime;
    private boolean mWithBackgroundLight;

    /**
     * Draws a ruled line under every text line. The lines fill the visible height and go further
     * when the text has more lines. Example: height 300, padding 10 top and 10 bottom, line height
     * 40 gives 7 lines; text with 9 lines draws 9. The lines are drawn before super.onDraw so the
     * text paints over them.
     */
    public static class LinedEditText extends EditText {
        private Paint mPaint;

        public LinedEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaint();
        }

        private void initPaint() {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            // Half-transparent black.
            mPaint.setColor(0x80000000);
            mPaint.setStrokeWidth(2);
        }

        @Override
        protected void onDraw (Canvas canvas) {

            int left = 0;
            int right = getWidth();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int height = getHeight();
            int lineHeight = getLineHeight();
            int count = (height - paddingTop - paddingBottom) / lineHeight;
            int baseline = paddingTop;

            int lineCount = getLineCount();
            if (count < lineCount) {
                count = lineCount;
            }

            for (int i = 0; i < count; ++i) {
                baseline += lineHeight;
                canvas.drawLine(left + paddingLeft, baseline, right - paddingRight, baseline, mPaint);
            }
            super.onDraw(canvas);
        }
    }

    /**
     * The extras bundle is read without a check, so callers must always pass one. Temperature and
     * humidity are shown truncated to whole numbers, while distance and warming time keep their
     * decimals.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_entry);

        setupBackButton();
        setupTitle(getString(R.string.title_activity_note_entry));

        Bundle b = this.getIntent().getExtras();
        mIsReadonly = b.getBoolean("readonly", false);
        mNote = b.getString("notes");
        mEditText = (LinedEditText)findViewById(R.id.edittext);
        mEditText.setText(mNote);

        // -999 marks a value that was not recorded
        mTemperature = b.getFloat("temperature");
        mTemperatureEditText = (EditText)findViewById(R.id.temperature_edittext);
        if (mTemperature != -999.0f) {
            mTemperatureEditText.setText(String.valueOf((int)mTemperature));
        }

        mHumidity = b.getFloat("humidity");
        mHumidityEditText = (EditText)findViewById(R.id.humidity_edittext);
        if (mHumidity != -999.0f) {
            mHumidityEditText.setText(String.valueOf((int)mHumidity));
        }
        Log.i(TAG, "extras.getFloat>>>>>mTemperature: "  +mTemperature + ", mHumidity:" + mHumidity);
        mDistance = b.getFloat("distance");
        mDistanceEditText = (EditText)findViewById(R.id.distance_edittext);
        if (mDistance != -999.0f) {
            mDistanceEditText.setText(String.valueOf(mDistance));
        }

        mLampWarmingTime = b.getFloat("lamp_warming_time");
        mLampWarmingTimeEditText = (EditText)findViewById(R.id.lamp_warming_time_edittext);
        if (mLampWarmingTime != -999.0f) {
            mLampWarmingTimeEditText.setText(String.valueOf(mLampWarmingTime));
        }

        mWithBackgroundLight = b.getBoolean("with_background_light", false);
        mWithBackgroundLightCheckBox = (CheckBox)findViewById(R.id.with_background_light_checkBox);
        mWithBackgroundLightCheckBox.setChecked(mWithBackgroundLight);

        // Unit setting 1 relabels the fields to Fahrenheit and feet and overwrites the fields with
        // converted values, the temperature truncated. Example: 25 becomes 77 and 3.048 m becomes
        // 10.0 ft. onBackPressed applies the inverse conversions to whatever text is left in the
        // fields.
        int unitSetting = S.pref.getInt("PREF_UNIT_SETTING", 0);
        if (unitSetting == 1) {
            TextView textView = (TextView)findViewById(R.id.temperature_text);
            textView.setText(R.string.label_temperatureF);
            textView = (TextView)findViewById(R.id.distance_text);
            textView.setText(R.string.label_distanceFt);
            if (mTemperature != -999.0f) {
                mTemperatureEditText.setText(String.valueOf((int)(mTemperature * 1.8f + 32)));
            }
            if (mDistance != -999.0f) {
                mDistanceEditText.setText(String.valueOf(mDistance / 0.3048f));
            }
        }
        if (mIsReadonly) {
            mTemperatureEditText.setEnabled(false);
            mHumidityEditText.setEnabled(false);
            mDistanceEditText.setEnabled(false);
            mLampWarmingTimeEditText.setEnabled(false);
            mEditText.setEnabled(false);
        }

        // Counts one plus one per recorded measurement. If the note splits on commas into exactly
        // one more part than that, and the part before the last is the background-light field that
        // Util.combineNotes ends its conditions with, only the last part is put in the editor.
        // Example: temperature and humidity recorded gives 3, and "a,b,With background light:No,text"
        // shows "text". Otherwise, as for a plain note with commas, the whole note is shown.
        int noteIndex = 1;
        if (mTemperature != -999.0f) {
            noteIndex++;
        }
        if (mHumidity != -999.0f) {
            noteIndex++;
        }
        if (mDistance != -999.0f) {
            noteIndex++;
        }
        if (mLampWarmingTime != -999.0f) {
            noteIndex++;
        }

        if (mNote != null) {
            String[] noteSections = mNote.split(",");
            if (noteSections.length > 0 && noteSections.length == noteIndex + 1
                    && noteSections[noteIndex - 1].trim().startsWith(getString(R.string.label_with_background_light) + ":")) {
                mEditText.setText(noteSections[noteIndex]);
            } else {
                mEditText.setText(mNote);
            }
        }
    }

    /**
     * Each field is parsed on its own. An empty or unparseable field keeps the value from the
     * extras, which may be -999. With unit setting 1, temperature is converted back from
     * Fahrenheit (77 gives 25) and distance is converted back from feet (multiplied by 0.3048). The checkbox state is not
     * returned.
     */
    @Override
    public void onBackPressed() {
        try {
            mTemperature = Float.parseFloat(mTemperatureEditText.getText().toString());
            int units = S.pref.getInt("PREF_UNIT_SETTING", 0);
            if ( units == 1) {
                mTemperature = (mTemperature - 32.0f) * 5.0f / 9.0f;
            }
        } catch(Exception ex) {

        }

        try {
            mHumidity = Float.parseFloat(mHumidityEditText.getText().toString());
        } catch(Exception ex) {

        }

        try {
            mDistance = Float.parseFloat(mDistanceEditText.getText().toString());
            int units = S.pref.getInt("PREF_UNIT_SETTING", 0);
            if ( units == 1) {
                mDistance = mDistance * 0.3048f;
            }
        } catch(Exception ex) {

        }

        try {
            mLampWarmingTime = Float.parseFloat(mLampWarmingTimeEditText.getText().toString());
        } catch(Exception ex) {

        }

        // An empty editor returns the note as received instead of clearing it.
        if (mEditText.getText().length() > 0) {
            mNote = mEditText.getText().toString();
        }

        Intent intent = new Intent();
        intent.putExtra("notes", mNote);
        intent.putExtra("temperature", mTemperature);
        intent.putExtra("humidity", mHumidity);
        intent.putExtra("distance", mDistance);
        intent.putExtra("lamp_warming_time", mLampWarmingTime);
        this.setResult(RESULT_OK, intent);

        this.finish();
        this.overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

}
