package me.lordedex.feature.chats.presentation.channels.channel_feed

/** Asks the view model of [ChannelFeedFragment] to open the file picker. */
class FilePickerHandler(private val fragment: ChannelFeedFragment) : () -> Unit {
    override fun invoke() {
        // Resolves viewModel at click time, as RefreshHandler does.
        fragment.viewModel.openFilePicker()
    }
}
