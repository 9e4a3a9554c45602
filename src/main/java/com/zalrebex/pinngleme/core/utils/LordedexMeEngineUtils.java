/*
 * Converts between jids, bare numbers and E.164 phone numbers, classifies conversation ids by the
 * "sid", "pid" and "gid" markers they contain, stores a string-to-integer map in shared
 * preferences, and builds localized info-message text. Phone validation goes through
 * libphonenumber. getE164 and getValidE164 return null on failure, and the isValid*, *WithoutPlus
 * and validAndGetE164Number helpers build on that null. Number checks against the HTTP service run
 * on the application's link executor, which either blocks the caller or reports back on an
 * Activity's UI thread. getInfoText fills the static userStartedConfCall format before calling
 * setInfoMessageText, so the text for a started conference call depends on that order.
 */
package com.zalrebex.pinngleme.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zalrebex.R;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Static helpers for jids, phone numbers and info-message text. The static strings below are read
 * from LordedexMeApplication.getContext() when the class is first loaded, so that context must
 * already exist before any member here is touched.
 */
public class LordedexMeEngineUtils {

    private static final String TAG = LordedexMeEngineUtils.class.getCanonicalName();

    private static final String addedSomeone = LordedexMeApplication.getContext().getString(R.string.member_you_added);
    private static final String someoneAddedMe = LordedexMeApplication.getContext().getString(R.string.member_added_you);
    private static final String someoneAddedSomebody = LordedexMeApplication.getContext().getString(R.string.member_added);
    private static final String removedSomeone = LordedexMeApplication.getContext().getString(R.string.member_you_kicked);
    private static final String someoneRemovedMe = LordedexMeApplication.getContext().getString(R.string.member_kicked_you);
    private static final String someoneRemovedSomebody  = LordedexMeApplication.getContext().getString(R.string.member_kicked);
    private static final String meLeave = LordedexMeApplication.getContext().getString(R.string.member_you_left);
    private static final String someoneLeave = LordedexMeApplication.getContext().getString(R.string.member_left);
    private static final String meChangeName = LordedexMeApplication.getContext().getString(R.string.you_changed_name);
    private static final String someoneChangeName = LordedexMeApplication.getContext().getString(R.string.member_changed_name);
    private static final String deletedMessage = LordedexMeApplication.getContext().getString(R.string.deleted_message);
    private static final String youDeletedMessage = LordedexMeApplication.getContext().getString(R.string.you_deleted_dessage);
    private static final String meChangeAvatar = LordedexMeApplication.getContext().getString(R.string.you_changed_avatar);
    private static final String someoneChangeAvatar = LordedexMeApplication.getContext().getString(R.string.member_changed_avatar);

    private static final String youLeftConfCall = LordedexMeApplication.getContext().getString(R.string.you_left_the_conf_call);
    private static final String someoneLeftConfCall = LordedexMeApplication.getContext().getString(R.string.someone_left_the_conf_call);
    private static final String youJoinConfCall = LordedexMeApplication.getContext().getString(R.string.you_join_the_conf_call);
    private static final String someoneJoinConfCall = LordedexMeApplication.getContext().getString(R.string.someone_join_the_conf_call);

    private static final String someoneChangedChannelAvatar = LordedexMeApplication.getContext().getString(R.string.channel_changed_avatar);


    private static final String confCallEnd = LordedexMeApplication.getContext().getString(R.string.conf_call_end);

    /**
     * The int stored here (1 to 4) is separate from the built-in zero-based ordinal(), so
     * CHANNEL_CONVERSATION holds 1 while its ordinal() returns 0.
     */
    public enum ConversationType {
        CHANNEL_CONVERSATION(1),
        SINGLE_CONVERSATION(2),
        GROUP_CONVERSATION(3),
        PRIVATE_CONVERSATION(4);


        int ordinal;

        ConversationType(int ordinal) {
            this.ordinal = ordinal;
        }
    }

    public static String getNumberFromJid(String jid) {
        if(jid == null) {
            return "";
        }

        if (jid.equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
            return "Lordedex";
        }

        if(jid.contains("@msg.messaging.example")) {
            return jid.substring(0, jid.indexOf("@"));
        }

        return jid;

    }

