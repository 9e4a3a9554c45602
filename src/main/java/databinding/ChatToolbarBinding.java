package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import me.lordedex.core.utils.ui.custom_views.SearchView;
import com.zalrebex.lordedex.R;

/** View binding of layout/chat_toolbar.xml. */
public final class ChatToolbarBinding {

    private final View rootView;
    public final LinearLayout lCustomToolbar;
    public final ImageView btnBack;
    public final LinearLayout lProfile;
    public final TextView tvUserName;
    public final TextView lavTyping;
    public final TextView tvToolbarBottom;
    public final LinearLayout lContainerCall;
    public final ImageView ivVideoCall;
    public final ImageView ivCall;
    public final FrameLayout lSearchContainer;
    public final SearchView vSearch;
    public final ImageView ivChatAvatar;

    private ChatToolbarBinding(View root) {
        rootView = root;
        lCustomToolbar = root.findViewById(R.id.lCustomToolbar);
        btnBack = root.findViewById(R.id.btnBack);
        lProfile = root.findViewById(R.id.lProfile);
        tvUserName = root.findViewById(R.id.tvUserName);
        lavTyping = root.findViewById(R.id.lavTyping);
        tvToolbarBottom = root.findViewById(R.id.tvToolbarBottom);
        lContainerCall = root.findViewById(R.id.lContainerCall);
        ivVideoCall = root.findViewById(R.id.ivVideoCall);
        ivCall = root.findViewById(R.id.ivCall);
        lSearchContainer = root.findViewById(R.id.lSearchContainer);
        vSearch = root.findViewById(R.id.vSearch);
        ivChatAvatar = root.findViewById(R.id.ivChatAvatar);
    }

    public View getRoot() {
        return rootView;
    }

    public static ChatToolbarBinding bind(View root) {
        return new ChatToolbarBinding(root);
    }
}
