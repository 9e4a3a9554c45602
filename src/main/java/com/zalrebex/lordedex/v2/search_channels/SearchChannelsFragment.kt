package com.zalrebex.lordedex.v2.search_channels

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.screens.BaseScreen
import com.zalrebex.lordedex.screens.channel.chat.PublicChannelInfoScreen
import com.zalrebex.lordedex.v2.model.CategorizedChannelsListItem
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchObject
import com.zalrebex.pinngleme.core.model.v2.server.Channel

/**
 * Top channels: the server's categories, each with its channels in a horizontal row. A category
 * opens CategoryFragment in its place, a channel opens its info screen.
 */
class SearchChannelsFragment : BaseScreen() {

    private lateinit var viewModel: SearchChannelsViewModel

    private val categoriesAdapter = CategorizedChannelsAdapter(object : CategorizedChannelsListener {
        override fun onCategoryClicked(listItem: CategorizedChannelsListItem) {
            val category = listItem.categoryEntity
            activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.main_layout_general, CategoryFragment.newInstance(category.categoryId, category.name, ArrayList(listItem.channels)))
                .commit()
        }

        override fun onChannelClicked(channel: Channel, position: Int) {
            val searchObject = ChannelSearchObject()
            searchObject.name = channel.pid
            searchObject.subject = channel.subject
            CategoryFragment.createConversation(searchObject)
            val intent = Intent(activity, PublicChannelInfoScreen::class.java)
            intent.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME", searchObject.name)
            intent.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_SUBJECT", searchObject.subject)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity!!.startActivity(intent)
        }
    })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val screenView = inflater.inflate(R.layout.fragment_search_channels, container, false)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.top_channels_title)

        val rvCategories = screenView.findViewById<RecyclerView>(R.id.rvCategories)
        rvCategories.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvCategories.adapter = categoriesAdapter

        viewModel = ViewModelProvider(this).get(SearchChannelsViewModel::class.java)
        viewModel.channelsLoadedEvent().observe(viewLifecycleOwner) { event ->
            event.getContentOrNullIfUsed()?.let { categoriesAdapter.update(it) }
        }
        viewModel.loadTopChannels()
        return screenView
    }
}
