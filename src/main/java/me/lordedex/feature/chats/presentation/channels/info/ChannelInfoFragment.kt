/*
 * Shows one channel's details screen. On creation it asks the view model to load the channel. It
 * then draws whatever state arrives: LiveData observers deliver channel state, members, follow
 * events and dialog events, and a Flow delivers shared media. Taps either navigate to another
 * screen with the channel id, or call view-model methods that emit dialog events. Each dialog
 * event is shown through the dialog behaviour below, and its result comes back to onDialogResult,
 * which runs the matching view-model action. Views are lateinit, so bindViews must run before
 * setupListeners and any render method touches them.
 */
package me.lordedex.feature.chats.presentation.channels.info

import analytics.Analytics as Tracking
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import channel.BaseFragment
import channel.ChannelInfoArgs
import channel.ChannelInfoFragmentDirections
import channel.ChannelInfoUiState
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import com.google.android.material.floatingactionbutton.FloatingActionButton
import dialog.DialogTypes.Type as DialogType
import dialogs.DialogData
import extensions.copyToClipboard as copyText
import extensions.hideKeyboard
import extensions.setOnClick
import extensions.setOnClick as setOnViewClick
import utils.setVisible
import extensions.showToast
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.adapter.group.UserItem
import me.lordedex.core.utils.data.models.server.ReportAction
import me.lordedex.core.utils.data.models.ui.LordedexImage
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.base.navigateTo
import me.lordedex.feature.chats.presentation.users.SelectionOptions
import sharedmedia.SharedMediaUiData
import report.ReportDialog
import report.ReportDialogCallback as ReportListener
import routing.navigateBack as goBack
import sharedmedia.SharedMediaAdapter
import sharedmedia.SharedMediaListener
import toolbar.TitleViewProvider as TitleHost

/**
 * Hilt entry point, so the view model from viewModels() can be injected. As DialogHost it hands
 * dialogs to a shared behaviour object, and as TitleHost it supplies the toolbar title view.
 */
@AndroidEntryPoint
class ChannelInfoFragment : BaseFragment(), DialogHost<Context>, TitleHost {

    private lateinit var ivBackButton: ImageView
    private lateinit var etChannelName: EditText
    private lateinit var tvMembersCount: TextView
    private lateinit var tvDescriptions: EditText
    private lateinit var tvShortName: TextView
    private lateinit var tvChannelLink: TextView
    private lateinit var tvChannelCategory: TextView
    private lateinit var tvChannelSubcategory: TextView
    private lateinit var tvHeaderSharedMedia: TextView
    private lateinit var vRecyclerSharedMedia: RecyclerView
    private lateinit var lMainContainerMediaFiles: ViewGroup
    private lateinit var tvHeaderMembers: TextView
    private lateinit var tvShowAllMembers: TextView
    private lateinit var tvAddMember: AppCompatTextView
    private lateinit var lContainerMembers: LinearLayout
    private lateinit var lMainContainerMembers: ViewGroup
    private lateinit var tvReportChannel: TextView
    private lateinit var tvUnfollow: TextView
    private lateinit var tvClearData: TextView
    private lateinit var tvExitAndDelete: TextView
    private lateinit var btnFollow: Button
    private lateinit var sharedMediaAdapter: SharedMediaAdapter

    /**
     * showDialog forwards to this object, so every dialog this screen opens goes through it.
     */
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()

    val args by navArgs<ChannelInfoArgs>()

    /**
     * Empty until onCreate copies args.channelId into it. Click lambdas and observeChannelFlow
     * read this field, so they need onCreate to have run first.
     */
    private var channelId: String = ""

    private val viewModel: ChannelInfoViewModel by viewModels()

    override fun findTitleView(view: View): TextView = view.findViewById(R.id.tvTitle)

    override fun getScreenType(): Tracking.Screen = Tracking.Screen.CHANNEL

    override fun findAnchorView(view: View): View? = view.findViewById(R.id.anchorView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channelId = args.channelId
        // Runs from onCreate, so the load starts again whenever the fragment instance is
        // recreated, not on every view rebuild.
        viewModel.getChannelInfo(args.channelId)
    }

