package adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chats.ContentState
import com.zalrebex.lordedex.R
import utils.setVisible

/**
 * The preview of what the recipient picker sends: the text, each image (its copy in the cache) or the file's name.
 */
class ContentAdapter(private val context: Context) : RecyclerView.Adapter<ContentAdapter.ContentViewHolder>() {

    private var content: ContentState? = null

    fun setContent(state: ContentState) {
        content = state
        notifyDataSetChanged()
    }

    /**
     * Forgets the content, so a released preview holds no images.
     */
    fun release() {
        content = null
    }

    override fun getItemCount() = when (val state = content) {
        is ContentState.Images -> state.uris.size
        null -> 0
        else -> 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ContentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share_content, parent, false))

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        val state = content
        holder.image.setVisible(state is ContentState.Images)
        holder.text.setVisible(state !is ContentState.Images)
        when (state) {
            is ContentState.Text -> holder.text.text = state.text
            is ContentState.File -> holder.text.text = state.name
            is ContentState.Images -> holder.image.setImageBitmap(BitmapFactory.decodeFile(state.uris[position].path))
            null -> Unit
        }
    }

    class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.tvContent)
        val image: ImageView = view.findViewById(R.id.ivContent)
    }
}
