package cc.calraria.asensetek.SpectrumGenius;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * The first-run guide: the IndicatorFragment pages in a ViewPager. The last page's close button
 * ends it through IndicatorFragment.onStartBtn.
 */
public class IndicatorActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicator);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new IndicatorFragmentAdapter(getSupportFragmentManager()));
    }

    /**
     * Leaving by Back is the close dialog's Cancel: the guide is off until the next launch, so
     * MainActivity.onResume does not open it again.
     */
    @Override
    public void onBackPressed() {
        S.pref.edit().putBoolean("PREF_SHOW_GUIDE", false).commit();
        super.onBackPressed();
    }
}
