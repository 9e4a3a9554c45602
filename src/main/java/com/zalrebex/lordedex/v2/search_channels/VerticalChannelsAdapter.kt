/*
 * Feeds a RecyclerView with a flat list of channels, inflating one item_vertical_channels row per
 * channel and handing it to VerticalChannelsViewHolder together with the click listener. update
 * replaces the whole list and redraws it, then fills in missing icons from the HTTP service off
 * the main thread and refreshes each row it changed. The bucket and path helpers build the storage
 * location of a group's avatar.
 */
package com.zalrebex.lordedex.v2.search_channels

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import com.zalrebex.pinngleme.core.model.v2.server.Channel
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices

class VerticalChannelsAdapter(
    private val listener: ChannelsListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var recyclerView: RecyclerView
    private val lordedexGroupFiles = "/pinnglegroupfiletransfer"
    private val bucketPrefix = "whitel/lordedex"
    private val profileAvatar = "/profile/avatar"

    private val items: MutableList<Channel> = mutableListOf()

    override fun getItemCount(): Int {
        return items.size
    }

    private fun getItem(position: Int): Channel = items[position]

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_vertical_channels, viewGroup, false)
        return VerticalChannelsViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val listItem = getItem(i)
        (viewHolder as VerticalChannelsViewHolder).bind(
            listItem,
            i,
            listener
        )
    }

    fun update(newList: List<Channel>) {
        items.clear()
        items.addAll(newList)
        // Every row is rebound, since the whole list was replaced rather than diffed.
        notifyDataSetChanged()
        // Channels without an icon get a signed avatar URL fetched in the background, over a copy
        // of the list, which a later update clears on the main thread
        val shown = items.toList()
        Thread {
            shown.forEachIndexed { index, channel ->
                if(channel.icon == "") {
                    // The signed URL is requested for GET on the avatar path built from the
                    // channel's pid, inside the group-files bucket.
                    val signedUrl = LordedexMeHTTPServices.getInstance().getSignedUrl(getBucketForGroupAvatar(), "GET", getPathForGroupAvatar(channel.pid), false)
                    channel.icon = signedUrl.body
                    Handler(Looper.getMainLooper()).post {
                        // Only the row whose icon was just set is redrawn, and from the main
                        // thread as RecyclerView requires.
                        notifyItemChanged(index)
                    }
                }
            }
        }.start()
    }

    /**
     * For example, this yields "whitel/lordedex/pinnglegroupfiletransfer".
     */
    fun getBucketForGroupAvatar(): String {
        return bucketPrefix + lordedexGroupFiles
    }

    /**
     * Appends the avatar suffix to the group id, so "abc" gives "abc/profile/avatar".
     */
    fun getPathForGroupAvatar(gid: String): String {
        return gid + profileAvatar
    }
}
