package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

/** View binding of layout/failed_call_fragment.xml. */
public final class FailedCallFragmentBinding {

    private final View rootView;
    public final ImageView avatarBackground;
    public final ImageView ivAvatar;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final View failedCallAd;
    public final View lMakeCall;
    public final View lSendMessage;
    public final View lExit;

    private FailedCallFragmentBinding(View root) {
        rootView = root;
        avatarBackground = root.findViewById(R.id.avatarBackground);
        ivAvatar = root.findViewById(R.id.ivAvatar);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvSubtitle = root.findViewById(R.id.tvSubtitle);
        failedCallAd = root.findViewById(R.id.failedCallAd);
        lMakeCall = root.findViewById(R.id.lMakeCall);
        lSendMessage = root.findViewById(R.id.lSendMessage);
        lExit = root.findViewById(R.id.lExit);
    }

    public View getRoot() {
        return rootView;
    }

    public static FailedCallFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.failed_call_fragment, parent, false);
        if (attachToParent) parent.addView(root);
        return new FailedCallFragmentBinding(root);
    }
}
