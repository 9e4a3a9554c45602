/*
 * Holds mutable profile state as optional strings for a date, image path, names and avatar file
 * id, plus a row of independent boolean flags that all start false.
 */
package me.lordedex.core.utils.data.models.ui.registartion

/**
 * Every property is a var with a default, so an instance can start empty and be filled in step by
 * step. selectedImageHash starts at -1 rather than null. Generated equality covers all fields.
 */
data class RegistrationProfileSettings (
    var selectedDate: String? = null,
    var selectedImagePath: String? = null,
    var selectedImageHash: Int = -1,
    var firstName: String? = null,
    var lastName: String? = null,
    var username: String? = null,
    var isCheckedFirstName: Boolean = false,
    var isCheckedLastName: Boolean = false,
    var isCheckedAvatar: Boolean = false,
    var isCheckedPhoneNumber: Boolean = false,
    var isCheckedPrivateMessage: Boolean = false,
    var isCheckedChannelSubscribe: Boolean = false,
    var isCheckedMySettings: Boolean = false,
    var isCheckedPhoneContact: Boolean = false,
    var isCheckedRecentCalls: Boolean = false,
    var isCheckedStickers: Boolean = false,
    var isCheckedBalanceHistory: Boolean = false,
    var avatarFileId: String? = null
        )
