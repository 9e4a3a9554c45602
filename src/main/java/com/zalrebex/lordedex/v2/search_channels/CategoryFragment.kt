/*
 * Shows the channels of one category in a vertical list. newInstance puts the category id, name
 * and a serializable channel list into the arguments. onCreateView shows that list at once and
 * sets the action bar title, then fetchChannels reloads the category from the server on an
 * AsyncTask and replaces the adapter contents. Tapping a row copies the channel into a
 * ChannelSearchObject, finds or creates a stored conversation for it, then opens
 * PublicChannelInfoScreen. Home goes back to SearchChannelsFragment.
 */
package com.zalrebex.lordedex.v2.search_channels

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.screens.BaseScreen
import com.zalrebex.lordedex.screens.channel.chat.PublicChannelInfoScreen
import com.zalrebex.lordedex.utils.SearchUtils
import me.lordedex.core.utils.arch.ServiceResult
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchObject
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup
import com.zalrebex.pinngleme.core.model.v2.server.Channel
import com.zalrebex.pinngleme.core.model.v2.server.ChannelByCategoryId
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService

class CategoryFragment : BaseScreen() {

    private lateinit var rvAll: RecyclerView
    private lateinit var tvChannelsCount: TextView

    /**
     * The adapter is created once with the fragment, so both the argument list and the later
     * server result are pushed into this same instance through update.
     */
    private val channelsAdapter = VerticalChannelsAdapter(object : ChannelsListener {
        override fun onChannelClicked(channel: Channel, position: Int) {
            // The channel's pid becomes the conversation name, and it is also the room name passed
            // to the info screen.
            val searchObject = ChannelSearchObject()
            searchObject.name = channel.pid
            searchObject.subject = channel.subject
            searchObject.countFollowers = channel.subscribersCount
            searchObject.description = channel.description
            // The local conversation is created or updated before the info screen starts.
            createConversation(searchObject)
            val intent = Intent(activity, PublicChannelInfoScreen::class.java)
            intent.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME", searchObject.name)
            intent.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_SUBJECT", searchObject.subject)
            // If PublicChannelInfoScreen is already in the task, the activities above it are
            // closed instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity!!.startActivity(intent)
        }
    })


    /**
     * Home swaps this screen for SearchChannelsFragment and returns false, and every other item
     * goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                screenService.showFragment(SearchChannelsFragment::class.java)
                Log.i("CategoryFragment.kt", "home pressed")
                return false
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val screenView = inflater.inflate(R.layout.fragment_category, container, false)
        // Without this call the fragment would not get onOptionsItemSelected for the home button.
        setHasOptionsMenu(true)

        rvAll = screenView.findViewById(R.id.rvAll)
        tvChannelsCount = screenView.findViewById(R.id.tvChannelsCount)
        // The count label stays hidden, so the text set below is not seen unless visibility is
        // changed later.
        tvChannelsCount.visibility = View.GONE

        rvAll.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        (rvAll.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        rvAll.adapter = channelsAdapter

        (activity as AppCompatActivity).supportActionBar?.let {
            it.title = arguments?.getString(CATEGORY_NAME)
        }

        // The list from newInstance is shown straight away, before the network call returns.
        val channels = arguments?.getSerializable(LIST_OF_CHANNELS) as ArrayList<Channel>
        channelsAdapter.update(channels)

        // With 1 channel the singular string is used, and with 0, 2 or more the plural one, for
        // example "3 " plus channels_count_multiple.
        tvChannelsCount.text = if (channels.size == 1) "${channels.size} ${getString(R.string.channels_count_single)}" else "${channels.size} ${getString(R.string.channels_count_multiple)}"

        fetchChannels()
        return screenView
    }

    private fun fetchChannels() {
        // The Long id is narrowed to Int for the HTTP call. getLong gives 0 when the key is
        // missing, so this runs whenever arguments is non-null.
        arguments?.getLong(CATEGORY_ID)?.toInt()?.let { categoryId ->
            object :
                AsyncTask<Void, Void, ServiceResult<ChannelByCategoryId>>() {
                override fun doInBackground(vararg p0: Void?): ServiceResult<ChannelByCategoryId> {
                    return LordedexMeHTTPServices.getInstance().getChannelsByCategoryId(categoryId)
                }

                // When the result or its body is null, nothing changes and the list from the
                // arguments stays on screen.
                override fun onPostExecute(result: ServiceResult<ChannelByCategoryId>?) {
                    if (result != null && result.body != null) {
                        channelsAdapter.update(result.body!!.channels)
                        super.onPostExecute(result)
                    }
                }
            }.execute()
        }

    }


    companion object {
        /**
         * Looks up the conversation by channel name. A new one is flagged INFO_NEEDED, named after
         * the subject, given isInfo and saved.
         */
        fun createConversation(channelSearchObject: ChannelSearchObject): LordedexMeConversation {
            val conversationItem =
                LordedexMeStorageService.getInstance().getConversationItemByChat(channelSearchObject.name)
            if (conversationItem == null) {
                val conversation =
                    LordedexMeStorageService.getInstance()
                        .createOrGetConversationForGroup(channelSearchObject.name)
                conversation.lordedexMeGroup.addToStateSet(LordedexMeGroup.GroupState.INFO_NEEDED)
                conversation.lordedexMeGroup.setFiledName(channelSearchObject.subject)
                val localJid = conversation.conversationJid
                // isInfo is false when the conversation JID contains the current username,
                // otherwise true.
                if (localJid.contains(SearchUtils.getUsername())) {
                    conversation.isInfo = false
                } else {
                    conversation.isInfo = true
                }
                LordedexMeStorageService.getInstance().updateLordedexMeConversation(conversation)
                return conversation
            } else {
                val localJid = conversationItem.conversationJid
                // For an existing conversation, only a JID containing the username is changed
                // (isInfo set false) and saved.
                if (localJid.contains(SearchUtils.getUsername())) {
                    conversationItem.isInfo = false
                    LordedexMeStorageService.getInstance().updateLordedexMeConversation(conversationItem)
                    return conversationItem
                }
            }
            // An existing conversation whose JID lacks the username is returned untouched and not
            // saved again.
            return conversationItem
        }

        private const val CATEGORY_ID = "CATEGORY_ID"
        private const val CATEGORY_NAME = "CATEGORY_NAME"
        private const val LIST_OF_CHANNELS = "LIST_OF_CHANNELS"

        /**
         * The three argument keys written here must match the ones read in onCreateView and
         * fetchChannels.
         */
        @JvmStatic
        fun newInstance(id: Long, name: String, items: ArrayList<Channel>) =
            CategoryFragment().apply {
                arguments = Bundle().apply {
                    putLong(CATEGORY_ID, id)
                    putString(CATEGORY_NAME, name)
                    putSerializable(LIST_OF_CHANNELS, items)
                }
            }
    }
}
