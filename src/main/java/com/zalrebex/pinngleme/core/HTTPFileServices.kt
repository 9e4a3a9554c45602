/*
 * Builds one Retrofit client when the object is first used, then keeps its proxy in
 * httpFileServicesApi. Requests go through ErrorsInterceptor and a logging interceptor, with
 * 60-second read and connect timeouts. The Gson converter skips fields marked with Jackson's
 * JsonIgnore. The cookie jar takes cookies from HTTPServices and hands response cookies back to
 * it. When no cookies are stored, it starts a sign-in, at most once every 2 seconds.
 */
package com.zalrebex.pinngleme.core

import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices
import com.zalrebex.pinngleme.core.utils.CookieUtils
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants
import com.zalrebex.pinngleme.core.utils.LordedexMeLog
import com.zalrebex.pinngleme.core.utils.LordedexMeServicesURI
import com.fasterxml.jackson.annotation.JsonIgnore
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HTTPFileServices : CookieUtils {
    private var cookie: List<Cookie>? = null
    /**
     * The list is kept here and passed to saveCookies from CookieUtils. The cookie jar below reads
     * and writes through HTTPServices instead, so it never uses this field.
     */
    fun setCookie(cookie: List<Cookie>) {
        this.cookie = cookie
        saveCookies(cookie)
    }

    /**
     * Time of the last sign-in started from loadForRequest, read and written only under this
     * object's lock. It starts at 0, so the first request that finds no cookies always signs in.
     */
    private var lastTime: Long = 0
    private val httpFileServicesApi: HTTPFileServicesApi
    private fun buildGsonConverterFactory(): GsonConverterFactory {
        return GsonConverterFactory.create(
            GsonBuilder()
                .setExclusionStrategies(TestExclStrat())
                .create()
        )
    }

    class TestExclStrat : ExclusionStrategy {
        override fun shouldSkipClass(clazz: Class<*>): Boolean {
            return false
        }

        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return f.getAnnotation(JsonIgnore::class.java) != null
        }
    }

    init {
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            LordedexMeLog.i(
                "OkHttp",
                message
            )
        })
        // At NONE nothing is logged; raise the level to send traffic through LordedexMeLog under
        // the OkHttp tag.
        logging.level = HttpLoggingInterceptor.Level.NONE
        // ErrorsInterceptor is added before the logger, so it runs first on each outgoing request.
        val client = OkHttpClient.Builder()
        client.interceptors().add(ErrorsInterceptor())
        client.interceptors().add(logging)
        client.readTimeout(60, TimeUnit.SECONDS)
        client.connectTimeout(60, TimeUnit.SECONDS)
        client.cookieJar(object : CookieJar {
            override fun loadForRequest(httpUrl: HttpUrl): List<Cookie> {
                // Matching is by substring anywhere in the URL, so a query value containing
                // "signIn" also gets no cookies.
                if (httpUrl.toString().contains("signIn")) return ArrayList()
                if (httpUrl.toString().contains(LordedexMeServicesURI.LOGIN_REGISTER_NEW_USER_WHITE_LABLE) || httpUrl.toString()
                        .contains("receiveCallOrSmsFromServer")
                    || httpUrl.toString().contains("sendPinCode") || httpUrl.toString()
                        .contains("signIn")
                ) {
                    return ArrayList()
                }
                val list = HTTPServices.loadCookies()
                if (list != null) {
                    return list
                } else {
                    // No stored cookies: sign in again, at most once every 2 seconds
                    val time = System.currentTimeMillis()
                    // For example, with lastTime 10000, a time of 11500 gives 1500, so no sign-in
                    // starts. A time of 12500 starts one and sets lastTime to 12500. The lock
                    // keeps two threads from both passing this check.
                    val due = synchronized(this@HTTPFileServices) {
                        if (time - lastTime > 2000) {
                            lastTime = time
                            true
                        } else {
                            false
                        }
                    }
                    // signIn runs outside the lock, on the thread making this request.
                    if (due) {
                        LordedexMeHTTPServices.getInstance().signIn(
                            HTTPServices.username,
                            HTTPServices.password
                        )
                    }
                }
                // Reached whenever nothing is stored, whether or not a sign-in started, so the
                // request goes out without cookies.
                return ArrayList()
            }

            override fun saveFromResponse(httpUrl: HttpUrl, list: List<Cookie>) {
                HTTPServices.setCookie(list, httpUrl.toString())
            }
        })
        val baseUrl: String
        // The first true flag decides the base URL: local, then production-for-test, then remote
        // test, otherwise the default URL.
        if (LordedexMeConstants.USE_LOCAL_TEST_SERVER) {
            baseUrl = LordedexMeServicesURI.LORDEDEX_SERVICES_URL_LOCAL
        } else if (LordedexMeConstants.USE_PROD_SERVER_FOR_TEST) {
            baseUrl = LordedexMeServicesURI.LORDEDEX_SERVICES_URL_PRODUCTION_FOR_TEST
        } else if (LordedexMeConstants.USE_REMOTE_TEST_SERVER) {
            baseUrl = LordedexMeServicesURI.LORDEDEX_SERVICES_URL_REMOTE_TEST
        } else {
            baseUrl = LordedexMeServicesURI.LORDEDEX_SERVICES_URL
        }
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(buildGsonConverterFactory())
            .client(client.build())
            .build()
        httpFileServicesApi = retrofit.create(HTTPFileServicesApi::class.java)
    }
}
