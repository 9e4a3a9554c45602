package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.core.media.video.NativeGL20RendererYUV;

/** View binding of layout/fragment_call.xml. */
public final class FragmentCallBinding {

    private final RelativeLayout rootView;
    public final RelativeLayout lMainContainer;
    public final View lToolbar;
    public final View ibMore;
    public final TextView tvUsername;
    public final TextView tvCallStatus;
    public final TextView statusTime;
    public final TextView tvDuration;
    public final ImageView ivUserAvatar;
    public final ImageView ivGroupCallAvatar;
    public final ImageView ivGroupCallAvatarInPIPMode;
    public final ImageView testBitmap;
    public final FrameLayout lRemoteVideoContainer;
    public final NativeGL20RendererYUV viewRemoteVideo;
    public final View lMainContainerLocalVideoView;
    public final FrameLayout videoContainer;
    public final View lSwitchCamera;
    public final RecyclerView rvGroupCallMembers;
    public final View lHold;
    public final View callSeparator;
    public final View lControlContainer;
    public final View lMicOff;
    public final View lMicOffButtonState;
    public final View lSpeaker;
    public final View lSpeakerButtonState;
    public final ImageView ivCallState;
    public final View lEnableVideo;
    public final View lEnableVideoButtonState;
    public final View lEndCall;
    public final CallMemberInfoBinding lMemberInfoPopup;

    private FragmentCallBinding(RelativeLayout root) {
        rootView = root;
        lMainContainer = root;
        lToolbar = root.findViewById(R.id.lToolbar);
        ibMore = root.findViewById(R.id.ibMore);
        tvUsername = root.findViewById(R.id.tvUsername);
        tvCallStatus = root.findViewById(R.id.tvCallStatus);
        statusTime = root.findViewById(R.id.statusTime);
        tvDuration = root.findViewById(R.id.tvDuration);
        ivUserAvatar = root.findViewById(R.id.ivUserAvatar);
        ivGroupCallAvatar = root.findViewById(R.id.ivGroupCallAvatar);
        ivGroupCallAvatarInPIPMode = root.findViewById(R.id.ivGroupCallAvatarInPIPMode);
        testBitmap = root.findViewById(R.id.testBitmap);
        lRemoteVideoContainer = root.findViewById(R.id.lRemoteVideoContainer);
        viewRemoteVideo = root.findViewById(R.id.viewRemoteVideo);
        lMainContainerLocalVideoView = root.findViewById(R.id.lMainContainerLocalVideoView);
        videoContainer = root.findViewById(R.id.videoContainer);
        lSwitchCamera = root.findViewById(R.id.lSwitchCamera);
        rvGroupCallMembers = root.findViewById(R.id.rvGroupCallMembers);
        lHold = root.findViewById(R.id.lHold);
        callSeparator = root.findViewById(R.id.callSeparator);
        lControlContainer = root.findViewById(R.id.lControlContainer);
        lMicOff = root.findViewById(R.id.lMicOff);
        lMicOffButtonState = root.findViewById(R.id.lMicOffButtonState);
        lSpeaker = root.findViewById(R.id.lSpeaker);
        lSpeakerButtonState = root.findViewById(R.id.lSpeakerButtonState);
        ivCallState = root.findViewById(R.id.ivCallState);
        lEnableVideo = root.findViewById(R.id.lEnableVideo);
        lEnableVideoButtonState = root.findViewById(R.id.lEnableVideoButtonState);
        lEndCall = root.findViewById(R.id.lEndCall);
        lMemberInfoPopup = new CallMemberInfoBinding(root.findViewById(R.id.lMemberInfo));
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static FragmentCallBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_call, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentCallBinding((RelativeLayout) root);
    }

    /** The conference member's card (layout/call_member_info.xml, included as lMemberInfo). */
    public static final class CallMemberInfoBinding {
        public final View lMemberInfo;
        public final TextView tvNameMember;
        public final TextView tvPhoneMember;
        public final TextView tvEmailMember;
        public final TextView tvShortLinkMember;
        public final View lOpenChat;

        CallMemberInfoBinding(View root) {
            lMemberInfo = root;
            tvNameMember = root.findViewById(R.id.tvNameMember);
            tvPhoneMember = root.findViewById(R.id.tvPhoneMember);
            tvEmailMember = root.findViewById(R.id.tvEmailMember);
            tvShortLinkMember = root.findViewById(R.id.tvShortLinkMember);
            lOpenChat = root.findViewById(R.id.lOpenChat);
        }
    }
}
