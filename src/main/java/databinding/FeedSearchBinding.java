package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.custom_views.SearchView;

/** View binding of layout/feed_search.xml. */
public final class FeedSearchBinding {

    private final View rootView;
    public final FrameLayout lToolbar;
    public final FrameLayout channelToolbar;
    public final SearchView searchView;
    public final RecyclerView list;
    public final LinearLayout lEmpty;
    public final ImageView ivEmpty;
    public final TextView tvEmpty;
    public final Button btnEmptyCta;

    private FeedSearchBinding(View root) {
        rootView = root;
        lToolbar = root.findViewById(R.id.lToolbar);
        channelToolbar = root.findViewById(R.id.channelToolbar);
        searchView = root.findViewById(R.id.searchView);
        list = root.findViewById(R.id.list);
        lEmpty = root.findViewById(R.id.lEmpty);
        ivEmpty = root.findViewById(R.id.ivEmpty);
        tvEmpty = root.findViewById(R.id.tvEmpty);
        btnEmptyCta = root.findViewById(R.id.btnEmptyCta);
    }

    public View getRoot() {
        return rootView;
    }

    public static FeedSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.feed_search, parent, false);
        if (attachToParent) parent.addView(root);
        return new FeedSearchBinding(root);
    }
}
