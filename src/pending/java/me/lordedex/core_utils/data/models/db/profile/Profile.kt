package me.lordedex.core_utils.data.models.db.profile

import lib.app.utils.AppPrefixHelper

import me.lordedex.core_utils.data.models.db.message.FileEntity

data class Profile(
    val profileEntity: ProfileEntity,
    var numberEntities: List<NumberEntity>?,
    var fileEntities: List<FileEntity>?
) {
    fun fullName() = AppPrefixHelper.fullName(this)
}
