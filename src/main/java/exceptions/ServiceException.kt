package exceptions

/**
 * A request the server answered with a failure status; the message is the server's.
 */
class ServiceException(override val message: String) : Exception(message)
