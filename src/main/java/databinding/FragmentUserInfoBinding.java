package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalrebex.lordedex.R;

/** View binding of layout/fragment_user_info.xml. */
public final class FragmentUserInfoBinding {

    private final CoordinatorLayout rootView;
    public final ToolbarInfoBinding toolbarMain;
    public final Button btnAudioCall;
    public final Button btnVideoCall;
    public final Button btnChat;
    public final LinearLayout ctaButtonsContainer;
    public final TextView tvLastOnline;
    public final TextView tvPhone;
    public final TextView tvShortName;
    public final LinearLayout lMuteItem;
    public final ProgressBar pbMute;
    public final TextView tvMuteState;
    public final View lDividerMute;
    public final TextView tvBackground;
    public final View lDividerBackground;
    public final LinearLayout lMainContainerMediaFiles;
    public final TextView tvMediaFiles;
    public final RecyclerView rvGroupMedia;
    public final TextView tvClearChatMedia;
    public final TextView tvBlockUser;
    public final TextView tvUnblockUser;
    public final FloatingActionButton fab;

    private FragmentUserInfoBinding(CoordinatorLayout root) {
        rootView = root;
        toolbarMain = ToolbarInfoBinding.bind(root.findViewById(R.id.toolbarMain));
        btnAudioCall = root.findViewById(R.id.btnAudioCall);
        btnVideoCall = root.findViewById(R.id.btnVideoCall);
        btnChat = root.findViewById(R.id.btnChat);
        ctaButtonsContainer = root.findViewById(R.id.ctaButtonsContainer);
        tvLastOnline = root.findViewById(R.id.tvLastOnline);
        tvPhone = root.findViewById(R.id.tvPhone);
        tvShortName = root.findViewById(R.id.tvShortName);
        lMuteItem = root.findViewById(R.id.lMuteItem);
        pbMute = root.findViewById(R.id.pbMute);
        tvMuteState = root.findViewById(R.id.tvMuteState);
        lDividerMute = root.findViewById(R.id.lDividerMute);
        tvBackground = root.findViewById(R.id.tvBackground);
        lDividerBackground = root.findViewById(R.id.lDividerBackground);
        lMainContainerMediaFiles = root.findViewById(R.id.lMainContainerMediaFiles);
        tvMediaFiles = root.findViewById(R.id.tvMediaFiles);
        rvGroupMedia = root.findViewById(R.id.rvGroupMedia);
        tvClearChatMedia = root.findViewById(R.id.tvClearChatMedia);
        tvBlockUser = root.findViewById(R.id.tvBlockUser);
        tvUnblockUser = root.findViewById(R.id.tvUnblockUser);
        fab = root.findViewById(R.id.fab);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static FragmentUserInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_user_info, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentUserInfoBinding((CoordinatorLayout) root);
    }
}
