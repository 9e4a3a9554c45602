package base

/**
 * The chat connection's state for the screens' view models; the tab's view model only receives it.
 */
interface XmppStatusProvider
