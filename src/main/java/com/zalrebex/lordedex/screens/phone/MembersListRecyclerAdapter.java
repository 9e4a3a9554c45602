/*
 * RecyclerView adapter for conference members. Each row binds an avatar and, for members of the
 * current session, a background colour flash when the member id appears in the active-user byte
 * array. updateListVew replaces the data and can reset the per-number request cache.
 * updateListVewAfterLeave removes members by number. getViewFromHolder hands out the video
 * renderer of the holder last bound at a position. Profile requests to the server run on the
 * application's main executor.
 */
package com.zalrebex.lordedex.screens.phone;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.media.video.NativeGL20RendererYUV;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.sms.ConfMemberItem;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conference member list. Rows of the current session blink when their member id is in
 * activeUsersArray, and each number's profile is requested once.
 */
public class MembersListRecyclerAdapter extends RecyclerView.Adapter<MembersListRecyclerAdapter.ViewHolder> {

    /**
     * Static, so a listener set through any instance applies to all of them.
     */
    private static ClickListener clickListener;
    String currentSessonId;
    List<ConfMemberItem> contactNumbersLIst = new ArrayList<ConfMemberItem>();
    /**
     * Indexed by adapter position and filled by onBindViewHolder.
     */
    ArrayList<ViewHolder> myViewHolders = new ArrayList<>();
    private Context context;
    /**
     * Each byte is compared against a member's getMemberId() while binding.
     */
    byte[] activeUsersArray;

    /**
     * The list is kept as passed, unlike updateListVew which copies it, so until then
     * updateListVewAfterLeave removes entries from the caller's own list.
     */
    public MembersListRecyclerAdapter(Context _context, String _sessionId,List<ConfMemberItem> _contactNumbersLIst, byte[] _activeUsers) {
        context = _context;
        currentSessonId = _sessionId;
        contactNumbersLIst = _contactNumbersLIst;
        activeUsersArray = _activeUsers;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final ImageView avatarImageView;
        final LinearLayout baseLinearLayout;
        final TextView memberNumber;
        final NativeGL20RendererYUV remoteVideoView;
        public boolean  isInAnimationProgress = false;


        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            avatarImageView = itemView.findViewById(R.id.avatar_image);
            baseLinearLayout = itemView.findViewById(R.id.base_layout);
            memberNumber = itemView.findViewById(R.id.member_number);
            // The number text is hidden in every row and onBindViewHolder never fills it.
            memberNumber.setVisibility(View.GONE);
            remoteVideoView = itemView.findViewById(R.id.view_call_incall_video_FrameLayout_remote_video);

        }


