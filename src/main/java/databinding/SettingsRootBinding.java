package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.custom_views.SearchView;

/** View binding of layout/settings_root.xml. */
public final class SettingsRootBinding {

    private final View rootView;
    public final SearchView vSettings;
    public final TextView tvNotifications;
    public final TextView tvPrivacy;
    public final TextView tvLanguage;
    public final TextView tvInfo;

    private SettingsRootBinding(View root) {
        rootView = root;
        vSettings = root.findViewById(R.id.vSettings);
        tvNotifications = root.findViewById(R.id.tvNotifications);
        tvPrivacy = root.findViewById(R.id.tvPrivacy);
        tvLanguage = root.findViewById(R.id.tvLanguage);
        tvInfo = root.findViewById(R.id.tvInfo);
    }

    public View getRoot() {
        return rootView;
    }

    public static SettingsRootBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.settings_root, parent, false);
        if (attachToParent) parent.addView(root);
        return new SettingsRootBinding(root);
    }
}
