package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.custom_views.SearchView;

/** View binding of layout/tab_chats_header.xml. */
public final class TabChatsHeaderBinding {

    private final View rootView;
    public final LinearLayout content;
    public final TextView title;
    public final SearchView searchView;

    private TabChatsHeaderBinding(View root) {
        rootView = root;
        content = root.findViewById(R.id.content);
        title = root.findViewById(R.id.title);
        searchView = root.findViewById(R.id.searchView);
    }

    public View getRoot() {
        return rootView;
    }

    public static TabChatsHeaderBinding bind(View root) {
        return new TabChatsHeaderBinding(root);
    }
}
