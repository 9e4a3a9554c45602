package databinding;

import android.view.View;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.custom_views.SearchView;

/** View binding of layout/tab_calls_toolbar.xml. */
public final class TabCallsToolbarBinding {

    private final View rootView;
    public final TextView title;
    public final SearchView searchView;
    public final View bottomDivider;

    private TabCallsToolbarBinding(View root) {
        rootView = root;
        title = root.findViewById(R.id.title);
        searchView = root.findViewById(R.id.searchView);
        bottomDivider = root.findViewById(R.id.bottomDivider);
    }

    public View getRoot() {
        return rootView;
    }

    public static TabCallsToolbarBinding bind(View root) {
        return new TabCallsToolbarBinding(root);
    }
}
