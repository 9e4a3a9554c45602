/*
 * Fetches categories with their channels from the HTTP service on a background thread, keeps each
 * category that has channels as a list item, and posts the finished list once to observers on the
 * main thread. Nothing loads until loadTopChannels is called.
 */
package com.zalrebex.lordedex.v2.search_channels

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalrebex.lordedex.v2.Event
import com.zalrebex.lordedex.v2.model.CategorizedChannelsListItem
import com.zalrebex.lordedex.v2.model.CategoryEntity
import com.zalrebex.pinngleme.core.model.v2.server.ChannelsWithCategory
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices

class SearchChannelsViewModel : ViewModel() {

    private val channelsLiveDataEvent = MutableLiveData<Event<List<CategorizedChannelsListItem>>>()

    fun channelsLoadedEvent(): LiveData<Event<List<CategorizedChannelsListItem>>> =
        channelsLiveDataEvent

    fun loadTopChannels() {
        Thread {
            val instance = LordedexMeHTTPServices.getInstance()
            // A null response skips the whole block, so observers receive nothing.
            instance.categoriesWithChannels?.run {
                Log.i("debug_cats", toString())
                val categorizedChannelItems = mutableListOf<CategorizedChannelsListItem>()
                (body as List<ChannelsWithCategory>?)?.run {
                    forEach {
                        // The numeric id fills both the first and second fields, e.g. id 7 gives
                        // CategoryEntity(7, "7", name).
                        val category = CategoryEntity(it.id.toLong(), it.id.toString(), it.name)
                        // Empty categories are dropped, so a response without channels posts an
                        // empty list.
                        if (it.channels.isNotEmpty()) {
                            categorizedChannelItems.add(
                                CategorizedChannelsListItem(
                                    category,
                                    it.channels
                                )
                            )
                        }
                    }
                    // LiveData.value may only be set on the main thread, hence the post to the
                    // main looper.
                    Handler(Looper.getMainLooper()).post {
                        channelsLiveDataEvent.value = Event(categorizedChannelItems)
                    }
                }
            }
        }.start()
    }
}
