package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zalrebex.lordedex.R;

/** View binding of layout/chat_unknown_contact.xml. */
public final class ChatUnknownContactBinding {

    private final View rootView;
    public final LinearLayout lContainer;
    public final LinearLayout lUnknownDialog;
    public final TextView tvBlockUser;
    public final TextView tvAddToContacts;
    public final ImageView ivClose;

    private ChatUnknownContactBinding(View root) {
        rootView = root;
        lContainer = root.findViewById(R.id.lContainer);
        lUnknownDialog = root.findViewById(R.id.lUnknownDialog);
        tvBlockUser = root.findViewById(R.id.tvBlockUser);
        tvAddToContacts = root.findViewById(R.id.tvAddToContacts);
        ivClose = root.findViewById(R.id.ivClose);
    }

    public View getRoot() {
        return rootView;
    }

    public static ChatUnknownContactBinding bind(View root) {
        return new ChatUnknownContactBinding(root);
    }
}
