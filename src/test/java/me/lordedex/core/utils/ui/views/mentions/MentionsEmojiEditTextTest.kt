package me.lordedex.core.utils.ui.views.mentions

import android.content.Context
import android.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.ui.universal_messages.MentionDialogModes
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessageComposer
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessageParser
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.MentionPart
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.TextPart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A member's name typed after "@" in the chat input becomes a mention, which the message sends as a
 * mention part beside its text.
 */
@RunWith(RobolectricTestRunner::class)
class MentionsEmojiEditTextTest {

    @Test
    fun typedNameOfTheOnlySuggestionIsSentAsAMention() {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext<Context>(), R.style.AppTheme)
        val input = MentionsEmojiEditText(context, null)
        input.setMentionEnabled(true)
        input.availableSuggestions = listOf(MentionDialogModes(MentionPart(MentionPart.Type.USER, "pn42"), "Ann"))

        input.setText("Hi ")
        input.setSelection(3)
        input.text!!.insert(3, "@Ann")

        assertEquals("Hi @Ann ", input.text.toString())
        val json = UniversalMessageComposer.composeUniversalMessage(input.text!!)
        assertEquals(
            listOf(TextPart("Hi "), MentionPart(MentionPart.Type.USER, "pn42")),
            UniversalMessageParser.parseUniversalMessage(json)
        )
    }
}
