package me.lordedex.feature.chats.presentation.members

import android.content.Intent
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.zalrebex.pinngleme.core.NotificationCenter
import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.adapter.group.UserItem
import repository.ChannelRepository
import repository.ProfileRepository
import resources.ResourceManager

/**
 * The channel's members, a page at a time from the signalling server (the key is the offset of
 * the page's first member), each shown by the profile the app holds, else by its nickname or
 * number. A member the server confirms taken off this channel invalidates the pages, which are
 * then loaded again.
 */
class ChannelMembersPagingSource(
    private val channelRepository: ChannelRepository,
    private val profileRepository: ProfileRepository,
    private val resourceManager: ResourceManager,
    private val channelId: String,
) : PagingSource<Int, DisplayableGroupItem>() {

    init {
        NotificationCenter.addObserver(this, NotificationCenter.NotificationType.SEND_KIK_MEMBER_BROADCAST) { args ->
            if ((args as? Intent)?.getStringExtra(KICK_ROOM_ID) == channelId) invalidate()
        }
        registerInvalidatedCallback { NotificationCenter.removeObserver(this, NotificationCenter.NotificationType.SEND_KIK_MEMBER_BROADCAST) }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, DisplayableGroupItem> = try {
        val offset = params.key ?: 0
        val members = channelRepository.getMembers(channelId, offset.toString(), params.loadSize.toString())
        LoadResult.Page(
            data = members.mapNotNull { member -> member.username?.let { toItem(it, member.nickname) } },
            prevKey = null,
            nextKey = (offset + members.size).takeIf { members.size == params.loadSize },
        )
    } catch (e: Exception) {
        LoadResult.Error(e)
    }

    private suspend fun toItem(username: String, nickname: String?): DisplayableGroupItem =
        profileRepository.getProfileByNumber(username)?.let {
            UserItem.fromProfileToGroupUserItem(it, resourceManager.formatLastOnline(it.lastOnlineTS, false))
        } ?: UserItem(idProfile = username, name = nickname?.takeIf { it.isNotBlank() } ?: username)

    override fun getRefreshKey(state: PagingState<Int, DisplayableGroupItem>): Int? = null

    private companion object {
        const val KICK_ROOM_ID = "com.zalrebex.lordedex.SEND_KIK_MEMBER_ROOM_ID"
    }
}
