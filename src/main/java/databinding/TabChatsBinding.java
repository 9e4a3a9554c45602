package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalrebex.lordedex.R;

/** View binding of layout/tab_chats.xml. */
public final class TabChatsBinding {

    private final View rootView;
    public final TabChatsHeaderBinding header;
    public final RecyclerView rvAll;
    public final LinearLayout lEmptyContainer;
    public final Button btnCreateChat;
    public final FloatingActionButton fabCreateCall;

    private TabChatsBinding(View root) {
        rootView = root;
        header = TabChatsHeaderBinding.bind(root.findViewById(R.id.header));
        rvAll = root.findViewById(R.id.rvAll);
        lEmptyContainer = root.findViewById(R.id.lEmptyContainer);
        btnCreateChat = root.findViewById(R.id.btnCreateChat);
        fabCreateCall = root.findViewById(R.id.fabCreateCall);
    }

    public View getRoot() {
        return rootView;
    }

    public static TabChatsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.tab_chats, parent, false);
        if (attachToParent) parent.addView(root);
        return new TabChatsBinding(root);
    }
}
