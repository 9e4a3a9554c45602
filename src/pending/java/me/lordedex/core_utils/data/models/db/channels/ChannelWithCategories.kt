package me.lordedex.core_utils.data.models.db.channels

import androidx.room.Embedded

data class ChannelWithCategories(
    @Embedded val channel: ChannelEntity,
)
