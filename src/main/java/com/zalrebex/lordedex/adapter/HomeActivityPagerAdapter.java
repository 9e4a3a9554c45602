/*
 * Supplies the four home tabs to a view pager and remembers which fragment instance currently
 * fills each slot. The four screens are built once along with the adapter, and getItem hands one
 * out per position: 0 channels, 1 recent, 2 contacts, 3 SMS. Both getItem and instantiateItem
 * write the tab fields, so getFragmentByTabPosition returns whatever fragment the pager last
 * produced or restored for that slot.
 */
package com.zalrebex.lordedex.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.channel.chat.ScreenTabChannels;
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts;
import com.zalrebex.lordedex.screens.recent.ScreenTabRecent;
import com.zalrebex.lordedex.screens.sms.ScreenTabSMS;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class HomeActivityPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment tab1;
    private Fragment tab2;
    private Fragment tab3;
    private Fragment tab4;

    /**
     * Created once per adapter, so getItem returns the same instance each time it is asked for a
     * position.
     */
    private ScreenTabSMS screenTabSMS = new ScreenTabSMS();
    private ScreenTabContacts screenTabContacts = new ScreenTabContacts();
    private ScreenTabChannels screenTabChannelsNew = new ScreenTabChannels();
    private ScreenTabRecent screenTabRecent = new ScreenTabRecent();

    /**
     * Page count given by the caller; getItem and getFragmentByTabPosition cover positions 0 to 3
     * only.
     */
    private int mNumOfTabs;

    public HomeActivityPagerAdapter (FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;

    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The base class can return a fragment it already holds, such as one rebuilt from saved
        // state, without calling getItem, so storing the result here keeps the tab fields pointing
        // at the fragment actually in the pager.
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                tab1 = fragment;
                break;
            case 1:
                tab2 = fragment;
                break;
            case 2:
                tab3 = fragment;
                break;
            case 3:
                tab4 = fragment;
                break;
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {

        BaseScreen fragment = null;
        switch (position){
            case 0:
                // The chained assignment records the screen in the tab field and also sets the
                // value returned.
                tab1 = fragment = screenTabChannelsNew;
                LordedexMeLog.custom("START_APPLICATION",getClass().getSimpleName()+" | getItem() : 1");
                break;
            case 1:
                tab2 = fragment = screenTabRecent;
                LordedexMeLog.custom("START_APPLICATION",getClass().getSimpleName()+" | getItem() : 2");
                break;
            case 2:
                tab3 = fragment = screenTabContacts;
                LordedexMeLog.custom("START_APPLICATION",getClass().getSimpleName()+" | getItem() : 3");
                break;
            case 3:
                tab4 = fragment = screenTabSMS;
                LordedexMeLog.custom("START_APPLICATION",getClass().getSimpleName()+" | getItem() : 4");
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
    /**
     * Returns null for a slot the pager has not yet instantiated and for any position outside 0 to
     * 3.
     */
    public Fragment getFragmentByTabPosition(int position){
        switch (position){
            case 0:
                Log.d("ScreenTabChannelfragmet","CHANNEL_TAB_POSITION");
                return tab1;
            case 1:
                Log.d("ScreenTabChannelfragmet","RECENT_TAB_POSITION");
                return tab2;
            case 2:
                Log.d("ScreenTabChannelfragmet","CONTACTS_TAB_POSITION");
                return tab3;
            case 3:
                Log.d("ScreenTabChannelfragmet","SMS_TAB_POSITION");
                return tab4;
        }
        return null;
    }
}
