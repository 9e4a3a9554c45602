/*
 * Processes incoming Firebase Dynamic Links and builds outgoing share links. All persistent state
 * lives in the configuration service, reached through EngineServices. checkDeepLink resolves a
 * link from an intent, sends its query through handleQuery to screen opening or one-shot click
 * postbacks, and records who invited the user under the invited-by key. sendInvitedId later posts
 * that stored value and replaces it with NO_NEED_TO_SEND once the server accepts it. getShareLink
 * returns a per-user cached short link, or else gets an ID from the HTTP service, wraps it in a
 * long dynamic link, shortens it and caches the result. Background work runs through AsyncTask
 * executors and its results come back in onPostExecute on the main thread.
 */
package com.zalrebex.lordedex.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.zalrebex.pinngleme.LordedexMeApplication;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.io.IOException;

public class DeepLinksHandler implements EngineServices {
    public static final String TAG =
            DeepLinksHandler.class.getCanonicalName();

    /**
     * Eager singleton. The private constructor makes getInstance the only way to obtain it, and it
     * holds no instance fields.
     */
    private static final DeepLinksHandler ourInstance =
            new DeepLinksHandler();

    /**
     * Callback for getShareLink. It receives the short link string, or null when the server call
     * or the shortening fails or is cancelled.
     */
    public interface OnFinishListener {
        void onLinkGenerated(String url);
    }

    public static final String QUERY_SCREENS = "screen=";
    public static final String QUERY_CLICK_ID = "clickID=";
    public static final String QUERY_KEY_INVITE = "invite";
    public static final String QUERY_KEY_CHANNEL = "channel/";
    public static final String QUERY_NAME = "$name=";
    /**
     * Marker stored in place of a real value to mean nothing remains to send. It is compared with
     * equals against the invited-by value and the click-ID key.
     */
    public static final String NO_NEED_TO_SEND = "NO_NEED_TO_SEND";
    public static final String USER_ID_FIELD = "userID=";
    public static final String LINKS_DOMAIN_PREFIX = "https://links.example/";

    /**
     * Static and shared by all callers. It starts as a no-op, so screen links handled before
     * setScreensHandler are dropped, and the last handler set wins.
     */
    private static OpenScreenListener screensHandler = screen -> {
    };

    public static void setScreensHandler(OpenScreenListener screensHandler) {
        DeepLinksHandler.screensHandler = screensHandler;
    }

    public interface OpenScreenListener {
        void onScreenOpen(SCREEN screen);
    }

    public static DeepLinksHandler getInstance() {
        return ourInstance;
    }

    private DeepLinksHandler() {
    }

