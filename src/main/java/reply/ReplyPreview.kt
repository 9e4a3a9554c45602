package reply

/** The message being answered, shown above the input. */
data class ReplyPreview(
    val visible: Boolean = false,
    val title: String = "",
    val text: CharSequence = "",
    val image: Any? = null,
)
