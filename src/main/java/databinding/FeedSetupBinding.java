package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;

/** View binding of layout/feed_setup.xml. */
public final class FeedSetupBinding {

    private final View rootView;
    public final Toolbar toolbar;
    public final RecyclerView list;
    public final FrameLayout lProgress;

    private FeedSetupBinding(View root) {
        rootView = root;
        toolbar = root.findViewById(R.id.toolbar);
        list = root.findViewById(R.id.list);
        lProgress = root.findViewById(R.id.lProgress);
    }

    public View getRoot() {
        return rootView;
    }

    public static FeedSetupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.feed_setup, parent, false);
        if (attachToParent) parent.addView(root);
        return new FeedSetupBinding(root);
    }
}
