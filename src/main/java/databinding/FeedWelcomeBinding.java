package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;

/** View binding of layout/feed_welcome.xml. */
public final class FeedWelcomeBinding {

    private final View rootView;
    public final ProgressBar progress;
    public final Button btnSkip;
    public final Button btnConfirm;
    public final RecyclerView recyclerView;

    private FeedWelcomeBinding(View root) {
        rootView = root;
        progress = root.findViewById(R.id.progress);
        btnSkip = root.findViewById(R.id.btnSkip);
        btnConfirm = root.findViewById(R.id.btnConfirm);
        recyclerView = root.findViewById(R.id.recyclerView);
    }

    public View getRoot() {
        return rootView;
    }

    public static FeedWelcomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.feed_welcome, parent, false);
        if (attachToParent) parent.addView(root);
        return new FeedWelcomeBinding(root);
    }
}
