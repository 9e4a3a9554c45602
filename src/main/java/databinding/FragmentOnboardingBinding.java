package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zalrebex.lordedex.R;

/** View binding of layout/fragment_onboarding.xml. */
public final class FragmentOnboardingBinding {

    private final View rootView;
    public final ViewPager2 viewPager;
    public final TabLayout tabLayout;
    public final Button onboardingSkipBtn;

    private FragmentOnboardingBinding(View rootView, ViewPager2 viewPager, TabLayout tabLayout, Button onboardingSkipBtn) {
        this.rootView = rootView;
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        this.onboardingSkipBtn = onboardingSkipBtn;
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentOnboardingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_onboarding, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentOnboardingBinding bind(View rootView) {
        return new FragmentOnboardingBinding(rootView, rootView.findViewById(R.id.view_pager),
                rootView.findViewById(R.id.tab_layout), rootView.findViewById(R.id.onboarding_skip_btn));
    }
}
