/*
 * Supplies a two-page pager: page 0 is a BMI fragment and page 1 a protocol fragment, each created
 * with an ad-type string. The constructor picks at random which of two ad-type strings goes to
 * which page. getItem passes that stored pair on, so the two pages of one adapter always get
 * different types.
 */
package de.fenbeza.aktibmi.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.fragments.BMIFragment;
import de.fenbeza.aktibmi.fragments.ProtocolFragment;

import java.util.Random;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private Context mContext = null;

    private  String returnBMIAdType = "";
    private String returnProtocolAdType = "";


    public SectionsPagerAdapter(FragmentManager fm, Context context ) {

        super(fm);

        mContext = context;

        Random rand = new Random();

        // randomly assign the two ad types to the two tabs
        int randomNum = rand.nextInt(2) +1;

        // nextInt(2) yields 0 or 1, so randomNum is 1 or 2 and exactly one branch runs; the fields
        // never stay empty.
        if (  randomNum == 1 ) {
            returnBMIAdType = "adsense";
            returnProtocolAdType = "amazon";
        } else if (randomNum == 2 ) {
            returnBMIAdType = "amazon";
            returnProtocolAdType = "adsense";
        }
    }


    @Override
    public Fragment getItem(int position) {

        Fragment returnFragment = null;

        // Any position other than 0 or 1 leaves the result null; getCount keeps the pager to those
        // two.
        switch (position) {

            case 0:
                returnFragment = BMIFragment.newInstance(returnBMIAdType);
                break;

            case 1:
                returnFragment = ProtocolFragment.newInstance(returnProtocolAdType);
                break;
        }

        return returnFragment;
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return 2;
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case 0:
                return mContext.getString(R.string.text_tab_bmi);
            case 1:
                return mContext.getString(R.string.text_tab_protocol);
        }

        return null;
    }

}
