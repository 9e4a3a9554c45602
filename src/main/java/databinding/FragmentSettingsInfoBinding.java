package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

/** View binding of layout/fragment_settings_info.xml. */
public final class FragmentSettingsInfoBinding {

    private final View rootView;
    public final LinearLayout lContainerBack;
    public final TextView tvVersionName;
    public final TextView tvVersionCode;
    public final TextView tvVersionCiCode;
    public final TextView tvAboutApp;
    public final LinearLayout lSupport;

    private FragmentSettingsInfoBinding(View root) {
        rootView = root;
        lContainerBack = root.findViewById(R.id.lContainerBack);
        tvVersionName = root.findViewById(R.id.tvVersionName);
        tvVersionCode = root.findViewById(R.id.tvVersionCode);
        tvVersionCiCode = root.findViewById(R.id.tvVersionCiCode);
        tvAboutApp = root.findViewById(R.id.tvAboutApp);
        lSupport = root.findViewById(R.id.lSupport);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentSettingsInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_settings_info, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentSettingsInfoBinding(root);
    }
}
