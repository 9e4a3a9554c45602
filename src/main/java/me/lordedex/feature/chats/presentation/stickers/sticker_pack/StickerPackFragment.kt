/*
 * Shows one sticker pack: its title, name, description, avatar, a three-column sticker grid and a
 * pair of buttons for adding or removing the pack. onCreate reads the pack id from the navigation
 * arguments and passes it to the view model, which loads the pack in the background. The observers
 * from setupObservers then render each UI state into text and button visibility, and each event
 * builds the avatar and the sticker adapter. Button taps go back to the view model, and its new
 * state returns through the same observer. The binding exists only between onCreateView and
 * onDestroyView, so getBinding works only in that window.
 */
package me.lordedex.feature.chats.presentation.stickers.sticker_pack

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.NavArgsLazy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import databinding.FragmentStickerPackBinding
import extensions.ScreenRouter
import extensions.onClick
import utils.setVisible
import navigation.ChatsFragmentHelper
import dagger.hilt.android.AndroidEntryPoint
import keyboard.KeyboardUtils
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import com.zalrebex.lordedex.R
import stickers.StickerAdapter
import stickers.StickerClickListener
import ui.BaseTabFragment
import ui.DialogResult
import ui.XmppStatusProvider

@AndroidEntryPoint
class StickerPackFragment : BaseTabFragment() {

    /**
     * Resolves arguments of type XmppStatusProvider from the fragment's bundle on first access;
     * FragmentArgumentsProvider throws IllegalStateException when the bundle is null.
     */
    private val navArgsLazy = NavArgsLazy(XmppStatusProvider::class, FragmentArgumentsProvider(this))

    /**
     * Nullable so the view hierarchy is not held after onDestroyView.
     */
    private var binding: FragmentStickerPackBinding? = null

    /**
     * The provider chain below scopes the view model to this fragment's own ViewModelStore; a null
     * factoryProducer keeps the fragment's default factory.
     */
    private val viewModelLazy = createViewModelLazy(viewModelClass = StickerPackViewModel::class,storeProducer = ViewModelStoreProvider(ownerProducer = FragmentOwnerProvider(fragment = this)),factoryProducer = null)

    override fun findContentView(view: View) = view.findViewById<View>(R.id.contentLayout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists; the navigation arguments must carry stickerPackId, or
        // reading navArgsLazy throws.
        this.getViewModel().initStickerPackId(this.getNavArgs().stickerPackId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.binding = FragmentStickerPackBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, any getBinding call throws NullPointerException until the view is created
        // again.
        this.binding = null
    }

    fun getNavArgs(): XmppStatusProvider {
        return navArgsLazy.value
    }

    override fun setupObservers() {
        val viewModel = this.getViewModel()
        // Both observers use viewLifecycleOwner, so they stop with the view and never outlive the
        // binding.
        viewModel.getUiLiveData().observe(this.viewLifecycleOwner) { uiData ->
            renderUiData(uiData = uiData)
        }
        // Each event goes through EventObserver to processAdapterEvent, which loads the avatar and
        // replaces the sticker grid.
        viewModel.getEventLiveData().observe(this.viewLifecycleOwner, EventObserver(this::processAdapterEvent))
    }

    override fun setupClickListeners() {
        val binding = this.getBinding()
        binding.ivBack.onClick { this.onBack() }
        // The two buttons mirror isMine: btnDownloaded is visible for an owned pack, so tapping it
        // sets isMine to false, and btnDownload sets it to true.
        binding.btnDownloaded.onClick {
            this.getViewModel().setPackIsMine(false)
        }
        binding.btnDownload.onClick {
            this.getViewModel().setPackIsMine(true)
        }
    }

    override fun onBack() {
        ScreenRouter.back(this)
        // Leaves this screen through ScreenRouter first, then opens the chats screen.
        ChatsFragmentHelper.openChats(this)
    }

    override fun showError(errorContent: String) {
        this.getViewModel().showError(errorContent = errorContent)
    }

    private fun renderUiData(uiData: DialogResult) {
        val binding = this.getBinding()
        // Every state reaches here, including the initial one with isLoading true and default text
        // fields.
        this.handleUiData(uiData = uiData)
        Logger.log("-> args: uiData: $uiData")
        // The share icon is hidden again on every render.
        binding.ivShare.setVisible(false)
        binding.tvTitle.text = uiData.title
        binding.tvName.text = uiData.name
        binding.tvDescription.text = uiData.description
        this.updateButtons(uiData.isMine)
    }

    private fun processAdapterEvent(item: StickerDialogDisplayableItem) {
        Logger.log("-> $this")
        val binding = this.getBinding()
        val context = binding.ivAvatar.context
        // A locally stored avatar takes precedence over the remote URL
        Glide.with(context).load(item.packAvatar ?: item.packAvatarUrl).into(binding.ivAvatar)
        // Each event builds a new adapter that replaces the previous one; StickerIdLogger only
        // logs sticker clicks.
        val adapter = StickerAdapter(items = item.stickerData, clicksListener = StickerIdLogger())
        this.setupRecyclerView(adapter)
    }

    private fun setupRecyclerView(adapter: StickerAdapter) {
        val binding = this.getBinding()
        binding.rvStickers.let {
            // Three columns, vertical scrolling, not reversed.
            it.layoutManager = GridLayoutManager(it.context, 3, RecyclerView.VERTICAL, false)
            (it.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            it.adapter = adapter
        }
    }

    private fun updateButtons(isDownloaded: Boolean) {
        val binding = this.getBinding()
        // Runs on every render, so the keyboard is hidden whenever a new UI state arrives.
        KeyboardUtils.hide(binding.container)
        if (isDownloaded) {
            binding.btnDownloaded.visibility = View.VISIBLE
            binding.btnDownload.visibility = View.GONE
        } else {
            binding.btnDownloaded.visibility = View.GONE
            binding.btnDownload.visibility = View.VISIBLE
        }
    }

    private fun getViewModel(): StickerPackViewModel {
        return this.viewModelLazy.value
    }

    private fun getBinding(): FragmentStickerPackBinding {
        // Valid only between onCreateView and onDestroyView; anywhere else the !! throws.
        return this.binding!!
    }

    class StickerIdLogger : StickerClickListener {
        override fun onStickerClick(stickerId: String) {
            Logger.log("-> args: localId: $stickerId")
            return
        }
    }

    // Supplies the fragment's arguments to the navigation args lazy
    class FragmentArgumentsProvider(private val fragment: Fragment) : () -> Bundle {
        override fun invoke(): Bundle {
            return fragment.arguments
                ?: throw IllegalStateException("Fragment ${fragment} has null arguments")
        }
    }

    /**
     * Hands over the fragment itself as the ViewModelStoreOwner, so the view model is not shared
     * with the activity.
     */
    class FragmentOwnerProvider(private val fragment: Fragment) : () -> Fragment {
        override fun invoke() = fragment
    }

    class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
        /**
         * Called lazily, so the store is looked up only when viewModelLazy is first read.
         */
        override fun invoke() = ownerProducer().viewModelStore
    }
}
