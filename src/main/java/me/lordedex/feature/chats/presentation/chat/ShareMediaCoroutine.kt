/*
 * Builds a share intent that fits the chat item's type and posts it, wrapped in an Event, to the
 * view model's share events. If no intent results, it shows the share error string instead. Two
 * extension helpers give access to the view model's share events as mutable live data and to its
 * resource manager.
 */
package me.lordedex.feature.chats.presentation.chat

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import chat.ShareState
import chat.ShareState as ShareMedia
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.chat.ItemType
import resources.R

class ShareMediaCoroutine(
	private val type: ItemType,
	private val model: ChatFragmentViewModel,
	private val value: String,
) {
	suspend operator fun invoke() {

		// Text and universal items both go through getFileIntent. Image, video, file and voice
		// items go through shareFilesFromModel, and both location types go through
		// getLocationIntent. Any other type logs a warning and yields null.
		val shareIntent: Intent? = when (type) {
			ItemType.TEXT -> {
				model.getFileIntent(value)
			}

			ItemType.UNIVERSAL -> {
				model.getFileIntent(value)
			}

			ItemType.IMG,
			ItemType.VIDEO,
			ItemType.FILE,
			ItemType.VOICE -> {
				model.shareFilesFromModel(value)
			}

			ItemType.LOCATION,
			ItemType.LOCATION_TXT -> {
				model.getLocationIntent(value)
			}

			else -> {
				Logger.warn("-> implement here for type: $type")
				null
			}
		}
		// postValue returns Unit, so the elvis branch runs only when shareIntent is null, whether
		// from an unhandled type or from a model call that returned null.
		shareIntent?.let {
			Logger.debug("share intent: $it")
			model.getNavigationEventOf().postValue(
				Event(
					ShareMedia(
						type = type,
						intent = it,
					)
				)
			)
		}
			?: model.showError(model.getResourceProvider().getString(R.string.share_error))

	}
}

/** The conversation's share events, which the fragment hands to the chooser. */
internal fun ChatFragmentViewModel.getNavigationEventOf(): MutableLiveData<Event<ShareState>> = shareEvents as MutableLiveData<Event<ShareState>>

internal fun ChatFragmentViewModel.getResourceProvider() = resourceManager
