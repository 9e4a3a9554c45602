package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.custom_views.SearchView;

/** View binding of layout/tab_channels_toolbar.xml. */
public final class TabChannelsToolbarBinding {

    private final View rootView;
    public final SearchView searchView;
    public final TextView tvEmpty;
    public final FrameLayout footer;

    private TabChannelsToolbarBinding(View root) {
        rootView = root;
        searchView = root.findViewById(R.id.searchView);
        tvEmpty = root.findViewById(R.id.tvEmpty);
        footer = root.findViewById(R.id.footer);
    }

    public View getRoot() {
        return rootView;
    }

    public static TabChannelsToolbarBinding bind(View root) {
        return new TabChannelsToolbarBinding(root);
    }
}
