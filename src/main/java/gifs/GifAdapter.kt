package gifs

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.GifEntity

/**
 * The input's GIF panel: the GIFs' previews, page by page; a click chooses one.
 */
class GifAdapter : PagingDataAdapter<GifEntity, GifAdapter.Holder>(Diff) {

    private var onGifClick: (GifEntity) -> Unit = {}

    fun setOnGifClickListener(listener: (GifEntity) -> Unit) {
        onGifClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_input_gif, parent, false) as ImageView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val gif = getItem(position) ?: return
        Glide.with(holder.image).load(gif.preview).into(holder.image)
        holder.image.setOnClickListener { onGifClick(gif) }
    }

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    private object Diff : DiffUtil.ItemCallback<GifEntity>() {
        override fun areItemsTheSame(oldItem: GifEntity, newItem: GifEntity) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: GifEntity, newItem: GifEntity) = oldItem == newItem
    }
}
