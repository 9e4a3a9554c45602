package invite

/**
 * How a contact who is not a user is invited: a text message to their number, or the invitation
 * shared through an app the user picks.
 */
enum class InviteType {
    BY_SMS,
    BY_SOCIAL;

    companion object {
        /** The invite type of the invite dialog's chosen action. */
        fun fromInt(value: Int): InviteType = values()[value]
    }
}
