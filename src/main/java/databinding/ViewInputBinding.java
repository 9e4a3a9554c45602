package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.views.mentions.MentionsEmojiEditText;
import recording.RecordButton;
import recording.RecordView;

/** View binding of layout/view_input.xml. */
public final class ViewInputBinding {

    private final View rootView;
    public final ViewInputEditMessageBinding lEditMsgContainer;
    public final RecyclerView rvSuggestions;
    public final LinearLayout lInput;
    public final MentionsEmojiEditText etMessage;
    public final RecordView vRecord;
    public final ImageView ivSend;
    public final RecordButton vRecordBtn;
    public final LinearLayout lButtons;
    public final TextView tvSchedule;
    public final ImageView ivMedia;
    public final ImageView ivMediaCamera;
    public final ImageView ivSticker;
    public final ImageView ivGifs;
    public final ImageView ivFile;
    public final ImageView ivContacts;
    public final ImageView ivLocation;
    public final TextView tvSelectedCount;
    public final LinearLayout lBottomStickers;
    public final ImageView ivStickersSearch;
    public final TabLayout tlStickers;
    public final ImageView ivStickersAdd;
    public final ProgressBar vBottomStickersProgress;
    public final ViewPager2 vpStickers;
    public final FrameLayout lBottomMedia;
    public final RecyclerView rvMedia;
    public final ProgressBar vProgressMedia;
    public final ConstraintLayout lBottomGif;
    public final Guideline gifGuideline;
    public final RecyclerView rvGifs;
    public final LinearLayout lGifSearch;
    public final ImageView ivSearchGifIcon;
    public final EditText etSearchGif;
    public final TabLayout tlGifCategories;

    private ViewInputBinding(View root) {
        rootView = root;
        lEditMsgContainer = ViewInputEditMessageBinding.bind(root.findViewById(R.id.lEditMsgContainer));
        rvSuggestions = root.findViewById(R.id.rvSuggestions);
        lInput = root.findViewById(R.id.lInput);
        etMessage = root.findViewById(R.id.etMessage);
        vRecord = root.findViewById(R.id.vRecord);
        ivSend = root.findViewById(R.id.ivSend);
        vRecordBtn = root.findViewById(R.id.vRecordBtn);
        lButtons = root.findViewById(R.id.lButtons);
        tvSchedule = root.findViewById(R.id.tvSchedule);
        ivMedia = root.findViewById(R.id.ivMedia);
        ivMediaCamera = root.findViewById(R.id.ivMediaCamera);
        ivSticker = root.findViewById(R.id.ivSticker);
        ivGifs = root.findViewById(R.id.ivGifs);
        ivFile = root.findViewById(R.id.ivFile);
        ivContacts = root.findViewById(R.id.ivContacts);
        ivLocation = root.findViewById(R.id.ivLocation);
        tvSelectedCount = root.findViewById(R.id.tvSelectedCount);
        lBottomStickers = root.findViewById(R.id.lBottomStickers);
        ivStickersSearch = root.findViewById(R.id.ivStickersSearch);
        tlStickers = root.findViewById(R.id.tlStickers);
        ivStickersAdd = root.findViewById(R.id.ivStickersAdd);
        vBottomStickersProgress = root.findViewById(R.id.vBottomStickersProgress);
        vpStickers = root.findViewById(R.id.vpStickers);
        lBottomMedia = root.findViewById(R.id.lBottomMedia);
        rvMedia = root.findViewById(R.id.rvMedia);
        vProgressMedia = root.findViewById(R.id.vProgressMedia);
        lBottomGif = root.findViewById(R.id.lBottomGif);
        gifGuideline = root.findViewById(R.id.gifGuideline);
        rvGifs = root.findViewById(R.id.rvGifs);
        lGifSearch = root.findViewById(R.id.lGifSearch);
        ivSearchGifIcon = root.findViewById(R.id.ivSearchGifIcon);
        etSearchGif = root.findViewById(R.id.etSearchGif);
        tlGifCategories = root.findViewById(R.id.tlGifCategories);
    }

    public View getRoot() {
        return rootView;
    }

    public static ViewInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_input, parent, false);
        if (attachToParent) parent.addView(root);
        return new ViewInputBinding(root);
    }
}
