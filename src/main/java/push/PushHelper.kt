package push

import javax.inject.Inject

/**
 * The push handlers' helper; the message listener holds one (it calls nothing on it yet).
 */
class PushHelper @Inject constructor()
