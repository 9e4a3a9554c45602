package state

/**
 * The conversation's request for a contact to send: open while the contacts are picked from.
 */
sealed class ContactsAction {
    data class ContactRequestState(val value: Boolean) : ContactsAction()
}
