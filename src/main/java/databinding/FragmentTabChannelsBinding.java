package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalrebex.lordedex.R;

/** View binding of layout/fragment_tab_channels.xml. */
public final class FragmentTabChannelsBinding {

    private final View rootView;
    public final TabChannelsToolbarBinding toolbarLayout;
    public final RecyclerView rvChannels;
    public final LinearLayout lEmptyContainer;
    public final Button btnFindChannels;
    public final TextView tvCreateChannel;
    public final FloatingActionButton fabFindChannel;
    public final FloatingActionButton fabCreateChannel;

    private FragmentTabChannelsBinding(View root) {
        rootView = root;
        toolbarLayout = TabChannelsToolbarBinding.bind(root.findViewById(R.id.toolbarLayout));
        rvChannels = root.findViewById(R.id.rvChannels);
        lEmptyContainer = root.findViewById(R.id.lEmptyContainer);
        btnFindChannels = root.findViewById(R.id.btnFindChannels);
        tvCreateChannel = root.findViewById(R.id.tvCreateChannel);
        fabFindChannel = root.findViewById(R.id.fabFindChannel);
        fabCreateChannel = root.findViewById(R.id.fabCreateChannel);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentTabChannelsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_tab_channels, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentTabChannelsBinding(root);
    }
}
