/*
 * Describes the app's HTTP API as a Retrofit service interface, so Retrofit builds the
 * implementation and each method only describes one request. Calling a method sends nothing: it
 * returns a Call that the caller must run with execute() or enqueue(), and a Call can run only
 * once unless it is cloned. Most results come back as ServiceResult<T>, where T is the payload
 * type the converter parses. A few methods return a raw body, a JsonObject, a String or Any. The
 * interface itself imposes no order of calls and keeps no state.
 */
package com.zalrebex.pinngleme.core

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
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

internal interface HTTPServicesApi {
    /**
     * The numbers travel as a JSON array in the body, unlike the query-based block calls below;
     * removeBlockedNumbers uses the same shape for the reverse call.
     */
    @POST("v2/addBlockedNumbers")
    fun addBlockedNumbers(@Body numbers: List<String>) : Call<ServiceResult<String>>

    /**
     * The whole collection is written into the body by the configured converter, and the reply is
     * typed as a list of the same model.
     */
    @POST("v2/addcontacts")
    fun addContacts(@Body contacts: Collection<LordedexMeContact>) : Call<ServiceResult<List<LordedexMeContact>>>

    /**
     * Every entry of contacts becomes its own query parameter. If action is null it is left out,
     * so the request then carries only the contacts.
     */
    @POST("v2/blockcontacts")
    fun blockUnblockContact(@Query("contacts") contacts : List<String>,
                            @Query("action") action : String?) : Call<ServiceResult<Boolean>>

    /**
     * numberOfDays is a non-null Int and is always sent. channelId is left out when channelPid is
     * null.
     */
    @POST("v2/buyChannel")
    fun buyNonfreeChannel(@Query("channelId") channelPid: String?,
                          @Query("numberOfDays") countDaySubscribe: Int) : Call<ServiceResult<String>>

    /**
     * This is a GET that changes nothing in the body, since all it carries is bucketId in the
     * query.
     */
    @GET("v2/androidpayments")
    fun buyStickerFromBalance(@Query("bucketId") stickerPackageId : String?) :Call<ServiceResult<Boolean>>

    /**
     * If callee is null the POST goes out with no query parameters.
     */
    @POST("v2/callback")
    fun callBack(@Query("callee") callee: String?) : Call<ServiceResult<String>>

    /**
     * Both arguments are optional query values, and the path sits under "pn/" rather than "v2/".
     */
    @POST("pn/checknumber")
    fun checkNumber(@Query("countryCode") countryCode: String?,
                    @Query("username") username: String?) : Call<ServiceResult<String>>

    /**
     * contacts takes a single String here, not a list, so the caller must join the numbers itself.
     * The argument named id is sent as "list".
     */
    @GET("v2/checkNumbers/pn")
    fun checkNumbersIsLordedexMe(@Query("contacts") objectList: String?,
                                @Query("list") id: String?) : Call<ServiceResult<List<String>>>

    /**
     * Takes no parameters and reads back a Boolean.
     */
    @GET("v2/checkPurchasesLimit")
    fun checkPurchasesLimit() : Call<ServiceResult<Boolean>>

    /**
     * The CreateChannelDataItem is serialized whole as the request body.
     */
    @POST("v2/createRoom")
    fun createRoom(@Body item: CreateChannelDataItem) : Call<ServiceResult<String>>

    /**
     * The fields of the body that are set are the channel's new values.
     */
    @POST("v2/updateChannel")
    fun updateChannel(@Query("channelId") channelId: String, @Body data: UpdateChannelData) : Call<ServiceResult<String>>

    /**
     * The account to delete is chosen only by the user query value. If username is null the
     * parameter is dropped.
     */
    @POST("v2/deleteUser")
    fun deleteAccount(@Query("user") username: String?) : Call<ServiceResult<String>>

    /**
     * Each Long id becomes its own contacts parameter. An empty collection sends none.
     */
    @POST("v2/deletecontacts")
    fun deleteContacts(@Query("contacts") contacts : Collection<Long>) : Call<ServiceResult<Boolean>>

    /**
     * The conversation is picked by the username query value.
     */
    @POST("v2/deleteConversation")
    fun deleteConversation(@Query("username") username: String?) : Call<ServiceResult<String>>

