package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.custom_views.SearchView;

/** View binding of layout/fragment_multiple_select_users.xml. */
public final class FragmentMultipleSelectUsersBinding {

    private final FrameLayout rootView;
    public final FrameLayout lContent;
    public final SearchView vSearchView;
    public final LinearLayout vPinngledSwitch;
    public final TextView tvUsersPinngled;
    public final TextView tvAllUsers;
    public final LinearLayout lSelected;
    public final RecyclerView rvSelected;
    public final RecyclerView rvContacts;
    public final TextView tvEmpty;
    public final FloatingActionButton fabDone;

    private FragmentMultipleSelectUsersBinding(FrameLayout root) {
        rootView = root;
        lContent = root;
        vSearchView = root.findViewById(R.id.vSearchView);
        vPinngledSwitch = root.findViewById(R.id.vPinngledSwitch);
        tvUsersPinngled = root.findViewById(R.id.tvUsersPinngled);
        tvAllUsers = root.findViewById(R.id.tvAllUsers);
        lSelected = root.findViewById(R.id.lSelected);
        rvSelected = root.findViewById(R.id.rvSelected);
        rvContacts = root.findViewById(R.id.rvContacts);
        tvEmpty = root.findViewById(R.id.tvEmpty);
        fabDone = root.findViewById(R.id.fabDone);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentMultipleSelectUsersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_multiple_select_users, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentMultipleSelectUsersBinding((FrameLayout) root);
    }
}
