package me.lordedex.core.utils.data.models.db.dao

import androidx.room.Dao

/**
 * Access to the gifs table. The gifs of messages are read through MessageView.
 */
@Dao
abstract class GifDao