    /**
     * The country value is passed as it stands. deleteroamingnumberiso, editroamingnumberiso and
     * setroamingactiveiso form the family of roaming-number calls.
     */
    @GET("v2/deleteroamingnumberiso")
    fun deleteRoamingNumberByIso(@Query("country") countryIso: String?) : Call<ServiceResult<String>>

    /**
     * lastSyncTime is a non-null Long, so it is always sent; the reply is a whole
     * LordedexMeContactsSet rather than a list.
     */
    @POST("v2/diffcontacts2")
    fun diffContacts(@Query("lastSyncTime") lastSyncTime : Long) : Call<ServiceResult<LordedexMeContactsSet>>

    /**
     * Unlike the other roaming calls, roamingNumber is non-null here and is always sent.
     */
    @GET("v2/editroamingnumberiso")
    fun editRoamingNumberByIso(@Query("roamingNumber") roamingNumber : String) : Call<ServiceResult<String>>

    /**
     * Each null argument is left out of the URL, so a call can send only some of fName, lName and
     * img.
     */
    @POST("v2/profileEdit")
    fun editUserProfile(@Query("fName") fname : String?,
                        @Query("lName") lname : String?,
                        @Query("img") img : String?) : Call<ServiceResult<Boolean>>

    /**
     * The code is sent as "card" in the query of a GET.
     */
    @GET("v2/chargingCard")
    fun enterPromoCode(@Query("card") card : String?) : Call<ServiceResult<Boolean>>

    /**
     * The referral code travels as "reseller".
     */
    @POST("v2/addReseller")
    fun enterReferralCode(@Query("reseller") reseller : String?) : Call<ServiceResult<String>>

    /**
     * The new password is sent as a query value on the URL.
     */
    @POST("v2/changePassword")
    fun generateNewPassword(@Query("password") password: String?) : Call<ServiceResult<String>>

    /**
     * Whatever object the caller passes is serialized as the body. Its content is not set by this
     * interface.
     */
    @POST("v2/generateShareCode")
    fun generateShareLink(@Body emptyObject: Any) : Call<ServiceResult<String>>

    /**
     * This uses the same path and parameters as blockUnblockContact but with GET, and reads back a
     * list of strings instead of a Boolean.
     */
    @GET("v2/blockcontacts")
    fun getBlockContactsList(@Query("contacts") contacts : List<String>,
                             @Query("action") action : String?): Call <ServiceResult<List<String>>>

    /**
     * A POST with no parameters that returns the stored numbers as strings.
     */
    @POST("v2/getBlockedNumbers")
    fun getBlockedNumbers(): Call <ServiceResult<List<String>>>

    /**
     * Takes no parameters; the rate comes back as a String, so the caller parses it.
     */
    @GET("v2/getBonusRate")
    fun getCallBonusRate(): Call<ServiceResult<String>>

    /**
     * The categories come back with their channels already nested inside.
     */
    @GET("v2/getCategoriesWithChannels")
    fun getCategoriesWithChannels() : Call<ServiceResult<List<ChannelsWithCategory>>>

    /**
     * The channel id is sent under the query name "getEntityBalance", not "channelId".
     */
    @POST("v2/getEntityBalance")
    fun getChannelBalance(@Query("getEntityBalance") channelPid : String?): Call<ServiceResult<String>>

    /**
     * withSubcategories is a non-null Boolean, so it is always sent as "true" or "false".
     */
    @GET("v2/getChannelCategories")
    fun getChannelCategories(@Query("withSubcategories") withSubcategories : Boolean) : Call<ServiceResult<List<ChannelCategory>>>

    /**
     * The channel is looked up by pid.
     */
    @GET("v2/getChannelInfo")
    fun getChannelInfo(@Query("pid") pid : String?): Call<ServiceResult<ChannelInfoObjectHttp>>

    /**
     * Paging is driven by messageId and count, and count is a String rather than a number.
     */
    @POST("v2/publicChatGetOlder")
    fun getChannelMessages(@Query("channelId") channelId : String?,
                           @Query("messageId") msgId : String?,
                           @Query("count") count : String?) : Call<ServiceResult<List<ChannelMessage>>>

