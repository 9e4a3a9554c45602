/*
 * Resolves a profile id for a contact through the profile repository, keyed by the contact's
 * profileId or, when that is null, its phone number string.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.CoroutineScope
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel

class ProfileIdLambda(
    private val viewModel: ChannelFeedViewModel,
    private val contact: ContactModel
) : suspend (CoroutineScope) -> String?{

    override suspend fun invoke(scope: CoroutineScope): String? {

        // If both are null, the lookup key becomes an empty string.
        return viewModel.profileRepository.getProfileId(contact.profileId ?: contact.phoneNumberAsString.orEmpty())
    }
}
