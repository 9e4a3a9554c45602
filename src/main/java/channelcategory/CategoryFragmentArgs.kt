package channelcategory

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import me.lordedex.feature.chats.data.ChannelCategory
import me.lordedex.feature.chats.data.ChannelSubCategory

/**
 * The category screen's arguments (categoryFragment of nav_graph_chats): the category and, for a
 * sub-category's screen, the sub-category.
 */
data class CategoryFragmentArgs(
    val category: ChannelCategory,
    val subCategory: ChannelSubCategory? = null,
) : NavArgs {

    fun toBundle(): Bundle = bundleOf("category" to category, "subCategory" to subCategory)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CategoryFragmentArgs(
            BundleCompat.getParcelable(bundle, "category", ChannelCategory::class.java)!!,
            BundleCompat.getParcelable(bundle, "subCategory", ChannelSubCategory::class.java),
        )

        fun from(handle: SavedStateHandle) =
            CategoryFragmentArgs(handle.get<ChannelCategory>("category")!!, handle.get<ChannelSubCategory>("subCategory"))
    }
}