    /**
     * The caller passes both the previous and the new like state, and the reply gives the
     * resulting ChannelMessageLikes.
     */
    @POST("v2/publicChatLike")
    fun getChannelMessagesLikes(@Query("channelId") channelId : String?,
                                @Query("messageId") messageId : String?,
                                @Query("oldState") oldState : String?,
                                @Query("newState") newState : String?) : Call<ServiceResult<ChannelMessageLikes>>

    /**
     * This is the counterpart of getChannelMessages; it takes updateTs instead of count.
     */
    @POST("v2/publicChatGetNewer")
    fun getChannelMessagesNewer(@Query("channelId") channelId : String?,
                                @Query("messageId") msgId : String?,
                                @Query("updateTs") updateTs : String?) : Call<ServiceResult<List<ChannelMessage>>>

    /**
     * categoryId is a non-null Int and is always sent.
     */
    @GET("v2/getCategoryWithAllChannels")
    fun getChannelsByCategoryId(@Query("categoryId") categoryId : Int) : Call<ServiceResult<ChannelByCategoryId>>

    /**
     * Both query values are optional, and the texts come back as a string-to-string map.
     */
    @POST("v2/text")
    fun getFBShareTextLin(@Query("textId") textId : String?,
                          @Query("language") language : String?): Call<ServiceResult<Map<String,String>>>

    @GET
    fun getHTML(@Url url: String?): Call<ResponseBody>

    /**
     * The search term is sent as "name".
     */
    @GET("v2/getHashtags")
    fun getHashtagsList(@Query("name") hashtag : String?) : Call<ServiceResult<List<HashtagBean>>>

    /**
     * Hits the same endpoint as getLastConversationListAny; this variant types the reply as a list
     * of offline message items.
     */
    @POST("v2/getLastConversationList")
    fun getLastConversationList(@Query("updateTs") updateTs : String?) : Call<ServiceResult<List<LordedexMeOfflineMessageItem>>>

    /**
     * The same request as above, but the body is parsed into Any, with no ServiceResult typing.
     */
    @POST("v2/getLastConversationList")
    fun getLastConversationListAny(@Query("updateTs") updateTs : String?) : Call<Any>

    /**
     * Same shape as getLastConversationList, but it uses the private-conversation endpoint.
     */
    @POST("v2/getLastPrivateConversationList")
    fun getLastPrivateConversationList(@Query("updateTs") updateTs : String?) : Call<ServiceResult<List<LordedexMeOfflineMessageItem>>>

    /**
     * The same endpoint as above, with the payload left as Any inside ServiceResult.
     */
    @POST("v2/getLastPrivateConversationList")
    fun getLastPrivateConversationListString(@Query("updateTs") updateTs : String?) : Call<ServiceResult<Any>>

    /**
     * A POST with no parameters that returns a string map.
     */
    @POST("v2/location2")
    fun getLocation() : Call<ServiceResult<Map<String,String>>>

    /**
     * Shares its reply type with getNumberPriceForCallOutCallBackNew, which uses POST on
     * getCallPrice2 instead of GET on getCallPrice.
     */
    @GET("v2/getCallPrice")
    fun getNumberPriceForCallOutCallBack(@Query("number") number: String?): Call<ServiceResult<CallBackCallOutPriceName>>

    /**
     * Takes the same single number parameter as the GET variant.
     */
    @POST("v2/getCallPrice2")
    fun getNumberPriceForCallOutCallBackNew(@Query("number") number: String?): Call<ServiceResult<CallBackCallOutPriceName>>

    /**
     * The purchased items come back as Int ids.
     */
    @GET("v2/getmystickers")
    fun getPurchasedStickersList(): Call <ServiceResult<List<Int>>>

    /**
     * The reply is parsed into a Set, so entries that compare equal under the model's equals
     * appear once.
     */
    @GET("v2/getroaminglistiso")
    fun getRoamingNumberListByIso(): Call<ServiceResult<Set<LordedexMeRoamingNumber>>>

    /**
     * The list of strings goes in the body as a JSON array and roomType goes in the query. The
     * reply type is nested in HTTPServices and is not wrapped in ServiceResult.
     */
    @POST("v2/getRoomInfo")
    fun getRoomInfo(@Query("roomType") roomType: String?,
                    @Body string: List<String>): Call<HTTPServices.RoomInfoResponse?>

