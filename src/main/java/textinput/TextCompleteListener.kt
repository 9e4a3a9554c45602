package textinput

/**
 * Told when a fixed-length input has all its characters.
 */
interface TextCompleteListener {
    fun onTextComplete(text: String)
}
