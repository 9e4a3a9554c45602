package contacts

/**
 * A contact of the phone book, as the contacts reader hands it on.
 */
data class MobileContact(
    val id: Long,
    val firstName: String,
    val lastName: String,
    val phoneNumbers: List<PhoneNumber> = emptyList(),
    val avatarPath: String = "",
    val avatarFileName: String = "",
) {
    val nameParts: Pair<String, String>
        get() = firstName to lastName
}