    /**
     * The client version is sent, and the settings come back as a string map.
     */
    @POST("v2/settings")
    fun getSettings(@Query("version") version : String?) : Call<ServiceResult<Map<String,String>>>

    /**
     * bucket, method and path are each optional query values, and the signed URL comes back as a
     * String.
     */
    @POST("v2/getSignedUrl")
    fun getSignedUrl(@Query("bucket") bucket : String?,
                     @Query("method") method : String?,
                     @Query("path") path : String?) : Call<ServiceResult<String>>

    /**
     * The parameter names use underscores here, conversation_id and msg_id, unlike msgId in
     * getOldMessages.
     */
    @POST("v2/getNewMessages")
    fun getSingleOfflineMessages(@Query("conversation_id") conversation_id : String?,
                                 @Query("updateTs") updateTs : String?,
                                 @Query("msg_id") msg_id : String?) : Call<ServiceResult<List<LordedexMeOfflineMessageItem>>>

    /**
     * The argument named android is sent under the query name "os".
     */
    @GET("v2/getpackage")
    fun getStickerPackage(@Query("stickerPackageId") stickerPackageId : String?,
                          @Query("language") language : String?,
                          @Query("os") android : String?) : Call<ServiceResult<StickerListItem>>

    /**
     * Takes no parameters and returns a list of strings.
     */
    @POST("v2/getStickersCountry")
    fun getStickersCountry(): Call <ServiceResult<List<String>>>

    /**
     * Shares its path with getStickersTabList, and differs only by leaving out tab.
     */
    @POST("v2/packagebycountryvirus")
    fun getStickersList(@Query("language") language : String?,
                        @Query("country") country : String?,
                        @Query("os") android : String?) : Call<ServiceResult<StickersServiceResultItem>>

    /**
     * When tab is null the request matches getStickersList exactly.
     */
    @POST("v2/packagebycountryvirus")
    fun getStickersTabList(@Query("language") language : String?,
                           @Query("country") country : String?,
                           @Query("tab") tab : String?,
                           @Query("os") android : String?) : Call<ServiceResult<StickersServiceResultItem>>

    /**
     * Takes no parameters; the key comes back as a String.
     */
    @POST("v2/stripeKey")
    fun getStripeKey(): Call<ServiceResult<String>>

    /**
     * The reply type SyncOfflineResponceModel is used without an import.
     */
    @GET("v2/getSyncUpdates")
    fun getSyncUpdates(@Query("updateTs") updateTs : String?) : Call<ServiceResult<SyncOfflineResponceModel>>

    /**
     * Takes no parameters; the balance comes back as a model object.
     */
    @GET("v2/getuserbalance")
    fun getUserBalance(): Call<ServiceResult<LordedexMeUserBalance>>

    /**
     * Returns every number the server reports, with no filter.
     */
    @GET("v2/getVirtualNumbers")
    fun getVirtualNumbers(): Call<ServiceResult<List<ServerVirtualNumber>>>

    /**
     * numberId and state are both non-null Ints and are always sent.
     */
    @POST("v2/setVirtualNumberState")
    fun setVirtualNumberState(@Query("numberId") numberId: Int,
                              @Query("state") state: Int): Call<ServiceResult<String>>

    /**
     * The dates are sent as Strings, exactly as the caller formats them; a null date is left out.
     */
    @POST("v2/getUserBonus2Pn")
    fun getUserBonus(@Query("startDate") startDate : String?,
                     @Query("endDate") endDate : String?) : Call<ServiceResult<AppBonus>>

    /**
     * Takes no parameters; the result comes back as a String.
     */
    @GET("v2/getUserMining")
    fun getUserMining(): Call<ServiceResult<String>>

    /**
     * Without a username the query is empty.
     */
    @GET("v2/profileGet")
    fun getUserProfile(@Query("username") username : String?) : Call<ServiceResult<UserProfileObject>>

    /**
     * Sends contacts in the body like addContacts, but reads back a LordedexMeContactsSet.
     */
    @POST("v2/importcontacts")
    fun importContacts(@Body contacts: Collection<LordedexMeContact>) : Call<ServiceResult<LordedexMeContactsSet>>

