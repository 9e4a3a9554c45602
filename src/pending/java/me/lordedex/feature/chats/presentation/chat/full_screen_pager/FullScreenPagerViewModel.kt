package me.lordedex.feature.chats.presentation.chat.full_screen_pager

import codec.decode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.MessageWithProfile
import state.ScreenEvent
import state.UiState

// Handles the first emitted list after a page change, then cancels the collecting scope.
private suspend fun FullScreenPagerViewModel.collectPageChanges(flow: Flow<List<MessageWithProfile>>, scope: CoroutineScope) {
    flow.collect { messages ->
        if (messages.isNotEmpty() && currentPosition < messages.size) {
            val message = messages[currentPosition]
            setCurrentMessage(message)
            checkMessageAuthor(message)
            setFileEntity(message.message.fileEntity)
            setThumbnailBytes(message.message.fileEntity?.previewBase64.decode())

            // The stored type is an ordinal, so reordering MessageType entries changes which
            // messages count as video.
            if (message.message.messageEntity.type == MessageType.VIDEO.ordinal)
                uiStateLiveData.value = UiState.PageChanged(currentPosition)

            eventSource.value = ScreenEvent.PageChanged(currentPosition, message)
        }

        // Runs even when the list is empty or shorter than the position, so such a first emission
        // ends collection without any page update.
        scope.cancel("collectOnce")
    }
}

private suspend fun FullScreenPagerViewModel.shareAction() {
    changePage(getLastPosition())
}
