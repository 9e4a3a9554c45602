/*
 * Shows a list of recent call groups as RecyclerView rows and turns taps on those rows into calls,
 * conference starts or joins, channel lookups or screen changes. update swaps in a new list,
 * redraws it, and starts a worker thread that resolves each number to a contact or profile,
 * refreshing rows on the main thread as they resolve. updateItem fills one row from its group,
 * picking the color, status text, icons and join button, and attaches one click listener that
 * branches on which view was tapped. updateGroupeByRecentObj and updateItemByGid change conference
 * end state on existing groups and then post a full redraw to the main thread. The binder, the
 * worker threads and those update methods all read the same list field.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.GroupMembersActivity;
import com.zalrebex.lordedex.screens.contacts.NumbersBottomSheet;
import com.zalrebex.lordedex.screens.recent.ScreenTabRecent;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * RecyclerView adapter with a single view type: every row is inflated from recent_history_item and
 * bound through RecentViewHolder.
 */
public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag for errors caught in the background contact lookup.
     */
    private static final String TAG = RecentAdapter.class.getSimpleName();
    /**
     * Owning fragment, used as the Glide scope and as the target for dialogs, calls and the click
     * and long-click callbacks the adapter hands off.
     */
    private ScreenTabRecent listFragment;
    /**
     * Rows in display order. update replaces the reference with the caller's list, and the list is
     * read on the main thread and by the background threads started below.
     */
    private List<LordedexMeRecentGroup> lordedexMeRecentGroups = new ArrayList<LordedexMeRecentGroup>();
    private Context mContext;
    private FragmentActivity mActivity;
    /**
     * Text colors for the status line, read once by initColors so that binding a row does no
     * resource lookups.
     */
    private int color_black;
    private int color_black_sub;
    private int color_red;
    private int pinnglemeOutTextColor;
    private NumbersBottomSheet myBottomSheet;
    /**
     * Progress views passed to the fragment's call dialog when a tapped number has no contact;
     * they stay null until setProgressLayout and setProgressBar are called.
     */
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private View mainView;
    /**
     * Group whose channel info was last requested from a row tap, read back through getrGroup.
     */
    LordedexMeRecentGroup rGroup;

    /**
     * Last bound conference row that has a group conversation; each such bind overwrites it,
     * whether or not that call has ended.
     */
    private LordedexMeRecentGroup currentActiveConferanceCall;

    /**
     * Status labels loaded once in the constructor; a row's status text is one of these, possibly
     * followed by a count.
     */
    private String status_missed;
    private String status_outgoing;
    private String status_incoming;
    private String status_canceled;
    private String status_call_out;
    private String status_channel_out;

    /**
     * Resolves the colors, the zip code and the status labels up front, so context must already be
     * able to serve resources here.
     */
    public RecentAdapter(ScreenTabRecent listFragment, Context context, FragmentActivity activity) {
        this.listFragment = listFragment;
        this.mContext = context;
        this.mActivity = activity;
        initColors();
        // Cached zip code, used by backgroundTask to turn display numbers into E.164 form.
        zipCode = LordedexMeEngineUtils.getZipCode();
        status_missed = mContext.getString(R.string.status_missed);
        status_outgoing = mContext.getString(R.string.status_outgoing);
        status_incoming = mContext.getString(R.string.status_incoming);
        status_canceled = mContext.getString(R.string.status_canceled);
        status_call_out = mContext.getString(R.string.call_out);
        status_channel_out = mContext.getString(R.string.channel_out);
    }

    /**
     * Reads each of the four colors once per adapter, so every bind reuses the same int values.
     */
    private void initColors() {
        color_red = mContext.getResources().getColor(R.color.app_red_1);
        color_black_sub = mContext.getResources().getColor(R.color.color_black_sub_text_color);
        color_black = mContext.getResources().getColor(R.color.color_black_text_color);
        pinnglemeOutTextColor = mContext.getResources().getColor(R.color.pinngleme_out_text_color_in_recent_list);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_history_item, parent, false);
        return new RecentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns a RecentViewHolder, so this cast matches every
        // holder it receives.
        updateItem((RecentViewHolder) holder, position);
    }

    /**
     * Cancels any pending Glide load on the avatar of a recycled row, so a slow request cannot
     * paint an earlier caller's picture into a row reused for another number.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView imageView = null;
        if (holder instanceof RecentViewHolder) {
            imageView = ((RecentViewHolder) holder).callerAvatar;
        }
        if (imageView != null) {
            Glide.with(listFragment).clear(imageView);
        }
    }

    /**
     * Takes the new list, redraws every row at once, then lets the background lookup refresh rows
     * again one by one; synchronized only orders concurrent update calls with each other.
     */
    public synchronized void update(List<LordedexMeRecentGroup> list) {
        lordedexMeRecentGroups = list;
        // true makes the worker collect numbers that have no contact and import them as one batch.
        backgroundTask(list, true);
        super.notifyDataSetChanged();
    }

    /**
     * Set once in the constructor and read from the worker thread in backgroundTask.
     */
    private String zipCode;

    /**
     * Fills one row from the group at pos and wires its listeners. Views are reused, so each
     * branch sets the visibility and text it depends on.
     */
    private void updateItem(RecentViewHolder holder, int pos) {
        LordedexMeRecentGroup recentGroup = lordedexMeRecentGroups.get(pos);
        // Text direction is applied to the name view before any name or number is written into it.
        UIUtils.setUITextDirection(holder.recent_display_number);
        holder.recent_date.setText(recentGroup.getDateString());
        holder.joinConfCallBtnDate.setText(recentGroup.getDateString());
        String status = "";
        // MISSED and CANCELED show red, OUTGOING and INCOMING black, PINNGLEME_OUT its own color;
        // a status not listed here keeps the reused view's old color and gets an empty label.
        switch (recentGroup.getStatus()) {
            case MISSED:
                holder.recent_display_number.setTextColor(color_red);
                status = status_missed;
                break;
            case OUTGOING:
                holder.recent_display_number.setTextColor(color_black);
                status = status_outgoing;
                break;
            case INCOMING:
                holder.recent_display_number.setTextColor(color_black);
                status = status_incoming;
                break;
            case CANCELED:
                holder.recent_display_number.setTextColor(color_red);
                status = status_canceled;
                break;
            case PINNGLEME_OUT:
                holder.recent_display_number.setTextColor(pinnglemeOutTextColor);
                // Out-calls made to a channel read channel_out, all others read call_out.
                status = recentGroup.getChannelJid() != null ? status_channel_out : status_call_out;
                break;
        }
        // A group of 3 missed calls shows status_missed followed by " (3)"; a count of 1 adds
        // nothing, and the number is formatted in the default locale.
        if (recentGroup.getCount() > 1) {
            status += String.format(Locale.getDefault(), " (%d)", recentGroup.getCount());
        }
        holder.recent_call_count.setText(status);
        String name = "";
        String number = "";
        Long extId = 0L;
        // Channel and conference rows take their title from the channel or the group; every other
        // row is named from its contact or number in the else branch.
        if (recentGroup.getConfCallJid() != null || recentGroup.getChannelJid() != null) {
            // A channel jid alone is not enough: its conversation type must also be
            // CHANNEL_CONVERSATION for the channel icon to show.
            if (recentGroup.getChannelJid() != null && LordedexMeEngineUtils.getConversationType(recentGroup.getChannelJid()) == LordedexMeEngineUtils.ConversationType.CHANNEL_CONVERSATION) {
                holder.channelIcon.setVisibility(View.VISIBLE);
                holder.groupIcon.setVisibility(View.GONE);
                holder.recent_display_number.setText(recentGroup.getDisplayNumber());
                recentGroup.getDisplayNumber();
            } else if (recentGroup.getConfCallJid() != null) {
                if (recentGroup.getConfCallJid() != null) {
                    // For conference rows the display number is the group chat key used to fetch
                    // the conversation.
                    LordedexMeConversation conversationItem = Engine.getInstance().getStorageService()
                            .getConversationItemByChat(recentGroup.getDisplayNumber());
                    if (conversationItem != null && conversationItem.getLordedexMeGroup() != null) {
                        // An ended call shows the normal info area and status; a running one hides
                        // the info area, shows the in-progress text and reveals the join button
                        // with the date.
                        if (recentGroup.isConfCallEndStatus()) {
                            holder.recent_info.setVisibility(View.VISIBLE);
                            holder.recent_call_count.setText(status);
                            holder.join_conf_call_layout.setVisibility(View.GONE);
                        } else {
                            holder.recent_info.setVisibility(View.GONE);
                            holder.recent_call_count.setText(R.string.group_call_in_progress_text);
                            holder.join_conf_call_layout.setVisibility(View.VISIBLE);
                        }
                        holder.groupIcon.setVisibility(View.VISIBLE);
                        holder.channelIcon.setVisibility(View.GONE);
                        holder.recent_display_number.setText(conversationItem.getLordedexMeGroup().getFiledName());
                        currentActiveConferanceCall = recentGroup;
                        // Name and number from the conversation feed the avatar loader below; the
                        // other conference and channel cases leave both empty.
                        name = conversationItem.getDisplayName();
                        number = conversationItem.getDisplayNumber();
                    } else {
                        holder.recent_info.setVisibility(View.VISIBLE);
                        holder.recent_call_count.setText(status);
                        holder.join_conf_call_layout.setVisibility(View.GONE);
                        holder.groupIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.recent_info.setVisibility(View.VISIBLE);
                    holder.recent_call_count.setText(status);
                    holder.join_conf_call_layout.setVisibility(View.GONE);
                    holder.channelIcon.setVisibility(View.GONE);
                    holder.groupIcon.setVisibility(View.GONE);
                }
            }
        } else {
            holder.groupIcon.setVisibility(View.GONE);
            holder.channelIcon.setVisibility(View.GONE);
            // Null name or number stays as an empty string, so the formatting and avatar calls
            // below never receive null.
            if (recentGroup.getDisplayName() != null) {
                name = recentGroup.getDisplayName();
            }
            if (recentGroup.getDisplayNumber() != null) {
                number = recentGroup.getDisplayNumber();
            }
            extId = recentGroup.getContactExtId();
            // A non-empty name wins; with a null or empty name the raw number is shown after
            // locale formatting.
            String finalNumber = (name != null && !name.isEmpty()) ? name : number;
            String displayName = LordedexMeUtils.localeFormatNumber(finalNumber);
            holder.recent_display_number.setText(displayName);
        }
        // Runs for every row; channel rows and conference rows without a group pass an empty name
        // and number and an extId of 0.
        AvatarLoader.getInstance().loadAvatar(LordedexMeEngineUtils.validAndGetE164Number(number), holder.callerAvatar, name, extId);
        // Built anew on each bind, capturing this row's group and its bind-time position. The same
        // listener serves the whole row, the info area and the join button, so it branches on the
        // id of the tapped view.
        View.OnClickListener onItemClickListener = view -> {
            // The contact is looked up at click time, so a contact added after the row was bound
            // is still found.
            LordedexMeContact contactFromMap = Engine.getInstance().getContactService().getContactFromMap(recentGroup.getDisplayNumber());
            if (view.getId() == R.id.recent_info) {
                if (contactFromMap == null) {
                    // Numbers with no contact go to the fragment's call dialog together with the
                    // progress views.
                    listFragment.showCallDialog(progressLayout, progressBar, recentGroup.getDisplayNumber());
                } else {
                    if (recentGroup.getChannelJid() != null) {
                        // The receiver is registered before the request goes out, and the group is
                        // kept in rGroup so the reply can be matched to the row.
                        listFragment.registerChannelInfoReceiver();
                        Engine.getInstance().getMessagingService()
                                .sendGetChannelInfo(recentGroup.getChannelJid());
                        this.setrGroup(recentGroup);
                        this.setMainView(mainView);
                    } else {
                        if (recentGroup.getConfCallJid() != null) {
                            // Starting a group call needs a registered signalling link; otherwise
                            // a not_connected toast is shown.
                            if (Engine.getInstance().getSignallingService().isRegistered()) {
                                LordedexMeConversation conversationItemByChat = Engine.getInstance().getStorageService().getConversationItemByChat(recentGroup.getDisplayNumber());
                                // Needs the group conversation and no active AV session. With an
                                // active session the user gets a busy toast; with no conversation
                                // and no session nothing happens.
                                if (conversationItemByChat != null && !LordedexMeAVSession.hasActiveSession()) {
                                    // Up to 4 actual members may start a group call from here; a
                                    // group of 5 gets the members-limit toast.
                                    if (conversationItemByChat.getLordedexMeGroup().getActualMembers().size() <= 4) {
                                        // Checks that the current user, built into a jid from
                                        // getUsername, is still a member; if not, a toast says
                                        // they left the group.
                                        if (Engine.getInstance().getStorageService().getGroupMembersByJid(recentGroup.getDisplayNumber(), LordedexMeEngineUtils.getJidFromNumber(getUsername())) != null) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("roomUid", recentGroup.getDisplayNumber());
                                            JSONObject object = new JSONObject(map);
                                            // The room uid is the group's display number and the
                                            // flag is true here, while the join button below sends
                                            // the conference jid with a callId and false.
                                            LordedexMeMessagingService.getInstance().sendCreateConf(object.toString(), true);
                                        } else {
                                            Toast.makeText(mContext, R.string.you_left_group_conf_call, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(mContext, R.string.group_call_members_limit_text, Toast.LENGTH_SHORT).show();
                                    }
                                } else if (LordedexMeAVSession.hasActiveSession())
                                {
                                    LordedexMeLog.e("CALL_LOG_TOMAS", CallingFragmentActivity.chatScreenButtonsState + " recentadapter  true " + LordedexMeAVSession.hasActiveSession());
                                    Toast.makeText(mContext, R.string.is_on_anoter_call, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, R.string.not_connected, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // An ordinary number is checked and called by the fragment with the
                            // current zip code, and an outgoing voice call event is logged.
                            listFragment.checkandcall(recentGroup.getDisplayNumber(), LordedexMeEngineUtils.getZipCode());
                            AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.START_OUTGOING_CALL, AnalyticsEvents.CALL_TYPE.VOICE);
                        }
                    }

                }
            } else if (view.getId() == R.id.join_conf_call_layout) {
                // Joining a running conference needs no active AV session and a registered
                // signalling link; roomUid is the conference jid and callId names the existing
                // call.
                if (!LordedexMeAVSession.hasActiveSession()) {
                    if (Engine.getInstance().getSignallingService().isRegistered()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("roomUid", recentGroup.getConfCallJid());
                        map.put("callId", recentGroup.getCallId());
                        JSONObject object = new JSONObject(map);
                        LordedexMeMessagingService.getInstance().sendCreateConf(object.toString(), false);
                    } else {
                        Toast.makeText(mContext, R.string.not_connected, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext, R.string.in_another_cll, Toast.LENGTH_LONG).show();
                    LordedexMeLog.e("CALL_LOG_TOMAS", CallingFragmentActivity.chatScreenButtonsState + " Recent  session - >  false " + LordedexMeAVSession.hasActiveSession());

                }
            } else {
                // A tap on the row body does nothing for channel rows, opens GroupMembersActivity
                // for conference rows with the chat key, conversation and group as extras, and
                // otherwise passes the bind-time position to the fragment.
                if (recentGroup.getChannelJid() != null) {
                } else {
                    if (recentGroup.getConfCallJid() != null) {
                        Intent intent = new Intent(LordedexMeMainApplication.getContext(), GroupMembersActivity.class);
                        intent.putExtra("com.zalrebex.lordedex.CURRENT_CONVERSATION", recentGroup.getDisplayNumber());
                        intent.putExtra("com.zalrebex.lordedex.GET_GROUP_CHAT", Engine.getInstance().getStorageService().getConversationItemByChat(recentGroup.getDisplayNumber()));
                        intent.putExtra("com.zalrebex.lordedex.EXTRA_RECENT_GROUP", recentGroup);
                        mContext.startActivity(intent);
                    } else {
                        listFragment.OnClickListener(view, pos);
                    }
                }
            }
        };
        // The long-click position is read at click time through getAdapterPosition; returning true
        // consumes the event so the click listener does not also fire.
        holder.itemView.setOnLongClickListener(view -> {
            listFragment.OnLongClickListener(view, holder.getAdapterPosition());
            return true;
        });
        holder.itemView.setOnClickListener(onItemClickListener);
        holder.recent_info.setOnClickListener(onItemClickListener);
        holder.join_conf_call_layout.setOnClickListener(onItemClickListener);
    }

    /**
     * Reads the stored identity username from configuration, with null as the default when none is
     * stored.
     */
    public String getUsername() {
        return Engine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
    }

    /**
     * Clears the missed-call counter and notifies badge observers before dialing, so the badge
     * drops to zero. PINNGLEME_OUT rows go through pinnglemeOut; any other status places a voice
     * call and stores the dialed number under a configuration key.
     */
    private void callFunctional(LordedexMeRecentGroup recent) {
        Engine.getInstance().getConfigurationService().putInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
        LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_RECENT_BADGE, "com.zalrebex.lordedex.ScreenRecent.badge", null);

        String displayNumber = recent.getDisplayNumber();
        switch (recent.getStatus()) {
            case PINNGLEME_OUT: {
                CallHelper.pinnglemeOut(mActivity, displayNumber);
                break;
            }
            default: {
                CallHelper.callVideo(false);
                CallHelper.makeCall(mActivity, displayNumber);
                Engine.getInstance().getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", displayNumber, true);
            }
        }
    }

    /**
     * Looks up each row's contact on a separate thread, first in the contact map and then in the
     * phone contacts. For numbers with no contact it loads the profile by the E.164 form without
     * plus and caches it under the display number. Numbers that are neither contacts nor known
     * LordedexMe numbers are gathered and imported as one batch after the loop.
     */
    private void backgroundTask(final List<LordedexMeRecentGroup> objects, final boolean importNumbers) {
        // Copied before the thread starts, so a later update that replaces or changes the list
        // does not disturb this loop.
        final List<LordedexMeRecentGroup> snapshot = new ArrayList<>(objects);
        Thread backgroundThread = new Thread(() -> {
            List<String> newNumberToImport = new ArrayList<>();
            for (LordedexMeRecentGroup recent : snapshot) {
                try {
                    String displayNumber = recent.getDisplayNumber();
                    LordedexMeContact contact = Engine.getInstance().getContactService().getContactFromMap(displayNumber);
                    // Falls back to the phone's contacts only when the contact map has no entry.
                    if (contact == null) {
                        contact = Engine.getInstance().getContactService().getPhoneContactInfo(displayNumber);
                    }

                    // The normalized number is used both for the profile lookup and as the import
                    // key, so two display forms of one number are imported once.
                    String number = LordedexMeEngineUtils.getE164WithoutPlus(displayNumber, zipCode, true);
                    // Only numbers without a contact get a profile, cached under the raw display
                    // number that rows use for lookup.
                    if (contact == null) {
                        Profile userProfile =
                                Engine.getInstance().getLordedexMeProfileService().getUserProfile(number);
                        Engine.getInstance().getLordedexMeProfileService().putProfileInMap(displayNumber, userProfile);
                    }

                    // The contains check keeps the batch free of duplicates; a number is added
                    // only when it has no contact and storage has no record of it or a record not
                    // marked isLordedexMe.
                    if (importNumbers && !newNumberToImport.contains(number)) {
                        LordedexMeNumber lordedexMeNumber = Engine.getInstance().getStorageService().getNumber(number);
                        if (contact == null && (lordedexMeNumber == null || !lordedexMeNumber.isLordedexMe())) {
                            newNumberToImport.add(number);
                        }
                    }
                    // The row is redrawn as soon as it resolves. Its index is looked up when the
                    // post runs, since the list may have been replaced meanwhile; a result of -1
                    // means the row is gone and is skipped.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        int indexOf = lordedexMeRecentGroups.indexOf(recent);
                        if (indexOf >= 0) notifyItemChanged(indexOf);
                    });
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, e.getMessage());
                }
            }
            // At most one import call per run, skipped when importing is off or nothing was
            // collected.
            if (importNumbers && !newNumberToImport.isEmpty())
                Engine.getInstance().getContactService().importUnknownNumbers(newNumberToImport);
        });
        backgroundThread.start();
    }

    /**
     * Finds a row's views once when the holder is created, so binding does not search the view
     * tree again.
     */
    private class RecentViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout recent_info;
        private TextView recent_display_number;
        private TextView recent_date;
        private TextView recent_call_count;
        private ImageView callerAvatar;
        private ImageView channelIcon;
        private ImageView groupIcon;
        private LinearLayout join_conf_call_layout;
        private TextView joinConfCallBtnDate;

        RecentViewHolder(View itemView) {
            super(itemView);
            recent_info = (LinearLayout) itemView.findViewById(R.id.recent_info);
            recent_display_number = (TextView) itemView.findViewById(R.id.recent_display_number);
            recent_date = (TextView) itemView.findViewById(R.id.recent_date);
            recent_call_count = (TextView) itemView.findViewById(R.id.recent_call_count);
            callerAvatar = (ImageView) itemView.findViewById(R.id.avatar_image);
            channelIcon = itemView.findViewById(R.id.channel_icon);
            groupIcon = itemView.findViewById(R.id.group_icon);
            // The group icon starts hidden and only conference rows that have a group conversation
            // show it.
            groupIcon.setVisibility(View.GONE);
            join_conf_call_layout = itemView.findViewById(R.id.join_conf_call_layout);
            joinConfCallBtnDate = itemView.findViewById(R.id.join_conf_call_btn_date);
        }
    }

    @Override
    public int getItemCount() {
        // Follows whichever list is current, so right after update the count already matches the
        // new list.
        return lordedexMeRecentGroups.size();
    }

    /**
     * Positions come from the fragment's click callbacks; an out-of-range index throws from
     * List.get.
     */
    public LordedexMeRecentGroup getItem(int position) {
        return lordedexMeRecentGroups.get(position);
    }


    /**
     * Copies conference end state and call id from recent onto the first group with the same
     * conference jid. When none matches, group is appended later on the main thread, so the return
     * value only says whether an existing group was found.
     */
    public boolean updateGroupeByRecentObj(LordedexMeRecent recent, LordedexMeRecentGroup group) {
        // A null recent returns false without posting a redraw.
        if (recent == null) return false;

        boolean updated = false;
        int pos = 0;
        // The search runs on the caller's thread, while the append of an unmatched group waits for
        // the main thread.
        for (LordedexMeRecentGroup g : lordedexMeRecentGroups) {
            LordedexMeLog.e("updateGroupeByRecentObj___", recent.isConfCallEndStatus() + " __ " + g.isConfCallEndStatus());
            if(g.getConfCallJid() != null && g.getConfCallJid().equals(recent.getConfCallJid())){
                g.setConfCallEndStatus(recent.isConfCallEndStatus());
                g.setCallId(recent.getCallId());
                updated = true;
                LordedexMeLog.e("updateGroupeByRecentObj", recent.isConfCallEndStatus() + " __ " + g.isConfCallEndStatus());
                lordedexMeRecentGroups.set(pos, g);
                LordedexMeLog.e("updateGroupeByRecentObj", recent.isConfCallEndStatus() + " __ " + lordedexMeRecentGroups.get(pos).isConfCallEndStatus());
                break;
            }else {
                pos++;
            }
        }
        final boolean found = updated;
        Handler uiHandler = new Handler(Looper.getMainLooper());
        // A full redraw is posted whether or not a match was found.
        uiHandler.post(() -> {
            if (!found) lordedexMeRecentGroups.add(group);
            notifyDataSetChanged();
        });

        return updated;
    }

    /**
     * Redraws only the first row whose display number contains number as a substring, so "12345"
     * also matches "+12345"; rows with a null display number are skipped, and a null number throws
     * from String.contains.
     */
    public void updateItem(String number) {
        for (int i = 0; i < lordedexMeRecentGroups.size(); i++) {
            LordedexMeRecentGroup recent = lordedexMeRecentGroups.get(i);
            String displayNumber = recent.getDisplayNumber();
            if (displayNumber == null) continue;

            if (displayNumber.contains(number)) {
                notifyItemChanged(i);
                return;
            } else if (displayNumber.equals(number)) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Off the main thread, finds the first group whose conference jid equals gid and stores the
     * inverse of confCallEndStatus as its end state, then marks the stored unfinished recent for
     * that jid as ended whatever the argument. A redraw is posted afterwards even when nothing
     * matched; a null gid returns at once.
     */
    public void updateItemByGid(String gid, boolean confCallEndStatus) {
        if (gid == null) return;

        Thread thread = new Thread( ()->{
            int pos = 0;
            for (LordedexMeRecentGroup g : lordedexMeRecentGroups) {
                LordedexMeLog.e("updateGroupeByRecentObj___", gid + "  updateItemByGid  __ " + g.isConfCallEndStatus());
                if (g.getConfCallJid() != null && g.getConfCallJid().equals(gid)) {
                    // Inverted: passing false marks the group as ended and hides its join button
                    // on redraw, while passing true marks it as running.
                    g.setConfCallEndStatus(!confCallEndStatus);
                    LordedexMeLog.e("updateGroupeByRecentObj", confCallEndStatus + " updateItemByGid __ " + g.isConfCallEndStatus());
                    lordedexMeRecentGroups.set(pos, g);
                    LordedexMeRecent recentObj = Engine.getInstance().getStorageService().getUnfinishedRecentByNumber(g.getConfCallJid());
                    if (recentObj != null) {
                        recentObj.setConfCallEndStatus(true);
                        Engine.getInstance().getStorageService().updateRecent(recentObj);
                    }
                    break;
                }
                pos++;
            }

            Handler uiHandler = new Handler(Looper.getMainLooper());
            // notifyDataSetChanged must run on the main thread, so it is posted rather than called
            // from this worker.
            uiHandler.post(this::notifyDataSetChanged);
        });
        thread.start();
    }

    /**
     * Only used when a tapped number has no contact and the fragment shows its call dialog.
     */
    public void setProgressLayout(RelativeLayout progressLayout) {
        this.progressLayout = progressLayout;
    }

    /**
     * Stored alongside rGroup when a channel row's info is requested.
     */
    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Group from the most recent channel-info tap, or null if no channel row has been tapped yet.
     */
    public LordedexMeRecentGroup getrGroup() {
        return rGroup;
    }

    public void setrGroup(LordedexMeRecentGroup rGroup) {
        this.rGroup = rGroup;
    }
}