    /**
     * Returns a Boolean for the single number passed in.
     */
    @GET("v2/isuserregistered")
    fun isLordedexMeNumber(@Query("number") number: String?) : Call<ServiceResult<Boolean>>

    /**
     * limit and msgId arrive as Strings; the same path backs the two methods below.
     */
    @POST("v2/getOldMessages")
    fun loadConversationOldMessages(@Query("to") to : String?,
                                    @Query("limit") limit : String?,
                                    @Query("msgId") msg_id : String?) : Call<ServiceResult<List<LordedexMeOfflineMessageItem>>>

    /**
     * The same request as loadConversationOldMessages, with the reply left as untyped Any.
     */
    @POST("v2/getOldMessages")
    fun loadConversationOldMessagesANY(@Query("to") to : String?,
                                       @Query("limit") limit : String?,
                                       @Query("msgId") msg_id : String?) : Call<Any>

    /**
     * Adds roomName to the same getOldMessages request.
     */
    @POST("v2/getOldMessages")
    fun loadConversationOldMessagesForOwner(@Query("to") to : String?,
                                            @Query("roomName") roomName : String?,
                                            @Query("limit") limit : String?,
                                            @Query("msgId") msg_id : String?) : Call<ServiceResult<List<LordedexMeOfflineMessageItem>>>

    /**
     * token and amount are both sent as query Strings.
     */
    @POST("v2/stripePayment")
    fun makeStripePayment(@Query("token") token : String?,
                          @Query("amount") amount : String?): Call<ServiceResult<String>>

    /**
     * Takes no parameters and returns a Boolean.
     */
    @GET("v2/rateuser")
    fun rateUserPromotions(): Call<ServiceResult<Boolean>>

    /**
     * The three Boolean flags are non-null, so they are always present; the String values are
     * dropped when null.
     */
    @GET("v2/receiveCallOrSmsFromServer")
    fun receiveCallOrSmsFromServer(@Query("number") number: String?,
                                   @Query("android") android: Boolean,
                                   @Query("audio") audio: Boolean,
                                   @Query("onlySMS") onlySMS: Boolean,
                                   @Query("language") language: String?,
                                   @Query("versionCode") versionCode : String?,
                                   @Query("osVersion") osVersion : String?,
                                   @Query("permission") permissionCodes : String?): Call<ServiceResult<String>>

    @FormUrlEncoded
    @POST("v2/loginweb")
    fun regUser(@Query("username") username: String?, @Field("password") password: String?): Call<JsonObject>

    /**
     * A GET whose parameters all travel in the query, including password. The login result comes
     * back typed as LoginResultItem.
     */
    @GET("pn/register4")
    fun registerLoginUser(@Query("password") password: String?,
                          @Query("version") version: String?,
                          @Query("username") username: String?,
                          @Query("android") android: String?,
                          @Query("versionCode") versionCode: String?,
                          @Query("osVersion") osVersion: String?,
                          @Query("permission") permissionCodes: String?): Call<ServiceResult<LoginResultItem>>

    /**
     * android is a String here, unlike the Boolean flag in receiveCallOrSmsFromServer.
     */
    @POST("v2/registerpushnotification")
    fun registerPushNotification(@Query("deviceID") deviceID : String?,
                                 @Query("version") version : String?,
                                 @Query("osVersion") osVersion : String?,
                                 @Query("android") android: String?) : Call<ServiceResult<String>>

    /**
     * Mirrors addBlockedNumbers: the list goes in the body as JSON.
     */
    @POST("v2/removeBlockedNumbers")
    fun removeBlockedNumbers(@Body numbers: List<String>) : Call<ServiceResult<String>>

    /**
     * The collection is both the body and the payload type returned.
     */
    @POST("v2/saveContacts")
    fun saveContacts(@Body number: Collection<UpdateContact>) : Call<ServiceResult<Collection<UpdateContact>>>

    @POST("v2/saveContacts2")
    fun saveContacts2(@Body number: Collection<@JvmSuppressWildcards UpdatedContactFromServer>) : Call<ServiceResult<Collection<UpdatedContactFromServer>>>

    /**
     * The code is sent under the query name "shareCode".
     */
    @POST("v2/sendInvitationReward")
    fun sendInviteId(@Query("shareCode") id : String?) : Call<ServiceResult<String>>

