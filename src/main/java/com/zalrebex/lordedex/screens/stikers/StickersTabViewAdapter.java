/*
 * Links a TabHost with a ViewPager: changing the tab moves the pager and recolours the tab labels,
 * and selecting a page moves the tab host. addTab gives each tab an empty placeholder view and
 * records its info and a fragment. The pages themselves come from getItem, which builds a
 * StickersListFragment named after the StickersTabInfoItem at the same position. getCount is fixed
 * at 2, so the info list must hold at least two entries.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.core.model.http.StickersTabInfoItem;

import java.util.ArrayList;

public class StickersTabViewAdapter extends FragmentStatePagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    ArrayList<StickersTabInfoItem> mStickersTabInfo;

    private final TabHost mTabsHost;
    private final ViewPager mViewPager;
    Context mContext;

    public StickersTabViewAdapter(FragmentManager fm, ArrayList<StickersTabInfoItem> stickersTabInfo, Context context,
                                  TabHost tabHost, ViewPager viewPager) {
        super(fm);

        mStickersTabInfo = stickersTabInfo;
        mContext = context;
        mTabsHost = tabHost;
        mViewPager = viewPager;
        mTabsHost.setOnTabChangedListener(this);
        mViewPager.addOnPageChangeListener(this);
        // Keeps one page on each side of the current page alive in the pager.
        mViewPager.setOffscreenPageLimit(1);
    }

    /**
     * The tab's content is a zero-size placeholder, because the ViewPager shows the actual page.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        String tag = tabSpec.getTag();

        TabInfo info = new TabInfo(tag, clss, args);
        mTabs.add(info);
        mTabsHost.addTab(tabSpec);
        Fragment fragmnt = Fragment.instantiate(mContext, info.clss.getName(), info.args);
        mFragments.add(fragmnt);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment on every call; its list selection is the name of the tab info
        // item at the same position.
        Fragment freeStickersFragment = new StickersListFragment();
        Bundle args = new Bundle();
            args.putString("SELECTION_TAB_LIST", mStickersTabInfo.get(position).getName());
        freeStickersFragment.setArguments(args);
        return freeStickersFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Section " + (position + 1);
    }

    @Override
    public void onPageSelected(int position) {
        TabWidget widget = mTabsHost.getTabWidget();
        // Descendant focus is blocked while the tab switches, so setCurrentTab cannot pull focus
        // into the tab widget; the previous setting is restored afterwards.
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabsHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void onTabChanged(String tabId) {

        // Moving the pager here fires onPageSelected, which sets the same tab again.
        int position = mTabsHost.getCurrentTab();
        mViewPager.setCurrentItem(position);

        // Every tab view must contain an indicator_text TextView. All labels are reset to the
        // sub-text colour, and then only the current tab's label gets the main colour.
        for (int i = 0; i < mTabsHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) mTabsHost.getTabWidget().getChildAt(i).findViewById(R.id.indicator_text);
            tv.setTextColor(mContext.getApplicationContext().getResources().getColor(R.color.color_black_sub_text_color));
        }
        TextView tv = (TextView) mTabsHost.getTabWidget().getChildAt(mTabsHost.getCurrentTab()).findViewById(R.id.indicator_text);
        tv.setTextColor(mContext.getApplicationContext().getResources().getColor(R.color.app_main_color));
    }

    static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
            this.clss = clazz;
            this.args = args;
        }
    }

    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // An empty view with zero minimum size, so the TabHost's content area takes no space.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
