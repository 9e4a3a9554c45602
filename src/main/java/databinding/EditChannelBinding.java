package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalrebex.lordedex.R;

/** View binding of layout/edit_channel.xml. */
public final class EditChannelBinding {

    private final View rootView;
    public final View focusHolder;
    public final ImageView ivBackButton;
    public final LinearLayout lChannelName;
    public final TextView nameText;
    public final EditText etChannelName;
    public final ImageView ivEditName;
    public final LinearLayout lDescription;
    public final EditText etDescription;
    public final ImageView ivEditDescription;
    public final LinearLayout lLink;
    public final TextView tvLink;
    public final EditText etLink;
    public final ImageView ivEditLink;
    public final ImageView ivLinkAllowed;
    public final TextView tvLinkAccepted;
    public final TextView tvLinkRejected;
    public final SwitchCompat swClosed;
    public final SwitchCompat swHidden;
    public final FloatingActionButton fabDone;

    private EditChannelBinding(View root) {
        rootView = root;
        focusHolder = root.findViewById(R.id.focusHolder);
        ivBackButton = root.findViewById(R.id.ivBackButton);
        lChannelName = root.findViewById(R.id.lChannelName);
        nameText = root.findViewById(R.id.nameText);
        etChannelName = root.findViewById(R.id.etChannelName);
        ivEditName = root.findViewById(R.id.ivEditName);
        lDescription = root.findViewById(R.id.lDescription);
        etDescription = root.findViewById(R.id.etDescription);
        ivEditDescription = root.findViewById(R.id.ivEditDescription);
        lLink = root.findViewById(R.id.lLink);
        tvLink = root.findViewById(R.id.tvLink);
        etLink = root.findViewById(R.id.etLink);
        ivEditLink = root.findViewById(R.id.ivEditLink);
        ivLinkAllowed = root.findViewById(R.id.ivLinkAllowed);
        tvLinkAccepted = root.findViewById(R.id.tvLinkAccepted);
        tvLinkRejected = root.findViewById(R.id.tvLinkRejected);
        swClosed = root.findViewById(R.id.swClosed);
        swHidden = root.findViewById(R.id.swHidden);
        fabDone = root.findViewById(R.id.fabDone);
    }

    public View getRoot() {
        return rootView;
    }

    public static EditChannelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.edit_channel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new EditChannelBinding(root);
    }
}