    /**
     * Each number becomes its own cli parameter. The path has no version prefix.
     */
    @POST("sendCli")
    fun sendNumbersLIst(@Query("username") username: String?,
                        @Query("cli") numbersList: List<String>,
                        @Query("duration") blockDuration : String?,
                        @Query("block") blocked : String?): Call<ServiceResult<Boolean>>

    /**
     * The number and pin travel together in the query with the client details.
     */
    @POST("v2/sendPinCode")
    fun sendPinCode(@Query("number") number: String?,
                    @Query("pin") pin: String?,
                    @Query("versionCode") versionCode : String?,
                    @Query("osVersion") osVersion : String?,
                    @Query("permission") permissionCodes : String?): Call<ServiceResult<String>>

    @GET
    fun sendPostbackToMegapush(@Url url: String?): Call<String>

    /**
     * Same as above, but the reply is parsed into Any.
     */
    @GET
    fun sendPostbackToRtb(@Url url: String?): Call<Any>

    /**
     * Only password moves into the form body. qrcode and username remain in the query.
     */
    @FormUrlEncoded
    @POST("v2/qr_app")
    fun sendQR(@Query("qrcode") qrcode: String?,
               @Query("username") username: String?,
               @Field("password") password: String?): Call<ServiceResult<String>>

    /**
     * The ReportMessage is serialized whole as the body.
     */
    @POST("v2/createComplaint")
    fun sendReportMessage(@Body reportMessage: ReportMessage): Call<ServiceResult<String>>

    /**
     * The message text is sent in the URL query of a GET.
     */
    @GET("v2/sendsms")
    fun sendSms(@Query("to") to: String?, @Query("message") message: String?): Call<ServiceResult<String>>

    /**
     * Sends only the country value.
     */
    @GET("v2/setroamingactiveiso")
    fun setActiveRoamingNumberByIso(@Query("country") countryIso: String?) : Call<ServiceResult<String>>

    /**
     * This overload has no password. The argument named fullNumber is sent as "verifycode", and
     * versionCode as lowercase "versioncode".
     */
    @POST("pn/setverifycall4")
    fun setVerifyCall(@Query("username") username: String?,
                      @Query("verifycode") fullNumber: String?,
                      @Query("versioncode") versionCode: String?,
                      @Query("osVersion") osVersion : String?,
                      @Query("permission") permissionCodes : String?): Call<ServiceResult<String>>


    /**
     * Identical to the overload above, with password added as a query value.
     */
    @POST("pn/setverifycall4")
    fun setVerifyCall(@Query("username") username: String?,
                      @Query("password") password: String?,
                      @Query("verifycode") fullNumber: String?,
                      @Query("versioncode") versionCode: String?,
                      @Query("osVersion") osVersion : String?,
                      @Query("permission") permissionCodes : String?): Call<ServiceResult<String>>



    /**
     * The argument named version is sent as "verifycode", not as a version.
     */
    @POST("pn/setverify")
    fun setVerifyNew(@Query("username") username: String?,
                     @Query("verifycode") version: String?,
                     @Query("versioncode") versionCode: String?,
                     @Query("osVersion") osVersion : String?,
                     @Query("permission") permissionCodes : String?): Call<ServiceResult<String>>

    /**
     * Same as the overload above plus the password, sent as a form field in the body.
     */
    @FormUrlEncoded
    @POST("pn/setverify")
    fun setVerifyNew(@Query("username") username: String?,
                     @Field("password") password: String?,
                     @Query("verifycode") version: String?,
                     @Query("versioncode") versionCode: String?,
                     @Query("osVersion") osVersion : String?,
                     @Query("permission") permissionCodes : String?): Call<ServiceResult<String>>

    /**
     * The argument named facebookId is sent as "fbId", and the path sits under "fb/".
     */
    @GET("fb/stshare")
    fun shareAndGetFreeSticker(@Query("username") username: String?,
                               @Query("action") action: String?,
                               @Query("stId") stId: String?,
                               @Query("fbId") facebookId: String?): Call<ServiceResult<Boolean>>

    /**
     * accessToken goes in the form body while username stays in the query.
     */
    @FormUrlEncoded
    @POST("v2/signIn")
    fun signIn(@Query("username") username : String?,
               @Field("accessToken") accessToken: String?) : Call<ServiceResult<String>>

