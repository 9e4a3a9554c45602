package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.custom_views.SearchView;

/** View binding of layout/fragment_members.xml. */
public final class FragmentMembersBinding {

    private final View rootView;
    public final SearchView searchView;
    public final TextView subtitle;
    public final RecyclerView membersList;
    public final TextView emptyView;
    public final FloatingActionButton fab;

    private FragmentMembersBinding(View root) {
        rootView = root;
        searchView = root.findViewById(R.id.searchView);
        subtitle = root.findViewById(R.id.subtitle);
        membersList = root.findViewById(R.id.membersList);
        emptyView = root.findViewById(R.id.emptyView);
        fab = root.findViewById(R.id.fab);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentMembersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_members, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentMembersBinding(root);
    }
}
