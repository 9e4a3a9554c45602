/*
 * Gives the app a single object for its server calls. Most methods forward to
 * HTTPServices.INSTANCE, and some of them first add the device model, app version code and start
 * permission values from LordedexMeApplication. The other methods pack their arguments into a map
 * of string form fields, with objects and lists turned into JSON text by Jackson, and call
 * getResponse. getResponse either posts the form through one shared Apache DefaultHttpClient, or
 * sends the map as JSON through LordedexMeWrapper and blocks until
 * LordedexMeRequestServiceCallBack hands back the reply through the static requestMap.
 * setRegistrationInfo parses a cookie from its argument and installs it in the Apache client's
 * cookie store, in HTTPServices and in shared preferences; stop and clearCookies empty only the
 * Apache store.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.HTTPServices;
import com.zalrebex.pinngleme.core.SyncOfflineResponceModel;
import com.zalrebex.pinngleme.core.model.channel.CreateChannelDataItem;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContactsSet;
import com.zalrebex.pinngleme.core.model.contact.UpdateContact;
import com.zalrebex.pinngleme.core.model.contact.UpdatedContactFromServer;
import com.zalrebex.pinngleme.core.model.http.AppBonus;
import com.zalrebex.pinngleme.core.model.http.AudioProcessSettings;
import com.zalrebex.pinngleme.core.model.http.CallBackCallOutPriceName;
import com.zalrebex.pinngleme.core.model.http.CountryPriceItem;
import com.zalrebex.pinngleme.core.model.http.GetFreeMinutesItem;
import com.zalrebex.pinngleme.core.model.http.HashtagBean;
import com.zalrebex.pinngleme.core.model.http.ListItem;
import com.zalrebex.pinngleme.core.model.http.LoginResultItem;
import com.zalrebex.pinngleme.core.model.http.MissedCall;
import com.zalrebex.pinngleme.core.model.http.LordedexMeRoamingNumber;
import com.zalrebex.pinngleme.core.model.http.LordedexMeUserBalance;
import com.zalrebex.pinngleme.core.model.http.RateRequestItem;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.http.StickerListItem;
import com.zalrebex.pinngleme.core.model.http.StickersServiceResultItem;
import com.zalrebex.pinngleme.core.model.http.UserProfileObject;
import com.zalrebex.pinngleme.core.model.http.VkShareLIstItem;
import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObjectHttp;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessage;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessageLikes;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeOfflineMessageItem;
import com.zalrebex.pinngleme.core.model.sms.ReportMessage;
import com.zalrebex.pinngleme.core.model.v2.server.ChannelByCategoryId;
import com.zalrebex.pinngleme.core.model.v2.server.ChannelsWithCategory;
import com.zalrebex.pinngleme.core.services.ILordedexMeHTTPService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeServicesURI;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.zalrebex.pinngleme.core.wrapper.RequestCallBack;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import retrofit2.Call;

/**
 * Request layer for the server API. Methods that delegate to HTTPServices.INSTANCE ignore their
 * rtmp flag. Methods built on getResponse send form fields over the Apache client, or a JSON
 * request through LordedexMeWrapper when rtmp is true. They report failure as null.
 */
public class LordedexMeHTTPServices implements ILordedexMeHTTPService {

    public ServiceResult<LordedexMeContactsSet> importContacts(Collection<LordedexMeContact> contacts) throws IOException {
        return null;
    }

    public ServiceResult<List<LordedexMeContact>> updateContacts(Collection<LordedexMeContact> contacts) throws IOException {
        return null;
    }

    /**
     * Log tag for most messages here: the canonical name of this class.
     */
    private static final String TAG = LordedexMeHTTPServices.class.getCanonicalName();
    /**
     * One client shared by sendPost and sendPostByteData. Its cookie store holds the cookie
     * installed by setRegistrationInfo until clearCookies empties it. importContacts0 replaces its
     * params object for the length of one call.
     */
    DefaultHttpClient httpClient;
    /**
     * Passed to every execute call, so all posts share one execution context alongside the
     * client's cookie store.
     */
    HttpContext localContext;
    private static final int SHORT_CONNECTION_TIME_OUT = 10 * 1000;
    /**
     * Connect and socket timeout in milliseconds, 20 * 1000 = 20 000, set in the constructor and
     * set again after a contact import.
     */
    private static final int DEFAULT_CONNECTION_TIME_OUT = 20 * 1000;
    private static final int LOCATION_REQUEST_CONNECTION_TIME_OUT = 20 * 1000;
    /**
     * How long the RTMP branch of getResponse waits for a reply before giving up with null: 20 000
     * ms, whatever HTTP timeout is in force.
     */
    private static final int RTMP_REQUEST_WAIT_TIME = 20 * 1000;
    /**
     * Timeout used only while importContacts0 runs: 4 * 60 * 1000 = 240 000 ms, that is four
     * minutes, for both connect and socket reads.
     */
    private static final int IMPORT_CONTACTS_REQUEST_CONNECTION_TIME_OUT = 4 * 60 * 1000;
    /**
     * Pending RTMP requests by key. getResponse puts a monitor here before sending. The callback
     * removes it when the reply comes, and getResponse's finally removes it too, so an entry never
     * outlives its request. A key maps to one monitor at a time, so keys must differ among
     * requests in flight. The map is wrapped as synchronized because the waiting thread and the
     * callback both put and remove entries.
     */
    static Map<String, LordedexMeRequestMonitor> requestMap = Collections.synchronizedMap(new HashMap<String, LordedexMeRequestMonitor>());
    /**
     * Key of the RTMP request started last. A reply whose key is "blockcontacts" is matched
     * through this value rather than its own key.
     */
    private static String uniqueType = "";

    /**
     * Lazy creation with double-checked locking. The first read skips the lock once an instance
     * exists. The second read inside the lock stops two threads that both saw null from each
     * building an instance and each installing a request callback.
     */
    public static LordedexMeHTTPServices getInstance() {
        LordedexMeHTTPServices instance = sInstance;
        if (instance == null) {
            synchronized (LordedexMeHTTPServices.class) {
                instance = sInstance;
                if (instance == null) {
                    instance = new LordedexMeHTTPServices();
                    sInstance = instance;
                }
            }
        }
        return instance;
    }

    /**
     * Volatile, so a thread that reads it outside the lock in getInstance sees a fully constructed
     * instance and not a half-set one.
     */
    private static volatile LordedexMeHTTPServices sInstance = null;
    /**
     * Each construction installs a new request callback in LordedexMeWrapper; getInstance makes
     * that happen once.
     */
    protected LordedexMeHTTPServices() {
        // The connect and read timeouts are both 20 seconds; these params stay on the client until
        // importContacts0 swaps them.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTION_TIME_OUT);
        HttpConnectionParams.setSoTimeout(params, DEFAULT_CONNECTION_TIME_OUT);

        // The client keeps its own cookie store, which sendPost and sendPostByteData rely on to
        // send the session cookie.
        httpClient = new DefaultHttpClient(params);
        localContext = new BasicHttpContext();
        LordedexMeWrapper.setRequestCallBack(new LordedexMeRequestServiceCallBack());

    }

    /**
     * Receives RTMP replies from LordedexMeWrapper and hands each one to the getResponse call
     * waiting on its key.
     */
    static class LordedexMeRequestServiceCallBack implements RequestCallBack {