    /**
     * Takes fewer values than registerPushNotification: only deviceID and android.
     */
    @POST("v2/unregistrpushnotification")
    fun unRegisterPushNotification(@Query("deviceID") deviceID : String?,
                                   @Query("android") android : String?) : Call<ServiceResult<String>>

    /**
     * Same body and reply types as addContacts, sent to a different path.
     */
    @POST("v2/updatecontacts")
    fun updateContacts(@Body contacts: Collection<LordedexMeContact>) : Call<ServiceResult<List<LordedexMeContact>>>

    /**
     * The contact object becomes the query value through Retrofit's string conversion, which by
     * default calls toString.
     */
    @POST("v2/addtofavorite2")
    fun updateFavoriteContact(@Query("contact") contact: LordedexMeContact): Call<ServiceResult<String>>

    /**
     * Differs from validatePurchase only by path and by leaving out amount and currency.
     */
    @GET("v2/androidPurchasesPlayMarket")
    fun validateGooglePurchase(@Query("packageName") packName: String?,
                               @Query("productId") prodId: String?,
                               @Query("token") token: String?): Call<ServiceResult<Boolean>>

    /**
     * The link is sent as a query value and the reply is a String.
     */
    @GET("v2/CheckAccessLink")
    fun validateNewChannelLink(@Query("link") link: String?) : Call<ServiceResult<String>>

    /**
     * Each value is optional and left out when null.
     */
    @GET("v2/androidPurchases")
    fun validatePurchase(@Query("packageName") packName: String?,
                         @Query("productId") prodId: String?,
                         @Query("token") token: String?,
                         @Query("amount") amount : String?,
                         @Query("currency") curr : String?): Call<ServiceResult<Boolean>>

    /**
     * The audio variant of getverify4. It has no client details; the overload below adds them.
     */
    @POST("pn/getverify4")
    fun verifyNumberNewAudio(@Query("username") username: String?,
                             @Query("language") language: String?,
                             @Query("audio") audio: String?,
                             @Query("android") android: String?): Call<ServiceResult<String>>

    /**
     * Adds versionCode, osVersion and permission to the same audio request.
     */
    @POST("pn/getverify4")
    fun verifyNumberNewAudio(@Query("username") username: String?,
                             @Query("language") language: String?,
                             @Query("audio") audio: String?,
                             @Query("android") android: String?,
                             @Query("versionCode") versionCode: String?,
                             @Query("osVersion") osVersion : String?,
                             @Query("permission") permissionCodes : String?): Call<ServiceResult<String>>

    /**
     * Sends no audio parameter at all, which is how it differs from verifyNumberNewAudio on the
     * same path.
     */
    @POST("pn/getverify4")
    fun verifyNumberNewSMS(@Query("username") username: String?,
                           @Query("language") language: String?,
                           @Query("android") android: String?): Call<ServiceResult<String>>

    /**
     * Adds the same three client values as the longer audio overload.
     */
    @POST("pn/getverify4")
    fun verifyNumberNewSMS(@Query("username") username: String?,
                           @Query("language") language: String?,
                           @Query("android") android: String?,
                           @Query("versionCode") versionCode: String?,
                           @Query("osVersion") osVersion : String?,
                           @Query("permission") permissionCodes : String?): Call<ServiceResult<String>>

    /**
     * A bare path with no version prefix; the status is sent as a String.
     */
    @POST("waitCallAnswer")
    fun waitCallAnswer(@Query("username") username: String?,
                       @Query("callId") callId: String?,
                       @Query("status") status: String?): Call<ServiceResult<String>>

    /**
     * Takes username and testId. The path has no prefix.
     */
    @POST("wakeUp")
    fun wakeUpForCheckCalls(@Query("username") username : String?,
                            @Query("testId") testId : String?) : Call<ServiceResult<String>>

    /**
     * Each entry of numbersList becomes its own "number" parameter; an empty list sends none.
     */
    @POST("wakeUp2")
    fun wakeUpForSendRecentList(@Query("username") username : String?,
                                @Query("number") numbersList : List<String>,
                                @Query("callId") callId : String?) : Call<ServiceResult<String>>
}
