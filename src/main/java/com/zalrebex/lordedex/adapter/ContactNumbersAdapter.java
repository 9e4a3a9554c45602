/*
 * Shows one list row per phone number of a single contact, with its label, formatted number,
 * badges for app membership and favorite, and call and message buttons. The row data comes from
 * setLordedexMeContact or update, and setRecentNumber stores a normalized number that getView
 * compares against each row to color the last-called one. getView attaches click handlers that
 * send actions to the owning BaseScreen or to CallHelper. The progress views and main view given
 * through the setters are passed to the call-out dialog for non-member numbers, so they should be
 * set before that button is tapped. A long press opens a menu for copying the number.
 */
package com.zalrebex.lordedex.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.services.ILordedexMeContactService;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ContactNumbersAdapter extends BaseAdapter {

    private final static String TAG = ContactNumbersAdapter.class.getCanonicalName();

    /**
     * Starts empty, so getCount returns 0 until data arrives; setLordedexMeContact and update
     * replace the reference rather than copying into it.
     */
    private List<LordedexMeNumber> lordedexMeNumbers = new ArrayList<LordedexMeNumber>();
    /**
     * Normalized form of the last-called number, filled by setRecentNumber and compared with each
     * row's normalized number in getView to choose the text color.
     */
    private String recentNumberE164 = "";
    private final LayoutInflater inflater;
    private LordedexMeContact lordedexMeContact;
    private String bottomSheetTitle;

    private final int mainColor;
    /**
     * Text color for the row whose number matches recentNumberE164; it resolves the same color
     * resource as mainColor.
     */
    private final int lastCallNumberColor;
    private final int defTextColor;
    private Activity context;
    private ListView listView;
    private String recentNumber;
    private BaseScreen mBaseScreen;
    /**
     * The progress layout, main view and progress bar are not drawn by this adapter; they are only
     * handed to BaseScreen.callOutAlertDialo when a non-member number's call button is tapped.
     */
    private RelativeLayout progressLayout;
    private View mainView;
    private ProgressBar progressBar;
    private TextView blockContactTextView;

    public ContactNumbersAdapter(Activity context, ListView listView, LordedexMeContact lordedexMeContact, BaseScreen mBaseScreen) {
        this.context = context;
        this.listView = listView;
        this.lordedexMeContact = lordedexMeContact;
        this.mBaseScreen = mBaseScreen;
        inflater = LayoutInflater.from(context);

        mainColor = ContextCompat.getColor(context, R.color.app_main_color);
        lastCallNumberColor = ContextCompat.getColor(context, R.color.app_main_color);
        defTextColor = ContextCompat.getColor(context, R.color.def_text_color);
    }


    /**
     * Replaces both the contact, which is later passed to startConversation, and the row list. It
     * does not call notifyDataSetChanged, so the caller has to refresh the list.
     */
    public void setLordedexMeContact(LordedexMeContact lordedexMeContact) {
        this.lordedexMeContact = lordedexMeContact;
        lordedexMeNumbers = lordedexMeContact.getNumbers();
    }

    public void setBottomSheetTitle(String bottomSheetTitle) {
        this.bottomSheetTitle = bottomSheetTitle;
    }
    @Override
    public int getCount() {
        return lordedexMeNumbers.size();
    }

    @Override
    public LordedexMeNumber getItem(int i) {
        return lordedexMeNumbers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Every row reports itself disabled, so the ListView's own item clicks are off; taps and long
     * presses are handled by the listeners that getView sets on each row view.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    protected ILordedexMeContactService getContactService() {
        return Engine.getInstance().getContactService();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Swaps in the new list before the height is recomputed and the list is notified, so both
     * steps see the new data.
     */
    public void update(List<LordedexMeNumber> lordedexMeNumbers) {
        this.lordedexMeNumbers = lordedexMeNumbers;
        UIUtils.setListViewHeightBasedOnChildren(listView);
        notifyDataSetChanged();
    }

    /**
     * Normalizes the number with getE164WithoutPlus and the current zip code, so getView compares
     * normalized forms rather than raw strings.
     */
    public void setRecentNumber(String recentNumber) {
        this.recentNumber = recentNumber;
        recentNumberE164 = LordedexMeEngineUtils.getE164WithoutPlus(recentNumber,
                LordedexMeEngineUtils.getZipCode(), true);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row layout is inflated and its child views looked up once, then cached in the view's
        // tag; a recycled view reuses that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_number_info_item, parent, false);
            holder = new ViewHolder();
            holder.contact_number_label = (TextView) convertView.findViewById(R.id.contact_number_label);
            holder.contact_number = (TextView) convertView.findViewById(R.id.contact_number);
            holder.recent_is_pinngleme = (ImageView) convertView.findViewById(R.id.number_is_pinngleme);
            holder.recent_is_favorite = (ImageView) convertView.findViewById(R.id.recent_is_favorite);
            holder.callButtonLayout = convertView.findViewById(R.id.call_button_layout);
            holder.messageButtonLayout = convertView.findViewById(R.id.free_message_button_layout);
            holder.onlineStatus = (TextView) convertView.findViewById(R.id.online_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LordedexMeNumber lordedexMeNumber = getItem(position);
        // A null entry returns the view without binding any field.
        if (lordedexMeNumber == null) {
            return convertView;
        }

        holder.contact_number_label.setText(LordedexMeUtils.localisationLabels(lordedexMeNumber.getLabel(), context));

        String lordedexMeNumberNumber = LordedexMeUtils.localeFormatNumber(lordedexMeNumber.getNumber());

        holder.contact_number.setText(lordedexMeNumberNumber);
        // A number counts as a member if the model flags it, or if it is a short number with a
        // profile in the profile service's map. This one flag controls both the member badge and
        // the message button.
        final boolean isOnLordedexMe = lordedexMeNumber.isLordedexMe() || (LordedexMeEngineUtils.isShortNumber(lordedexMeNumberNumber) && LordedexMeEngine.getInstance().getLordedexMeProfileService().getProfileFromMap(lordedexMeNumberNumber) != null);
        if (isOnLordedexMe) {
            holder.recent_is_pinngleme.setVisibility(View.VISIBLE);
        } else {
            holder.recent_is_pinngleme.setVisibility(View.INVISIBLE);
        }
        if (lordedexMeNumber.isFavorite()) {
            holder.recent_is_favorite.setVisibility(View.VISIBLE);
        } else {
            holder.recent_is_favorite.setVisibility(View.INVISIBLE);
        }

        // If the number cannot be normalized (null result), the call button is removed from the
        // layout, so that row has no call action.
        final String e164InternationalCall = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeNumberNumber,
                LordedexMeEngineUtils.getZipCode(), false);

        if (e164InternationalCall != null) {
            holder.callButtonLayout.setVisibility(View.VISIBLE);
        } else {
            holder.callButtonLayout.setVisibility(View.GONE);
        }
        // The click reads lordedexMeNumbers.get(position) when it fires, so it uses the list held
        // at that moment. Members go through checkandcall with the formatted number and log an
        // outgoing voice call event; other numbers open the call-out dialog with the raw number.
        holder.callButtonLayout.setOnClickListener(v -> {
            if (lordedexMeNumbers.get(position).isLordedexMe()) {
                mBaseScreen.checkandcall(lordedexMeNumberNumber, LordedexMeEngineUtils.getZipCode());
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.START_OUTGOING_CALL,AnalyticsEvents.CALL_TYPE.VOICE);
            } else {
                mBaseScreen.callOutAlertDialo(progressLayout, mainView, progressBar, true, lordedexMeNumbers.get(position).getNumber(), null);
            }
        });
        // The message listener is set only for members; for other numbers the button is GONE, so
        // it cannot be tapped.
        if (isOnLordedexMe) {
            holder.messageButtonLayout.setVisibility(View.VISIBLE);
            holder.messageButtonLayout.setOnClickListener(v -> {
                mBaseScreen.startConversation(lordedexMeNumberNumber, "",
                        lordedexMeContact, false);

            });
        } else {
            holder.messageButtonLayout.setVisibility(View.GONE);
        }
        // The recent-number color and the online status are applied only when the contact has more
        // than one number; with a single number the status line is hidden and the text color is
        // not set here.
        if (getCount() > 1) {
            String numberE164 = lordedexMeNumber.getNumber();
            String e164 = LordedexMeEngineUtils.getE164WithoutPlus(numberE164,
                    LordedexMeEngineUtils.getZipCode(), true);

            if (e164 != null && e164.equals(recentNumberE164)) {
                holder.contact_number.setTextColor(lastCallNumberColor);
            } else {
                holder.contact_number.setTextColor(defTextColor);
            }
            String onlineText = "";
            int onlineTextColor = defTextColor;
            // Status: 0 offline, 1 online, 2 busy
            switch (lordedexMeNumber.getStatus()) {
                // A busy number shows no status text, in the default color.
                case 2:
                    onlineTextColor = defTextColor;
                    onlineText = "";
                    break;
                case 1:
                    onlineText = context.getResources().getString(R.string.online);
                    onlineTextColor = mainColor;
                    break;
                case 0:
                    onlineTextColor = defTextColor;
                    // getLastActivity is read as seconds before now, and -1 leaves the text empty.
                    // For example, 3600 sets the calendar to one hour before the current time,
                    // which getFriendlyOnlineDateString then formats.
                    if (lordedexMeNumber.getLastActivity() != -1) {
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(new Date(System.currentTimeMillis() - lordedexMeNumber.getLastActivity() * 1000));
                        onlineText = DateTimeUtils.getFriendlyOnlineDateString(calendar, true);
                    }
            }
            holder.onlineStatus.setText(onlineText);
            holder.onlineStatus.setTextColor(onlineTextColor);
            holder.onlineStatus.setVisibility(View.VISIBLE);
        } else {
            holder.onlineStatus.setVisibility(View.GONE);
        }

        // For a short number, tapping the row normalizes it and checks the block list: if it is
        // not blocked the call is placed, otherwise the blocked-contact alert is shown. For any
        // other number, callVideo(false) runs before _makeCall, and the number is then saved under
        // a configuration key.
        convertView.setOnClickListener(v -> {
            if (LordedexMeEngineUtils.isShortNumber(lordedexMeNumberNumber)) {
                String e164NumberForCall = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeNumberNumber,
                        LordedexMeEngineUtils.getZipCode(), true);
                if (LordedexMeEngine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(e164NumberForCall) == null) {
                    CallHelper.makeCall(context, lordedexMeNumberNumber, e164NumberForCall,true);
                } else {
                    CallHelper.blockedContactCallOrSendMessageAlert(context, e164NumberForCall,  null);
                }
            } else {
                CallHelper.callVideo(false);
                CallHelper._makeCall(context, lordedexMeNumberNumber);
                Engine.getInstance().getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", lordedexMeNumberNumber, true);
            }
        });

        // Returns true, so the long click is marked as consumed.
        convertView.setOnLongClickListener(v -> {
            menuDialogForTextMessage(lordedexMeNumberNumber);
            return true;
        });
        return convertView;
    }

    /**
     * Builds a cancelable dialog titled with the number and holding one item; choosing item 0 puts
     * the number on the clipboard as plain text labeled "phone_number". After the dialog is shown,
     * it is registered with AlertDialogUtils.setCurrentDialog.
     */
    private void menuDialogForTextMessage(final String number) {
        AlertDialog.Builder dialog = AlertDialogUtils.getAlertDialog(context);
        dialog.setCancelable(true);
        dialog.setTitle(number);
        CharSequence[] menu = new CharSequence[]{context.getString(R.string.copy_title_message)};
        dialog.setItems(menu, (d, item) -> {
            if (item == 0) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("phone_number", number);
                clipboard.setPrimaryClip(clip);
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        AlertDialogUtils.setCurrentDialog(alertDialog);
    }

    public RelativeLayout getProgressLayout() {
        return progressLayout;
    }

    public void setProgressLayout(RelativeLayout progressLayout) {
        this.progressLayout = progressLayout;
    }

    public View getMainView() {
        return mainView;
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public TextView getBlockContactTextView() {
        return blockContactTextView;
    }

    public void setBlockContactTextView(TextView blockContactTextView) {
        this.blockContactTextView = blockContactTextView;
    }

    /**
     * Caches the row's child views so that getView does not repeat the findViewById lookups for
     * recycled rows.
     */
    private class ViewHolder {
        public LinearLayout ratesInfoActivity;
        public TextView contact_number_label;
        public TextView contact_number;
        public ImageView recent_is_pinngleme;
        public ImageView recent_is_favorite;
        public RelativeLayout callButtonLayout;
        public RelativeLayout messageButtonLayout;
        public TextView onlineStatus;
    }
}
