/*
 * Wraps a SettingsInnerModel with a sync id and sync type. The instance can be built directly or
 * by parsing the settings JSON.
 */
package com.zalrebex.pinngleme.core

import com.google.gson.Gson

open class SettingsModel {
    var settings = SettingsInnerModel()
    var syncId = ""
    var syncType = 0

    constructor() {}

    constructor(settings: SettingsInnerModel, syncId: String, syncType: Int) {
        this.settings = settings
        this.syncId = syncId
        this.syncType = syncType
    }

    /**
     * Assigns the Gson-built object directly rather than going through SettingsInnerModel's string
     * constructor.
     */
    constructor(settings: String, syncId: String, syncType: Int) {
        this.settings = Gson().fromJson(settings, SettingsInnerModel::class.java)
        this.syncId = syncId
        this.syncType = syncType
    }
}
