/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core 5.x needs the
 * old support library and a Facebook app id, neither of which this build has).
 * No Facebook account is ever signed in on this build, so there is no current token.
 */
package com.facebook

import java.util.Date

class AccessToken(val token: String, val expires: Date) {

    val isExpired: Boolean get() = Date().after(expires)

    companion object {
        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = null
    }
}
