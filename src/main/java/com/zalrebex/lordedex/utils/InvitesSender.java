/*
 * Provides default methods for sending invitations by SMS or email, for any class implementing
 * EngineServices. The SMS and email paths both ask DeepLinksHandler for a share link
 * asynchronously. They show the circleProgressLayout view while waiting and use the
 * application_link string when the link is null. The one-argument inviteBySMS builds the message
 * text and passes it to the three-argument overload, which creates and starts the SMS intent.
 * inviteBySMSPromotions instead builds an encrypted invite URL. inviteFriends offers a dialog that
 * leads to either path.
 */
package com.zalrebex.lordedex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.enums.MultySelectType;
import com.zalrebex.lordedex.screens.contacts.MultiSelectListFragment;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.List;

public interface InvitesSender extends EngineServices {
    default void inviteBySMS(@Nullable Activity activity, String phoneNumber) {
        // Returns only when both inputs are unusable; a null activity with a number still requests
        // the link, but the callback then sends nothing.
        if(activity == null && phoneNumber.isEmpty()) {
            return;
        }

        changeProgressState(activity, View.VISIBLE);

        // The callback may run on any thread, so progress changes go through changeProgressState,
        // which posts to the UI thread.
        DeepLinksHandler.getInstance().getShareLink(activity, link -> {

            LordedexMeLog.d("tag_deep" , "link " + link);

            if(activity != null) {
                if (link != null) {
                    inviteBySMS(activity, phoneNumber, activity.getString(R.string.invitation_email_text, link));
                } else {
                    inviteBySMS(activity, phoneNumber, activity.getString(R.string.invitation_email_text, activity.getString(R.string.application_link)));
                    // A new NullPointerException is created only to attach a stack trace to the
                    // log entry.
                    LordedexMeLog.e(InvitesSender.class.getName(), "dynamicLink is null ", new NullPointerException());
                }
            }
            changeProgressState(activity, View.GONE);
        });
    }

    default void inviteBySMS(@Nullable Context context, String phoneNumber, CharSequence body) {
        // With a null context the call does nothing.
        if(context == null) {
            return;
        }
        Intent sendIntent;
        // On KitKat and later, an smsto: URI with the URL-encoded number targets the default SMS
        // app when one exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phoneNumber)));

            if (defaultSmsPackageName != null)//Can be null in case that there is no default, then the user would be able to choose
            // any app that support this intent.
            {
                sendIntent.setPackage(defaultSmsPackageName);
            }
        } else //For early versions, do what worked for you before.
        {
            sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("address", phoneNumber);
        }

        // Every path puts the body in the sms_body extra.
        sendIntent.putExtra("sms_body", body);
        try {
            // Starting the activity throws when no app can handle the intent; that is logged at
            // info level, and the analytics event is sent only after a successful start.
            context.startActivity(sendIntent);
            AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.INVITE_SMS, AnalyticsEvents.ACTION.USER_INITIATIVE);
        } catch (Exception e) {
            LordedexMeLog.i("InviteBySMS", e.getMessage(), e);
        }
    }

    default void inviteBySMSPromotions(@Nullable Context context, List<String> phoneNumber, CharSequence body) {
        // Does nothing for a null or empty list or a null body.
        if (phoneNumber == null || phoneNumber.isEmpty() || body == null) return;

        // List.toString gives "[123, 456]", and stripping brackets and spaces leaves "123,456".
        String phoneNumberStr = phoneNumber.toString().replace("[", "").replace("]", "").replace(" ", "");
        String id = LordedexMeEngineUtils.getCurrentRegisteredUserId();
        // The plaintext is "userId;body;numbers", separated by semicolons.
        String encodedText = id + ";" + body + ";" + phoneNumberStr;
        // AESEncryptDecrypt keeps its key and result statically, so setKey, encrypt and
        // getEncryptedString must run in this order.
        AESEncryptDecrypt.setKey("0123456789101112");
        AESEncryptDecrypt.encrypt(encodedText);
        // Maps '+' and '/' to '-' and '_' so the string can sit in a URL path.
        String result = AESEncryptDecrypt.getEncryptedString().replace("+", "-");
        result = result.replace("/", "_");

        // The message sent is only this link, so the original body travels inside the encrypted
        // segment.
        String message = context.getString(R.string.application_link) + "/i/iz/" + result;

        // Sends one SMS intent addressed to the comma-joined numbers.
        inviteBySMS(context, phoneNumberStr, message);

    }

    /**
     * Shows a cancelable dialog with two choices: index 0 opens the contact multi-select for SMS
     * invites, and index 1 starts the email flow.
     */
    default void inviteFriends(@Nullable Activity activity) {
        if (activity != null) {
            AlertDialog.Builder dialog = AlertDialogUtils.getAlertDialog(activity);
            dialog.setTitle(R.string.send_invitation_more);
            dialog.setCancelable(true);
            CharSequence[] items = new CharSequence[] { activity.getString(R.string.invite_by_SMS), activity.getString(R.string.invite_by_mail) };

            dialog.setItems(items, (dialog1, which) -> {
                switch (which) {
                    case 0:
                        Intent intent = new Intent();
                        // Marks the multi-select screen as an INVITE_FRIENDS selection, passed
                        // under the LOAD_ONLY_NOT_PINNGLEME_CONTACTS key.
                        intent.putExtra(LordedexMeConstants.LOAD_ONLY_NOT_PINNGLEME_CONTACTS, MultySelectType.INVITE_FRIENDS);
                        // getScreenService comes from EngineServices.
                        getScreenService().showFragment(MultiSelectListFragment.class, intent, null, false);
                        break;
                    case 1:
                        inviteByMail(activity, activity.getString(R.string.send_mail));
                        break;
                }
            });
            AlertDialog alertDialog = dialog.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }

    /**
     * Posts to the UI thread so background callbacks can call it; a null activity or a missing
     * view is ignored.
     */
    default void changeProgressState(Activity activity, int visibility) {
        if(activity != null) {
            activity.runOnUiThread(() -> {
                View view = activity.findViewById(R.id.circleProgressLayout);
                if(view != null) {
                    view.setVisibility(visibility);

                }
            });
        }
    }

    default void inviteByMail(Activity activity, String warning) {
        if(activity != null) {
            changeProgressState(activity, View.VISIBLE);

            DeepLinksHandler.getInstance().getShareLink(activity, link -> {

                LordedexMeLog.d("tag_deep" , "link " + link);

                Intent intent = new Intent(Intent.ACTION_SEND);
                // An empty recipient array leaves the To field blank for the user to fill in.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.send_invitation_more));

                if (link != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invitation_email_text, link));
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invitation_email_text, activity.getString(R.string.application_link)));
                }

                intent.setType("text/plain");
                // The chooser title is the warning argument; the analytics event is logged once
                // the chooser opens, not when an app is picked.
                activity.startActivity(Intent.createChooser(intent, warning));
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.FEEDBACK_ACTION.SHARE, AnalyticsEvents.ACTION.USER_INITIATIVE);
                // Hides the progress only in this callback, so it stays visible until the link
                // request answers.
                changeProgressState(activity, View.GONE);
            });
        }
    }

}
