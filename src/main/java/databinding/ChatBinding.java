package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.views.custom_view.circle_card_view.CircleCardView;
import me.lordedex.feature.chats.presentation.views.inputview.InputView;

/** View binding of layout/chat.xml. */
public final class ChatBinding {

    private final View rootView;
    public final FrameLayout mainContainer;
    public final ChatToolbarBinding toolbar;
    public final TextView tvTitle;
    public final ImageView btnMenu;
    public final ChatUnknownContactBinding lUnknownContact;
    public final ChatMiniPlayerBinding nestedChatPlayer;
    public final TextView lJoinConference;
    public final RecyclerView rvMessages;
    public final CircleCardView fabScrollBottom;
    public final ChatReplyBinding lReplyContainer;
    public final InputView vInput;

    private ChatBinding(View root) {
        rootView = root;
        mainContainer = (FrameLayout) root;
        toolbar = ChatToolbarBinding.bind(root.findViewById(R.id.toolbar));
        tvTitle = root.findViewById(R.id.tvTitle);
        btnMenu = root.findViewById(R.id.btnMenu);
        lUnknownContact = ChatUnknownContactBinding.bind(root.findViewById(R.id.lUnknownContact));
        nestedChatPlayer = ChatMiniPlayerBinding.bind(root.findViewById(R.id.nestedChatPlayer));
        lJoinConference = root.findViewById(R.id.lJoinConference);
        rvMessages = root.findViewById(R.id.rvMessages);
        fabScrollBottom = root.findViewById(R.id.fabScrollBottom);
        lReplyContainer = ChatReplyBinding.bind(root.findViewById(R.id.lReplyContainer));
        vInput = root.findViewById(R.id.vInput);
    }

    public View getRoot() {
        return rootView;
    }

    public static ChatBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.chat, parent, false);
        if (attachToParent) parent.addView(root);
        return new ChatBinding(root);
    }
}
