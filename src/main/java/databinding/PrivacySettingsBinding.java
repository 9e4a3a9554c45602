package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

/** View binding of layout/privacy_settings.xml. */
public final class PrivacySettingsBinding {

    private final View rootView;
    public final ImageView ivBack;
    public final LinearLayout lBlockedList;
    public final TextView tvBlockedCount;
    public final TextView tvPrivacy;

    private PrivacySettingsBinding(View root) {
        rootView = root;
        ivBack = root.findViewById(R.id.ivBack);
        lBlockedList = root.findViewById(R.id.lBlockedList);
        tvBlockedCount = root.findViewById(R.id.tvBlockedCount);
        tvPrivacy = root.findViewById(R.id.tvPrivacy);
    }

    public View getRoot() {
        return rootView;
    }

    public static PrivacySettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.privacy_settings, parent, false);
        if (attachToParent) parent.addView(root);
        return new PrivacySettingsBinding(root);
    }
}
