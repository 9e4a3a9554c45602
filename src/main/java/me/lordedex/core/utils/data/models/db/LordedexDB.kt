/*
 * Declares the app's Room database as an abstract RoomDatabase whose DAO accessors Room
 * implements, with Converters registered for column conversions. buildDatabase opens the file
 * lordedex.db and registers every migration the given factory returns. It also sends queries to
 * one background thread, so a caller needs only a Context and a migrations factory to get a
 * working instance.
 */
package me.lordedex.core.utils.data.models.db

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import java.util.concurrent.Executors

import me.lordedex.core.utils.data.models.db.dao.CallsDao
import me.lordedex.core.utils.data.models.db.dao.ChannelsDAO
import me.lordedex.core.utils.data.models.db.dao.ConversationDAO
import me.lordedex.core.utils.data.models.db.dao.FileDAO
import me.lordedex.core.utils.data.models.db.dao.GifDao
import me.lordedex.core.utils.data.models.db.dao.GroupDAO
import me.lordedex.core.utils.data.models.db.dao.MessageDAO
import me.lordedex.core.utils.data.models.db.dao.ProfileDao
import me.lordedex.core.utils.data.models.db.dao.SearchDAO
import me.lordedex.core.utils.data.models.db.dao.StickersDAO
import me.lordedex.core.utils.data.models.db.dao.SyncDAO

/**
 * Registering at database scope lets every entity, DAO and view use these enum and list mappings.
 */
@TypeConverters( Converters::class)
abstract class LordedexDB : RoomDatabase() {
    abstract fun profileDAO(): ProfileDao
    abstract fun messageDAO(): MessageDAO
    abstract fun conversationDAO(): ConversationDAO
    abstract fun callsDao(): CallsDao
    abstract fun fileDAO(): FileDAO
    abstract fun syncDAO(): SyncDAO
    abstract fun channelsDAO(): ChannelsDAO
    abstract fun groupDAO(): GroupDAO
    abstract fun searchDAO(): SearchDAO
    abstract fun stickersDAO(): StickersDAO
    abstract fun gifDao(): GifDao

    companion object {
        fun buildDatabase(context: Context, migrationsFactory: LordedexDatabaseMigrationsFactory): LordedexDB {

            // The file name fixes which on-disk database opens; a different name would start from
            // an empty database instead of migrating the old one.
            val builder = Room.databaseBuilder(context, LordedexDB::class.java, "lordedex.db")

            // The spread passes the factory's array as varargs. No destructive fallback is set, so
            // Room refuses to open a database whose version has no migration path rather than
            // dropping its data.
            return builder.addMigrations(*migrationsFactory.getMigrations())
                    .setQueryExecutor(Executors.newSingleThreadExecutor())
                    .build()
        }
    }
}
