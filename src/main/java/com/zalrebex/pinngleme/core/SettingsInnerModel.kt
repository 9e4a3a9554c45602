/*
 * Holds six boolean preference flags, all true by default. An instance is built empty, from a JSON
 * string through Gson, or from four of the flags.
 */
package com.zalrebex.pinngleme.core

import com.google.gson.Gson

class SettingsInnerModel {

    var ShowMyOnlineStatus = true
    var AutoSaveToGallery = true
    var ChatOrientationForLeftHanded = true
    var ShowFriendsJoin = true
    var ShowWhenImTyping = true
    var ShowSeenForMessage = true

    constructor() {}

    /**
     * Gson builds a separate instance whose fields are copied in. JSON keys must match these
     * property names exactly, capital first letters included, since no name mapping is declared.
     */
    constructor(settings: String) {
        // All six flags are copied from the parsed JSON.
        val output = Gson().fromJson(settings, this.javaClass)
        ShowMyOnlineStatus = output.ShowMyOnlineStatus
        AutoSaveToGallery = output.AutoSaveToGallery
        ChatOrientationForLeftHanded = output.ChatOrientationForLeftHanded
        ShowFriendsJoin = output.ShowFriendsJoin
        ShowWhenImTyping = output.ShowWhenImTyping
        ShowSeenForMessage = output.ShowSeenForMessage
    }

    /**
     * AutoSaveToGallery and ChatOrientationForLeftHanded are not parameters, so they keep their
     * default of true.
     */
    constructor(ShowMyOnlineStatus: Boolean, showFriendsJoin: Boolean, showWhenImTyping: Boolean, ShowSeenForMessage: Boolean) {
        this.ShowMyOnlineStatus = ShowMyOnlineStatus
        ShowFriendsJoin = showFriendsJoin
        ShowWhenImTyping = showWhenImTyping
        this.ShowSeenForMessage = ShowSeenForMessage
    }
}
