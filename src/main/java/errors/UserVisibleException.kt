package errors

/**
 * A failure whose message is meant for the user (the server's reason), as opposed to the
 * technical ones that are only logged.
 */
class UserVisibleException(message: String) : Exception(message)
