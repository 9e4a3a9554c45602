package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.custom_views.SearchView;

/** View binding of layout/fragment_pick_recipient.xml. */
public final class FragmentPickRecipientBinding {

    private final View rootView;
    public final View contentView;
    public final SearchView searchView;
    public final RecyclerView rvRecipients;
    public final View vProgressList;
    public final View lPreviewContainer;
    public final RecyclerView rvContentPreview;
    public final View vProgressContent;
    public final EditText etMessage;
    public final ImageView ivSend;

    private FragmentPickRecipientBinding(View root) {
        rootView = root;
        contentView = root.findViewById(R.id.contentView);
        searchView = root.findViewById(R.id.searchView);
        rvRecipients = root.findViewById(R.id.rvRecipients);
        vProgressList = root.findViewById(R.id.vProgressList);
        lPreviewContainer = root.findViewById(R.id.lPreviewContainer);
        rvContentPreview = root.findViewById(R.id.rvContentPreview);
        vProgressContent = root.findViewById(R.id.vProgressContent);
        etMessage = root.findViewById(R.id.etMessage);
        ivSend = root.findViewById(R.id.ivSend);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentPickRecipientBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_pick_recipient, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentPickRecipientBinding(root);
    }
}
