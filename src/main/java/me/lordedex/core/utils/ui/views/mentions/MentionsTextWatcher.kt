package me.lordedex.core.utils.ui.views.mentions

import android.text.Editable
import android.text.TextWatcher
import me.lordedex.core.utils.ui.views.mentions.MentionsEmojiEditText.Companion.isInserting
import me.lordedex.core.utils.ui.views.mentions.MentionsEmojiEditText.Companion.processText

/**
 * Looks for a mention being typed after each change of the text, while mentions are on and no
 * mention is being inserted.
 */
class MentionsTextWatcher(private val editText: MentionsEmojiEditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        if (s != null && editText.isMentionEnabled() && !editText.isInserting()) {
            editText.processText(s)
        }
    }
}
