package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zalrebex.lordedex.R;

/** View binding of layout/feed.xml. */
public final class FeedBinding {

    private final View rootView;
    public final Button myFeedAddChannels;
    public final Button recommendedFeedConfigure;
    public final ImageView search;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    private FeedBinding(View root) {
        rootView = root;
        myFeedAddChannels = root.findViewById(R.id.myFeedAddChannels);
        recommendedFeedConfigure = root.findViewById(R.id.recommendedFeedConfigure);
        search = root.findViewById(R.id.search);
        tabLayout = root.findViewById(R.id.tabLayout);
        viewPager = root.findViewById(R.id.viewPager);
    }

    public View getRoot() {
        return rootView;
    }

    public static FeedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.feed, parent, false);
        if (attachToParent) parent.addView(root);
        return new FeedBinding(root);
    }
}
