package drawables

import androidx.annotation.DrawableRes
import com.zalrebex.lordedex.R

/**
 * The avatar a row shows while it has no picture of its own: a group's or a single contact's.
 */
class AvatarDrawables private constructor() {

    @DrawableRes
    fun drawableIdFor(isGroup: Boolean): Int =
        if (isGroup) R.drawable.group_chat_default_avatar else R.drawable.default_contact_avatar

    companion object {
        val instance = AvatarDrawables()
    }
}
