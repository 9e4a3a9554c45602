package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.custom_views.SearchView;

/** View binding of layout/fragment_select_country.xml. */
public final class FragmentSelectCountryBinding {

    private final View rootView;
    public final SearchView searchView;
    public final RecyclerView recyclerView;

    private FragmentSelectCountryBinding(View root) {
        rootView = root;
        searchView = root.findViewById(R.id.searchView);
        recyclerView = root.findViewById(R.id.recyclerView);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentSelectCountryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_select_country, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentSelectCountryBinding(root);
    }
}