        /**
         * Removing the monitor before notifying means a second reply with the same key finds
         * nothing and is dropped. json is filled before notifyAll, so the waiter sees the text
         * when it wakes. If the reply beats the waiter into wait, the null check in getResponse
         * skips the wait.
         */
        @Override
        public void OnRequestEvent(String key, String value) {
            LordedexMeRequestMonitor monitor;
            // A reply keyed "blockcontacts" is looked up by uniqueType, the key of the most recent
            // RTMP request, and not by the key it arrived with.
            if (key.equals("blockcontacts")) {
                monitor = LordedexMeHTTPServices.requestMap.remove(LordedexMeHTTPServices.uniqueType);
            } else {
                monitor = LordedexMeHTTPServices.requestMap.remove(key);
            }

            // A null monitor means no request is waiting under that key, because it timed out and
            // was removed or the key was never used; the reply is then discarded.
            if (monitor != null) {
                monitor.json = value;
                synchronized (monitor) {
                    monitor.notifyAll();
                }
            }
        }

    }

    /**
     * Lock object and mailbox for one RTMP request. getResponse waits on it, and json stays null
     * until the callback stores the reply text.
     */
    static class LordedexMeRequestMonitor {
        public String json = null;
    }

    /**
     * Takes text holding a JSON pair whose value is a Set-Cookie style header and turns it into a
     * BasicClientCookie. When no such pair is found it falls back to a throttled re-login.
     * Example: {"k":"SID=abc; Path=/; Max-Age=3600"} gives cookie SID with value abc, path /, and
     * expiry one hour from now.
     */
    public void setRegistrationInfo(String info) {
        // Every whitespace character and every backslash is stripped first. Escaped quotes become
        // plain quotes, and values lose their inner spaces, so "a b" turns into "ab". The split
        // below can then look for the quote-colon-quote sequence with no spaces in it.
        String finalInfo = info.replaceAll("\\s+", "").replace("\\", "");

        // The text after the first quote-colon-quote is taken as the cookie header. In the example
        // s[1] is SID=abc;Path=/;Max-Age=3600"}, and any later pairs in the text are ignored.
        String[] s = finalInfo.split("\":\"");
        // With no pair found, no cookie is set. The stored credentials are passed to
        // registerLoginUser instead, at most once per 2000 ms as tracked by lastTime.
        if (s.length < 2) {
            String userName = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
            String pass = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", "pn123456");
            Long runTime = System.currentTimeMillis();
            // Example: a call at 10 500 ms after a login at 9 000 ms gives 1 500, which is not
            // above 2000, so nothing is sent. lastTime moves only when a login is actually sent.
            if (runTime - lastTime > 2000) {
                registerLoginUser(userName, pass, "4.4.0");
                lastTime = runTime;
            }
            return;
        }
        String cookie = s[1];
        // Drops the last two characters, the closing quote and brace in the example, leaving
        // SID=abc;Path=/;Max-Age=3600. A value shorter than two characters throws
        // StringIndexOutOfBoundsException.
        String fCookie = cookie.substring(0, cookie.length() - 2);
        // The first semicolon-separated part is name=value; each later part is an attribute.
        String[] tmpCookieInfo = fCookie.split(";");
        // If the first part has no equals sign, reading scookieInfo[1] throws. If the value itself
        // contains an equals sign, only the text before it is kept, so a=b=c gives name a and
        // value b.
        String[] scookieInfo = tmpCookieInfo[0].split("=");
        String nm = scookieInfo[0];
        String dt = scookieInfo[1];
        nm = nm.trim();
        dt = dt.trim();
        BasicClientCookie c = new BasicClientCookie(nm, dt);

        // Attribute names are matched ignoring case. HttpOnly is skipped and Secure sets the flag.
        // A part that does not split into exactly two pieces is ignored, and unknown names such as
        // Expires are dropped, so only Max-Age sets an expiry.
        for (int i = 1; i < tmpCookieInfo.length; ++i) {
            String tmpExpDt = tmpCookieInfo[i].trim();
            String[] tInfo = tmpExpDt.split("=");
            String tName = tInfo[0].trim();
            if (tName.equalsIgnoreCase("httponly")) {
                continue;
            } else if (tName.equalsIgnoreCase("secure")) {
                c.setSecure(true);
                continue;
            }else if (tInfo.length != 2){
                continue;
            }else {
                String tVal = tInfo[1].trim();
                if (tName.equalsIgnoreCase("max-age")) {
                    // Max-Age counts seconds from now: Max-Age=3600 gives now + 3 600 000 ms. A
                    // value that is not a number throws NumberFormatException, which leaves this
                    // method with no cookie stored.
                    long time = TimeUnit.SECONDS.toMillis(Long.parseLong(tVal));
                    time += System.currentTimeMillis();
                    c.setExpiryDate(new Date(time));
                } else if (tName.equalsIgnoreCase("domain")) {
                    // Any Domain attribute is kept only briefly, because the service host
                    // overwrites it below.
                    c.setDomain(tVal);
                } else if (tName.equalsIgnoreCase("path")) {
                    c.setPath(tVal);
                } else if (tName.equalsIgnoreCase("comment")) {
                    c.setComment(tVal);
                }
            }
        }

        final String domain = LordedexMeServicesURI.SERVICE_DOMANE;
        // Example: a SERVICE_DOMANE of host:8443 splits into host and 8443, and arr[0] is host. A
        // value with no colon yields itself as arr[0].
        final String[] arr = domain.split(":");

        // the cookie domain is the service host without its port
        if (arr.length > 0) {
            c.setDomain(arr[0]);
        } else {
            c.setDomain(domain);
        }

        // Emptying the store first makes this cookie the only one the Apache client sends,
        // whatever names the old cookies had.
        clearCookies();
        String userName = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
        String pass = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", "pn123456");

        // HTTPServices gets the same cookie, converted to an OkHttp cookie, for the services root
        // path, so both client stacks hold one session.
        HTTPServices.INSTANCE.setCookie(createNonPersistentCookie(c), LordedexMeServicesURI.LORDEDEX_SERVICES_ROOT_PATH);

        // Added after the clear above, so sendPost and sendPostByteData send just this cookie.
        httpClient.getCookieStore().addCookie(c);

        Context context = LordedexMeApplication.getContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The cookie is saved as Gson JSON under the key Cookie. commit writes synchronously, so
        // the value is stored before the method returns.
        Gson gson = new Gson();
        String json = gson.toJson(c);
        editor.putString("Cookie", json);
        editor.commit();
        LordedexMeLog.d(TAG, "Http cookie set");
    }

    /**
     * Copies domain, name, path and value into an OkHttp cookie. The expiry is set only when the
     * source has one, and OkHttp treats a cookie without expiresAt as a session cookie. The secure
     * flag carries over.
     */
    private ArrayList<Cookie> createNonPersistentCookie(BasicClientCookie c) {
        Cookie.Builder builder = new Cookie.Builder();
        if(c != null) {
            builder
                    .domain(c.getDomain())
                    .name(c.getName())
                    .path(c.getPath())
                    .value(c.getValue());
            if(c.getExpiryDate() != null) {
                builder.expiresAt(c.getExpiryDate().getTime());
            }
            if(c.isSecure()) {
                builder.secure();
            }
        }

        // The result is always a list holding exactly one cookie.
        ArrayList<Cookie> list = new ArrayList<>();
        list.add(builder.build());
        return list;
    }

    /**
     * Time in milliseconds of the last re-login sent from setRegistrationInfo. It starts at 0, so
     * the first fallback always passes the 2-second check.
     */
    private Long lastTime = 0L;

    /**
     * Empties only the Apache client's store; the copy handed to HTTPServices and the one saved in
     * preferences are left as they are.
     */
    public void clearCookies() {
        httpClient.getCookieStore().clear();
    }

