package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalrebex.lordedex.R;

/** View binding of layout/notifications_settings.xml: switch1 to switch6 in the order of the screen. */
public final class NotificationsSettingsBinding {

    private final View rootView;
    public final ImageView ivBackBtn;
    public final LinearLayout lAppNotifications;
    public final TextView tvSoundMessage;
    public final TextView tvSoundGroup;
    public final TextView tvSoundChannels;
    public final SwitchCompat switch1;
    public final SwitchCompat switch2;
    public final SwitchCompat switch3;
    public final SwitchCompat switch4;
    public final SwitchCompat switch5;
    public final SwitchCompat switch6;

    private NotificationsSettingsBinding(View root) {
        rootView = root;
        ivBackBtn = root.findViewById(R.id.ivBackBtn);
        lAppNotifications = root.findViewById(R.id.lAppNotifications);
        tvSoundMessage = root.findViewById(R.id.tvSoundMessage);
        tvSoundGroup = root.findViewById(R.id.tvSoundGroup);
        tvSoundChannels = root.findViewById(R.id.tvSoundChannels);
        switch1 = root.findViewById(R.id.switchAppNotifications);
        switch2 = root.findViewById(R.id.switchSoundMessage);
        switch3 = root.findViewById(R.id.switchSoundGroup);
        switch4 = root.findViewById(R.id.switchSoundChannels);
        switch5 = root.findViewById(R.id.switchOptionG);
        switch6 = root.findViewById(R.id.switchOptionQ);
    }

    public View getRoot() {
        return rootView;
    }

    public static NotificationsSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.notifications_settings, parent, false);
        if (attachToParent) parent.addView(root);
        return new NotificationsSettingsBinding(root);
    }
}
