/*
 * Builds NumberEntity rows that tie phone number strings to a profile id. The companion factories
 * accept three sources: contact-adapter models, contacts-library PhoneNumber objects and server
 * UpdatedContactNumber objects.
 */
package me.lordedex.core.utils.data.models.db.profile

import contacts.PhoneNumber
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.server.UpdatedContactNumber

data class NumberEntity(
    val numberE164: String = "",
    val profileId: Long,
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and it stays 0
     * until assigned.
     */
    var id: Long = 0
    
    companion object {
        /**
         * Skips entries whose phoneNumber is null and, unlike the other two factories, keeps '+'
         * characters.
         */
        fun fromContactPhoneNumbers(
            numbers: List<ContactModel.PhoneNumbers>,
            contactId: Long
        ): List<NumberEntity> = numbers
            .map { it.phoneNumber }.filterNotNull()
            .map { NumberEntity(numberE164 = it, contactId) }
        
        fun fromLocalNumbersToNumberEntitiesList(
            numbers: List<PhoneNumber>,
            contactId: Long
        ): List<NumberEntity> = numbers
            .map { NumberEntity(numberE164 = it.number.replace("+", ""), profileId = contactId) }
        
        fun fromServerNumbersToNumberEntitiesList(
            numbers: List<UpdatedContactNumber>,
            contactId: Long
        ): List<NumberEntity> =
            numbers
                .map { NumberEntity(numberE164 = it.number.replace("+", ""), profileId = contactId) }
    }
}
