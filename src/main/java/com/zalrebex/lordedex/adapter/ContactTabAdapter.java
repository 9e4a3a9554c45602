/*
 * Shows a flat list of ContactWrapper rows in a RecyclerView as several kinds of row: section
 * headers, an all/app-contacts filter header, the user's own row, favorites, contacts, recent
 * numbers, unmatched numbers, and add-favorite and invite action rows. update() replaces the list,
 * drops repeated favorites and rebuilds the section labels before redrawing. Each wrapper's type
 * picks a layout in getHolder, and fillHolder sends the row to a matching fill method. The fill
 * methods bind text and avatars and attach click handlers that call back into the owning
 * ScreenTabContacts fragment. forWhichScreen decides which badges, header controls and call
 * buttons appear.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.screens.contacts.NumbersBottomSheet;
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts;
import com.zalrebex.lordedex.screens.utils.ContactViewHolder;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.model.contact.ContactWrapper;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeFavoriteNumber;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeContactUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ContactTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        SectionIndexer {

    /**
     * Log tag, used when getItem is asked for a position outside the list.
     */
    private static final String TAG = ContactTabAdapter.class.getName();
    private final Context context;
    private final LayoutInflater mInflater;
    /**
     * Holds the list passed to update by reference, not a copy, so removals made by
     * killFavoritesDuplicates also change the caller's list.
     */
    private List<ContactWrapper> mItems = new ArrayList<ContactWrapper>();
    /**
     * One label per row, the row's name, rebuilt on each update; it stays null until the first
     * update call.
     */
    private String[] sections;
    /**
     * Receives every row click callback and serves as the Glide lifecycle owner when avatars are
     * cleared on recycle.
     */
    private ScreenTabContacts listFragment;
    /**
     * Screen this list is shown on; it controls header visibility, the app badge and the call
     * area.
     */
    private ScreenTabContacts.ForWhichScreen forWhichScreen;
    /**
     * Text highlighted inside contact and recent names while a search is active.
     */
    private String searchKey;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private View mainView;
    private NumbersBottomSheet myBottomSheet;

    /**
     * The inflater is built once from the given context and reused by every holder factory method
     * below.
     */
    public ContactTabAdapter(ScreenTabContacts fragment, Context context, ScreenTabContacts.ForWhichScreen forScreen) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        this.listFragment = fragment;
        this.forWhichScreen = forScreen;
    }

    /**
     * Changes only the stored key and does not notify, so rows already on screen keep their old
     * highlight until they are bound again.
     */
    public void setSearchKey(String key) {
        searchKey = key;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Duplicate favorites must be removed before sections is built, so the array length matches
     * getItemCount. For example, five rows in which two favorites share an extId become four rows
     * and a four-entry sections array.
     */
    public synchronized void update(List<ContactWrapper> collection, String key) {
        searchKey = key;
        if (mItems == null) {
            return;
        }

        mItems = collection;

        // drop repeated favorite rows
        killFavoritesDuplicates(mItems);

        // sections initialization from mItem
        sections = new String[mItems.size()];
        for (int i = 0; i < mItems.size(); i++) {
            sections[i] = mItems.get(i).getName();
        }
        notifyDataSetChanged();

    }

    /**
     * For each favorite row, removes every other favorite row with an equal extId and keeps the
     * first one found. For example, favorites with extId 7 at indexes 1 and 4 leave only index 1.
     * The check runs in O(n²) time and edits the given list in place.
     */
    public void killFavoritesDuplicates(List<ContactWrapper> list) {
        for (int i = 0; i < list.size(); i++) {
            ContactWrapper object = list.get(i);
            if (object.getItemViewType() == ContactWrapper.FAVOR_TYPE) {
                for (int j = 0; j < list.size(); j++) {
                    if (i == j) {
                        continue;
                    }
                    if (list.get(j).getItemViewType() == ContactWrapper.FAVOR_TYPE && object.getExtId().equals(list.get(j).getExtId())) {
                        // Steps j back after the removal so that the element shifted into slot j
                        // is checked next and not skipped.
                        list.remove(j--);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    /**
     * Returns null for a position outside the list instead of throwing, and logs the exception
     * message.
     */
    public Object getItem(int position) {
        Object item = null;
        try {
            item = mItems.get(position);
        } catch (IndexOutOfBoundsException e) {
            LordedexMeLog.e(TAG, e.getMessage() + e.getCause());
        }
        return item;
    }


    /**
     * Linear search for the first row whose extId equals the given value, using equals so boxed
     * Longs compare by value. It returns -1 when no row matches.
     */
    public int getItemPosition(Long extId) {
        for (int i = 0; i < mItems.size(); i++) {
            ContactWrapper contactObj = mItems.get(i);
            if (contactObj.getExtId().equals(extId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        ContactWrapper object = mItems.get(position);
        return object.getItemViewType();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView icon = null;

        if (holder instanceof ViewHolder) {
            icon = ((ViewHolder) holder).contactAvatar;
        }

        if (icon != null) {
            Glide.with(listFragment).clear(icon);
        }
    }

    /**
     * Maps row types to five layouts. Contact, recent and unmatched rows share the contact layout,
     * and any unknown type also falls back to it.
     */
    private RecyclerView.ViewHolder getHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case ContactWrapper.CONTACT_TYPE:
            case ContactWrapper.RECENT_TYPE:
            case ContactWrapper.NO_FINDED_CONTACT:
                return getContactViewHolderABC(parent);
            case ContactWrapper.PERSONAL_TYPE:
            case ContactWrapper.FAVOR_TYPE: return getViewHolder(parent);
            case ContactWrapper.HEADER_PERSONAL_TYPE: return getABCViewHolder(parent);
            case ContactWrapper.SUB_LIST_ADD_FAVORITE_TYPE:
            case ContactWrapper.SUB_LIST_INVITE_TYPE:return getSubListViewHolder(parent);
            case ContactWrapper.HEADER_ABC_TYPE: return getABCViewHolder(parent);
            case ContactWrapper.HEADER_TYPE: return getHeaderView(parent);
            case ContactWrapper.HEADER_FAVORITE_TYPE: return getABCViewHolder(parent);
            case ContactWrapper.HEADER_RECENT_TYPE: return getABCViewHolder(parent);

            default: return getContactViewHolderABC(parent);
        }
    }

    /**
     * Switches on the holder's type and casts to the class getHolder created for it. Types not
     * listed get the contact layout but are left unbound.
     */
    private void fillHolder(RecyclerView.ViewHolder holder, int position) {
        ContactWrapper collection = mItems.get(position);

        switch (holder.getItemViewType()) {
            case ContactWrapper.CONTACT_TYPE:
                fillContactView(collection, (ContactViewHolderABC) holder, position);
                break;
            case ContactWrapper.FAVOR_TYPE: fillFavoriteView(collection, (ViewHolder) holder);
                break;
            case ContactWrapper.HEADER_TYPE: fillHeaderView((HeaderViewHolder) holder);
                break;
            case ContactWrapper.HEADER_ABC_TYPE:
            case ContactWrapper.HEADER_RECENT_TYPE:
            case ContactWrapper.HEADER_FAVORITE_TYPE:
            case ContactWrapper.HEADER_PERSONAL_TYPE: fillABCView(collection, (ABCViewHolder) holder);
                break;
            case ContactWrapper.SUB_LIST_ADD_FAVORITE_TYPE: fillAddFavoriteView((SubListViewHolder) holder);
                break;
            case ContactWrapper.SUB_LIST_INVITE_TYPE: fillInviteView((SubListViewHolder) holder);
                break;
            case ContactWrapper.RECENT_TYPE: fillRecentView(collection, (ContactViewHolderABC) holder, position);
                break;
            case ContactWrapper.NO_FINDED_CONTACT: fillNoFindedContact(collection, (ContactViewHolderABC) holder, position);
                break;
            case ContactWrapper.PERSONAL_TYPE: fillPersonalObj(collection, (ViewHolder) holder);
                break;
            default:
                break;
        }
    }

    /**
     * The avatar is loaded before the null check, so a recent row without a number object still
     * shows an avatar. The position is captured at bind time for the click handler.
     */
    private void fillRecentView(ContactWrapper collection, ContactViewHolderABC holder, final int position) {
        final LordedexMeNumber object = collection.getmRecentObj();
        AvatarLoader.getInstance().loadAvatarByContactWrapper(collection , holder.avatarIcon);


        if (object == null) {
            return;
        }

        holder.itemView.setOnClickListener((view)-> {
            // The last row never toggles its selection mark. For example, with 10 rows, a tap on
            // position 9 only forwards the click.
            if (position != getItemCount() - 1) {
                holder.selected.setVisibility(holder.selected.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
            listFragment.OnClickListener(view, position);
        });

        holder.icon.setVisibility(View.GONE);

        // Only the first row of a group shows the group label and divider; the label text is the
        // wrapper's name.
        if (collection.isFirstInGroup()) {
            holder.abc.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.abc.setText(collection.getName());


        } else {
            holder.abc.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }

        String normalizedNumber = object.getNumber();
        String name = getChatName(normalizedNumber);
        LordedexMeUtils.highlightText(holder.name, name, searchKey, TextView.BufferType.SPANNABLE);
    }

    /**
     * Resolves a display name for a number in this order: the cached contact map, a contact found
     * by number with a non-null name, then the profile map through setNameByProfile. When the map
     * has no entry and the address is null, null is returned.
     */
    private static String getChatName(String address) {
        String chatName;
        LordedexMeContact tempContact = Engine.getInstance().getContactService().getContactFromMap(address);

        if (tempContact != null) {
            chatName = tempContact.getName();
        } else {
            if (address != null) {
                tempContact = Engine.getInstance().getContactService().getContactByNumber(address);
                if (tempContact != null && tempContact.getName() != null) {
                    chatName = tempContact.getName();
                } else {
                    Profile profile = Engine.getInstance().getLordedexMeProfileService().getProfileFromMap(address);
                    chatName = LordedexMeProfileServiceImpl.setNameByProfile(profile, address);
                }
            } else {
                chatName = address;
            }
        }
        return chatName;
    }

    /**
     * Handles three cases. A linked contact supplies its name and display number. A profile gives
     * a "you"-style name with an empty number. With neither, the row shows "you" and the current
     * registered user id. The resulting number is what a row tap passes to
     * personalClickFunctionality.
     */
    private void fillPersonalObj(final ContactWrapper collection, ViewHolder holder) {
        String num = "";
        String name = "";
        Profile profile = collection.getRegProfile();
        AvatarLoader.getInstance().loadAvatarByContactWrapper(collection , holder.contactAvatar);


        LordedexMeContact contact = collection.getContactObj();
        if (contact != null) {
            name = collection.getContactObj().getName();
            num = collection.getContactObj().getDisplayNumber();
        } else if (profile != null) {
            num = profile.getNumber();
            if (num != null) {
                // The conditional binds looser than +, so a non-empty number gives a space
                // followed by the bracket_you text. Both branches then clear num.
                name = num.equals("") ? context.getString(R.string.you) : "" + " " + context.getString(R.string.bracket_you);
                num = "";
            } else {
                num = "";
            }
        } else {
            name = context.getString(R.string.you);
            num = LordedexMeEngineUtils.getCurrentRegisteredUserId();
        }

        // Effectively final copy so the click lambda can capture the chosen number.
        final String number = num;

        holder.contactName.setText(name);
        holder.icon.setVisibility(View.GONE);

        holder.itemView.setOnClickListener((v)->{
            listFragment.personalClickFunctionality(number);
        });
    }

    /**
     * Only the title and click target are set for the invite row; its icon is left as the layout
     * provides it.
     */
    private void fillInviteView(SubListViewHolder holder) {
        holder.itemView.setOnClickListener((view)->{
            listFragment.itemInviteFrinedsClick();
        });

        holder.title.setText(context.getString(R.string.title_invite_to_pinngleme));
    }

    private void fillAddFavoriteView(SubListViewHolder holder) {
        holder.title.setText(context.getString(R.string.add_to_favorites));
        holder.icon.setImageResource(R.drawable.favorites_btn);
        holder.itemView.setOnClickListener((view)-> {
            listFragment.itemAddToFavoriteClick();
        });

    }

    /**
     * The header text comes from the wrapper's type, not its name. Any other type gets empty text.
     */
    private void fillABCView(ContactWrapper collection, ABCViewHolder holder) {

        switch (collection.getItemViewType()) {
            case ContactWrapper.HEADER_PERSONAL_TYPE: holder.abc.setText(context.getString(R.string.you)); break;
            case ContactWrapper.HEADER_FAVORITE_TYPE: holder.abc.setText(context.getString(R.string.favorites)); break;
            case ContactWrapper.HEADER_ABC_TYPE: holder.abc.setText(context.getString(R.string.indicator_contacts)); break;
            case ContactWrapper.HEADER_RECENT_TYPE: holder.abc.setText(context.getString(R.string.recents)); break;
            default: holder.abc.setText(""); break;
        }

    }

    /**
     * With a registered profile, the number comes from getPlusNumberFromJid and the name from the
     * profile. Without one, the stored value is used as the number, and the wrapper's name is used
     * unless it is empty or a single space, in which case the number is shown. The letter column
     * shows the stored value's first character.
     */
    private void fillNoFindedContact(ContactWrapper collection, ContactViewHolderABC holder, final int position) {
        holder.itemView.setOnClickListener((view)->{
            listFragment.OnClickListener(view, position);
        });

        String normalizedNumber;
        String name;
        Profile regProfile = collection.getRegProfile();


        if (regProfile != null) {
            normalizedNumber = LordedexMeUtils.getPlusNumberFromJid(collection.getNotFindedObj());
            name = LordedexMeProfileServiceImpl.setNameByProfile(regProfile, normalizedNumber);
        } else {
            normalizedNumber = collection.getNotFindedObj();
            // A lone space counts as no name, the same as an empty string.
            if (!TextUtils.isEmpty(collection.getName()) && !" ".equals(collection.getName())) {
                name = collection.getName();
            } else {
                name = normalizedNumber;
            }
        }

        holder.name.setText(name);
        holder.icon.setVisibility(View.GONE);
        holder.abc.setVisibility(View.VISIBLE);
        holder.selected.setVisibility(View.GONE);
        AvatarLoader.getInstance().loadAvatarByContactWrapper(collection, holder.avatarIcon);


        String firstLetter = "";
        // Guards substring against a null or empty value, which leaves the letter column blank.
        if (collection.getNotFindedObj() != null && !collection.getNotFindedObj().isEmpty()) {
            firstLetter = collection.getNotFindedObj().substring(0, 1);
        }

        holder.abc.setText(firstLetter);

    }




    /**
     * The first highlight follows the fragment's filter type, where 0 highlights "all". On chat
     * and selection screens the whole header is hidden. Elsewhere each label recolors both labels
     * and then tells the fragment which filter was chosen.
     */
    private void fillHeaderView(HeaderViewHolder holder) {

        setSectionTextColor(holder, listFragment.getContactFilterType() == 0);

        // This screen list includes FORWARD_SCREEN, which the lists in fillFavoriteView and
        // fillContactView leave out.
        boolean isChatSCreen = (forWhichScreen == ScreenTabContacts.ForWhichScreen.SINGLE_CHAT
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.GROUP_CHAT
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.GROUP_INFO
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.ADD_FOLLOWERS
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.ADD_ADMIN
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.INVITE
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.FORWARD_SCREEN);

        if (isChatSCreen) {
            holder.pinnglemesection.setVisibility(View.GONE);
            holder.allsection.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
        } else {
            holder.allsection.setVisibility(View.VISIBLE);
            holder.pinnglemesection.setVisibility(View.VISIBLE);

            holder.allsection.setOnClickListener((view)->{
                setSectionTextColor(holder, true);
                listFragment.allContactClickFunctional();
            });

            holder.pinnglemesection.setOnClickListener((view)->{
                setSectionTextColor(holder, false);
                listFragment.onLordedexMeContactsButtonClickHandler();
            });
        }
    }

    /**
     * The favorite's own name is used unless a linked contact exists. In that case the contact's
     * profile data is filled in first, then its name and avatar replace the favorite's. The call
     * button dials the favorite's number, not the contact's.
     */
    private void fillFavoriteView(ContactWrapper collection, ViewHolder holder) {
        final LordedexMeFavoriteNumber favoriteObj = collection.getFavoriteObj();
        String name = favoriteObj.getContactName();
        String number = favoriteObj.getNumber();

        final LordedexMeContact contactObj = collection.getContactObj();
        // Return value unused.
        collection.getmRecentObj();

        if (contactObj != null) {
            LordedexMeContactUtils.fillProfileToContact(contactObj, LordedexMeContactUtils.isShowContactProfile(contactObj), contactObj.getPpUriSuffix());

            name = contactObj.getName();
            AvatarLoader.getInstance().loadAvatar(LordedexMeEngineUtils.validAndGetE164Number(contactObj.getAnyNumber()), holder.contactAvatar, contactObj.getName(), contactObj.getExtId());
        } else {
            AvatarLoader.getInstance().loadAvatar(LordedexMeEngineUtils.validAndGetE164Number(favoriteObj.getE164Number()), holder.contactAvatar, favoriteObj.getContactName(), favoriteObj.getContactExtId());
        }

        boolean isChatSCreen = (forWhichScreen == ScreenTabContacts.ForWhichScreen.SINGLE_CHAT
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.GROUP_CHAT
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.GROUP_INFO
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.ADD_FOLLOWERS
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.ADD_ADMIN
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.INVITE);


        // The app badge shows only outside the listed screens and only when the favorite is an app
        // user.
        if (!isChatSCreen && favoriteObj.isLordedexMe()) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        holder.contactName.setText(name);
        // Formatted once at bind time and captured, so later edits to the favorite's number do not
        // reach this button until the row is bound again.
        final String number_ = LordedexMeUtils.localeFormatNumber(number);
        holder.callIcon.setOnClickListener((view)-> {
            CallHelper._makeCall( listFragment.getActivity() , number_);
            AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.START_OUTGOING_CALL, AnalyticsEvents.CALL_TYPE.VOICE);
        });

        holder.itemView.setOnLongClickListener((view)-> {
            // Returning true consumes the long press so the plain click listener below does not
            // also fire.
            listFragment.getOnFavoriteClickLsitener().onLongClick(collection.getFavoriteObj());
            return true;
        });

        holder.itemView.setOnClickListener((view)-> {
            listFragment.getOnFavoriteClickLsitener().onClick(collection.getFavoriteObj());
        });

    }

    /**
     * A row with no contact object is not bound at all. The handlers read the favorite object or
     * contact at tap time, but the position was fixed at bind time.
     */
    private void fillContactView(ContactWrapper collection, ContactViewHolderABC holder, final int position) {

        final LordedexMeContact contactObj = collection.getContactObj();

        if (contactObj == null) {
            return;
        }

        holder.itemView.setOnClickListener((view)-> {
            listFragment.OnClickListener(view, position);

        });

        AvatarLoader.getInstance().loadAvatar(LordedexMeEngineUtils.validAndGetE164Number(contactObj.getAnyNumber()), holder.avatarIcon, contactObj.getName(), contactObj.getExtId());

        boolean isChatSCreen_ = forWhichScreen == ScreenTabContacts.ForWhichScreen.SINGLE_CHAT
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.GROUP_CHAT
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.GROUP_INFO
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.ADD_FOLLOWERS
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.ADD_ADMIN
                || forWhichScreen == ScreenTabContacts.ForWhichScreen.INVITE;

        // Conference-call invites also hide the app badge, in addition to the screens listed
        // above.
        boolean isInviteConferenceCall = forWhichScreen == ScreenTabContacts.ForWhichScreen.INVITE_CONF_CALL;

        if (!isInviteConferenceCall && !isChatSCreen_ && contactObj.isLordedexMe()) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        if (collection.isFirstInGroup()) {
            holder.abc.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.abc.setText(collection.getName());
        } else {
            holder.abc.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }

        // The call area is hidden only on the forward screen.
        if (forWhichScreen != ScreenTabContacts.ForWhichScreen.FORWARD_SCREEN) {
            holder.callIconLayout.setVisibility(View.VISIBLE);
        } else {
            holder.callIconLayout.setVisibility(View.GONE);
        }

        // picks one of several numbers to call
        DialogInterface.OnClickListener listener = (dialog, which)-> {
            String number = contactObj.getNumbers().get(which).getNumber();
            listFragment.checkandcall(number, LordedexMeEngineUtils.getZipCode());
        };

        LordedexMeUtils.highlightText(holder.name, contactObj.getName(), searchKey, TextView.BufferType.SPANNABLE);

        // The block check uses the contact's getAnyNumber. If it is blocked, each number is
        // converted with getE164WithoutPlus, nulls are skipped, and the user is offered to unblock
        // them. Otherwise the user picks from two or more numbers, a single number is called at
        // once, and zero numbers do nothing. Only the single-number path logs the outgoing-call
        // event.
        holder.callIconLayout.setOnClickListener((v)-> {
            boolean blocked = Engine.getInstance().getLordedexMeBlockContactService().isBlocked(contactObj.getAnyNumber());

            if (blocked) {
                List<String> list = new ArrayList<>();

                if (contactObj != null) {
                    String zipcode = LordedexMeEngineUtils.getZipCode();

                    for(int i = 0;i < contactObj.getNumbers().size();i++) {
                        String number = LordedexMeEngineUtils.getE164WithoutPlus(contactObj.getNumbers().get(i).getNumber(), zipcode, false);

                        if(number != null) {
                            list.add(number);
                        }
                    }

                }

                unblockContactAlertDialog(list , null);

            } else {

                if (contactObj.getNumbers().size() > 1) {
                    showContactNumberDialog(listener, holder, contactObj);
                } else if (contactObj.getNumbers().size() == 1) {
                    String number = contactObj.getNumbers().get(0).getNumber();
                    listFragment.checkandcall(number, LordedexMeEngineUtils.getZipCode());
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.START_OUTGOING_CALL, AnalyticsEvents.CALL_TYPE.VOICE);
                }
            }
        });

        // The selection mark follows the contact's isAddGroup flag every time the row is bound.
        if (collection.getContactObj().isAddGroup()) {
            holder.selected.setVisibility(View.VISIBLE);
        } else if (!collection.getContactObj().isAddGroup()) {
            holder.selected.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a dialog that cannot be cancelled. Confirming sends the numbers and the zip code to
     * the block service. When its callback reports success and a button was given, that button
     * switches back to the "block" text and color. The shown dialog is registered with
     * AlertDialogUtils afterwards.
     */
    public void unblockContactAlertDialog(List<String> list , TextView contactButton) {
        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(context);
        builder.setTitle(R.string.unbloc_button);
        builder.setMessage(R.string.unblock_contact_text);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.unbloc_button, (dialog,  which)-> {
            Engine.getInstance().getLordedexMeBlockContactService().unBlockContactNumber(list, LordedexMeEngineUtils.getZipCode() , v1 -> {
                if(v1 && contactButton != null) {
                    contactButton.setText(context.getString(R.string.block_contact));
                    contactButton.setTextColor(context.getResources().getColor(R.color.block_user_color));
                }
            });
        });
        builder.setNegativeButton(R.string.cancel, (dialog,  which)->{

        });
        AlertDialog dialog = builder.create();
        dialog.show();
        AlertDialogUtils.setCurrentDialog(dialog);
    }



    /**
     * The title is the name text already shown in the row, with spans dropped by toString. A tap
     * passes the row index to the listener, and this dialog is not registered with
     * AlertDialogUtils.
     */
    private void showContactNumberDialog(DialogInterface.OnClickListener listener , ContactViewHolderABC holder, LordedexMeContact contact) {
        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(listFragment.getActivity());

        NumbersBottomSheetAdapter adapter = new NumbersBottomSheetAdapter(listFragment.getActivity(), contact, NumbersBottomSheetAdapter.LOAD_TYPE.ALL, true);
        alertDialog.setTitle(holder.name.getText().toString());
        alertDialog.setAdapter(adapter, listener);

        alertDialog.create().show();
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the returned view to the
     * parent itself.
     */
    private RecyclerView.ViewHolder getABCViewHolder(ViewGroup viewGroup) {
        View convertView = mInflater.inflate(R.layout.contact_abc_item, viewGroup, false);
        return new ABCViewHolder(convertView);
    }

    private RecyclerView.ViewHolder getContactViewHolderABC(ViewGroup viewGroup) {
        View convertView = mInflater.inflate(R.layout.contact_tab_adapter_item, viewGroup, false);
        return new ContactViewHolderABC(convertView);
    }

    private RecyclerView.ViewHolder getHeaderView(ViewGroup parent) {
        View convertView = mInflater.inflate(R.layout.favor_all_pinngleme_item, parent, false);
        return new HeaderViewHolder(convertView);
    }

    /**
     * true makes "all" the main color and the app-contacts label gray; false swaps the two colors.
     */
    private void setSectionTextColor(HeaderViewHolder holder, boolean isAll) {
        if (isAll) {
            holder.allsection.setTextColor(context.getResources().getColor(R.color.app_main_color));
            holder.pinnglemesection.setTextColor(context.getResources().getColor(R.color.app_gray_2));
        } else {
            holder.allsection.setTextColor(context.getResources().getColor(R.color.app_gray_2));
            holder.pinnglemesection.setTextColor(context.getResources().getColor(R.color.app_main_color));
        }
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup) {
        View convertView = mInflater.inflate(R.layout.favorite_contact_tab_adapter_item, viewGroup, false);
        return new ViewHolder(convertView);
    }

    private RecyclerView.ViewHolder getSubListViewHolder(ViewGroup parent) {
        View convertView = mInflater.inflate(R.layout.tab_contacts_sublist_item, parent,false);
        return new SubListViewHolder(convertView);
    }

    /**
     * Returns one label per row rather than one per letter, and null before the first update.
     */
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int i) {
        return i;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }


    /**
     * Holder for contact, recent and unmatched rows. It adds the group label, selection mark and
     * call area to ContactViewHolder, which supplies name, icon and avatarIcon.
     */
    private class ContactViewHolderABC extends ContactViewHolder {

        TextView abc;
        public ImageView selected;
        LinearLayout callIconLayout;

        ContactViewHolderABC(View view) {
            super(view);
            abc = (TextView) view.findViewById(R.id.abc_letter);
            selected = (ImageView) view.findViewById(R.id.selected_image);
            callIconLayout = (LinearLayout) view.findViewById(R.id.pinngleme_selected_layout);
        }
    }

    /**
     * Single-label holder shared by the you, favorites, contacts and recents header rows.
     */
    private class ABCViewHolder extends RecyclerView.ViewHolder {

        TextView abc;

        ABCViewHolder(View view) {
            super(view);
            abc = (TextView) view.findViewById(R.id.abc);
        }
    }

    /**
     * Holds the two filter labels and their container for the filter header row.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView allsection;
        TextView pinnglemesection;
        RelativeLayout headerLayout;

        HeaderViewHolder(View view) {
            super(view);
            headerLayout = (RelativeLayout) view.findViewById(R.id.header_rel_layout);
            allsection = (TextView) view.findViewById(R.id.all_contacts);
            pinnglemesection = (TextView) view.findViewById(R.id.pinngleme_contacts);
        }
    }

    /**
     * Icon and title for the add-favorite and invite action rows.
     */
    private class SubListViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        SubListViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.sub_list_icon);
            this.title = (TextView) view.findViewById(R.id.sub_list_title);
        }
    }

    /**
     * Holder for favorite and personal rows. Its call area uses the same view id as the contact
     * row's, and text direction is set on the name once, when the holder is created.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView contactAvatar;
        public TextView contactName;
        public TextView contactNumber;
        public ImageView icon;

        public LinearLayout callIcon;


        public ViewHolder(View view_) {
            super(view_);
            contactName = (TextView) view_.findViewById(R.id.contact_name);
            contactNumber = (TextView) view_.findViewById(R.id.number);
            contactAvatar = (ImageView) view_.findViewById(R.id.avatar_icon);
            icon = (ImageView) view_.findViewById(R.id.pinngleme_icon);
            callIcon = (LinearLayout) view_.findViewById(R.id.pinngleme_selected_layout);
            UIUtils.setUITextDirection(contactName);
        }


    }

    /**
     * Refreshes only the first row whose contact display number matches the given string exactly.
     * A number written in another format matches no row.
     */
    public void updateItem(String number) {
        for (int i = 0; i < mItems.size(); i++) {
            ContactWrapper object = mItems.get(i);
            // Rows with no contact or no display number are skipped.
            if (object.getContactObj() == null || object.getContactObj().getDisplayNumber() == null) {
                continue;
            }
            if (object.getContactObj().getDisplayNumber().equals(number)) {
                notifyItemChanged(i);
                break;
            }

        }
    }

    public void setProgressLayout(RelativeLayout progressLayout) {
        this.progressLayout = progressLayout;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }
}
