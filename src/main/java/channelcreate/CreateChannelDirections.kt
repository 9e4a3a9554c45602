package channelcreate

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.presentation.channels.category_choose.ChooseCategoryArgs

/**
 * The routes out of the create-channel screen: the category chooser, for the top-level categories
 * or for the sub-categories of the picked one.
 */
object CreateChannelDirections {

    fun chooseCategory(parentId: Long = ChooseCategoryArgs.NO_PARENT): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.chooseCategoryFragment
        override val arguments = bundleOf("parentId" to parentId)
    }
}
