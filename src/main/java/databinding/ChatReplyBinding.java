package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.zalrebex.lordedex.R;

/** View binding of layout/chat_reply.xml. */
public final class ChatReplyBinding {

    private final View rootView;
    public final ImageView ivReply;
    public final TextView tvReplyTitle;
    public final TextView tvReplyText;
    public final ImageView ivReplyClose;

    private ChatReplyBinding(View root) {
        rootView = root;
        ivReply = root.findViewById(R.id.ivReply);
        tvReplyTitle = root.findViewById(R.id.tvReplyTitle);
        tvReplyText = root.findViewById(R.id.tvReplyText);
        ivReplyClose = root.findViewById(R.id.ivReplyClose);
    }

    public View getRoot() {
        return rootView;
    }

    public static ChatReplyBinding bind(View root) {
        return new ChatReplyBinding(root);
    }
}
