/*
 * Holds offline sync data as three nullable lists of settings, mute and follow records. Each
 * record type carries an updateTs string and a username beside its own fields. Every class has an
 * empty constructor that keeps the defaults (null lists, empty strings, zeros) and a full
 * constructor that sets each field.
 */
package com.zalrebex.pinngleme.core

class SyncOfflineResponceModel {

    /**
     * The empty constructor leaves all three lists null, so readers must handle null as well as
     * empty.
     */
    var settings : List<Settings>? = null
    var mute : List<Mute>? = null
    var follow: List<Follow>? = null

    class Settings {
        var updateTs: String = ""
        var settingsJson: String = ""
        var username: String = ""

        constructor()

        constructor(updateTs: String, settingsJson: String, username: String) {
            this.updateTs = updateTs
            this.settingsJson = settingsJson
            this.username = username
        }

    }

    class Mute{
        var updateTs : String = ""
        var sid: Int = 0
        var pid: String = ""
        var conversationName: String = ""
        var muteType: Int = 0
        var username: String = ""

        constructor()

        constructor(updateTs: String, sid: Int, pid: String, conversationName: String, muteType: Int, username: String) {
            this.updateTs = updateTs
            this.sid = sid
            this.pid = pid
            this.conversationName = conversationName
            this.muteType = muteType
            this.username = username
        }
    }

    class Follow{
        var updateTs: String = ""
        var channelId: String = ""
        /**
         * Raw string flag: any value other than "1", including the empty default, reads as false
         * through the Boolean function below.
         */
        var isFollow: String = ""
        // "1" marks a followed channel
        fun isFollow(): Boolean = isFollow == "1"
        var username: String = ""

        constructor()

        constructor(updateTs: String, channelId: String, isFollow: String, username: String) {
            this.updateTs = updateTs
            this.channelId = channelId
            this.isFollow = isFollow
            this.username = username
        }
    }

    constructor()

    constructor(settings: List<Settings>, mute: List<Mute>, follow: List<Follow>) {
        this.settings = settings
        this.mute = mute
        this.follow = follow
    }
}
