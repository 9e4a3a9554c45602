package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.zalrebex.lordedex.R;

/** View binding of layout/tab_more.xml. */
public final class TabMoreBinding {

    private final View rootView;
    public final LinearLayout extraContainer;
    public final TextView tvExtra;
    public final ImageView ivQRScanner;
    public final ImageButton btnToolbarAction;
    public final LinearLayout clProfileContainer;
    public final ImageView ivImage;
    public final ShimmerFrameLayout icEdit;
    public final TextView tvName;
    public final TextView tvNumber;
    public final TextView tvCredits;
    public final TextView tvNumbers;
    public final TextView tvStickers;
    public final TextView tvLordedexOut;
    public final TextView tvSettings;

    private TabMoreBinding(View root) {
        rootView = root;
        extraContainer = root.findViewById(R.id.extraContainer);
        tvExtra = root.findViewById(R.id.tvExtra);
        ivQRScanner = root.findViewById(R.id.ivQRScanner);
        btnToolbarAction = root.findViewById(R.id.btnToolbarAction);
        clProfileContainer = root.findViewById(R.id.clProfileContainer);
        ivImage = root.findViewById(R.id.ivImage);
        icEdit = root.findViewById(R.id.icEdit);
        tvName = root.findViewById(R.id.tvName);
        tvNumber = root.findViewById(R.id.tvNumber);
        tvCredits = root.findViewById(R.id.tvCredits);
        tvNumbers = root.findViewById(R.id.tvNumbers);
        tvStickers = root.findViewById(R.id.tvStickers);
        tvLordedexOut = root.findViewById(R.id.tvLordedexOut);
        tvSettings = root.findViewById(R.id.tvSettings);
    }

    public View getRoot() {
        return rootView;
    }

    public static TabMoreBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.tab_more, parent, false);
        if (attachToParent) parent.addView(root);
        return new TabMoreBinding(root);
    }
}
