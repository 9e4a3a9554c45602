package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalrebex.lordedex.R;

/** View binding of layout/fragment_group_info.xml. */
public final class FragmentGroupInfoBinding {

    private final CoordinatorLayout rootView;
    public final ToolbarInfoBinding toolbarMain;
    public final EditText tvGroupName;
    public final EditText tvDescriptions;
    public final ImageView ivEditName;
    public final ImageView ivEditDescriptions;
    public final TextView tvMembersCount;
    public final TextView tvMembers;
    public final TextView tvGroupInfo;
    public final LinearLayout lContentContainer;
    public final LinearLayout lMuteItem;
    public final ProgressBar pbMute;
    public final TextView tvMuteState;
    public final TextView tvBackground;
    public final TextView tvShareGroup;
    public final TextView tvAddAdministrator;
    public final TextView tvAddMembers;
    public final TextView tvClearChatMedia;
    public final TextView tvBlockUser;
    public final LinearLayout lMembersContainer;
    public final LinearLayout lMainContainerSharedMedia;
    public final RecyclerView rvSharedMedia;
    public final TextView tvMediaCount;
    public final FloatingActionButton fab;

    private FragmentGroupInfoBinding(CoordinatorLayout root) {
        rootView = root;
        toolbarMain = ToolbarInfoBinding.bind(root.findViewById(R.id.toolbarMain));
        tvGroupName = root.findViewById(R.id.tvGroupName);
        tvDescriptions = root.findViewById(R.id.tvDescriptions);
        ivEditName = root.findViewById(R.id.ivEditName);
        ivEditDescriptions = root.findViewById(R.id.ivEditDescriptions);
        tvMembersCount = root.findViewById(R.id.tvMembersCount);
        tvMembers = root.findViewById(R.id.tvMembers);
        tvGroupInfo = root.findViewById(R.id.tvGroupInfo);
        lContentContainer = root.findViewById(R.id.lContentContainer);
        lMuteItem = root.findViewById(R.id.lMuteItem);
        pbMute = root.findViewById(R.id.pbMute);
        tvMuteState = root.findViewById(R.id.tvMuteState);
        tvBackground = root.findViewById(R.id.tvBackground);
        tvShareGroup = root.findViewById(R.id.tvShareGroup);
        tvAddAdministrator = root.findViewById(R.id.tvAddAdministrator);
        tvAddMembers = root.findViewById(R.id.tvAddMembers);
        tvClearChatMedia = root.findViewById(R.id.tvClearChatMedia);
        tvBlockUser = root.findViewById(R.id.tvBlockUser);
        lMembersContainer = root.findViewById(R.id.lMembersContainer);
        lMainContainerSharedMedia = root.findViewById(R.id.lMainContainerSharedMedia);
        rvSharedMedia = root.findViewById(R.id.rvSharedMedia);
        tvMediaCount = root.findViewById(R.id.tvMediaCount);
        fab = root.findViewById(R.id.fab);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static FragmentGroupInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_group_info, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentGroupInfoBinding((CoordinatorLayout) root);
    }
}
