/*
 * Wraps a profile's full-name lookup as a function object that can serve as a joinToString
 * selector.
 */
package me.lordedex.feature.chats.presentation.users

import me.lordedex.core.utils.data.models.db.profile.Profile

private object FullNameSelector : Function1<Profile, CharSequence> {

    override operator fun invoke(profile: Profile): CharSequence {
        return profile.profileEntity.fullName()
    }
}
