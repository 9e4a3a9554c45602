package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalrebex.lordedex.R;

/** View binding of layout/activity_main.xml. */
public final class ActivityMainBinding {

    private final View rootView;
    public final BottomNavigationView bottomTab;

    private ActivityMainBinding(View rootView, BottomNavigationView bottomTab) {
        this.rootView = rootView;
        this.bottomTab = bottomTab;
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        return new ActivityMainBinding(rootView, rootView.findViewById(R.id.bottom_tab));
    }
}
