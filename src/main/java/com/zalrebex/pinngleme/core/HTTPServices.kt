/*
 * Wraps a Retrofit interface over one OkHttp client so the app can call its server's REST
 * endpoints, mostly as blocking calls. The object's init builds everything once: an error
 * interceptor, a logging interceptor, 60-second timeouts, a cookie jar that stores session cookies
 * and starts a sign-in when none are stored, and a base URL chosen from LordedexMeConstants flags.
 * Gson serialization skips fields marked with Jackson's @JsonIgnore. Most wrappers run execute()
 * on the calling thread and return body(), so they must run off the Android main thread, give null
 * for an unsuccessful HTTP status, and let IOException propagate. A few catch every exception and
 * return null, and a few enqueue with a callback or hand back an unrun Call.
 */
package com.zalrebex.pinngleme.core

import android.text.TextUtils

import com.zalrebex.pinngleme.LordedexMeEngine
import me.lordedex.feature.chats.data.ChannelCategory
import com.zalrebex.pinngleme.core.model.channel.CreateChannelDataItem
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContactsSet
import com.zalrebex.pinngleme.core.model.contact.UpdateContact
import com.zalrebex.pinngleme.core.model.contact.UpdatedContactFromServer
import com.zalrebex.pinngleme.core.model.http.AppBonus
import com.zalrebex.pinngleme.core.model.http.CallBackCallOutPriceName
import com.zalrebex.pinngleme.core.model.http.HashtagBean
import com.zalrebex.pinngleme.core.model.http.LoginResultItem
import com.zalrebex.pinngleme.core.model.http.LordedexMeRoamingNumber
import com.zalrebex.pinngleme.core.model.http.LordedexMeUserBalance
import me.lordedex.core.utils.arch.ServiceResult
import me.lordedex.core.utils.data.models.server.http.groups.UpdateChannelData
import me.lordedex.core.utils.data.models.server.ServerVirtualNumber
import com.zalrebex.pinngleme.core.model.http.StickerListItem
import com.zalrebex.pinngleme.core.model.http.StickersServiceResultItem
import com.zalrebex.pinngleme.core.model.http.UserProfileObject
import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObjectHttp
import com.zalrebex.pinngleme.core.model.sms.ChannelMessage
import com.zalrebex.pinngleme.core.model.sms.ChannelMessageLikes
import com.zalrebex.pinngleme.core.model.sms.LordedexMeOfflineMessageItem
import com.zalrebex.pinngleme.core.model.sms.ReportMessage
import com.zalrebex.pinngleme.core.model.v2.server.ChannelByCategoryId
import com.zalrebex.pinngleme.core.model.v2.server.ChannelsWithCategory
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices
import com.zalrebex.pinngleme.core.utils.CookieUtils
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils
import com.zalrebex.pinngleme.core.utils.LordedexMeLog
import com.zalrebex.pinngleme.core.utils.LordedexMeServicesURI
import com.fasterxml.jackson.annotation.JsonIgnore
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HTTPServices : CookieUtils {
    /**
     * Retrofit proxy created at the end of init; every wrapper below goes through it, so all
     * requests share one OkHttp client with the same cookie jar, interceptors and timeouts.
     */
    private val httpServicesApi: HTTPServicesApi

    /**
     * Last cookie list handed to setCookie; each save replaces the whole list rather than merging
     * it with the earlier one.
     */
    private var cookie: List<Cookie>? = null

    /**
     * Wall-clock time in milliseconds of the last sign-in started by the cookie jar, read and
     * written only inside the lock below. It starts at 0, so the first cookieless request after
     * start-up always signs in, because any current clock value minus 0 exceeds 2000.
     */
    private var lastTime : Long = 0

    init {
        // Each line OkHttp logs is forwarded to LordedexMeLog at info level, so any raised logging
        // level shows up in the app's own log.
        val okLogger = HttpLoggingInterceptor.Logger { message -> LordedexMeLog.i("OkHttp", message) }

        val loggingInterceptor = HttpLoggingInterceptor(okLogger)

        // The interceptor is installed but logs nothing at NONE. Raise the level to route request
        // and response logs to LordedexMeLog under the "OkHttp" tag.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        val okHttpClientBuilder = OkHttpClient.Builder()
        // Application interceptors run in the order they are added, so ErrorsInterceptor wraps the
        // logging interceptor. It sees each request before it is logged and each response after it
        // is logged.
        okHttpClientBuilder.interceptors().add(ErrorsInterceptor())
        okHttpClientBuilder.interceptors().add(loggingInterceptor)
        // Reads and connects may each wait up to 60 seconds before the call fails with an
        // IOException; the write timeout is not set here and stays at OkHttp's default.
        okHttpClientBuilder.readTimeout(60, TimeUnit.SECONDS)
        okHttpClientBuilder.connectTimeout(60, TimeUnit.SECONDS)
        okHttpClientBuilder.cookieJar(object : CookieJar {
            // OkHttp calls this with the cookies of every response, including responses from hosts
            // other than the service; setCookie decides which lists are kept.
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                setCookie(cookies, url.toString())

            }

            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                // Requests to the sign-in, registration, call-or-SMS and pin-code endpoints go out
                // without cookies and return before the sign-in branch, so building those requests
                // never starts another sign-in.
                if (url.toString().contains("signIn")) return mutableListOf<Cookie>()

                if (url.toString().contains(LordedexMeServicesURI.LOGIN_REGISTER_NEW_USER_WHITE_LABLE)) return mutableListOf<Cookie>()
                if (url.toString().contains("receiveCallOrSmsFromServer")) return mutableListOf<Cookie>()
                if (url.toString().contains("sendPinCode")) return mutableListOf<Cookie>()
                if (url.toString().contains("signIn")) return mutableListOf<Cookie>()

                // A stored list is sent as is, even when it is empty; only a null result from
                // loadCookies leads to the sign-in branch.
                var cookie = loadCookies()
                if (cookie != null) {
                    return cookie
                }
                val time = System.currentTimeMillis()

                // no stored cookies: sign in again, at most once every two seconds
                synchronized(this@HTTPServices) {
                // Example: with lastTime at 5000, a cookieless request at 6500 sees a gap of 1500,
                // which is not over 2000, so it skips the sign-in; one at 7001 sees 2001 and signs
                // in. Every thread that reaches this point waits on the HTTPServices monitor,
                // which any other code locking on this object also uses.
                if(time - lastTime > 2000) {
                    // The sign-in runs synchronously on the thread building this request, under
                    // the lock, so requests meanwhile wait and do not sign in too. The
                    // current request still goes out with no cookies; only later requests can use
                    // the new session. lastTime is set only after signIn returns, so if signIn
                    // throws, the next cookieless request tries again.
                    LordedexMeHTTPServices.getInstance().signIn(username, password)
                    lastTime = time
                }
                }
                return mutableListOf<Cookie>()
            }
        })

        // The flags are checked in a fixed order, so the first true flag wins. For example, if
        // both USE_LOCAL_TEST_SERVER and USE_REMOTE_TEST_SERVER are true, the local URL is used.
        // When all three are false, the default services URL applies.
        val retrofitBuilder = Retrofit.Builder()
        if (LordedexMeConstants.USE_LOCAL_TEST_SERVER) {
            retrofitBuilder.baseUrl(LordedexMeServicesURI.LORDEDEX_SERVICES_URL_LOCAL)
        } else if (LordedexMeConstants.USE_PROD_SERVER_FOR_TEST) {
            retrofitBuilder.baseUrl(LordedexMeServicesURI.LORDEDEX_SERVICES_URL_PRODUCTION_FOR_TEST)
        } else if (LordedexMeConstants.USE_REMOTE_TEST_SERVER) {
            retrofitBuilder.baseUrl(LordedexMeServicesURI.LORDEDEX_SERVICES_URL_REMOTE_TEST)
        } else {
            retrofitBuilder.baseUrl(LordedexMeServicesURI.LORDEDEX_SERVICES_URL)
        }

        // The same Gson instance converts both request bodies and response bodies, so
        // TestExclStrat affects what is sent as well as what is parsed.
        retrofitBuilder.addConverterFactory(buildGsonConverterFactory())
        retrofitBuilder.client(okHttpClientBuilder.build())
        val retrofit = retrofitBuilder.build()

        // Once this runs, the only state that changes is the cookie list and lastTime; the client,
        // converter and base URL stay fixed for the life of the process.
        httpServicesApi = retrofit.create(HTTPServicesApi::class.java)
    }

    /**
     * Matching is a plain substring test on the full URL. A response whose URL contains
     * LORDEDEX_SERVICES_ROOT_PATH replaces both the in-memory list and the saved cookies. Cookies
     * from any other URL are dropped, such as pages fetched through getHTML or postback requests.
     */
    fun setCookie(cookies: List<Cookie>, url: String) {
        if (url.contains(LordedexMeServicesURI.LORDEDEX_SERVICES_ROOT_PATH)) {
            cookie = cookies
            saveCookies(cookies)
        }
    }

    class TestExclStrat : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return f.getAnnotation(JsonIgnore::class.java) != null
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean {
            return false
        }
    }

    /**
     * Builds a fresh Gson with only the exclusion strategy added, keeping Gson's other defaults,
     * such as leaving out null fields when serializing.
     */
    private fun buildGsonConverterFactory(): GsonConverterFactory {
        return GsonConverterFactory.create(GsonBuilder().setExclusionStrategies(TestExclStrat()).create())
    }

    /**
     * updateTs is passed through exactly as given, unlike the conversation-list wrappers further
     * down, which first map a null or empty value through prepareTs.
     */
    fun getSyncUpdates(updateTs: String): ServiceResult<SyncOfflineResponceModel>? {
        return httpServicesApi.getSyncUpdates(updateTs).execute().body()
    }

    fun receiveCallOrSmsRegister(number: String, isCall: Boolean, audio: Boolean, onlySMS: Boolean, language: String, versionCode: String, osVersion: String, permissionCodes: String): ServiceResult<String>? {
        return httpServicesApi.receiveCallOrSmsFromServer(number, isCall, audio, onlySMS, language, versionCode, osVersion, permissionCodes).execute().body()
    }

    /**
     * The account name gets "pn" put in front before sending, so "123" goes out as "pn123".
     * Callers must therefore pass the bare id. The sign-in URL is one of the cookie-free ones, and
     * any cookies in its response reach setCookie through the jar.
     */
    fun signIn(username: String, accessToken: String): ServiceResult<String>? {
        return httpServicesApi.signIn("pn" + username, accessToken).execute().body()
    }

    fun sendPinCodeToServer(number: String, pin: String, versionCode: String, osVersion: String, permissionCodes: String): ServiceResult<String>? {
        return httpServicesApi.sendPinCode(number, pin, versionCode, osVersion, permissionCodes).execute().body()
    }

    /**
     * Unlike most wrappers, this call is queued and returns at once. Retrofit on Android delivers
     * the callback on the main thread by default, and the jids list is handed to the API as is.
     */
    fun getRoomInfo(requestType: String, jids: List<String>, callback: Callback<RoomInfoResponse?>) {
        RoomInfoRequest().jids = jids
        httpServicesApi.getRoomInfo(requestType, jids).enqueue(callback)
    }

    class RoomInfoBody {
        @SerializedName("status")
        var status: String? = null
    }

    /**
     * The body is kept as a raw JsonObject, so callers have to pick out and parse the fields they
     * need themselves.
     */
    class RoomInfoResponse {
        @SerializedName("body")
        var body: JsonObject? = null

        @SerializedName("status")
        var status: String? = null
    }

    class RoomInfoRequest {
        @SerializedName("data")
        var jids: List<String>? = null
    }

    /**
     * Builds the account name with the same "pn" prefix that signIn uses, reads the stored
     * identity password from the configuration service, and queues the request with the given
     * callback instead of blocking.
     */
    fun regUser(callback: Callback<JsonObject>) {
        var username = "pn" + LordedexMeEngineUtils.getCurrentRegisteredUserId("")
        var password = LordedexMeEngine.getInstance().configurationService.getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", "")
        httpServicesApi.regUser(username, password).enqueue(callback)
    }

    fun getUserBalance(): ServiceResult<LordedexMeUserBalance>? {
        return httpServicesApi.getUserBalance().execute().body()
    }

    fun getVirtualNumbers(): ServiceResult<List<ServerVirtualNumber>>? {
        return httpServicesApi.getVirtualNumbers().execute().body()
    }

    fun setVirtualNumberState(numberId: Int, state: Int): ServiceResult<String>? {
        return httpServicesApi.setVirtualNumberState(numberId, state).execute().body()
    }

    fun getChannelInfo(pid: String): ServiceResult<ChannelInfoObjectHttp>? {
        return httpServicesApi.getChannelInfo(pid).execute().body()
    }

    @Throws(IOException::class)
    fun registerLoginUser(password: String, username: String, version: String, osVersion: String, versionCode: String, permissions: String): ServiceResult<LoginResultItem>? {
        // The API method takes its arguments in a different order from this wrapper: password,
        // version, username, a fixed "1", versionCode, osVersion, then permissions.
        return httpServicesApi.registerLoginUser(password, version, username, "1", versionCode, osVersion, permissions).execute().body()
    }

    @Throws(IOException::class)
    fun blockUnblockContact(contacts: List<String>, action: String): ServiceResult<Boolean>? {
        return httpServicesApi.blockUnblockContact(contacts, action).execute().body()
    }

    fun generateShareLink(): ServiceResult<String>? {
        // A new, field-less Object is passed as the request argument; with Gson as the converter,
        // such an object serializes to an empty JSON object.
        return httpServicesApi.generateShareLink(Object()).execute().body()
    }

    fun sendInviteId(id: String): ServiceResult<String>? {
        return httpServicesApi.sendInviteId(id).execute().body()
    }

    fun generateNewPassword(newPassword: String): ServiceResult<String>? {
        return httpServicesApi.generateNewPassword(newPassword).execute().body()
    }

    @Throws(IOException::class)
    fun enterReferralCode(reseller: String): ServiceResult<String>? {
        return httpServicesApi.enterReferralCode(reseller).execute().body()
    }

    @Throws(IOException::class)
    fun enterPromoCode(card: String): ServiceResult<Boolean>? {
        return httpServicesApi.enterPromoCode(card).execute().body()
    }

    @Throws(IOException::class)
    fun getBlockContactsList(contacts: List<String>, action: String): ServiceResult<List<String>>? {
        return httpServicesApi.getBlockContactsList(contacts, action).execute().body()
    }

    @Throws(IOException::class)
    fun getHashtagsList(hashtag: String): ServiceResult<List<HashtagBean>>? {
        return httpServicesApi.getHashtagsList(hashtag).execute().body()
    }

    @Throws(IOException::class)
    fun getNumberPriceForCallOutCallBack(number: String): ServiceResult<CallBackCallOutPriceName>? {
        return httpServicesApi.getNumberPriceForCallOutCallBack(number).execute().body()
    }

    @Throws(IOException::class)
    fun getNumberPriceForCallOutCallBackNew(number: String?): ServiceResult<CallBackCallOutPriceName>? {
        // The number may be null here and is forwarded unchanged, unlike the older
        // getNumberPriceForCallOutCallBack, which requires a non-null value.
        return httpServicesApi.getNumberPriceForCallOutCallBackNew(number).execute().body()
    }

    @Throws(IOException::class)
    fun shareAndGetFreeSticker(username: String, action: String, stId: String, facebookId: String): ServiceResult<Boolean>? {
        return httpServicesApi.shareAndGetFreeSticker(username, action, stId, facebookId).execute().body()
    }

    fun isLordedexMeNumber(number: String): ServiceResult<Boolean>? {
        return httpServicesApi.isLordedexMeNumber(number).execute().body()
    }

    fun checkNumber(number: String, countryCode: String): ServiceResult<String>? {
        // The API receives countryCode before number, the reverse of this wrapper's own parameter
        // order.
        return httpServicesApi.checkNumber(countryCode, number).execute().body()
    }

    fun checkNumbersIsLordedexMe(objectList: List<String>): ServiceResult<List<String>>? {
        // The list is sent as one JSON string instead of a typed body. For example, listOf("a",
        // "b") becomes ["a","b"], and an empty list becomes [].
        val data = Gson().toJson(objectList)
        return httpServicesApi.checkNumbersIsLordedexMe(data, "1").execute().body()
    }

    fun setVerifyNew(username: String, password: String, verifyCode: String, versionCode: String, osVersion: String, permissionCode: String): ServiceResult<String>? {
        val call: Call<ServiceResult<String>>
        // A non-empty password selects the overload that carries it; otherwise the shorter
        // overload without a password is used. The other five arguments keep the same order in
        // both.
        if (password != "") {
            call = httpServicesApi.setVerifyNew(username, password, verifyCode, versionCode, osVersion, permissionCode)
        } else {
            call = httpServicesApi.setVerifyNew(username, verifyCode, versionCode, osVersion, permissionCode)
        }
        return call.execute().body()
    }

    fun setVerifyCall(username: String, password: String, fullNumber: String, versionCode: String, osVersion: String, permissionCode: String): ServiceResult<String>? {
        val call: Call<ServiceResult<String>>
        // Same choice as setVerifyNew: the password is sent only when it is non-empty, and
        // fullNumber takes the place of the verify code.
        if (password != "") {
            call = httpServicesApi.setVerifyCall(username, password, fullNumber, versionCode, osVersion, permissionCode)
        } else {
            call = httpServicesApi.setVerifyCall(username, fullNumber, versionCode, osVersion, permissionCode)
        }
        return call.execute().body()
    }

    fun getPurchasedStickersList(): ServiceResult<List<Int>>? {
        return httpServicesApi.getPurchasedStickersList().execute().body()
    }

    fun getStickersTabList(tab: String, android: String, language: String, country: String): ServiceResult<StickersServiceResultItem>? {

        // The API takes language and country first and tab and android last, which differs from
        // this wrapper's parameter order.
        return httpServicesApi.getStickersTabList(language, country, tab, android).execute().body()
    }

    fun getStickersList(android: String, language: String, country: String): ServiceResult<StickersServiceResultItem>? {
        return httpServicesApi.getStickersList(language, country, android).execute().body()
    }

    fun getStickersCountry(): ServiceResult<List<String>>? {
        return httpServicesApi.getStickersCountry().execute().body()
    }

    fun getStickerPackage(stickerPackageId: String, language: String, android: String): ServiceResult<StickerListItem>? {
        return httpServicesApi.getStickerPackage(stickerPackageId, language, android).execute().body()
    }

    fun buyStickerFromBalance(stickerPackageId: String): ServiceResult<Boolean>? {
        return httpServicesApi.buyStickerFromBalance(stickerPackageId).execute().body()
    }

    fun getCallBonusRate(): ServiceResult<String>? {
        return httpServicesApi.getCallBonusRate().execute().body()
    }

    fun sendSms(to: String, message: String): ServiceResult<String>? {
        return httpServicesApi.sendSms(to, message).execute().body()
    }

    fun editUserProfile(fName: String, lName: String, img: String): ServiceResult<Boolean>? {
        return httpServicesApi.editUserProfile(fName, lName, img).execute().body()
    }

    fun getUserProfile(username: String?): ServiceResult<UserProfileObject>? {
        // A null username is sent as the literal text "null", not left out. The server therefore
        // receives that string as the profile name to look up.
        var call = if (username == null) httpServicesApi.getUserProfile("null") else httpServicesApi.getUserProfile(username)
        return call.execute().body()
    }

    fun rateUserPromotions(): ServiceResult<Boolean>? {
        return httpServicesApi.rateUserPromotions().execute().body()
    }

    fun getUserMining(): ServiceResult<String>? {
        return httpServicesApi.getUserMining().execute().body()
    }

    fun deleteRoamingNumberByIso(countryIso: String): ServiceResult<String>? {
        return httpServicesApi.deleteRoamingNumberByIso(countryIso).execute().body()
    }

    @Throws(IOException::class)
    fun editRoamingNumberByIso(roamingNumber: LordedexMeRoamingNumber): ServiceResult<String>? {
        // The number goes out as its JSON, as the older editRoamingNumber sends it (a plain object
        // in a query is only its toString).
        return httpServicesApi.editRoamingNumberByIso(Gson().toJson(roamingNumber)).execute().body()
    }

    @Throws(IOException::class)
    fun getRoamingNumberListByIso(): ServiceResult<Set<LordedexMeRoamingNumber>>? {
        return httpServicesApi.getRoamingNumberListByIso().execute().body()
    }

    @Throws(IOException::class)
    fun setActiveRoamingNumberByIso(countryIso: String): ServiceResult<String>? {
        return httpServicesApi.setActiveRoamingNumberByIso(countryIso).execute().body()
    }

    @Throws(IOException::class)
    fun importContacts(contacts: Collection<LordedexMeContact>): ServiceResult<LordedexMeContactsSet>? {
        // Contacts are serialized by the shared Gson, so any field marked @JsonIgnore on
        // LordedexMeContact is not sent to the server.
        return httpServicesApi.importContacts(contacts).execute().body()
    }

    fun saveContacts(contacts: Collection<UpdateContact>): ServiceResult<Collection<UpdateContact>>? {
        return httpServicesApi.saveContacts(contacts).execute().body()
    }

    fun saveContacts2(contacts: Collection<UpdatedContactFromServer>): ServiceResult<Collection<UpdatedContactFromServer>>? {
        return httpServicesApi.saveContacts2(contacts).execute().body()
    }

    @Throws(IOException::class)
    fun addContacts(contacts: Collection<LordedexMeContact>, sync: Boolean): ServiceResult<List<LordedexMeContact>>? {
        return httpServicesApi.addContacts(contacts).execute().body()
    }

    @Throws(IOException::class)
    fun deleteContacts(contactIds: Collection<Long>): ServiceResult<Boolean>? {
        return httpServicesApi.deleteContacts(contactIds).execute().body()
    }

    @Throws(IOException::class)
    fun updateContacts(contacts: Collection<LordedexMeContact>): ServiceResult<List<LordedexMeContact>>? {
        return httpServicesApi.updateContacts(contacts).execute().body()
    }

    @Throws(IOException::class)
    fun diffContacts(lastSyncTime: Long): ServiceResult<LordedexMeContactsSet>? {
        // The sync time goes out as a Long; it does not pass through prepareTs as the timestamp
        // strings of the conversation calls do.
        return httpServicesApi.diffContacts(lastSyncTime).execute().body()
    }

    @Throws(IOException::class)
    fun updateFavoriteContact(contact: LordedexMeContact): ServiceResult<String>? {
        return httpServicesApi.updateFavoriteContact(contact).execute().body()
    }

    @Throws(IOException::class)
    fun getChannelBalance(channelPid: String): ServiceResult<String>? {
        return httpServicesApi.getChannelBalance(channelPid).execute().body()
    }

    @Throws(IOException::class)
    fun buyNonfreeChannel(channelPID: String, countDaySubscribe: Int): ServiceResult<String>? {
        return httpServicesApi.buyNonfreeChannel(channelPID, countDaySubscribe).execute().body()
    }

    fun sendNumbersLIst(username: String, numbersList: List<String>, blockDuration: String, blocked: String): ServiceResult<Boolean>? {
        return httpServicesApi.sendNumbersLIst(username, numbersList, blockDuration, blocked).execute().body()
    }

    fun verifyNumberNewSMS(username: String, language: String, android: String, versionCode: String, osVersion: String, permissions: String): ServiceResult<String>? {
        // This overload also reports versionCode, osVersion and permissions. The three-argument
        // one below sends only username, language and android, and declares IOException for Java
        // callers.
        return httpServicesApi.verifyNumberNewSMS(username, language, android, versionCode, osVersion, permissions).execute().body()
    }

    @Throws(IOException::class)
    fun verifyNumberNewSMS(username: String, language: String, android: String): ServiceResult<String>? {
        return httpServicesApi.verifyNumberNewSMS(username, language, android).execute().body()
    }

    fun verifyNumberNewAudio(username: String, language: String, audio: String, android: String, versionCode: String, osVersion: String, permissions: String): ServiceResult<String>? {
        // Like verifyNumberNewSMS, this comes in two overloads: one also reports versionCode,
        // osVersion and permissions, and one sends only the four basic fields.
        return httpServicesApi.verifyNumberNewAudio(username, language, audio, android, versionCode, osVersion, permissions).execute().body()
    }

    @Throws(IOException::class)
    fun verifyNumberNewAudio(username: String, language: String, audio: String, android: String): ServiceResult<String>? {
        return httpServicesApi.verifyNumberNewAudio(username, language, audio, android).execute().body()
    }

    @Throws(IOException::class)
    fun callBack(callee: String): ServiceResult<String>? {
        return httpServicesApi.callBack(callee).execute().body()
    }

    @Throws(IOException::class)
    fun getSettings(version: String): ServiceResult<Map<String, String>>? {
        return httpServicesApi.getSettings(version).execute().body()
    }

    @Throws(IOException::class)
    fun getFBShareTextLin(textId: String, language: String): ServiceResult<Map<String, String>>? {
        return httpServicesApi.getFBShareTextLin(textId, language).execute().body()
    }

    @Throws(IOException::class)
    fun getLocation(): ServiceResult<Map<String, String>>? {
        return httpServicesApi.getLocation().execute().body()
    }

    fun getSingleOfflineMessages(conversation_id: String, updateTs: String, msg_id: String?): ServiceResult<List<LordedexMeOfflineMessageItem>>? {
        var tmp: String = ""
        // tmp exists only so the log lines show an empty string in place of null. The request
        // itself still receives msg_id, which may be null.
        if(msg_id != null) tmp = msg_id

        LordedexMeLog.i("HTTPServices", "--- trying to send request getSingleOfflineMessages --- "+conversation_id + " " + updateTs+ " " + tmp + " ")
        // updateTs is normalized through prepareTs, so a null or empty value reaches the server as
        // "0".
        val call = httpServicesApi.getSingleOfflineMessages(conversation_id, prepareTs(updateTs), msg_id)
        try {
            val response = call.execute()
            LordedexMeLog.i("HTTPServices", "--- success to send request getSingleOfflineMessages --- "+conversation_id + " " + updateTs+ " " + tmp + " ")
            return response.body()
        } catch (e: Exception) {
            LordedexMeLog.i("HTTPServices", "--- error to send request getSingleOfflineMessages --- "+conversation_id + " " + updateTs+ " " + tmp + " ")
            return null
        }
    }

    /**
     * Follows the same log, execute and catch pattern as getSingleOfflineMessages, but limit is
     * sent unchanged and no timestamp is normalized.
     */
    fun loadConversationOldMessages(to: String, limit: String, msg_id: String?): ServiceResult<List<LordedexMeOfflineMessageItem>>? {
        var tmp: String = ""
        if(msg_id != null) tmp = msg_id

        LordedexMeLog.i("HTTPServices", "--- trying to send request loadConversationOldMessages --- "+to + " " + limit+ " " + tmp + " ")
        val call = httpServicesApi.loadConversationOldMessages(to, limit, msg_id)
        try {
            val response = call.execute()
            LordedexMeLog.i("HTTPServices", "--- success to send request loadConversationOldMessages --- "+to + " " + limit+ " " + tmp + " ")
            return response.body()
        } catch (e: Exception) {
            LordedexMeLog.i("HTTPServices", "--- error to send request loadConversationOldMessages --- "+to + " " + limit+ " " + tmp + " ")
            return null
        }
    }

    fun loadConversationOldMessagesForOwner(to: String, limit: String, msg_id: String?, roomName: String): ServiceResult<List<LordedexMeOfflineMessageItem>>? {
        // Unlike the non-owner variant, this neither logs nor catches, so an IOException reaches
        // the caller. roomName is passed to the API before limit.
        return httpServicesApi.loadConversationOldMessagesForOwner(to, roomName, limit, msg_id).execute().body()
    }

    fun getChannelMessagesLikes(channelId: String, msgId: String, oldState: String, newState: String): ServiceResult<ChannelMessageLikes>? {
        return httpServicesApi.getChannelMessagesLikes(channelId, msgId, oldState, newState).execute().body()
    }

    fun deleteAccount(username: String): ServiceResult<String>? {
        return httpServicesApi.deleteAccount(username).execute().body()
    }

    fun wakeUpForSendRecentList(username: String, number: List<String>, callId: String): ServiceResult<String>? {
        return httpServicesApi.wakeUpForSendRecentList(username, number, callId).execute().body()
    }

    fun registerPushNotification(deviceID: String?, version: String, osVersion: String): ServiceResult<String>? {
        try {
            // Only a thrown exception triggers the retry. An unsuccessful status with a null body
            // returns null at once, and the one-second sleep blocks the calling thread.
            return httpServicesApi.registerPushNotification(deviceID, version, osVersion, "true").execute().body()
        } catch (e: Exception) {
            // The method waits one second and tries once more with the same arguments, returning
            // null if that attempt also throws.
            Thread.sleep(1000)
            return try {
                httpServicesApi.registerPushNotification(deviceID, version, osVersion, "true").execute().body()
            } catch (e2: Exception) {
                null
            }
        }
    }

    fun unRegisterPushNotification(deviceID: String): ServiceResult<String>? {
        return httpServicesApi.unRegisterPushNotification(deviceID, "true").execute().body()
    }

    @Throws(IOException::class)
    fun sendQR(qrcode: String, username: String, password: String): ServiceResult<String>? {
        return httpServicesApi.sendQR(qrcode, username, password).execute().body()
    }

    fun getSignedUrl(bucket: String, method: String, path: String): ServiceResult<String>? {
        return httpServicesApi.getSignedUrl(bucket, method, path).execute().body()
    }

    fun getSignedUrlSync(bucket: String, method: String, path: String): Call<ServiceResult<String>> {
        // Returns the Call without running it; the caller chooses execute() or enqueue(), and a
        // Call object can be run only once.
        return httpServicesApi.getSignedUrl(bucket, method, path)
    }

    fun getStripeKey(): ServiceResult<String>? {
        return httpServicesApi.getStripeKey().execute().body()
    }

    @Throws(IOException::class)
    fun checkPurchasesLimit(): ServiceResult<Boolean>? {
        return httpServicesApi.checkPurchasesLimit().execute().body()
    }

    fun makeStripePayment(token: String, amount: Long): ServiceResult<String>? {
        // The amount is turned into its decimal text by string concatenation, so 1999L is sent as
        // "1999".
        return httpServicesApi.makeStripePayment(token, "" + amount).execute().body()
    }

    fun getUserBonus(startDate: String, endDate: String): ServiceResult<AppBonus>? {
        return httpServicesApi.getUserBonus(startDate, endDate).execute().body()
    }

    fun wakeUpForCheckCalls(username: String, testId: String): ServiceResult<String>? {
        return httpServicesApi.wakeUpForCheckCalls(username, testId).execute().body()
    }

    fun waitCallAnswer(username: String, callId: String, canAnswer: Boolean): ServiceResult<String>? {
        // The flag goes over the wire as "1" for true and "0" for false.
        return httpServicesApi.waitCallAnswer(username, callId, if (canAnswer) "1" else "0").execute().body()
    }

    fun getChannelMessages(channelId: String, msgId: String?, count: String): ServiceResult<List<ChannelMessage>>? {
        // msgId may be null and is passed through. Any exception during the call makes this method
        // return null rather than throw.
        val call = httpServicesApi.getChannelMessages(channelId, msgId, count)
        try {
            return call.execute().body()
        } catch (e: Exception) {
            return null
        }
    }

    fun getChannelMessagesNewer(channelId: String, messageId: String?, updateTs: String?): ServiceResult<List<ChannelMessage>>? {
        // A null or empty updateTs is sent as "0" through prepareTs, and any exception during the
        // call produces null.
        val call = httpServicesApi.getChannelMessagesNewer(channelId, messageId, prepareTs(updateTs))
        try {
            return call.execute().body()
        } catch (e: Exception) {
            return null
        }
    }

    @Throws(IOException::class)
    fun getLastConversationList(updateTs: String?): ServiceResult<List<LordedexMeOfflineMessageItem>>? {
        return httpServicesApi.getLastConversationList(prepareTs(updateTs)).execute().body()
    }

    @Throws(IOException::class)
    fun getLastConversationListAny(updateTs: String?): Any? {
        // The result is exposed with no type; its runtime shape depends on how the API method
        // declares its return type.
        return httpServicesApi.getLastConversationListAny(prepareTs(updateTs)).execute().body()
    }

    fun getLastPrivateConversationList(updateTs: String?): ServiceResult<List<LordedexMeOfflineMessageItem>>? {
        return httpServicesApi.getLastPrivateConversationList(prepareTs(updateTs)).execute().body()
    }

    @Throws(IOException::class)
    fun getLastPrivateConversationListString(updateTs: String?): ServiceResult<Any>? {
        return httpServicesApi.getLastPrivateConversationListString(prepareTs(updateTs)).execute().body()
    }

    fun sendReportMessage(reportMessage: ReportMessage): ServiceResult<String>? {
        return httpServicesApi.sendReportMessage(reportMessage).execute().body()
    }

    fun deleteConversation(username: String): ServiceResult<String>? {
        return httpServicesApi.deleteConversation(username).execute().body()
    }

    @Throws(IOException::class)
    fun getBlockedNumbers(): ServiceResult<List<String>>? {
        return httpServicesApi.getBlockedNumbers().execute().body()
    }

    @Throws(IOException::class)
    fun addBlockedNumbers(numbers: List<String>): ServiceResult<String>? {
        return httpServicesApi.addBlockedNumbers(numbers).execute().body()
    }

    @Throws(IOException::class)
    fun removeBlockedNumbers(numbers: List<String>): ServiceResult<String>? {
        return httpServicesApi.removeBlockedNumbers(numbers).execute().body()
    }

    fun sendPostbackToRtb(clickId: String) {
        var url = "http://rtb.adx1.com/log?action=conversion&key="+ clickId + "&price=0"
        // clickId is appended to the URL text without URL encoding, and the response body is read
        // and discarded. Errors from execute() are not caught here.
        httpServicesApi.sendPostbackToRtb(url).execute().body()
    }

    @Throws(IOException::class)
    fun sendPostbackToMegapush(clickId: String): String? {
        var url = "http://cpl.cash/click.php?cnv_id="+ clickId + "&net=Lordedex"
        // Builds the URL the same way, putting clickId in without encoding, and returns the raw
        // response body as a string, or null for an unsuccessful status.
        return httpServicesApi.sendPostbackToMegapush(url).execute().body()

    }

    fun createRoom(item: CreateChannelDataItem): ServiceResult<String>? {
        return httpServicesApi.createRoom(item).execute().body()
    }

    fun updateChannel(channelId: String, data: UpdateChannelData): ServiceResult<String>? {
        return httpServicesApi.updateChannel(channelId, data).execute().body()
    }

    fun validateNewChannelLink(link: String): ServiceResult<String>? {
        return httpServicesApi.validateNewChannelLink(link).execute().body()
    }

    fun getHTML(link: String): Call<ResponseBody> {
        // Returns an unrun Call for the given link; whoever runs it must close the ResponseBody it
        // gets back, or the connection is not released.
        return httpServicesApi.getHTML(link)
    }

    fun prepareTs(updateTs: String?): String {
        // Maps both null and "" to "0" and returns any other value unchanged. For example,
        // prepareTs(null) and prepareTs("") both give "0", and prepareTs("1700") gives "1700".
        return if (updateTs == null || TextUtils.isEmpty(updateTs)) "0" else updateTs
    }

    @Throws(IOException::class)
    fun validatePurchase(packName: String, prodId: String, token: String, amount: String?, curr: String?): ServiceResult<Boolean>? {
        // amount and curr may be null and are forwarded unchanged; the three-argument
        // validateGooglePurchase below sends neither.
        return httpServicesApi.validatePurchase(packName, prodId, token, amount, curr).execute().body()
    }

    fun validateGooglePurchase(packName: String, prodId: String, token: String): ServiceResult<Boolean>? {
        return httpServicesApi.validateGooglePurchase(packName, prodId, token).execute().body()
    }

    fun getChannelCategories(withSubcategories: Boolean): ServiceResult<List<ChannelCategory>>? {
        // The flag is passed straight through, so whether subcategories are nested in each
        // ChannelCategory depends on the value the caller chooses.
        return httpServicesApi.getChannelCategories(withSubcategories).execute().body()
    }

    fun getCategoriesWithChannels(): ServiceResult<List<ChannelsWithCategory>>? {
        return httpServicesApi.getCategoriesWithChannels().execute().body()
    }

    @Throws(IOException::class)
    fun getChannelsByCategoryId(categoryId: Int): ServiceResult<ChannelByCategoryId>? {
        // The category id is sent as an Int, and the result is a single ChannelByCategoryId object
        // rather than a list.
        return httpServicesApi.getChannelsByCategoryId(categoryId).execute().body()
    }
}