    override fun bindViews(view: View) {
        // Some views are looked up here without being kept.
        val pbMute: ProgressBar = view.findViewById(R.id.pbMute)

        ivBackButton = view.findViewById(R.id.ivBackButton)
        etChannelName = view.findViewById(R.id.etChannelName)
        tvMembersCount = view.findViewById(R.id.tvMembersCount)
        tvDescriptions = view.findViewById(R.id.tvDescriptions)
        val tvMuteState: TextView = view.findViewById(R.id.tvMuteState)
        val lMuteItem: LinearLayout = view.findViewById(R.id.lMuteItem)
        tvHeaderMembers = view.findViewById(R.id.tvHeaderMembers)
        tvAddMember = view.findViewById(R.id.tvAddMembers)
        tvShowAllMembers = view.findViewById(R.id.tvShowAllMembers)
        lContainerMembers = view.findViewById(R.id.lContainerMembers)
        lMainContainerMembers = view.findViewById(R.id.lMainContainerMembers)
        lMainContainerMediaFiles = view.findViewById(R.id.lMainContainerMediaFiles)
        tvReportChannel = view.findViewById(R.id.tvReportChannel)
        tvUnfollow = view.findViewById(R.id.tvUnfollow)
        tvClearData = view.findViewById(R.id.tvClearData)
        tvExitAndDelete = view.findViewById(R.id.tvExitAndDelete)
        val fab: FloatingActionButton = view.findViewById(R.id.fab)
        val lContentContainer: LinearLayout = view.findViewById(R.id.lContentContainer)
        val ivEditName: ImageView = view.findViewById(R.id.ivEditName)
        val ivEditDescriptions: ImageView = view.findViewById(R.id.ivEditDescriptions)
        // Both edit icons open the same edit screen. The lambda reads channelId at tap time, not
        // when the listener is set.
        listOf(ivEditName, ivEditDescriptions).forEach { it.setOnClick { navigateTo(ChannelInfoFragmentDirections.toEditChannel(channelId)) } }
        tvShortName = view.findViewById(R.id.tvShortName)
        tvChannelLink = view.findViewById(R.id.tvChannelLink)
        tvChannelCategory = view.findViewById(R.id.tvChannelCategory)
        tvChannelSubcategory = view.findViewById(R.id.tvChannelSubcategory)
        btnFollow = view.findViewById(R.id.btnFollow)
        tvHeaderSharedMedia = view.findViewById(R.id.tvHeaderSharedMedia)
        val tvSeeAllSharedMedia: TextView = view.findViewById(R.id.tvSeeAllSharedMedia)
        vRecyclerSharedMedia = view.findViewById(R.id.vRecyclerSharedMedia)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_channel_info

    override fun observeState() {
        viewModel.getUiStateLiveData().observe(viewLifecycleOwner) { state ->
            renderChannel(state)
        }

        // Every follow event from the view model opens the report sheet instead of changing any
        // view directly.
        viewModel.getFollowEvents().observe(viewLifecycleOwner, EventObserver {
            showReportDialogSheet()
        })
        // Dialog requests from the view model arrive here. processDialogEvent shows them and
        // routes their results to onDialogResult.
        viewModel.getDialogLiveData().observe(viewLifecycleOwner, EventObserver(::processDialogEvent))
        viewModel.getMembers().observe(viewLifecycleOwner) { members ->
            renderMembers(members)
        }

        // The flow is built with the current channelId before collection starts. launchWhenResumed
        // pauses collection while the view is not resumed. collectLatest abandons the handling of
        // an old value once a newer one arrives.
        val channelFlow = viewModel.observeChannelFlow(channelId)
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            channelFlow.collectLatest { uiData ->
                renderSharedMediaList(uiData)
            }
        }
    }

    override fun setupListeners() {
        // Opens the full member list for this channel, passing the id from args plus a fixed true
        // flag.
        tvShowAllMembers.setOnClick {
            navigateTo(
                ChannelInfoFragmentDirections.toAllChannelMembers(
                    args.channelId,
                    true,
                ),
            )
        }

        // These taps do not act directly: the view model emits a dialog event, and the actual
        // clear or delete happens only after onDialogResult receives the user's answer.
        tvClearData.setOnClick {
            viewModel.showClearMediaDialog()
        }

        tvExitAndDelete.setOnClick {
            viewModel.showDeleteChannelDialog()
        }

        // Tapping the short name or the link copies exactly the text shown on screen. The
        // surrounding link row copies the link too, but only if the root view exists when
        // listeners are set.
        tvShortName.setOnViewClick { copyShortNameText() }
        tvChannelLink.setOnViewClick { copyChannelLink() }
        view?.findViewById<View>(R.id.lChannelLink)?.setOnViewClick { copyChannelLink() }
        ivBackButton.setOnClick { onBackClicked() }

        // Follow calls the view model directly, while unfollow goes through a confirmation dialog
        // first.
        btnFollow.setOnClick { viewModel.follow() }

        tvUnfollow.setOnClick { viewModel.showLeaveChannelDialog() }

        tvReportChannel.setOnClick { viewModel.showFollowPrompt() }

        // Opens contact selection with channel options, so contacts picked there are tied to this
        // channel id.
        tvAddMember.setOnClick {
            navigateTo(
                ChannelInfoFragmentDirections.toContactSelection(
                    SelectionOptions.ChannelOptions(channelId = channelId),
                ),
            )
        }

        setupSharedMediaList()
        // Clearing the key listener stops keyboard edits while the name stays visible. Renaming
        // happens only through the edit screen.
        etChannelName.keyListener = null
    }

