package model

import android.content.Intent
import me.lordedex.core.utils.data.models.adapter.chat.ItemType

/**
 * A post to share out of the app: the share intent and the kind of thing it shares.
 */
data class ShareData(val intent: Intent, val mediaType: ItemType = ItemType.TEXT)
