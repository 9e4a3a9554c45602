/*
 * Gathers the data the full-screen pager needs for a file message and sends it to the view model
 * as an OpenFullScreenPager action. A profile is looked up through the opponent repository, and
 * its full name becomes the title. The message text gets a date from timestamp appended.
 */
package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData

class ShowFullScreenImageCoroutine(
	private val isMe: Boolean,
	private val model: ChatFragmentViewModel,
	private val profileId: String,
	private val fileEntity: FileEntity,
	private val sequence: CharSequence,
	private val timestamp: Long,
) {
	suspend operator fun invoke() {
		val profileRepository = model.getOpponentRepository()

		// When the flag is false the profile id comes from the chat repository, otherwise from profileId
		val profileEntity: ProfileEntity? =
			if (isMe.not()) {
				profileRepository.getProfileById(
					model.getChatRepositoryOf().getMyId()
				)?.profileEntity
			} else {
				profileRepository.getProfileById(profileId)?.profileEntity
			}

		// If no profile or full name is found, an error is logged. The title then falls back to
		// profileId when isMe is true, or to an empty string otherwise.
		val name =
			profileEntity?.fullName() ?: "".run {
				Logger.error(
					"-> not found full name for profile with id: ${if (isMe) profileId else "ME"}"
				)
				if (isMe) {
					profileId
				} else {
					""
				}
			}

		// isImage is true only when msgType equals the ordinal of MessageType.IMAGE.
		val fullScreenImage = FullScreenPagerViewData(
			title = name,
			isImage = fileEntity.msgType == MessageType.IMAGE.ordinal,
			messageText = model.appendDate(sequence, timestamp),
			fileId = fileEntity.fileId,
			fileMsgId = fileEntity.msgId
		)
		// sendAction runs on the main dispatcher, whatever dispatcher the repository lookups above
		// ran on.
		withContext(Dispatchers.Main) {
			model.sendAction(
				ChatFragmentViewModel.UiAction.OpenFullScreenPager(fullScreenImage)
			)
		}
	}
}