    override fun onBackClicked() {
        goBack()
    }

    /**
     * Errors are only logged; nothing is shown to the user.
     */
    override fun showError(errorContent: String) {
        Logger.error("-> %s", errorContent)
    }

    /**
     * This screen has no refresh indicator, so the call is ignored.
     */
    override fun setRefreshing(isRefreshing: Boolean) = Unit

    /**
     * Removal requests go straight to the view model. An item click asks the view model to build
     * pager data, and only its success callback hides the keyboard and opens the full-screen pager
     * with that data.
     */
    private fun setupSharedMediaList() {
        sharedMediaAdapter = SharedMediaAdapter(
            listener = object : SharedMediaListener {
                override fun onRemoveClick(item: DisplayableGroupItem) {
                    viewModel.removeMemberRequest(item)
                }

                override fun onItemClick(item: DisplayableGroupItem) = viewModel.onMediaItemClick(
                    item = item,
                    onSuccessAction = { pagerData ->
                        hideKeyboard()
                        navigateTo(ChannelInfoFragmentDirections.toFullScreenPager(pagerData))
                    },
                )
            },
        )
        with(vRecyclerSharedMedia) {
            itemAnimator = DefaultItemAnimator()
            // A horizontal strip, matching the single-row shared-media layout.
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = sharedMediaAdapter
        }
    }

    /**
     * Each copy is followed by the same confirmation toast, whichever field was copied.
     */
    private fun copyToClipboard(text: String) {
        copyText(text)
        showToast(getString(R.string.copied))
    }

    private fun copyChannelLink() {
        copyToClipboard(tvChannelLink.text.toString())
    }

    private fun copyShortNameText() {
        copyToClipboard(tvShortName.text.toString())
    }

    override fun showDialog(
        context: Context?,
        dialogData: DialogData,
        fragment: Fragment,
        dialogCallback: DialogCallback,
    ) {
        dialogBehaviour.showDialog(context, dialogData, fragment, dialogCallback)
    }

    /**
     * Nothing is shown if the fragment is no longer attached to an activity. After a report is
     * sent, the view model's completion callback shows a toast.
     */
    private fun showReportDialogSheet() {
        activity?.let { activity ->
            ReportDialog(object : ReportListener {
                override fun onReport(type: ReportAction, description: String) {
                    viewModel.reportChannel(type, description) {
                        showToast(getString(R.string.report_send))
                    }
                }
            }).show(activity.supportFragmentManager, "ReportDialog")
        }
    }

    /**
     * Handles the answer to dialogs raised through processDialogEvent. The user's confirmation
     * flag is passed to the matching view-model action. Only a delete navigates afterwards, back
     * to the channel list, through the callback given to exitAndDelete. Any other dialog type is
     * just logged.
     */
    fun onDialogResult(dialogResult: DialogResult) {
        Logger.debug("-> args: dialogResult: " + dialogResult)
        with(viewModel) {
            when (dialogResult.type) {
                DialogType.REMOVE_ROOM_MEMBERS ->
                    removeMember(dialogResult.isConfirmed)
                DialogType.CLEAR_ROOM_MEDIA_FILE -> clearChannelMedia(dialogResult.isConfirmed)
                DialogType.DELETE_CHANNEL -> exitAndDelete(dialogResult.isConfirmed) {
                    navigateTo(
                        ChannelInfoFragmentDirections.toChannels(),
                    )
                }
                DialogType.LEAVE_CHANNEL -> unfollowChannel(dialogResult.isConfirmed)
                else -> Logger.warn("-> implement here: ${dialogResult.type} - now do nothing")
            }
        }
    }

    /**
     * onDialogResult is passed as the callback, which is why it must stay non-private and match
     * the DialogCallback shape.
     */
    private fun processDialogEvent(dialogData: DialogData) {
        showDialog(context, dialogData, this, ::onDialogResult)
    }

