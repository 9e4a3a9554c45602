package me.lordedex.feature.chats.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

/** View binding of layout/fragment_send_image.xml. */
public final class FragmentSendImageBinding {

    private final View rootView;
    public final View container;
    public final ImageView ivBack;
    public final ImageView ivUserIcon;
    public final TextView tvTitle;
    public final ImageView ivSelectedImage;
    public final EditText etMessage;
    public final ImageView ivSend;

    private FragmentSendImageBinding(View root) {
        rootView = root;
        container = root.findViewById(R.id.container);
        ivBack = root.findViewById(R.id.ivBack);
        ivUserIcon = root.findViewById(R.id.ivUserIcon);
        tvTitle = root.findViewById(R.id.tvTitle);
        ivSelectedImage = root.findViewById(R.id.ivSelectedImage);
        etMessage = root.findViewById(R.id.etMessage);
        ivSend = root.findViewById(R.id.ivSend);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentSendImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_send_image, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentSendImageBinding(root);
    }
}
