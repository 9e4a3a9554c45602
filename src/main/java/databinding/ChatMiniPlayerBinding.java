package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zalrebex.lordedex.R;

/** View binding of layout/chat_mini_player.xml. */
public final class ChatMiniPlayerBinding {

    private final View rootView;
    public final LinearLayout vMiniPlayer;
    public final ImageView ivSongAvatar;
    public final TextView tvSongTitle;
    public final TextView tvSongSinger;
    public final ProgressBar pbVoice;
    public final TextView tvVoiceDuration;
    public final ImageView btnPlay;
    public final ImageView btnClose;

    private ChatMiniPlayerBinding(View root) {
        rootView = root;
        vMiniPlayer = root.findViewById(R.id.vMiniPlayer);
        ivSongAvatar = root.findViewById(R.id.ivSongAvatar);
        tvSongTitle = root.findViewById(R.id.tvSongTitle);
        tvSongSinger = root.findViewById(R.id.tvSongSinger);
        pbVoice = root.findViewById(R.id.pbVoice);
        tvVoiceDuration = root.findViewById(R.id.tvVoiceDuration);
        btnPlay = root.findViewById(R.id.btnPlay);
        btnClose = root.findViewById(R.id.btnClose);
    }

    public View getRoot() {
        return rootView;
    }

    public static ChatMiniPlayerBinding bind(View root) {
        return new ChatMiniPlayerBinding(root);
    }
}
