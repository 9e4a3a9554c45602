package contacts

/**
 * One number of a phone book contact: as stored and as shown.
 */
data class PhoneNumber(
    val number: String,
    val formattedPhoneNumber: String = number,
) {
    val phoneNumber: String
        get() = number
}
