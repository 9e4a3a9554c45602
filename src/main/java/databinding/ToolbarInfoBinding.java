package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

/** View binding of layout/toolbar_info.xml. */
public final class ToolbarInfoBinding {

    private final LinearLayout rootView;
    public final ImageView ivBackButton;
    public final ImageView ivActionButton;
    public final TextView tvTitle;

    private ToolbarInfoBinding(LinearLayout root) {
        rootView = root;
        ivBackButton = root.findViewById(R.id.ivBackButton);
        ivActionButton = root.findViewById(R.id.ivActionButton);
        tvTitle = root.findViewById(R.id.tvTitle);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ToolbarInfoBinding bind(View root) {
        return new ToolbarInfoBinding((LinearLayout) root);
    }
}
