package me.lordedex.core_utils.data.models.db.profile

import java.util.LinkedList

import lib.app.utils.contacts.local.number.LocalNumber

import me.lordedex.core_utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core_utils.data.models.server.UpdatedContactNumber

data class NumberEntity(
    val numberE164: String = "",
    val profileId: Long
) {
    var id: Long = 0

    companion object {

        fun fromContactPhoneNumbers(
            numbers: List<ContactModel.PhoneNumbers>,
            profileId: Long
        ): List<NumberEntity> {
            return numbers
                .map { it.phoneNumber }
                .mapNotNull { it }
                .map { NumberEntity(it, profileId) }
        }

        fun fromServerNumbersToNumberEntitiesList(
            numbers: List<UpdatedContactNumber>,
            profileId: Long
        ): List<NumberEntity> {
            return numbers.map { NumberEntity(numberE164 = it.number.replace("+", ""), profileId = profileId) }
        }

        fun fromLocalNumbersToNumberEntitiesList(
            numbers: LinkedList<LocalNumber>,
            profileId: Long
        ): List<NumberEntity> {
            return numbers.map { NumberEntity(numberE164 = it.number.replace("+", ""), profileId = profileId) }
        }
    }
}