    public static String getNumberFromJidWithoutPlus(String jid) {
        if(LordedexMeStringUtils.isNullOrEmpty(jid)) {
            return null;
        }
        if (jid.equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
            return "Lordedex";
        }

        String numberFromJID = getNumberFromJid(jid);
        while (isStringStartWithSpecialCharacter(numberFromJID)) {
            numberFromJID = numberFromJID.substring(1, numberFromJID.length());
        }
        return numberFromJID;

    }

    /**
     * The domain is appended only when it is absent, so calling this again on its own result
     * returns the same string.
     */
    public static String getJidFromNumber(String number) {
        if(number == null) {
            return "";
        }

        if(!number.contains("@msg.messaging.example")) {
            return number + "@msg.messaging.example";
        }

        return number;

    }

    public static boolean isStringNullOrEmpty(String str) {
        if(str == null) {
            return true;
        }

        if(str.isEmpty()) {
            return true;
        }
        return false;
    }


    public static String getNumberFromJidWithPlus(String jid) {
        if(jid == null) {
            return "";
        }

        if (jid.equals("Lordedex")) {
            return "Lordedex";
        }

        if(jid.contains("@msg.messaging.example")) {
            String number = jid.substring(0, jid.indexOf("@"));
            if (isStringStartWithSpecialCharacter(number)) {
                return number;
            }
            return "+" + number;
        }
        if(isStringStartWithSpecialCharacter(jid)) {
            return jid;
        }
        return "+" + jid;
    }

    /**
     * The argument must be non-null, because startsWith on null throws NullPointerException.
     */
    public static boolean isStringStartWithSpecialCharacter(String str) {
        return str.startsWith("+") || str.startsWith("#") || str.startsWith("*");
    }

    /**
     * Returns the "+"-prefixed E.164 form, or null when the number is null, invalid or fails to
     * parse. With forCall set, a short number skips validation and loses one leading special
     * character, so "*123" gives "123".
     */
    public static String getE164(String number, String zipCode, boolean forCall) {
        if (number == null) {
            return null;
        }

        boolean valid = false;

        try {
            if(forCall && isShortNumber(number)) {
               if(isStringStartWithSpecialCharacter(number)) {
                   return number.substring(1);
               }
               return number;
            }

            // Numbers starting with "87" or "+87" bypass libphonenumber and count as valid;
            // "87..." only gains a "+".
            if(number.startsWith("87")) {
                number = "+" + number;
                valid = true;
            } else if(number.startsWith("+87")) {
                valid = true;
            } else {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // zipCode is read as a country calling code to pick the parsing region. A
                // non-numeric zipCode makes parseInt throw, the catch logs it, valid stays false,
                // and the method returns null.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(zipCode)));
                String intlNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                number = intlNumber != null ? phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164) : null;
                // A number that parses and formats but fails isValidNumber still ends as null
                // below.
                valid = phoneUtil.isValidNumber(phoneNumber);

            }
        } catch (Exception e) {
            LordedexMeLog.d("App", e.getMessage());
        }

        // Collapses a doubled leading plus to one, so "++123" becomes "+123".
        if(number != null && number.startsWith("++")) {
            number =  number.substring(1);
        }