    /**
     * The placeholder is set unless iconColor is exactly -1. For example, -1 skips it, while 5 or
     * null both reach setPlaceholder. The image is then always loaded from icon, fileIdUrl and
     * path. renderChannel passes the same state as both arguments.
     */
    private fun bindChannelImage(state: ChannelInfoUiState, uiState: ChannelInfoUiState) {
        if (state.iconColor === null || state.iconColor != -1) {
            setPlaceholder(state.iconColor)
        }
        loadImage(
            LordedexImage(
                null,
                uiState.icon,
                uiState.fileIdUrl,
                uiState.path,
                false,
            ).buildGlideSource(),
        )
    }

    /**
     * Rebuilds the member block from scratch on each update. Without removeAllViews first, rows
     * would pile up on every emission. Each entry adds a row plus a divider, so three members give
     * six children. A null list leaves the container empty.
     */
    private fun renderMembers(list: List<DisplayableGroupItem?>?) {
        lContainerMembers.removeAllViews()
        list?.forEach { member ->
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.item_channel_member, lContainerMembers, false)
            val divider =
                LayoutInflater.from(context)
                    .inflate(R.layout.item_divider, lContainerMembers, false)
            val nameText = view.findViewById<TextView>(R.id.tvName)
            val tvOnlineStatus = view.findViewById<TextView>(R.id.tvOnlineStatus)
            val avatarImage = view.findViewById<ImageView>(R.id.ivAvatar)
            // Entries that are not UserItem still add an empty row and divider, and tapping that
            // row does nothing.
            if (member is UserItem) {
                nameText.text = member.name
                // A null lastOnline falls back to the generic "unknown" string.
                tvOnlineStatus.text = member.lastOnline ?: resources.getString(R.string.last_online_unknown)
                tvOnlineStatus.setVisible(false)
                Glide.with(requireContext())
                    .load(member.avatar)
                    .placeholder(R.color.avatar_placeholder)
                    .error(ContextCompat.getDrawable(requireContext(), R.color.avatar_placeholder))
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImage)
            }
            // Only user rows open a profile, using that user's idProfile.
            view.setOnClick {
                (member as? UserItem)?.let { user ->
                    navigateTo(
                        ChannelInfoFragmentDirections.toUserProfile(user.idProfile),
                    )
                }
            }
            lContainerMembers.addView(view)
            lContainerMembers.addView(divider)
        }
    }

    /**
     * The whole media section is hidden when the list is empty. The header shows the count text
     * the view model already formatted.
     */
    private fun renderSharedMediaList(uiData: SharedMediaUiData) {
        val items: List<DisplayableGroupItem> = uiData.items
        lMainContainerMediaFiles.setVisible(items.isNotEmpty())
        sharedMediaAdapter.setItems(items)
        tvHeaderSharedMedia.text = uiData.countText
    }

    /**
     * with(state) lets title, subscribers and the other fields below refer to the state directly.
     * Each emission redraws every field and turns the loading indicator off.
     */
    private fun renderChannel(state: ChannelInfoUiState) = with(state) {
        bindHeader(state)

        bindChannelImage(state, state)

        setLoading(false)

        // The share button is looked up on each render. It is shown only to users who can edit,
        // and its listener is replaced every time.
        view?.findViewById<View>(R.id.btnShare)?.let { shareView ->
            shareView.setVisible(state.canEdit)
            shareView.setOnClickListener {
                navigateTo(
                    ChannelInfoFragmentDirections.toShareChannelFragment(this@ChannelInfoFragment.channelId),
                )
            }
        }

        etChannelName.setText(title)
        // The toolbar title and the name field show the same title. The subscriber text fills both
        // the counter and the members header.
        toolbarTitle.text = title
        tvMembersCount.text = subscribers
        tvDescriptions.setText(description)
        tvChannelLink.text = linkText
        tvChannelCategory.text = categoryName
        tvChannelSubcategory.text = subcategoryName
        tvHeaderMembers.text = subscribers

        // Example: a user who can edit and is a member sees neither Follow nor Unfollow. A member
        // who cannot edit sees Unfollow. A non-member sees only Follow.
        btnFollow.setVisible(!isMember)
        tvUnfollow.setVisible(!state.canEdit && state.isMember)

        tvReportChannel.setVisible(false)
        tvClearData.setVisible(false)
        // Editing icons, delete and the members block all depend on canEdit alone, so membership
        // does not affect them.
        view?.findViewById<View>(R.id.ivEditName)?.setVisible(state.canEdit)
        view?.findViewById<View>(R.id.ivEditDescriptions)?.setVisible(state.canEdit)
        tvExitAndDelete.setVisible(state.canEdit)
        lMainContainerMembers.setVisible(state.canEdit)
    }
}
