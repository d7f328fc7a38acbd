/*
 * Supplies the guide's four pages to a view pager, creating each one as an IndicatorFragment with
 * its position and giving only the last one the start-button type.
 */
package cc.calraria.asensetek.SpectrumGenius;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class IndicatorFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Changing this count also moves the close button, which goes on position CONTENT_COUNT-1.
     */
    protected static final int CONTENT_COUNT = 4;

    public IndicatorFragmentAdapter(FragmentManager fm){
        super(fm);

    }


    @Override
    public Fragment getItem(int position){

        // the last page carries the close button
        if (position==(CONTENT_COUNT-1)){
            return IndicatorFragment.newInstance(IndicatorFragment.TYPE_START_BUTTON,position);
        }else {
            return IndicatorFragment.newInstance(IndicatorFragment.TYPE_PIC, position);
        }
    }
    @Override
    public int getCount(){
        return CONTENT_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position){
        return "";
    }
}
