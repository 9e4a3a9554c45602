package me.lordedex.feature.chats.presentation.chat.full_screen_pager

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.data.models.db.message.MessageWithProfile
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItem
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemType
import pager.FullScreenPagerEvent

/**
 * The full screen viewer of a conversation's images and videos (fullScreenPagerFragment in
 * nav_graph_chats): the chat opens it on a message (argument messageId), the channel feed on a
 * post (argument item). It pages the media messages its view model loads, from the opened one,
 * with the shown one's sender, and deletes the shown message; when none is left it closes.
 */
@AndroidEntryPoint
class FullScreenPagerFragment : Fragment(R.layout.fragment_full_screen_pager) {

    private val viewModel: FullScreenPagerViewModel by viewModels()
    private val adapter = PagesAdapter()
    private var pagesShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val args = requireArguments()
            viewModel.processViewData(
                args.getParcelable("item") ?: FullScreenPagerViewData(messageText = "", fileMsgId = args.getString("messageId"))
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = view.findViewById<ViewPager2>(R.id.vpFullScreen)
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (pagesShown) showPage(position)
            }
        })
        view.findViewById<View>(R.id.ivFullScreenDelete).setOnClickListener {
            viewModel.handleMenuItem(PopupMenuItem(PopupMenuItemType.DELETE, getString(R.string.chat_menu_delete)))
        }
        viewModel.getPageEvents().observe(viewLifecycleOwner) { event ->
            when (event) {
                is FullScreenPagerEvent.PageChanged -> if (!pagesShown) showPages(pager, event.position)
                is FullScreenPagerEvent.Error -> Toast.makeText(requireContext(), event.message, Toast.LENGTH_SHORT).show()
                else -> Unit
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getSearchQueryFlow().collect { Logger.d("-> menu action done for %s", it) }
        }
    }

    /** The media messages as they change, from the page the view model opened on; none closes. */
    private fun showPages(pager: ViewPager2, position: Int) {
        pagesShown = true
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getMessagesFlow().collect { messages ->
                if (messages.isEmpty()) {
                    findNavController().navigateUp()
                    return@collect
                }
                val first = adapter.pages.isEmpty()
                adapter.submit(messages)
                if (first) {
                    pager.setCurrentItem(position, false)
                    showPage(position)
                }
            }
        }
    }

    private fun showPage(position: Int) {
        viewModel.changePage(position)
        val message = adapter.pages.getOrNull(position) ?: return
        viewModel.loadMessageContent(message) { view?.findViewById<TextView>(R.id.tvFullScreenTitle)?.text = it }
    }

    private inner class PagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var pages: List<MessageWithProfile> = emptyList()
            private set

        fun submit(messages: List<MessageWithProfile>) {
            pages = messages
            notifyDataSetChanged()
        }

        override fun getItemCount() = pages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context).apply {
                id = R.id.ivFullScreenImage
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = holder.itemView as ImageView
            val file = pages[position].message.fileEntity ?: return
            viewModel.doCachingWork(file) { path -> Glide.with(image).load(path).into(image) }
        }
    }
}
