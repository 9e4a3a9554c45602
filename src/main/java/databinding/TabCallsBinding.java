package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalrebex.lordedex.R;

/** View binding of layout/tab_calls.xml. */
public final class TabCallsBinding {

    private final View rootView;
    public final TabCallsToolbarBinding toolbar;
    public final RecyclerView recyclerView;
    public final LinearLayout lEmptyContainer;
    public final Button btnCreateCall;
    public final FloatingActionButton fabCreateCall;

    private TabCallsBinding(View root) {
        rootView = root;
        toolbar = TabCallsToolbarBinding.bind(root.findViewById(R.id.toolbar));
        recyclerView = root.findViewById(R.id.recyclerView);
        lEmptyContainer = root.findViewById(R.id.lEmptyContainer);
        btnCreateCall = root.findViewById(R.id.btnCreateCall);
        fabCreateCall = root.findViewById(R.id.fabCreateCall);
    }

    public View getRoot() {
        return rootView;
    }

    public static TabCallsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.tab_calls, parent, false);
        if (attachToParent) parent.addView(root);
        return new TabCallsBinding(root);
    }
}
