package media

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zalrebex.lordedex.R
import utils.DateUtils
import utils.setVisible
import java.io.File

/**
 * The input's media panel: the gallery's pictures and videos (a video with its length); a click
 * picks or unpicks one.
 */
class MediaAdapter(
    private val onClick: (MediaItem) -> Unit,
    private val dateUtils: DateUtils,
) : ListAdapter<MediaItem, MediaAdapter.Holder>(Diff) {

    private var selectedCount = 0

    fun clear() = submitList(emptyList())

    fun setSelectedCount(count: Int) {
        if (count != selectedCount) {
            selectedCount = count
            notifyItemRangeChanged(0, itemCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_input_media, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(getItem(position))

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val image: ImageView = view.findViewById(R.id.ivInputMedia)
        private val duration: TextView = view.findViewById(R.id.tvInputMediaDuration)

        fun bind(item: MediaItem) {
            Glide.with(image).load(File(item.path)).centerCrop().into(image)
            duration.setVisible(item.isVideo)
            duration.text = item.data.duration?.let { dateUtils.format("mm:ss", it) }
            itemView.setOnClickListener { onClick(item) }
        }
    }

    private object Diff : DiffUtil.ItemCallback<MediaItem>() {
        override fun areItemsTheSame(oldItem: MediaItem, newItem: MediaItem) = oldItem.path == newItem.path
        override fun areContentsTheSame(oldItem: MediaItem, newItem: MediaItem) = oldItem == newItem
    }
}