        @Override

        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    @NonNull
    @Override
    public MembersListRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.members_list_item, parent, false);
        return new MembersListRecyclerAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull  ViewHolder holder, int position) {
        // Rows whose session id differs from currentSessonId get no blink and no avatar load, so a
        // recycled holder keeps what it last showed.
        if (currentSessonId.equals(contactNumbersLIst.get(position).getCurrentSessionid())) {

            if (activeUsersArray !=null && activeUsersArray.length >0) {
                for (int i = 0; i< activeUsersArray.length; i++) {
                    // A match starts a blink unless one is already running on this holder; the
                    // flag is set in onAnimationStart.
                    if (activeUsersArray[i] == contactNumbersLIst.get(position).getMemberId()) {
                        if (!holder.isInAnimationProgress) {
                            manageBlinkEffect(holder);

                        }
                    }
                }
            }

            String myNumber = contactNumbersLIst.get(position).getMemberNumber();
            if (imageLoaded.get(myNumber) == null || !imageLoaded.get(myNumber) ) {
                // A locally known profile replaces the number with the profile's own number before
                // the server request and the cache entry.
                Profile profile = Engine.getInstance().getLordedexMeProfileService().getUserProfile(myNumber);
                if(profile != null){
                    myNumber = profile.getNumber();
                }
                LordedexMeLog.e("Item_load_image",myNumber);
                getUserProfileIfnotContact(myNumber);
                // Marks the number so later binds skip the server request until updateListVew
                // replaces the map.
                imageLoaded.put(myNumber,true);
            }
            // The avatar is requested on every bind of a current-session row, using the E.164 form
            // of the number.
            AvatarLoader.getInstance().loadAvatar(LordedexMeEngineUtils.validAndGetE164Number(myNumber), holder.avatarImageView,
                    "", 0l);
        }
        // Holds the last holder bound at each position and is never cleared here. position must
        // not exceed the current size, or add throws.
        if (position < myViewHolders.size()) {
            myViewHolders.set(position, holder);
        } else {
            myViewHolders.add(position, holder);
        }
    }

    private void manageBlinkEffect(ViewHolder holder) {
        // The colour goes from the 60% transparent main colour to the main colour, then jumps back
        // to gray when the animation ends.
        int defColor =  this.context.getResources().getColor(R.color.color_gray);
        int _startColor = this.context.getResources().getColor(R.color.app_main_color_transparent_60);
        int _endColor = this.context.getResources().getColor(R.color.app_main_color);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), _startColor, _endColor);
        // Runs once, with no repeat count set.
        colorAnimation.setDuration(600); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                holder.baseLinearLayout.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });

        colorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // While true, onBindViewHolder will not start another blink on this holder; it is
                // cleared in onAnimationEnd.
                holder.isInAnimationProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                holder.baseLinearLayout.setBackgroundColor(defColor);
                holder.isInAnimationProgress = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        colorAnimation.start();

    }


    @Override
    public int getItemCount() {
        return contactNumbersLIst.size();
    }

    /**
     * True for a number once its server profile request has been queued; updateListVew replaces
     * the map when the list size changes.
     */
    Map<String, Boolean> imageLoaded = new HashMap<>();
    public static void getUserProfileIfnotContact(final String _number) {
        LordedexMeApplication.getInstance().getMainExecutor().execute(new Runnable() {
            public void run() {
                // The number is converted to E.164 without a plus using the current zip code; a
                // null result means no request is made.
                String formatNumber = LordedexMeEngineUtils.getE164WithoutPlus(_number, LordedexMeEngineUtils.getZipCode(), true);
                if (formatNumber != null) {
                    Engine.getInstance().getLordedexMeProfileService().getUserProfileFromServer(formatNumber);
                }
            }
        });
    }

    public NativeGL20RendererYUV getViewFromHolder(int _position) {
        // Returns null while nothing is bound; otherwise _position must be below the holder count
        // or get throws IndexOutOfBoundsException.
        if (myViewHolders.size() == 0) {
            return null;
        }
        return myViewHolders.get(_position).remoteVideoView;
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        MembersListRecyclerAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    public void updateListVew(String sessionId, List<ConfMemberItem> list, byte[] ids){
        if (list == null ){
            list = new ArrayList<>();
        }
        if (ids == null ){
            ids = new byte[0];
        }
        currentSessonId = sessionId;
        activeUsersArray = ids;
        // The request cache is reset only when the old list was null or empty or the size changed;
        // for example, going from 3 to 4 members resets it, while swapping 3 members for 3 others
        // keeps the old flags.
        if ( this.contactNumbersLIst == null
                || this.contactNumbersLIst.size() == 0
                || this.contactNumbersLIst.size() != list.size()      ) {
            imageLoaded = new HashMap<>();
        }
        // Copied, so later changes to the caller's list do not alter the adapter's data.
        this.contactNumbersLIst = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void updateListVewAfterLeave(List<String> listno) {
        for (String no : listno) {
            // Each number scans the whole list and removes every member with that number; the list
            // must support removal through its iterator.
            Iterator<ConfMemberItem> memberIterator = contactNumbersLIst.iterator();
            while (memberIterator.hasNext()) {
                String memberNumber = memberIterator.next().getMemberNumber();
                if (memberNumber != null && memberNumber.equals(no)) {
                    memberIterator.remove();
                }
            }
        }
        notifyDataSetChanged();
    }

}
