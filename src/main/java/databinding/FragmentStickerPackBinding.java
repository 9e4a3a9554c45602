package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;

/** View binding of layout/fragment_sticker_pack.xml. */
public final class FragmentStickerPackBinding {

    private final View rootView;
    public final View container;
    public final ImageView ivBack;
    public final ImageView ivShare;
    public final TextView tvTitle;
    public final ImageView ivAvatar;
    public final TextView tvName;
    public final TextView tvDescription;
    public final View btnDownload;
    public final View btnDownloaded;
    public final RecyclerView rvStickers;

    private FragmentStickerPackBinding(View rootView) {
        this.rootView = rootView;
        this.container = rootView.findViewById(R.id.container);
        this.ivBack = rootView.findViewById(R.id.ivBack);
        this.ivShare = rootView.findViewById(R.id.ivShare);
        this.tvTitle = rootView.findViewById(R.id.tvTitle);
        this.ivAvatar = rootView.findViewById(R.id.ivAvatar);
        this.tvName = rootView.findViewById(R.id.tvName);
        this.tvDescription = rootView.findViewById(R.id.tvDescription);
        this.btnDownload = rootView.findViewById(R.id.btnDownload);
        this.btnDownloaded = rootView.findViewById(R.id.btnDownloaded);
        this.rvStickers = rootView.findViewById(R.id.rvStickers);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentStickerPackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_sticker_pack, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentStickerPackBinding(root);
    }
}