    /**
     * Reads the post body as text and logs each line, then the lines joined without their line
     * breaks.
     */
    private void HTTPpostToLog(HttpPost post) throws IOException {
        InputStream inputStream = post.getEntity().getContent();
        Log.d("Vivek", inputStream.toString());
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String line = "";
        StringBuilder total = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null) {
            Log.d("LordedexMeHTTPServices", "s: " + line);
            total.append(line);
        }
        Log.d("LordedexMeHTTPServices", "sb:  " + total + " ");

    }

    /**
     * Form-encodes postData and posts it through the shared client and context, so stored cookies
     * go with it. If execute fails the exception is logged and the method returns null. Reading
     * the body can still throw IOException. The HTTP status is not checked, so an error page comes
     * back as ordinary data.
     */
    protected byte[] sendPost(String url, Map<String, String> postData) throws IOException {
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | sendPost() | " + url + " | : " + 1);
        long startTime = System.currentTimeMillis();

        // Set on every call; this also restores the cookie policy after importContacts0 has given
        // the client a new params object.
        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "rfc2109");

        HttpPost httpPost = new HttpPost(url);
        // The same browser-like headers go on every post; Accept-Charset asks for UTF-8 replies.
        httpPost.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.15 (KHTML, like Gecko) Chrome/24.0.1295.0 Safari/537.15");
        httpPost.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        httpPost.setHeader("Accept-Charset", "utf-8");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Field order follows the map's iteration order; for the HashMaps built in this class that
        // order is not fixed.
        for (Map.Entry<String, String> data : postData.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(data.getKey(), data.getValue()));
        }

        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | sendPost() | " + url + " | : " + 2);
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | sendPost() | " + url + " | : " + 3);
        // UTF-8 form encoding: a space becomes + and each byte outside the unreserved characters
        // becomes a %XX escape.
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
        httpPost.setEntity(entity);

        byte[] responseData = null;
        HttpResponse response = null;
        try {
            LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | sendPost() | " + url + " | : " + 4);
            // Any exception here, including a timeout after 20 seconds, leaves response null, so
            // the caller gets null and not an exception.
            response = httpClient.execute(httpPost, localContext);


            // Elapsed time is truncated to whole seconds, so 19 999 ms is logged as 19S.
            LordedexMeLog.i("log_sendPost_end", "TIME - " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()-startTime) + "S  " + url);
        } catch (Exception e) {

            LordedexMeLog.e("log_sendPost_error", "TIME - " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()-startTime) + "S Messages -> " + e.getMessage() + " ||| " + e.getLocalizedMessage() + "  __fail__   " + url);
        }

        if (response != null) {
            // Reads the whole reply body into memory as one array.
            responseData = EntityUtils.toByteArray(response.getEntity());
        }
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | sendPost() | " + url + " | : " + 5);

        return responseData;

    }
    /**
     * Posts data as a raw body: its bytes in the platform default charset, which is UTF-8 on
     * Android, with no Content-Type header set. Unlike sendPost, exceptions from execute are not
     * caught here and reach the caller.
     */
    protected byte[] sendPostByteData(String url, String data) throws IOException {
        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "rfc2109");
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.15 (KHTML, like Gecko) Chrome/24.0.1295.0 Safari/537.15");
        httpPost.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        httpPost.setHeader("Accept-Charset", "utf-8");
        byte[] bytes = data.getBytes();

        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        httpPost.setEntity(entity);

        HttpResponse response = null;
        byte[] responseData = null;
        response = httpClient.execute(httpPost, localContext);
        if (response != null) {
            responseData = EntityUtils.toByteArray(response.getEntity());
        }
        return responseData;
    }

    /**
     * Posts jsonBody raw and maps the reply into ref's type with Jackson, ignoring unknown
     * properties. Any failure, including a null reply body, is logged and returns null.
     */
    protected <T> T getResponseByteData(String urlRequest, String jsonBody, TypeReference ref) {
        try {
            T responseObject;
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            LordedexMeLog.i(TAG, "___getResponseByteData___!!!!!getResponse HTTP start URL=" + urlRequest);
            byte[] response = sendPostByteData(urlRequest, jsonBody);
            String responseString = new String(response);
            LordedexMeLog.i(TAG, "!!!!!getResponse HTTP end =" + responseString);
            responseObject = (T) mapper.readValue(response, ref);
            return responseObject;
        } catch (Exception e) {
            // getMessage is null for many exceptions, for example the NullPointerException from
            // new String on a null reply, so a placeholder text is logged instead.
            String error = e.getMessage();
            if (error == null) {
                error = "NullPointerException";
            }
            LordedexMeLog.e(TAG, error);
            LordedexMeLog.i(TAG, error, e);
            return null;
        }
    }

    /**
     * Sends the request over HTTP when rtmp is false, or through LordedexMeWrapper when it is true,
     * then parses the reply into ref's type. Every failure returns null rather than throwing.
     */
    protected <T> T getResponse(String urlRequest, Map<String, String> parameters, TypeReference ref, boolean rtmp) {
        // HTTP branch: the form goes through sendPost and the reply is mapped by Jackson, with
        // fields the target type lacks ignored.
        if (!rtmp) {
            try {
                T responseObject;
                ObjectMapper mapper = new ObjectMapper();

                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                LordedexMeLog.i(TAG, "____getResponse____!!!!!getResponse HTTP start URL=" + urlRequest + "");
                // sendPost returns null when execute fails. new String then throws
                // NullPointerException, and the catch below turns that into a null result.
                byte[] response = sendPost(urlRequest, parameters);

                String responseString = new String(response);
                LordedexMeLog.i(TAG, "!!!!!getResponse HTTP end =" + responseString + "");

                // The reply is searched as plain text for this message. On a match,
                // registerLoginUser is called with the stored credentials, but this reply is still
                // parsed and returned; the request is not sent again.
                if ((responseString.contains("User is not logged in")) == true) {
                    String userName = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
                    String password = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", null);
                    registerLoginUser(userName, password, "4.4.0");
                }
                // The cast is unchecked. If ref does not match the type the caller declared, the
                // ClassCastException only appears where the caller uses the value.
                responseObject = (T) mapper.readValue(response, ref);

                return responseObject;
            } catch (Exception e) {
                String error = e.getMessage();
                if (error == null) {
                    error = "NullPointerException";
                }
                LordedexMeLog.e(TAG, error);
                LordedexMeLog.i(TAG, error, e);
                return null;
            }
        } else {
            // RTMP branch: the request goes through LordedexMeWrapper and this thread blocks until
            // the callback fills the monitor or the wait runs out.
            Random rand = new Random();

            // nextInt(255) yields 0 to 254, so the key is a decimal string such as "37". It names
            // the request both in requestMap and in the reply from the wrapper.
            int n = rand.nextInt(255);
            final String requestKey = String.valueOf(n);
            // Stored before the request goes out, so a "blockcontacts" reply can be matched even
            // if it arrives at once.
            uniqueType = requestKey;

            try {

                // Without a registered signalling connection, no request is sent and null is
                // returned at once. The finally still runs and removes a key that was never put.
                if (!LordedexMeEngine.getInstance().getSignallingService().isRegistered()) {
                    LordedexMeLog.i(TAG, "!!!!!HTTP SERVICE  httpRequest engine is NOT CONNECTED skipping");
                    return null;
                }

                ObjectMapper mapper = new ObjectMapper();
                LordedexMeRequestMonitor monitor = new LordedexMeRequestMonitor();
                // The form fields become one JSON object of string values, for example
                // {"number":"123"}.
                String json = mapper.writeValueAsString(parameters);
                // The monitor is registered before httpRequest is called, so a reply that comes
                // back at once still finds it.
                requestMap.put(requestKey, monitor);
                LordedexMeLog.i(TAG, "!!!!!getResponse RTMP start URL=" + urlRequest);
                LordedexMeWrapper.httpRequest(requestKey, urlRequest, json);

                // the answer arrives through LordedexMeRequestServiceCallBack
                synchronized (monitor) {
                    // The null check covers a reply that came before this block: its notifyAll
                    // found no waiter, and waiting would then take the full 20 seconds. wait
                    // releases the lock so the callback can take it to notify. It is one timed
                    // wait, not a loop, so an early wakeup with json still null ends in a null
                    // result.
                    if (monitor.json == null) {
                        monitor.wait(RTMP_REQUEST_WAIT_TIME);
                    }
                }

                LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | getResponse() | " + urlRequest + " | : " + 2);
                LordedexMeLog.i(TAG, "!!!!!getResponse RTMP end");

                // This mapper keeps Jackson's default of failing on unknown properties, so a reply
                // with fields the target type lacks throws and the method returns null.
                ObjectMapper mapperResp = new ObjectMapper();
                // Still null here means no reply came within RTMP_REQUEST_WAIT_TIME.
                if (monitor.json == null) {
                    return null;
                }
                LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | getResponse() | " + urlRequest + " | : " + 3);
                T respParsed = (T) mapperResp.readValue(monitor.json, ref);
                return respParsed;
            } catch (Exception e) {
                String error = e.getMessage();
                if (error == null) {
                    error = "NullPointerException";
                }
                LordedexMeLog.e("HTTP_REQUEST_FAIL", error + "  " + urlRequest);

                return null;
            } finally {
                // Runs on success, timeout and failure alike, so a reply that arrives late finds
                // no monitor and is dropped.
                requestMap.remove(requestKey);
            }
        }
    }

    /**
     * Follows the HTTP branch of getResponse, including the logged-out check, but parses the reply
     * text with Gson using ref's type. Gson maps fields by name and skips JSON fields the type
     * lacks. Any failure, including a null reply, returns null.
     */
    public <T> T getResponseUsingGson(String urlRequest, Map<String, String> parameters, TypeReference ref) {
        try {
            T responseObject;
            ObjectMapper mapper = new ObjectMapper();

            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            LordedexMeLog.i(TAG, "____getResponse____!!!!!getResponse HTTP start URL=" + urlRequest + "");
            byte[] response = sendPost(urlRequest, parameters);

            String responseString = new String(response);
            LordedexMeLog.i(TAG, "!!!!!getResponse HTTP end =" + responseString + "");

            if ((responseString.contains("User is not logged in")) == true) {
                String userName = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
                String password = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", null);

                registerLoginUser(userName, password, "4.4.0");
            }
            Long currentTime = System.currentTimeMillis();
            Gson gson = new Gson();
            responseObject = gson.fromJson(responseString, ref.getType());

            return responseObject;
        } catch (Exception e) {
            String error = e.getMessage();
            if (error == null) {
                error = "NullPointerException";
            }
            LordedexMeLog.e("HTTP_REQUEST_FAIL", "Gson_ " + error + "  " + urlRequest);

            return null;
        }
    }


    /**
     * Reports false and does no setup; the client is ready from construction.
     */
    @Override
    public boolean start() {

        return false;
    }

    /**
     * Sends the number and the request flags together with the device model, app version code and
     * start permission values taken from LordedexMeApplication.
     */
    public ServiceResult<String> receiveCallOrSmsFromServer(String number, boolean call, boolean sms, boolean resending, String flashCall) {
        String model = LordedexMeApplication.getModelSDKString();
        String code = String.valueOf(LordedexMeApplication.getVersionCode());
        String permission = LordedexMeApplication.getStartPermissionsValues();

        return HTTPServices.INSTANCE.receiveCallOrSmsRegister(number, call, sms, resending, flashCall, code, model, permission);
    }

    /**
     * clientToken is passed through unchanged.
     */
    public ServiceResult<SyncOfflineResponceModel> getSyncUpdate(String clientToken) {
        return HTTPServices.INSTANCE.getSyncUpdates(clientToken);
    }

    /**
     * The pin goes out with the same device fields as receiveCallOrSmsFromServer.
     */
    public ServiceResult<String> sendPinCode(String number, String pinCode) {
        String model = LordedexMeApplication.getModelSDKString();
        String code = String.valueOf(LordedexMeApplication.getVersionCode());
        String permission = LordedexMeApplication.getStartPermissionsValues();

        return HTTPServices.INSTANCE.sendPinCodeToServer(number, pinCode, code, model, permission);
    }

    public ServiceResult<String> signIn(String username, String password) {
        return HTTPServices.INSTANCE.signIn(username, password);
    }

    public ServiceResult<LoginResultItem> registerLoginUser(String userId, String password, String xmppServer) {
        String model = LordedexMeApplication.getModelSDKString();
        String code = String.valueOf(LordedexMeApplication.getVersionCode());
        String permission = LordedexMeApplication.getStartPermissionsValues();
        return null;
    }

    public ServiceResult<ChannelInfoObjectHttp> getChannelInfo(String channelid) {
        return HTTPServices.INSTANCE.getChannelInfo(channelid);
    }

    /**
     * Always uses the HTTP branch, since false is passed, so it does not depend on the signalling
     * registration check that the RTMP branch makes.
     */
    public ServiceResult<String> loginOld(String userName, String password) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("username", userName);
        parameters.put("password", password);
        ServiceResult<String> result = getResponse(LordedexMeServicesURI.LOGIN, parameters, new TypeReference<ServiceResult<String>>() {
        },false);
        return result;
    }

    public ServiceResult<String> generateShareLink() {

        return HTTPServices.INSTANCE.generateShareLink();

    }

    public ServiceResult<String> sendInvitedId(String id) {

        return HTTPServices.INSTANCE.sendInviteId(id);
    }

    public ServiceResult<String> generateNewPassword(String phoneNumber){

        return HTTPServices.INSTANCE.generateNewPassword(phoneNumber);
    }

    public ServiceResult<String> sendReportMessage(ReportMessage reportMessage) {
        return HTTPServices.INSTANCE.sendReportMessage(reportMessage);
    }

    public ServiceResult<String> deleteConversation(String jid) {
        return HTTPServices.INSTANCE.deleteConversation(jid);
    }

    public ServiceResult<String> addToBlockList(List<String> list) throws IOException {
        return HTTPServices.INSTANCE.addBlockedNumbers(list);
    }

    public ServiceResult<String> removeFromBlockList(List<String> list) throws IOException {
        return HTTPServices.INSTANCE.removeBlockedNumbers(list);
    }

    public String sendPostbackToMegapush(String allPostBackStr) throws IOException {
        return HTTPServices.INSTANCE.sendPostbackToMegapush(allPostBackStr);
    }
    public void sendPostBackToRtb(String allPostBack) {
        HTTPServices.INSTANCE.sendPostbackToRtb(allPostBack);
    }

    /**
     * The numbers go as one JSON array string in the contacts field, for example ["111","222"],
     * next to the action. The server's integer body becomes a Boolean: 1 gives true and any other
     * value false. A missing body leaves the Boolean null, and a null reply gives null.
     */
    public ServiceResult<Boolean> blockOrRemoveBlockContact(List<String> list, String action, boolean rtmp) throws IOException {

        Map<String, String> parameters = new HashMap<String, String>();
        ObjectMapper mapper = new ObjectMapper();
        String json = mapper.writeValueAsString(list);
        parameters.put("contacts", json);
        parameters.put("action", action);
        ServiceResult<Boolean> responseList = null;
        // On the RTMP branch this request's reply may come back keyed "blockcontacts", and the
        // callback then matches it through uniqueType.
        ServiceResult<Integer> result = getResponse(LordedexMeServicesURI.BLOCK_CONTACT_REMOVE_BLOCK_CONTACT, parameters, new TypeReference<ServiceResult<Integer>>() {
        }, rtmp);
        if (result != null) {
            responseList = new ServiceResult<>();
            responseList.setMessage(result.getMessage());
            responseList.setStatus(result.getStatus());
            if (result.getBody() != null) {
                responseList.setBody(result.getBody() == 1);
            }

        }
        return responseList;
    }

    public ServiceResult<String> enterReferralCode(String code, boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.enterReferralCode(code);
    }

    public ServiceResult<Boolean> enterPromoCode(String code, boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.enterPromoCode(code);
    }


    /**
     * Clears the Apache client's cookies, so later form posts go without the session cookie until
     * setRegistrationInfo runs again. It always reports false.
     */
    @Override
    public boolean stop() {
        clearCookies();
        LordedexMeLog.i(TAG, "stop");

        return false;
    }

    public ServiceResult<List<String>> getBlockContactsList() throws IOException {
        return HTTPServices.INSTANCE.getBlockedNumbers();
    }

    /**
     * countryName is appended to the URL as a path segment as it is, with no encoding; the form
     * map stays empty.
     */
    public ServiceResult<RateRequestItem> getCountrysList(String countryName, boolean rtmp) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        ObjectMapper mapper = new ObjectMapper();
        ServiceResult<RateRequestItem> result = getResponse(LordedexMeServicesURI.GET_RATES_COUNTRY_LIST + "/" + countryName, parameters, new TypeReference<ServiceResult<RateRequestItem>>() {
        }, rtmp);
        return result;
    }

    public ServiceResult<List<HashtagBean>> getHashtagsList(String languageCode, boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.getHashtagsList(languageCode);
    }

    public ServiceResult<CallBackCallOutPriceName> getNumberPriceForCallOutCallBack(String phone, boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.getNumberPriceForCallOutCallBack(phone);
    }

    /**
     * The code is sent in the country field while the name goes into the URL path, so both reach
     * the server.
     */
    public ServiceResult<CountryPriceItem> getChooseCountryInfo(String countryCode, String countryName, boolean rtmp) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        ObjectMapper mapper = new ObjectMapper();
        parameters.put("country", countryCode);


        ServiceResult<CountryPriceItem> result = getResponse(LordedexMeServicesURI.GET_CHOOSE_COUNTRY_INFO + "/" + countryName, parameters, new TypeReference<ServiceResult<CountryPriceItem>>() {
        }, rtmp);
        return result;
    }

    public ServiceResult<Boolean> shareAndGetFreeSticker(String userId, String stickerId, String token, String txt, boolean rtmp) throws IOException {

        return HTTPServices.INSTANCE.shareAndGetFreeSticker(userId, stickerId, token, txt);
    }

    /**
     * The friend list and the completed item are each sent as JSON text in their own field, and
     * userId goes under the name promotionId.
     */
    public ServiceResult<Boolean> sendUserFrend(List<ListItem> siresultList, ListItem comleteItem, String userId, boolean rtmp) throws IOException {

        Map<String, String> parameters = new HashMap<String, String>();
        ObjectMapper mapper = new ObjectMapper();

        parameters.put("friends", mapper.writeValueAsString(siresultList));
        parameters.put("user", mapper.writeValueAsString(comleteItem));
        parameters.put("promotionId", userId);


        ServiceResult<Boolean> result = getResponse(LordedexMeServicesURI.SET_USER_FRIENDS, parameters, new TypeReference<ServiceResult<Boolean>>() {
        }, rtmp);
        return result;
    }

    /**
     * Same layout as sendUserFrend with the VK item types, sent to a separate URL.
     */
    public ServiceResult<Boolean> sendUserVKFrend(List<VkShareLIstItem> siresultList, VkShareLIstItem comleteItem, String userId, boolean rtmp) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        ObjectMapper mapper = new ObjectMapper();

        parameters.put("friends", mapper.writeValueAsString(siresultList));
        parameters.put("user", mapper.writeValueAsString(comleteItem));
        parameters.put("promotionId", userId);


        ServiceResult<Boolean> result = getResponse(LordedexMeServicesURI.SET_USER_VK_FRIENDS, parameters, new TypeReference<ServiceResult<Boolean>>() {
        }, rtmp);
        return result;
    }

    public ServiceResult<Boolean> isLordedexMeNumber(String number, boolean rtmp) {
        return HTTPServices.INSTANCE.isLordedexMeNumber(number);
    }

    /**
     * Sends only the number; the reply body is a string.
     */
    public ServiceResult<String> regStatus(String number, boolean rtmp) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("number", number);
        ServiceResult<String> result = getResponse(LordedexMeServicesURI.REG_STATUS, parameters, new TypeReference<ServiceResult<String>>() {
        }, rtmp);
        return result;
    }

    public ServiceResult<String> checkNumber(String number, String country, boolean rtmp) {

        return HTTPServices.INSTANCE.checkNumber(number, country);
    }

    public ServiceResult<List<String>> checkNumbersIsLordedexMe(List<String> numberList, boolean rtmp) {
        return HTTPServices.INSTANCE.checkNumbersIsLordedexMe(numberList);
    }

    /**
     * An empty password is left out of the form entirely rather than sent blank. A null password
     * throws NullPointerException at length().
     */
    public ServiceResult<String> verifyUser(String userName, String password, String pin, boolean rtmp) {

        Map<String, String> parameters = new HashMap<String, String>();

        parameters.put("username", userName);

        if (password.length() != 0)
            parameters.put("password", password);

        parameters.put("verifycode", pin);

        ServiceResult<String> result = getResponse(LordedexMeServicesURI.VERIFY_USER, parameters, new TypeReference<ServiceResult<String>>() {
        }, rtmp);
        return result;

    }

    /**
     * Trims the pin to at most four characters, then sends it with the same device fields as the
     * other verification calls.
     */
    public ServiceResult<String> setVerifyNew(String number, String xmppServer, String pin, boolean rtmp) {
        String model = LordedexMeApplication.getModelSDKString();
        String code = String.valueOf(LordedexMeApplication.getVersionCode());
        String permission = LordedexMeApplication.getStartPermissionsValues();

        String newPin = pin;

        // only the last four characters of the pin are sent
        if (pin.length() > 4) {
            // Example: pin "1234567" has length 7, so count is 3 and characters 3 to 6 give
            // "4567". A pin of four characters or fewer is sent unchanged.
            int count = pin.length() - 4;
            newPin = "";

            for (int i = count; i < pin.length(); i++) {
                newPin += pin.charAt(i);
            }
        }

        return HTTPServices.INSTANCE.setVerifyNew(number, xmppServer, newPin, code, model, permission);
    }

    public ServiceResult<String> setVerifyCall(String number, String pin, String xmppServer, boolean rtmp) {
        String model = LordedexMeApplication.getModelSDKString();
        String code = String.valueOf(LordedexMeApplication.getVersionCode());
        String permission = LordedexMeApplication.getStartPermissionsValues();

        return HTTPServices.INSTANCE.setVerifyCall(number, pin, xmppServer, code, model, permission);
    }

    public ServiceResult<List<Integer>> getPurchasedStickersList(boolean rtmp) {

        return HTTPServices.INSTANCE.getPurchasedStickersList();
    }


    public ServiceResult<StickersServiceResultItem> getStickersTabList(String countryCode, String stickeridentifier, String stickerTabVersion, String hdpi, boolean rtmp) {
        return HTTPServices.INSTANCE.getStickersTabList(countryCode, stickeridentifier, stickerTabVersion, hdpi);
    }

    public ServiceResult<StickersServiceResultItem> getStickersList(String countryCode, String stickeridentifier, String hdpi, boolean rtmp) {
        // The arguments are passed in a different order from this method's parameters: hdpi first,
        // then countryCode and stickeridentifier.
        return HTTPServices.INSTANCE.getStickersList( hdpi, countryCode, stickeridentifier);
    }

    public ServiceResult<List<String>> getStickersCountry(boolean rtmp) {
        return HTTPServices.INSTANCE.getStickersCountry();
    }

    /**
     * stick_Version comes last in this signature and is passed through as the third argument.
     */
    public ServiceResult<StickerListItem> getStickerPackage(String countryCode, String stickeridentifier, boolean rtmp,String stick_Version) {
        return HTTPServices.INSTANCE.getStickerPackage(countryCode, stickeridentifier, stick_Version);
    }

    public ServiceResult<Boolean> buyStickerFromBalance(String packageId, boolean rtmp) {
        return HTTPServices.INSTANCE.buyStickerFromBalance(packageId);
    }

    public ServiceResult<String> getCallBonusRate(boolean rtmp) {
        return HTTPServices.INSTANCE.getCallBonusRate();
    }

    public ServiceResult<String> sendSms(String number, String text, boolean rtmp) {
        return HTTPServices.INSTANCE.sendSms(number, text);
    }

    /**
     * The chosen country goes in the country field, and the reply maps into a single
     * GetFreeMinutesItem.
     */
    public ServiceResult<GetFreeMinutesItem> userPromotionByCountry(String chooseCountry, boolean rtmp) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("country", chooseCountry);
        ServiceResult<GetFreeMinutesItem> result = getResponse(LordedexMeServicesURI.USER_PROMOTION_BY_COUNTRY, parameters, new TypeReference<ServiceResult<GetFreeMinutesItem>>() {
        }, rtmp);

        return result;
    }

    /**
     * Sends only promotionType; the reply body is read as a Boolean.
     */
    public ServiceResult<Boolean> getPromotionStatus(String promotionType, boolean rtmp) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("promotionType", promotionType);
        ServiceResult<Boolean> result = getResponse(LordedexMeServicesURI.PROMOTION_STATUS, parameters, new TypeReference<ServiceResult<Boolean>>() {
        }, rtmp);
        return result;
    }

    /**
     * A null field becomes an empty string before sending, so HTTPServices never receives null for
     * these three values.
     */
    public ServiceResult<Boolean> editUserProfile(String email, String fullName, String about, boolean rtmp) {
        String em = email;
        String name = fullName;
        String ab = about;

        if (email == null)
            em = "";
        if (fullName == null)
            name = "";
        if (about == null)
            ab = "";


        return HTTPServices.INSTANCE.editUserProfile(em, name, ab);
    }

    public ServiceResult<UserProfileObject> getUserProfile(String info, boolean rtmp) {
        return HTTPServices.INSTANCE.getUserProfile(info);
    }


    public ServiceResult<Boolean> rateUserPromotions(boolean rtmp) {
        return HTTPServices.INSTANCE.rateUserPromotions();
    }

    public ServiceResult<String> getUserMining(boolean rtmp) {
        return HTTPServices.INSTANCE.getUserMining();
    }

    /**
     * Sends the country in the country field through getResponse, whereas deleteRoamingNumberByIso
     * goes through HTTPServices.
     */
    public ServiceResult<String> deleteRoamingNumber(String chooseCountry, boolean rtmp) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("country", chooseCountry);
        ServiceResult<String> result = getResponse(LordedexMeServicesURI.DELETE_ROAMING_NUMBER, parameters, new TypeReference<ServiceResult<String>>() {
        },rtmp);

        return result;
    }

    public ServiceResult<String> deleteRoamingNumberByIso(String chooseCountry, boolean rtmp) {
        return HTTPServices.INSTANCE.deleteRoamingNumberByIso(chooseCountry);
    }

    /**
     * The whole roaming number object is sent as JSON text in a single field.
     */
    public ServiceResult<String> editRoamingNumber(LordedexMeRoamingNumber roamingNumber, boolean rtmp) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        ObjectMapper mapper = new ObjectMapper();
        parameters.put("roamingNumber", mapper.writeValueAsString(roamingNumber));
        ServiceResult<String> result = getResponse(LordedexMeServicesURI.EDIT_ROAMING_NUMBER, parameters, new TypeReference<ServiceResult<String>>() {
        },rtmp);

        return result;
    }

    public ServiceResult<String> editRoamingNumberByIso(LordedexMeRoamingNumber roamingNumber, boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.editRoamingNumberByIso(roamingNumber);
    }

    /**
     * An empty form; the reply is mapped into a Set, so entries that compare equal collapse into
     * one.
     */
    public ServiceResult<Set<LordedexMeRoamingNumber>> getRoamingNumberList(boolean rtmp) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();

        ServiceResult<Set<LordedexMeRoamingNumber>> result = getResponse(LordedexMeServicesURI.GET_ROAMING_NUMBER_LIST, parameters, new TypeReference<ServiceResult<Set<LordedexMeRoamingNumber>>>() {
        },rtmp);

       return result;

    }

    public ServiceResult<Set<LordedexMeRoamingNumber>> getRoamingNumberListByIso(boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.getRoamingNumberListByIso();
    }

    /**
     * The country goes in the country field to mark that roaming number active.
     */
    public ServiceResult<String> setActiveRoamingNumber(String chooseCountry, boolean rtmp) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("country", chooseCountry);
        ServiceResult<String> result = getResponse(LordedexMeServicesURI.SET_ACTIVE_ROAMING_NUMBER, parameters, new TypeReference<ServiceResult<String>>() {
        },rtmp);

        return result;
    }

    public ServiceResult<String> setActiveRoamingNumberByIso(String chooseCountry, boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.setActiveRoamingNumberByIso(chooseCountry);
    }

    /**
     * Sends to USER_PROMOTIONS and maps the reply into a SortedSet, which Jackson fills as a
     * TreeSet. Items therefore come back in their natural order, which needs GetFreeMinutesItem to
     * be comparable, and the result is returned under the wider Set type.
     */
    public ServiceResult<Set<GetFreeMinutesItem>> getUserFreeMinuts(boolean rtmp) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();

        ServiceResult<Set<GetFreeMinutesItem>> result = getResponse(LordedexMeServicesURI.USER_PROMOTIONS, parameters,
                new TypeReference<ServiceResult<SortedSet<GetFreeMinutesItem>>>() {
                },rtmp);

        return result;

    }

    /**
     * Sends to USER_FREE_MINUTES and reads a map from string keys to numbers.
     */
    public ServiceResult<Map<String, Double>> getUserPromotions(boolean rtmp) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();

        ServiceResult<Map<String, Double>> result = getResponse(LordedexMeServicesURI.USER_FREE_MINUTES, parameters,
                new TypeReference<ServiceResult<Map<String, Double>>>() {
                },rtmp);

        return result;
    }

    /**
     * The contact goes as JSON text in the contact field, and the server's version of the contact
     * is returned.
     */
    public ServiceResult<LordedexMeContact> addContact(LordedexMeContact lordedexMeContact, boolean rtmp) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        ObjectMapper mapper = new ObjectMapper();
        parameters.put("contact", mapper.writeValueAsString(lordedexMeContact));
        ServiceResult<LordedexMeContact> result = getResponse(LordedexMeServicesURI.ADD_CONTACT, parameters, new TypeReference<ServiceResult<LordedexMeContact>>() {
        }, rtmp);
        return result;
    }

    /**
     * Same field layout as addContact; the reply body is a string.
     */
    public ServiceResult<String> deleteContact(LordedexMeContact lordedexMeContact, boolean rtmp) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        ObjectMapper mapper = new ObjectMapper();
        parameters.put("contact", mapper.writeValueAsString(lordedexMeContact));

        ServiceResult<String> result = getResponse(LordedexMeServicesURI.DELETE_CONTACT, parameters, new TypeReference<ServiceResult<String>>() {
        },rtmp);

        return result;
    }

    /**
     * Same field layout as addContact, sent to the update URL, and the stored contact is returned.
     */
    public ServiceResult<LordedexMeContact> updateContact(LordedexMeContact lordedexMeContact, boolean rtmp) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        ObjectMapper mapper = new ObjectMapper();
        parameters.put("contact", mapper.writeValueAsString(lordedexMeContact));
        ServiceResult<LordedexMeContact> result = getResponse(LordedexMeServicesURI.UPDATE_CONTACT, parameters, new TypeReference<ServiceResult<LordedexMeContact>>() {
        }, rtmp);
        return result;
    }

    /**
     * Sends the whole collection as one JSON array in the contacts field, with timeouts stretched
     * to four minutes for this request.
     */
    public ServiceResult<LordedexMeContactsSet> importContacts0(Collection<LordedexMeContact> contacts, boolean rtmp) throws IOException {
       Map<String, String> parameters = new HashMap<String, String>();
       ObjectMapper mapper = new ObjectMapper();
       String string = mapper.writeValueAsString(contacts);

       parameters.put("contacts", string);

       // A fresh params object replaces the client's own, so the RFC 2109 cookie policy is gone
       // until sendPost sets it again, as it does on each call. Other requests on the shared
       // client during the import also get the four-minute timeouts. On the RTMP branch the change
       // has no effect, because the wait is still 20 seconds.
       HttpParams httpParameters = new BasicHttpParams();
       HttpConnectionParams.setConnectionTimeout(httpParameters, IMPORT_CONTACTS_REQUEST_CONNECTION_TIME_OUT);
       HttpConnectionParams.setSoTimeout(httpParameters, IMPORT_CONTACTS_REQUEST_CONNECTION_TIME_OUT);
       httpClient.setParams(httpParameters);

       ServiceResult<LordedexMeContactsSet> result = getResponse(LordedexMeServicesURI.IMPORT_CONTACT,
               parameters, new TypeReference<ServiceResult<LordedexMeContactsSet>>() {
               }, rtmp);

       // the client still holds httpParameters, so this restores the default timeouts
       HttpConnectionParams.setConnectionTimeout(httpParameters, DEFAULT_CONNECTION_TIME_OUT);
       HttpConnectionParams.setSoTimeout(httpParameters, DEFAULT_CONNECTION_TIME_OUT);

       return result;
    }

    public ServiceResult<Collection<UpdateContact>> saveContacts(Collection<UpdateContact> contact) {
        return HTTPServices.INSTANCE.saveContacts(contact);
    }

    public ServiceResult<Collection<UpdatedContactFromServer>> saveContacts2(Collection<UpdatedContactFromServer> contact) {
        return HTTPServices.INSTANCE.saveContacts2(contact);
    }

    public ServiceResult<List<LordedexMeContact>> addContacts(Collection<LordedexMeContact> contacts, boolean rtmp) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        String string = mapper.writeValueAsString(contacts);
        return null;
    }

    public ServiceResult<Boolean> deleteContacts(Collection<Long> ids, boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.deleteContacts(ids);
    }

    public ServiceResult<LordedexMeContactsSet> diffContacts(long startTime, boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.diffContacts(startTime);
    }

    public ServiceResult<String> updateFavoriteContact(LordedexMeContact lordedexMeContact, boolean rtmp) throws IOException {

        return HTTPServices.INSTANCE.updateFavoriteContact( lordedexMeContact);
    }

    public ServiceResult<LordedexMeUserBalance> getBalance(boolean rtmp) {
        return getBalance();
    }

    public ServiceResult<LordedexMeUserBalance> getBalance() {
        return HTTPServices.INSTANCE.getUserBalance();
    }

    /**
     * productId goes in a pids query parameter on the URL, and the form stays empty. The request
     * always takes the HTTP branch whatever rtmp is. With the raw List type, Jackson yields JSON
     * objects as maps and arrays as lists.
     */
    public ServiceResult<List> getChannelPrice(String productId, boolean rtmp) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();

        String url = LordedexMeServicesURI.GET_PAID_CHANNELS_XMPP + "?pids=" + productId;
        ServiceResult<List> result = getResponse(url, parameters, new TypeReference<ServiceResult<List>>() {},false);

        return result;
    }

    public ServiceResult<String> getChannelBalance(String productId, boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.getChannelBalance(productId);
    }

    public ServiceResult<String> buyNonfreeChannel(String json, int number, boolean rtmp) throws IOException {

        return HTTPServices.INSTANCE.buyNonfreeChannel(json, number);
    }

    public ServiceResult<Boolean> sendNumbersLIst(String country, List<String> messages, String pin, String xmpp,boolean rtmp) throws JsonProcessingException {
        return HTTPServices.INSTANCE.sendNumbersLIst(country, messages, pin, xmpp);
    }



    /**
     * Sends the number and pin with a fixed "1", then the same device fields as setVerifyNew.
     */
    public ServiceResult<String> verifyNumberNewSMS(String number, String pin, boolean rtmp) {
        String model = LordedexMeApplication.getModelSDKString();
        String code = String.valueOf(LordedexMeApplication.getVersionCode());
        String permission = LordedexMeApplication.getStartPermissionsValues();

        return HTTPServices.INSTANCE.verifyNumberNewSMS(number, pin, "1", code, model, permission);

    }

    /**
     * Like verifyNumberNewSMS, with the country added after the pin.
     */
    public ServiceResult<String> verifyNumberNewAudio(String number, String pin, String country, boolean rtmp) {
        String model = LordedexMeApplication.getModelSDKString();
        String code = String.valueOf(LordedexMeApplication.getVersionCode());
        String permission = LordedexMeApplication.getStartPermissionsValues();

        return HTTPServices.INSTANCE.verifyNumberNewAudio(number, pin, country, "1", code, model, permission);
    }

    /**
     * The verifycode argument is sent under the field name language, next to username.
     */
    public ServiceResult<String> getVerifyCodeBySMSFotgote(String username, String verifycode, boolean rtmp) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("username", username);
        parameters.put("language", verifycode);

        ServiceResult<String> result = getResponse(LordedexMeServicesURI.GET_VERIFY_CODE_BY_SMS_FOGOTE_PASSVORD, parameters,
                new TypeReference<ServiceResult<String>>() {
                },rtmp);
        return result;

    }

    public ServiceResult<String> callBack(String phone, boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.callBack(phone);
    }

    public ServiceResult<Map<String, String>> getSettings(String groupName, boolean rtmp) throws IOException {

        return HTTPServices.INSTANCE.getSettings(groupName);
    }

    public ServiceResult<Map<String, String>> getLocation(boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.getLocation();
    }

    public ServiceResult<Map<String, String>> getFBShareTextLin(String number, String pin, boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.getFBShareTextLin(number, pin);
    }

    public ServiceResult<String> sendQR(String qrCode, String username, String password, boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.sendQR(qrCode, username, password);
    }

    public ServiceResult<String> registerPushNotification(String number, String pin, String localhost) throws IOException {
        return HTTPServices.INSTANCE.registerPushNotification(number, pin, localhost);
    }

    public ServiceResult<String> unRegisterPushNotification(String pin, boolean rtmp) {
        return HTTPServices.INSTANCE.unRegisterPushNotification(pin);
    }



    /**
     * Always takes the RTMP branch. It returns null without sending anything when signalling is
     * not registered, and otherwise waits up to 20 seconds.
     */
    public ServiceResult<List<MissedCall>> getMissedCalls() throws IOException {

        Map<String, String> parameters = new HashMap<String, String>();
        ServiceResult<List<MissedCall>> result = getResponse(LordedexMeServicesURI.GET_MISSED_CALLS, parameters,
                new TypeReference<ServiceResult<List<MissedCall>>>() { },true);

        return result;
    }

    /**
     * Sends device, model and brand, plus langTime as decimal text, so 1700 becomes "1700". Always
     * over RTMP.
     */
    public ServiceResult<AudioProcessSettings> getAudioSettings(long langTime) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("d", LordedexMeApplication.getDevice());
        parameters.put("m", LordedexMeApplication.getModel());
        parameters.put("b", LordedexMeApplication.getBrand());
        parameters.put("t", String.valueOf(langTime) + "");

        ServiceResult<AudioProcessSettings> result = getResponse(LordedexMeServicesURI.GET_AUDIO_SETTINGS, parameters, new TypeReference<ServiceResult<AudioProcessSettings>>() {
                },true);
        return result;
    }

    /**
     * true is sent as "1" and false as "0". Always over RTMP.
     */
    public ServiceResult<Boolean> setJoinSettings(boolean join) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("join", join ? "1" : "0");

        ServiceResult<Boolean> result = getResponse(LordedexMeServicesURI.SET_JOIN_SETTING, parameters, new TypeReference<ServiceResult<Boolean>>() {
                },true);
        return result;
    }

    /**
     * amount and currency are passed on as given, so either one may reach HTTPServices as null.
     */
    public ServiceResult<Boolean> validatePurchase(String  packagename, String productId, String purchaseToken, String amount, String currency) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("packageName", packagename);
        parameters.put("productId", productId);
        parameters.put("token", purchaseToken);
        if (amount != null && currency != null) {
            parameters.put("amount", amount);
            parameters.put("currency", currency);
        }

        return HTTPServices.INSTANCE.validatePurchase(packagename, productId, purchaseToken, amount, currency);
    }

    public ServiceResult<Boolean> validateGooglePurchase(String  packagename, String productId, String transaction) throws IOException {
        return HTTPServices.INSTANCE.validateGooglePurchase(packagename, productId, transaction);
    }

    public ServiceResult<Boolean> checkPurchasesLimit() throws IOException {
        return HTTPServices.INSTANCE.checkPurchasesLimit();
    }

    public ServiceResult<String> getStripeKey() {
        return HTTPServices.INSTANCE.getStripeKey();
    }

    public ServiceResult<String> getSignedUrl(String fileName, String type, String kind,boolean rtmp) {
        return HTTPServices.INSTANCE.getSignedUrl(fileName, type, kind);
    }

    public Call<ServiceResult<String>> getSignedUrlSync(String kind, String type, String fileName,boolean rtmp) {
        return HTTPServices.INSTANCE.getSignedUrlSync(kind, type, fileName);
    }

    public ServiceResult<String> makeStripePayment(String token, long centsAmount) {
        return HTTPServices.INSTANCE.makeStripePayment(token, centsAmount);
    }

    public ServiceResult<AppBonus> getUserBonus(String promotionType,String promotionUserType,boolean rtmp) {
        return HTTPServices.INSTANCE.getUserBonus(promotionType, promotionUserType);
    }

    public ServiceResult<CallBackCallOutPriceName> getNumberPriceForCallOutCallBackNew(String promotionCode, boolean rtmp) throws IOException {
        return HTTPServices.INSTANCE.getNumberPriceForCallOutCallBackNew(promotionCode);
    }

    public ServiceResult<String> wakeUpForCheckCals(String promotionCode, String pin, boolean rtmp) {
        return HTTPServices.INSTANCE.wakeUpForCheckCalls(promotionCode, pin);
    }

    public  ServiceResult<String> waitCallAnswer(String called, String username, boolean match, boolean rtmp) {
        return HTTPServices.INSTANCE.waitCallAnswer(called, username, match);
    }


    public ServiceResult<List<ChannelMessage>> getChannelMessages(String join, String connected, String freeOld, boolean rtmp) {
        return HTTPServices.INSTANCE.getChannelMessages(join, connected, freeOld);
    }

    /**
     * This overload passes connected, join and start; its boolean freeOld is not passed on.
     */
    public ServiceResult<List<ChannelMessage>> getChannelMessages(String connected, String join, boolean freeOld, String start) {
        return HTTPServices.INSTANCE.getChannelMessagesNewer(connected, join, start);
    }

    /**
     * Any exception from the call is printed and turned into a null result.
     */
    public ServiceResult<List<LordedexMeOfflineMessageItem>> getLastConversationList(String connected, boolean rtmp) {
        try {
            return HTTPServices.INSTANCE.getLastConversationList(connected);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ServiceResult<String> wakeUpForSendRecentList(String join, List<String> freeOld, String connected, boolean rtmp) throws JsonProcessingException {
        return HTTPServices.INSTANCE.wakeUpForSendRecentList(join, freeOld, connected);
    }

    /**
     * A null or empty connected value is sent as "0", since TextUtils.isEmpty is true for both.
     */
    public ServiceResult<List<LordedexMeOfflineMessageItem>> getLastPrivateConversationList(String connected, boolean rtmp) {
        String data = connected;
        if (TextUtils.isEmpty(connected)) {
            data = "0";
        }
        return HTTPServices.INSTANCE.getLastPrivateConversationList(data);
    }

    /**
     * localmessageid is passed before conversationid, the reverse of this method's parameter
     * order.
     */
    public ServiceResult<List<LordedexMeOfflineMessageItem>> getSingleOfflineMessages(String username, String conversationid, boolean rtmp, String localmessageid) {
        return HTTPServices.INSTANCE.getSingleOfflineMessages(username, localmessageid, conversationid);
    }

    /**
     * username is passed before connected, the reverse of this method's parameter order.
     */
    public ServiceResult<List<LordedexMeOfflineMessageItem>> loadConversationOldMessages(String paymentType,String connected, String username, boolean rtmp) {
        return HTTPServices.INSTANCE.loadConversationOldMessages(paymentType, username, connected);
    }


    /**
     * xmppaccount is passed before conversationid, then username.
     */
    public ServiceResult<List<LordedexMeOfflineMessageItem>> loadConversationOldMessages(String localmessageid, String conversationid, String xmppaccount, String username, boolean rtmp) {
        return HTTPServices.INSTANCE.loadConversationOldMessagesForOwner(localmessageid, xmppaccount, conversationid, username);
    }

    public ServiceResult<ChannelMessageLikes> getChannelMessagesLikes(String paymentType, String connected, String channelJid, String messageId, boolean rtmp) {
        return HTTPServices.INSTANCE.getChannelMessagesLikes(paymentType, connected, channelJid, messageId);
    }

    public ServiceResult<String> deleteAccount(String iso) {
        return HTTPServices.INSTANCE.deleteAccount(iso);
    }
    public ServiceResult<String> validateNewChannelLink(String token) {
        return HTTPServices.INSTANCE.validateNewChannelLink(token);
    }


    public Call<ResponseBody> getHTML(String domain) {
        return HTTPServices.INSTANCE.getHTML(domain);
    }

    public  ServiceResult<String> createRoom(CreateChannelDataItem data) {
        return HTTPServices.INSTANCE.createRoom(data);
    }

    public  ServiceResult<List<ChannelsWithCategory>> getCategoriesWithChannels() {
        return HTTPServices.INSTANCE.getCategoriesWithChannels();
    }

    /**
     * Any exception is swallowed without logging, and null is returned.
     */
    public ServiceResult<ChannelByCategoryId> getChannelsByCategoryId(final int id) {
        try {
            return HTTPServices.INSTANCE.getChannelsByCategoryId(id);
        }catch (Exception e){
            return null;
        }
    }
}
