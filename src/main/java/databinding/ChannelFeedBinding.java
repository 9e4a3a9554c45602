package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.views.custom_view.circle_card_view.CircleCardView;
import me.lordedex.feature.chats.presentation.views.inputview.InputView;

/** View binding of layout/channel_feed.xml. */
public final class ChannelFeedBinding {

    private final FrameLayout rootView;
    public final CircleCardView fabScrollBottom;
    public final Button btnFollow;
    public final ImageView ivChannelAvatar;
    public final ProgressBar loading;
    public final FrameLayout mainContainer;
    public final RecyclerView rvAll;
    public final SwipeRefreshLayout swipeRefresh;
    public final Toolbar toolbar;
    public final TextView tvChannelFollowers;
    public final TextView tvChannelName;
    public final TextView tvEmpty;
    public final TextView tvTitle;
    public final InputView vInput;

    private ChannelFeedBinding(FrameLayout root) {
        rootView = root;
        fabScrollBottom = root.findViewById(R.id.fabScrollBottom);
        btnFollow = root.findViewById(R.id.btnFollow);
        ivChannelAvatar = root.findViewById(R.id.ivChannelAvatar);
        loading = root.findViewById(R.id.loading);
        mainContainer = root;
        rvAll = root.findViewById(R.id.rvAll);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        toolbar = root.findViewById(R.id.toolbar);
        tvChannelFollowers = root.findViewById(R.id.tvChannelFollowers);
        tvChannelName = root.findViewById(R.id.tvChannelName);
        tvEmpty = root.findViewById(R.id.tvEmpty);
        tvTitle = root.findViewById(R.id.tvTitle);
        vInput = root.findViewById(R.id.vInput);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ChannelFeedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.channel_feed, parent, false);
        if (attachToParent) parent.addView(root);
        return new ChannelFeedBinding(root);
    }
}
