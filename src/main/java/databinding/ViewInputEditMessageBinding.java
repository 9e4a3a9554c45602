package databinding;

import android.view.View;
import android.widget.ImageView;

import com.zalrebex.lordedex.R;

/** View binding of layout/view_input_edit_message.xml. */
public final class ViewInputEditMessageBinding {

    private final View rootView;
    public final ImageView btnEditMsgRemoveViewContainer;

    private ViewInputEditMessageBinding(View root) {
        rootView = root;
        btnEditMsgRemoveViewContainer = root.findViewById(R.id.btnEditMsgRemoveViewContainer);
    }

    public View getRoot() {
        return rootView;
    }

    public static ViewInputEditMessageBinding bind(View root) {
        return new ViewInputEditMessageBinding(root);
    }
}
