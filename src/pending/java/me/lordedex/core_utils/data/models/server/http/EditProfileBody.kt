/*
 * Holds profile edits as mutable nullable fields, each defaulting to null, so a caller can start
 * empty and set only the values it changes.
 */
package me.lordedex.core_utils.data.models.server.http

data class EditProfileBody(
    var fName: String? = null,
    var lName: String? = null,
    var dateOfBirth: String? = null,
    var autoSaveToGallery: Boolean? = null,
    var chatOrientationForLeftHanded: Boolean? = null,
    var showFriendsJoin: Boolean? = null,
    var showMyOnlineStatus: Boolean? = null,
    var showSeenForMessage: Boolean? = null,
    var showWhenImTyping: Boolean? = null,
    var nickname: String? = null,
    var fileId: String? = null)
