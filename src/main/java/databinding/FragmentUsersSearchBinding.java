package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.custom_views.SearchView;

/** View binding of layout/fragment_users_search.xml. */
public final class FragmentUsersSearchBinding {

    private final View rootView;
    public final SearchView searchView;
    public final RecyclerView searchList;
    public final TextView searchEmpty;
    public final TextView searchStart;

    private FragmentUsersSearchBinding(View root) {
        rootView = root;
        searchView = root.findViewById(R.id.searchView);
        searchList = root.findViewById(R.id.searchList);
        searchEmpty = root.findViewById(R.id.searchEmpty);
        searchStart = root.findViewById(R.id.searchStart);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentUsersSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_users_search, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentUsersSearchBinding(root);
    }
}