    /**
     * The success and failure listeners are scoped to the activity, so the Tasks API removes them
     * when the activity stops and a link resolved after that is not processed. Null data means the
     * intent carried no dynamic link, and nothing is stored.
     */
    public void checkDeepLink(Activity activity, Intent intent) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(activity, data -> {
                    // Read once before the link is handled. Null means no inviter has been
                    // recorded yet, which is the only case in which a new one is stored.
                    String invitedBy = getConfigurationService().getString("INVITED_BY_ID.com.beint.lordedex.core.c.b", null);
                    Uri deepLink;
                    if (data != null) {
                        deepLink = data.getLink();
                        LordedexMeLog.d(TAG, "deepLink " + deepLink.getQuery());
                        // Query routing runs before the inviter handling and independently of it,
                        // so one link can both open a screen and record an inviter.
                        if (deepLink.getQuery() != null)
                            handleQuery(deepLink);
                        if (invitedBy == null) {
                            String invitedById = getUserID(deepLink.toString());
                            if (invitedById != null) {
                                invitedById = invitedById.replace("/", "");
                                getConfigurationService().putString("INVITED_BY_ID.com.beint.lordedex.core.c.b", invitedById, true);
                                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.VIRAL_LOOP_ACTIONS.INSTALL);
                                LordedexMeLog.d(TAG, "invitedById " + invitedById);
                            } else {
                                // Without a userID parameter the raw path is stored instead, so
                                // sendInvitedId will later post that path.
                                String path = deepLink.getPath();
                                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.VIRAL_LOOP_ACTIONS.INSTALL);
                                getConfigurationService().putString("INVITED_BY_ID.com.beint.lordedex.core.c.b", path, true);
                                LordedexMeLog.d(TAG, "path " + path);
                            }
                        } else {
                            // Any value already stored, including an inviter ID not yet sent, is
                            // replaced by the marker, so only the first link received can lead to
                            // an inviter post.
                            LordedexMeLog.d(TAG, "null");
                            getConfigurationService().putString("INVITED_BY_ID.com.beint.lordedex.core.c.b", NO_NEED_TO_SEND, true);
                        }
                    }
                })
                .addOnFailureListener(activity, e -> LordedexMeLog.d(TAG, "failure"));
    }

    /**
     * The checks are ordered: a query containing screen= never reaches the click branches, and
     * clickID= takes precedence over postbackId=. Only the first match is acted on.
     */
    private void handleQuery(Uri deepLink) {
        if (deepLink != null && deepLink.getQuery() != null) {
            String finalQuery = deepLink.getQuery();
            if (finalQuery.contains(QUERY_SCREENS)) {
                queryScreens(finalQuery, deepLink);
            } else if (finalQuery.contains(QUERY_CLICK_ID)) {
                // The empty-string default keeps equals working when the key has never been
                // written. Once the marker is stored, no further click-ID postbacks are sent.
                if (!getConfigurationService().getString("MEGAPUSH_CLICK_ID_SENDED.com.beint.lordedex.core.c.b", "").equals(NO_NEED_TO_SEND)) {
                    // Only the prefix text is removed, so the query clickID=42 gives 42, but
                    // clickID=42&x=1 gives 42&x=1.
                    String clickId = finalQuery.replace(QUERY_CLICK_ID, "");
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... voids) {
                            LordedexMeLog.d("MEGAPUSH", "PREPARING TO SEND " + clickId);
                            String res = null;
                            try {
                                // An IOException leaves res null. onPostExecute still runs after
                                // either outcome and stores the marker, so this postback is
                                // attempted at most once.
                                res = LordedexMeHTTPServices.getInstance().sendPostbackToMegapush(clickId);
                                AnalyticsEventsNew.getInstance().logEventString("SENT_POSTBACK_TO_MEGAPUSH", "clickId", clickId);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return res;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            LordedexMeLog.d("MEGAPUSH", "SENDED CLICKID");
                            getConfigurationService().putString("MEGAPUSH_CLICK_ID_SENDED.com.beint.lordedex.core.c.b", NO_NEED_TO_SEND, true);
                        }
                    }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
                }
            } else if (finalQuery.contains("postbackId=")) {
                // Same one-shot pattern as the click-ID branch, but tracked by a boolean flag and
                // run on the main executor.
                if (!getConfigurationService().getBoolean("RTB_CLICK_ID_SENDED", false)) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // As in the click-ID branch, only the postbackId= text is stripped
                            // from the whole query.
                            String clickId = finalQuery.replace("postbackId=", "");
                            LordedexMeHTTPServices.getInstance().sendPostBackToRtb(clickId);
                            AnalyticsEventsNew.getInstance().logEventString("SENT_POSTBACK_TO_RTB", "clickId", clickId);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            getConfigurationService().putBoolean("RTB_CLICK_ID_SENDED", true, true);
                        }
                    }.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
                }
            }
        }
    }

    /**
     * For a channel link the path becomes a name parameter, appended with no separator. For
     * example, query screen=channel/ with path /news becomes screen=channel/$name=news, and
     * removing screen= passes channel/$name=news to SCREEN.init.
     */
    private void queryScreens(String finalQuery, Uri deepLink) {
        if (finalQuery.contains(QUERY_KEY_CHANNEL)) {
            finalQuery = finalQuery + QUERY_NAME + deepLink.getPath().replace("/", "");
        }
        screensHandler.onScreenOpen(SCREEN.init(finalQuery.replace(QUERY_SCREENS, "")));
    }

    /**
     * split treats USER_ID_FIELD as a regular expression, which here has no special characters.
     * Element 1 is everything between the first and second occurrence, including any later
     * parameters. If the link ends with userID=, split drops the trailing empty strings, index 1
     * is out of bounds, and null is returned.
     */
    private String getUserID(String delpLink) {
        if (delpLink != null && delpLink.contains(USER_ID_FIELD)) {
            try {
                String id = delpLink.split(USER_ID_FIELD)[1];
                return id;
            } catch (IndexOutOfBoundsException ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The cache key appends the current user ID, so each registered account keeps its own link. A
     * cache hit calls the listener synchronously on the calling thread.
     */
    public void getShareLink(Activity activity, OnFinishListener listener) {
        String userNumber = LordedexMeEngineUtils.getCurrentRegisteredUserId();
        String udid = getConfigurationService().getString("SHARE_LINK.com.beint.lordedex.core.c.b_" + userNumber, null);
        if (udid != null) {
            listener.onLinkGenerated(udid);
        } else {
            AsyncTask<Void, Void, ServiceResult<String>> task = new AsyncTask<Void, Void, ServiceResult<String>>() {
                @Override
                protected ServiceResult<String> doInBackground(Void... voids) {
                    ServiceResult<String> responce = getHTTPService().generateShareLink();
                    return responce;
                }

                @Override
                protected void onPostExecute(ServiceResult<String> stringServiceResult) {
                    super.onPostExecute(stringServiceResult);
                    // On success with a null activity, user or listener, nothing further happens
                    // and the listener is not called.
                    if (stringServiceResult != null && stringServiceResult.isOk()) {
                        LordedexMeLog.d(TAG, "responce " + stringServiceResult.getBody());
                        if (activity != null && userNumber != null && listener != null) {
                            generateDynamicLink(activity, userNumber, stringServiceResult.getBody(), listener);
                        }
                    } else {
                        // Any null or non-OK result is reported to the listener as null.
                        listener.onLinkGenerated(null);
                    }
                }
            };
            task.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
        }
    }

    private void generateDynamicLink(Activity activity, String userNumber, String responce, OnFinishListener listener) {
        Uri.Builder linkBuilder = new Uri.Builder();
        linkBuilder.scheme("https")
                .authority("share.example")
                .appendQueryParameter("userID", responce);
        LordedexMeLog.d(TAG, "builded " + linkBuilder.build().toString());
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(linkBuilder.build())
                .setDomainUriPrefix(LINKS_DOMAIN_PREFIX)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("IOS_BUNDLE_ID")
                        .setAppStoreId("APP_STORE_ID")
                        .build())
                .buildDynamicLink();
        LordedexMeLog.d(TAG, dynamicLink.getUri().toString());
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLongLink(dynamicLink.getUri())
                .buildShortDynamicLink(2)
                .addOnCompleteListener(activity, task -> {
                    // Cancellation is reported as null here, because the success and failure
                    // listeners are not called for a cancelled task.
                    if (task.isCanceled()) {
                        listener.onLinkGenerated(null);
                    }
                })
                .addOnSuccessListener(activity, shortDynamicLink -> {
                    Uri shortLink = shortDynamicLink.getShortLink();
                    Uri previewLink = shortDynamicLink.getPreviewLink();
                    LordedexMeLog.d(TAG, shortLink.toString());
                    // Storing under the same per-user key that getShareLink reads lets later calls
                    // return this link without network work.
                    getConfigurationService().putString("SHARE_LINK.com.beint.lordedex.core.c.b_" + userNumber, shortLink.toString(), true);
                    listener.onLinkGenerated(shortLink.toString());
                })
                .addOnFailureListener(activity, e -> {
                    e.printStackTrace();
                    listener.onLinkGenerated(null);
                });
    }

    /**
     * Builds the same kind of long link, but with a clickID parameter, and only logs its URI.
     * Nothing is shortened, stored or returned.
     */
    public void generateDynamicLink(String clickId) {
        Uri.Builder linkBuilder = new Uri.Builder();
        linkBuilder.scheme("https")
                .authority("share.example")
                .appendQueryParameter("clickID", clickId);
        LordedexMeLog.d(TAG, "builded " + linkBuilder.build().toString());
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(linkBuilder.build())
                .setDomainUriPrefix(LINKS_DOMAIN_PREFIX)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("IOS_BUNDLE_ID")
                        .setAppStoreId("APP_STORE_ID")
                        .build())
                .buildDynamicLink();
        LordedexMeLog.d(TAG, dynamicLink.getUri().toString());
    }

    public void sendInvitedId() {
        // Defaulting to the marker makes a missing key mean there is nothing to send.
        String invitedById = getConfigurationService().getString("INVITED_BY_ID.com.beint.lordedex.core.c.b", NO_NEED_TO_SEND);
        LordedexMeLog.d(TAG, invitedById);
        if (invitedById != null && !invitedById.equals(NO_NEED_TO_SEND)) {
            AsyncTask<Void, Void, ServiceResult<String>> task = new AsyncTask<Void, Void, ServiceResult<String>>() {
                @Override
                protected ServiceResult<String> doInBackground(Void... voids) {
                    return getHTTPService().sendInvitedId(invitedById);
                }

                @Override
                protected void onPostExecute(ServiceResult<String> stringServiceResult) {
                    super.onPostExecute(stringServiceResult);
                    // Only an OK result clears the value. A failed or null result leaves it
                    // stored, so a later call retries the post.
                    if (stringServiceResult != null && stringServiceResult.isOk()) {
                        LordedexMeLog.d(TAG, "post execute " + invitedById);
                        AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.VIRAL_LOOP_ACTIONS.REGISTER);
                        getConfigurationService().putString("INVITED_BY_ID.com.beint.lordedex.core.c.b", NO_NEED_TO_SEND, true);
                    }
                }
            };
            task.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
        }

    }
}
