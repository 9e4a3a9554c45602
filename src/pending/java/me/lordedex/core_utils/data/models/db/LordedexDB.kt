/*
 * Declares the data-access objects of the app database and keeps a single process-wide instance.
 * The instance is built lazily on the first getInstance call, opens the file lordedex.db and
 * registers the migrations from LordedexMigrationHelper. Every DAO accessor is declared nullable.
 */
package me.lordedex.core_utils.data.models.db

import android.content.Context
import androidx.room.k_2
import androidx.room.l_2
import me.lordedex.core_utils.data.models.db.dao.CallsDao
import me.lordedex.core_utils.data.models.db.dao.ChannelsDAO
import me.lordedex.core_utils.data.models.db.dao.ConversationDAO
import me.lordedex.core_utils.data.models.db.dao.FileDAO
import me.lordedex.core_utils.data.models.db.dao.GroupDAO
import me.lordedex.core_utils.data.models.db.dao.MessageDAO
import me.lordedex.core_utils.data.models.db.dao.ProfileDAO
import me.lordedex.core_utils.data.models.db.dao.SearchDAO
import me.lordedex.core_utils.data.models.db.dao.StickersDAO
import me.lordedex.core_utils.data.models.db.dao.SyncDAO

abstract class LordedexDB : l_2() {
    abstract fun profileDAO(): ProfileDAO?
    abstract fun conversationDAO(): ConversationDAO?
    abstract fun messageDAO(): MessageDAO?
    abstract fun syncDAO(): SyncDAO?
    abstract fun callsDao() : CallsDao?
    abstract fun fileDAO(): FileDAO?
    abstract fun groupDAO() : GroupDAO?
    abstract fun channelsDAO(): ChannelsDAO?
    abstract fun stickersDAO(): StickersDAO?
    abstract fun searchDAO(): SearchDAO?


    companion object {
        // @Volatile makes an instance written by one thread visible to threads that read it
        // outside the lock.
        @Volatile
        private var INSTANCE: LordedexDB? = null

        private fun buildDatabase(context: Context): LordedexDB {
            // The migrations array is spread into varargs, so adding a schema step only needs a
            // change in LordedexMigrationHelper.
            return k_2.a(
                context,
                LordedexDB::class.java, "lordedex.db"
            ).b(*LordedexMigrationHelper.getMigrations()).d()
        }

        fun getInstance(context: Context): LordedexDB {
            // The first null check skips the lock once the database exists. The second check
            // inside synchronized stops two threads that both passed the first check from each
            // building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also {
                    INSTANCE = it
                }
            }
        }
    }
}
