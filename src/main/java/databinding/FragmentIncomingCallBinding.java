package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

/** View binding of layout/fragment_incoming_call.xml. */
public final class FragmentIncomingCallBinding {

    private final View rootView;
    public final ImageView lBlurryAvatar;
    public final ImageView ivCurrentImage;
    public final View lAvatars;
    public final ImageView ivUser1;
    public final ImageView ivUser2;
    public final ImageView ivUser3;
    public final TextView tvName;
    public final TextView tvNumber;
    public final View lAcceptCall;
    public final View lDeclineCall;

    private FragmentIncomingCallBinding(View root) {
        rootView = root;
        lBlurryAvatar = root.findViewById(R.id.lBlurryAvatar);
        ivCurrentImage = root.findViewById(R.id.ivCurrentImage);
        lAvatars = root.findViewById(R.id.lAvatars);
        ivUser1 = root.findViewById(R.id.ivUser1);
        ivUser2 = root.findViewById(R.id.ivUser2);
        ivUser3 = root.findViewById(R.id.ivUser3);
        tvName = root.findViewById(R.id.tvName);
        tvNumber = root.findViewById(R.id.tvNumber);
        lAcceptCall = root.findViewById(R.id.lAcceptCall);
        lDeclineCall = root.findViewById(R.id.lDeclineCall);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentIncomingCallBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_incoming_call, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentIncomingCallBinding(root);
    }
}