        if (!valid || number == null) {
            return null;
        }
        return number;
    }

    /**
     * Follows the same steps as getE164 but has no short-number path. It also accepts one extra
     * case when libphonenumber rejects the number.
     */
    public static String getValidE164(String number, String zipCode) {
        if (number == null) {
            return null;
        }


        boolean valid = false;

        try {

            if(number.startsWith("87")) {
                number = "+" + number;
                valid = true;
            } else if(number.startsWith("+87")) {
                valid = true;
            } else {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(zipCode)));
                String intlNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                number = intlNumber != null ? phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164) : null;
                if(!phoneUtil.isValidNumber(phoneNumber) ) {
                    // numbers for country code 374 are still accepted when they have 12 characters
                    valid = (zipCode.equals("374") && number != null && number.length()==12) ? true : false;
                } else {
                    valid = true;
                }

            }
        } catch (Exception e) {
            LordedexMeLog.d(TAG, e.getMessage());
        }

        if(number != null && number.startsWith("++")) {
            number =  number.substring(1);
        }

        if (!valid || number == null) {
            return null;
        }
        return number;
    }

    /**
     * When the E.164 conversion succeeds, the result is the original input with every "+" and "-"
     * removed, not the converted number. For example, "+1-202" gives "1202". On failure, the null
     * or empty conversion result is returned.
     */
    public static String getFullNumberWithoutPlus(String number, String zipCode, boolean forCall) {
        String normalNumber = getE164WithoutPlus(number, zipCode, forCall);
        return !TextUtils.isEmpty(normalNumber) ?  number.replace("+", "").replace("-", "") : normalNumber;
    }

    /**
     * getE164 is always called with forCall false, so short numbers go through full validation
     * here. Only the single leading "+" is removed from the result.
     */
    public static String getE164WithoutPlus(String number, String zipCode, boolean forCall) {
        String e164number = getE164(number, zipCode, false);
        if (e164number != null && e164number.startsWith("+")) {
            return e164number.substring(1);
        }
        return e164number;
    }

    /**
     * Conversation ids containing "pid" or "gid" are returned untouched, and jids are first
     * reduced to their "+" number. Validation uses getValidE164, with its country-code exception,
     * and the configured zip code. A valid number comes back in plus-less E.164 form; anything
     * else comes back as it was after the jid step.
     */
    public static String validAndGetE164Number(String contactNumber){
        if(contactNumber==null){
            return contactNumber;
        }
        if(contactNumber.contains("pid")){
            return contactNumber;
        }
        if(contactNumber.contains("gid")){
            return contactNumber;
        }

        if(contactNumber.contains("@")){
            contactNumber = getNumberFromJidWithPlus(contactNumber);
        }
        boolean validNumber = isValidNumberE164(contactNumber, LordedexMeEngineUtils.getZipCode());
        if(validNumber){
            return getE164WithoutPlus(contactNumber, LordedexMeEngineUtils.getZipCode(), true);
        } else {
            return contactNumber;
        }
    }

    /**
     * Every non-digit is dropped before parsing, so "+1 (202)" gives 1202. A string with no
     * digits, or more digits than a long holds, makes Long.valueOf throw NumberFormatException.
     */
    public static long getLongFromString(String tmp, String contact) {
            String phone = tmp.replaceAll("[^0-9]", "");
            return Long.valueOf(phone);
    }

    /**
     * Unlike getE164WithoutPlus, a failed conversion returns the original input instead of null.
     */
    public static String getE164WithoutPlusAndShortNumbers(String number, String zipCode) {
        String e164number = getE164(number, zipCode, false);
        if (e164number != null && e164number.startsWith("+")) {
            return e164number.substring(1);
        }
        return number;
    }

    /**
     * Validity here follows getE164, so the 12-character exception in getValidE164 does not apply.
     */
    public static boolean isValidNumber(String number, String zipCode) {
        String e164number = getE164(number, zipCode, false);
        if (e164number == null) {
            return false;
        }

        return true;
    }

    /**
     * Validity follows getValidE164, including its 12-character exception for country code 374.
     */
    public static boolean isValidNumberE164(String number, String zipCode) {
        String e164number = getValidE164(number, zipCode);
        if (e164number == null) {
            return false;
        }

        return true;
    }

    /**
     * True only when the flag is on and the string, after one optional leading "+", "#" or "*", is
     * exactly 3 or 4 digits, e.g. "911" or "1234".
     */
    public static boolean isShortNumber(String phoneNumber) {
        if(!LordedexMeConstants.IS_SHORT_NUMBER_ENABLED) {
            return false;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Only one leading special character is removed, so "++12" keeps a "+" and fails the digit
        // check.
        if(isStringStartWithSpecialCharacter(phoneNumber)) {
            phoneNumber = phoneNumber.substring(1);
        }

        if (!TextUtils.isDigitsOnly(phoneNumber)) {
            return false;
        }

        if (phoneNumber.length() == 3 || phoneNumber.length() == 4) {
            return true;
        }

        return false;
    }

    /**
     * The map is written as one JSON string under "My_map" in the preferences file named by
     * MISSED_CALL_MAP. The remove is committed on its own before the put is committed, so the file
     * is written synchronously twice on the calling thread.
     */
    public static void saveMap(Map<String, Integer> inputMap, Context context) {
        SharedPreferences pSharedPref = context.getSharedPreferences(LordedexMeConstants.MISSED_CALL_MAP,
                Context.MODE_PRIVATE);

        if (pSharedPref != null) {
            JSONObject jsonObject = new JSONObject(inputMap);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = pSharedPref.edit();
            editor.remove("My_map").commit();
            editor.putString("My_map", jsonString);
            editor.commit();
        }
    }

    /**
     * When "My_map" is missing, the default "{}" yields an empty map. A stored value that does not
     * read back as an Integer throws ClassCastException, which is caught, so the returned map
     * holds only the entries read before it.
     */
    public static Map<String, Integer> loadMap(Context context) {
        Map<String, Integer> outputMap = new HashMap<String, Integer>();
        SharedPreferences pSharedPref = context.getSharedPreferences(LordedexMeConstants.MISSED_CALL_MAP,
                Context.MODE_PRIVATE);
        try {
            if (pSharedPref != null) {
                String jsonString = pSharedPref.getString("My_map", (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String k = keysItr.next();
                    Integer v = (Integer) jsonObject.get(k);
                    outputMap.put(k, v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputMap;
    }

    /**
     * Only exact, case-sensitive matches of "en", "ru" or "hy" are kept. Anything else, including
     * null, falls back to "en".
     */
    public static String checkLocaleLanguage(String tmp) {
        String[] languages = new String[]{"en", "ru", "hy"};

        for(int i = 0; i < languages.length; i++) {
            if(languages[i].equals(tmp)) {
                return tmp;
            }
        }

        return "en";
    }

    /**
     * Returns the available bytes on external storage. Before API 18 the int getters are cast to
     * long before multiplying, so large volumes do not overflow int.
     */
    public static Long getFreeMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return  stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } else {
            return (long) stat.getAvailableBlocks() * (long)stat.getBlockSize();
        }
    }

    /**
     * Integer division truncates, so free 1 of full 3 gives 33. A full value of zero or less gives
     * 0 instead of dividing by zero.
     */
    public static long convertToPercentage(long free, long full) {
        return full > 0 ? ((free * 100) / full) : 0;
    }

    public static String getZipCode() {
        return getZipCode("");
    }

    /**
     * Reads the zip code from the engine's configuration service and returns defaultValue when it
     * is unset.
     */
    static public String getZipCode(String defaultValue) {
        return LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_ZIP_CODE.com.beint.lordedex.core.c.b", defaultValue);
    }

    public static String getCurrentRegisteredUserId() {
        return getCurrentRegisteredUserId("");
    }

    /**
     * Reads the registered user id from configuration. getInfoText matches incoming senders
     * against this value.
     */
    public static String getCurrentRegisteredUserId(String defaultValue) {
        return LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", defaultValue);
    }

    /**
     * Reads the username from configuration. getInfoText matches message info against this value.
     */
    public static String getCurrentUser() {
        return LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
    }


    /**
     * The lookup runs on the link executor, and this thread blocks on get() until it finishes. The
     * AtomicBoolean lets the lambda hand its result back, because captured locals must be
     * effectively final. The result is false for an unconvertible number, a null or failed
     * response, an empty body, an execution error, or an interrupt, and an interrupt also restores
     * the thread's interrupt flag.
     */
    public static boolean isNumberLordedexMe(String number) {
        AtomicBoolean isLordedexMe = new AtomicBoolean(false);
        Future<?> lookup = LordedexMeApplication.getInstance().getExecutorLinks().submit(() -> {
            String zipCode = getZipCode();
            String e164WithoutPlus = LordedexMeEngineUtils.getE164WithoutPlus(number, zipCode, false);
            if (e164WithoutPlus != null) {
                List<String> lst = new ArrayList<>();
                lst.add(e164WithoutPlus);
                ServiceResult<List<String>> response = LordedexMeHTTPServices.getInstance().checkNumbersIsLordedexMe(lst, false);
                if (response != null && response.isOk()) {
                    isLordedexMe.set(response.getBody().equals("INVALID") ? false : (response.getBody().size() > 0 ? true : false));
                }
            }
        });

        try {
            lookup.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LordedexMeLog.d(TAG, e.getMessage());
        }
        return isLordedexMe.get();
    }

    /**
     * Returns at once and reports later through the callback. INVALID means the number did not
     * convert; NOT_CONNECTED means a null or failed response; PINNGLEME means a non-empty body;
     * otherwise the result is NOT_PINNGLEME.
     */
    public static void checkNumbersIsLordedexMe(String number, final NumberCheckCallback callback, Activity activity) {
        // The weak reference keeps the pending task from holding the Activity. If the Activity has
        // been collected by the time the check ends, the callback is never invoked.
        final WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);
        LordedexMeApplication.getInstance().getExecutorLinks().submit(() -> {
            NumberCheckCallback.NumberCheckResult result = NumberCheckCallback.NumberCheckResult.NOT_PINNGLEME;
            String zipCode = getZipCode();
            String e164WithoutPlus = LordedexMeEngineUtils.getE164WithoutPlus(number, zipCode, false);
            if (e164WithoutPlus == null) {
                result = NumberCheckCallback.NumberCheckResult.INVALID;
            } else {
                List<String> lst = new ArrayList<>();
                lst.add(e164WithoutPlus);
                ServiceResult<List<String>> response = LordedexMeHTTPServices.getInstance().checkNumbersIsLordedexMe(lst, false);
                if (response == null || !response.isOk()) {
                    result = NumberCheckCallback.NumberCheckResult.NOT_CONNECTED;
                } else {
                    result = response.getBody().equals("INVALID") ? NumberCheckCallback.NumberCheckResult.INVALID : (response.getBody().size() > 0 ? NumberCheckCallback.NumberCheckResult.PINNGLEME : NumberCheckCallback.NumberCheckResult.NOT_PINNGLEME);
                }
            }
            // Copied into a final local so the UI-thread lambda can capture it.
            final NumberCheckCallback.NumberCheckResult finalResult1 = result;
            if (weakActivity.get() != null) {
                weakActivity.get().runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onComplete(finalResult1);
                    }
                });
            }
        });
    }

    public interface NumberCheckCallback {
        enum NumberCheckResult {
            NOT_CONNECTED,
            NOT_PINNGLEME,
            INVALID,
            PINNGLEME
        }

        void onComplete(NumberCheckResult result);
    }

    /**
     * Holds the format for a started conference call, chosen on the most recent getInfoText call.
     * It is empty until the first call.
     */
    private static String userStartedConfCall = "";

    /**
     * Picks the template for the message type. isMe selects the "you" wording, and for joins and
     * kicks isMeInfo selects the wording addressed to the current user. In channel chats ("pid"),
     * an avatar change uses charName. Message types not listed here give "".
     */
    private static String setInfoMessageText(String senderName, String memberName, LordedexMeMessage msg,  String charName, boolean isMe, boolean isMeInfo) {
        String infoText = "";
        switch (msg.getMsgType()) {
            case ROOM_CALL_JOIN:
                infoText = isMe ? youJoinConfCall : String.format(someoneJoinConfCall, memberName);
                break;
            case ROOM_CALL_LEAVE:
                infoText = isMe ? youLeftConfCall : String.format(someoneLeftConfCall, memberName);
                break;
            case ROOM_CALL_START:
                infoText = isMe ? String.format(userStartedConfCall, "You") : String.format(userStartedConfCall, memberName);
                break;
            case ROOM_CALL_END:
                infoText = confCallEnd;
                break;
            case ROOM_CALL_DECLINE:
                infoText = "Conference call decline";
                break;
            case JOIN_ROOM:
                infoText = isMe ? String.format(addedSomeone, memberName) : (isMeInfo ? String.format(someoneAddedMe, memberName) : String.format(someoneAddedSomebody, senderName, memberName));
                break;
            case KICK_ROOM:
                infoText = isMe ? String.format(removedSomeone, memberName) : isMeInfo ? String.format(someoneRemovedMe, memberName) : String.format(someoneRemovedSomebody, senderName, memberName);
                break;
            case LEAVE_ROOM:
                infoText = isMe ? meLeave : String.format(someoneLeave, senderName);
                break;
            case CHANGE_ROOM:
                infoText = isMe ? meChangeName : String.format(someoneChangeName, memberName);
                break;
            case CHANGE_ROOM_AVATAR:
                if(msg.getChat()!=null && msg.getChat().startsWith("pid")) {
                    infoText = String.format(someoneChangedChannelAvatar, charName);
                } else {
                    infoText = isMe ? meChangeAvatar : String.format(someoneChangeAvatar, memberName);
                }
                break;
            case DELETED_MSG:
                infoText = isMe ? youDeletedMessage : deletedMessage;
                break;
        }

        return infoText;
    }

    /**
     * isMe is false when the sender is null, always true for outgoing messages, and for incoming
     * ones true only if the sender contains the registered user id. isMeInfo is true when the
     * message info contains the current username.
     */
    public static String getInfoText(LordedexMeMessage msg, String charName) {
        if(msg == null) {
            return "";
        }
        boolean isMe = msg.getFrom()==null?false:(msg.isIncoming() ? msg.getFrom().contains(LordedexMeEngineUtils.getCurrentRegisteredUserId()) : true);
        boolean isMeInfo = msg.getMsgInfo()!=null?msg.getMsgInfo().contains(LordedexMeEngineUtils.getCurrentUser()):false;

        String memberName;
        String senderName;

        String receiver = getNumberFromJidWithPlus(msg.getFrom());
        String receiverInfo = getNumberFromJidWithPlus(msg.getMsgInfo());

        // Must be set before setInfoMessageText runs, because the ROOM_CALL_START case formats
        // this field.
        userStartedConfCall =  LordedexMeApplication.getContext().getString(isMe ? R.string.you_started_conf_call : R.string.user_started_conf_call);

        // Channel messages skip contact lookups and pass empty sender and member names.
        if(msg.getChat()!=null && msg.getChat().startsWith("pid")) {
           return setInfoMessageText("", "", msg, charName, isMe, isMeInfo);
        }

        // When the contact service returns "" for a number, the "+" number is shown instead.
        senderName = LordedexMeEngine.getInstance().getContactService().getContactName(receiver);
        if (senderName.equals("")) {
            senderName = receiver;
        }

        memberName = LordedexMeEngine.getInstance().getContactService().getContactName(receiverInfo);
        if (memberName.equals("")) {
            memberName = receiverInfo;
        }

        return setInfoMessageText(senderName, memberName, msg, "", isMe, isMeInfo);
    }

    /**
     * Any jid containing "sid" counts, and a null jid is not private.
     */
    public static boolean isPrivateConversation(String jid) {
        if(jid == null) {
            return false;
        }
        return jid.contains("sid");
    }

    /**
     * Returns the third "/"-separated part, so "a/b/c" gives "c". An id with fewer than three
     * parts throws ArrayIndexOutOfBoundsException.
     */
    public static String getPidFromSid(String sid) {
        if(sid == null) {
            return "";
        }
        return sid.split("/")[2];
    }

    /**
     * Returns the part before the first "/", or the whole string when there is none.
     */
    public static String getNumberFromSid(String sid) {
        if(sid == null) {
            return "";
        }
        return sid.split("/")[0];
    }

    public static String getE164NumberFromSid(String sid) {
        if(sid == null) {
            return "";
        }
        return "+" + sid.split("/")[0];
    }

    /**
     * Takes the text between the first "pn" and any later "pn" and adds "+", so "abcpn123" gives
     * "+123". An id without "pn" throws ArrayIndexOutOfBoundsException.
     */
    public static String getE164NumberFromPid(String pid) {
        if(pid == null) {
            return "";
        }
        return "+" + pid.split("pn")[1];
    }

    /**
     * Returns true for exactly five leave, kick, decline and end types; joins and starts are
     * excluded. msg must be non-null.
     */
    public static boolean isConfCallMessages(LordedexMeMessage msg) {
        return msg.getMsgType() == LordedexMeMessage.MessageType.LEAVE_ROOM ||
                msg.getMsgType() == LordedexMeMessage.MessageType.KICK_ROOM ||
                msg.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_LEAVE ||
                msg.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_DECLINE ||
                msg.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_END;
    }

    /**
     * Only group ids containing "/" yield a value, the segment after the first "/", so
     * "gid1/123@x" gives "123@x". Any other input gives null, and a null from throws
     * NullPointerException.
     */
    public static String getJidFromLordedexMeMessageFrom(String from) {
        if(!from.contains("gid")) {
            return null;
        }

        return from.contains("/") ? from.split("/")[1] : null;
    }

    /**
     * The order of checks matters: an id containing both "sid" and "gid" is treated as private.
     * Anything without these markers is a single conversation.
     */
    public static LordedexMeEngineUtils.ConversationType getConversationType(String jid) {
        LordedexMeEngineUtils.ConversationType type;
        if(jid.contains("sid")) {
            type = LordedexMeEngineUtils.ConversationType.PRIVATE_CONVERSATION;
        } else if(jid.contains("pid")) {
            type = LordedexMeEngineUtils.ConversationType.CHANNEL_CONVERSATION;
        } else if(jid.contains("gid")) {
            type = LordedexMeEngineUtils.ConversationType.GROUP_CONVERSATION;
        } else {
            type = LordedexMeEngineUtils.ConversationType.SINGLE_CONVERSATION;
        }

        return type;
    }
}
