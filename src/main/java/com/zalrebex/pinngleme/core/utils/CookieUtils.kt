/*
 * Lets implementing classes read identity credentials from the engine's configuration service and
 * store OkHttp cookies in default shared preferences. The cookies are kept as one Gson JSON string
 * under the "Cookie" key. saveCookies writes that string, and loadCookies and getCookieFromStorage
 * parse it back in the same way.
 */
package com.zalrebex.pinngleme.core.utils

import android.preference.PreferenceManager

import com.zalrebex.pinngleme.LordedexMeApplication
import com.zalrebex.pinngleme.LordedexMeEngine
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import okhttp3.Cookie

interface CookieUtils {
    val password:String
        get() {
            val configurationService = LordedexMeEngine.getInstance().configurationService
            val PASSWORD = "<DEFAULT_PASSWORD>"
            val IDENTITY_PASSWORD = "IDENTITY_PASSWORD.com.beint.lordedex.core.c.b"
            return configurationService.getString(IDENTITY_PASSWORD, PASSWORD)
        }

    val username:String
        get(){
            val configurationService = LordedexMeEngine.getInstance().configurationService
            val USERNAME = ""
            val IDENTITY_USERNAME = "IDENTITY_USERNAME.com.beint.lordedex.core.c.b"
            return configurationService.getString(IDENTITY_USERNAME, USERNAME)
        }

    fun saveCookies(cookie:List<Cookie>) {
        val shared = PreferenceManager.getDefaultSharedPreferences(LordedexMeApplication.getContext())
        val editor = shared.edit()
        editor.putString("Cookie", Gson().toJson(cookie))
        // commit writes synchronously, so the cookies are on disk before this returns, unlike
        // apply.
        editor.commit()
    }

    fun loadCookies():List<Cookie>? {
        val shared = PreferenceManager.getDefaultSharedPreferences(LordedexMeApplication.getContext())
        val json: String? = shared.getString("Cookie", "")
        // A missing key returns the "" default, which gives null. A saved empty list is stored as
        // "[]" and comes back as an empty list.
        if(json != "") {
            // The anonymous TypeToken subclass keeps the generic List<Cookie> type, which a plain
            // class literal would erase.
            val type: Type = (object : TypeToken<List<Cookie>?>() {}).getType()
            return Gson().fromJson(json, type)
        } else return null
    }

    fun getCookieFromStorage() : List<Cookie>? {
        val shared = PreferenceManager.getDefaultSharedPreferences(LordedexMeApplication.getContext())
        val json: String? = shared.getString("Cookie", "")
        if(json != "") {
            val type: Type = (object : TypeToken<List<Cookie>?>() {}).getType()
            return Gson().fromJson(json, type)
        } else return null
    }
}
