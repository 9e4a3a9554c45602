package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.custom_views.SearchView;

/** View binding of layout/fragment_channel_category.xml (the module's fragment_category; the legacy category screen holds that name here). */
public final class FragmentCategoryBinding {

    private final View rootView;
    public final SearchView searchView;
    public final RecyclerView recyclerView;

    private FragmentCategoryBinding(View root) {
        rootView = root;
        searchView = root.findViewById(R.id.searchView);
        recyclerView = root.findViewById(R.id.recyclerView);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentCategoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_channel_category, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentCategoryBinding(root);
    }
}
