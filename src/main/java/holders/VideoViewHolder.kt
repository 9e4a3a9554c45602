package holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A message row playing a video: the conversation plays the visible one and pauses the rest. */
abstract class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun play()
    abstract fun pause()
}
