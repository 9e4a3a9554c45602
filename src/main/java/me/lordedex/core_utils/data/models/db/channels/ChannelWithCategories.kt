/*
 * Lets Room read a ChannelEntity's columns, embedded, into one result object.
 */
package me.lordedex.core_utils.data.models.db.channels

import me.lordedex.core.utils.data.models.db.channels.ChannelEntity

import androidx.room.Embedded

data class ChannelWithCategories(
    @Embedded val channel: ChannelEntity,
)
