package state

/** The conversation screen's state, as its view model's getViewState hands it out. */
class ChatState
