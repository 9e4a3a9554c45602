package xmpp

import javax.inject.Inject

/**
 * The engine's messaging sign-in, handed to the view models of the screens that send through it
 * (XmppViewModel); none of them reads it.
 */
class XmppStatusProvider @Inject constructor()
