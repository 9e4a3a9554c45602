package me.lordedex.core.utils.data.models.db

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Provider
import javax.inject.Singleton
import me.lordedex.core.utils.data.DataClientApi

/**
 * The app's one Room database, opened with every migration step.
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun database(@ApplicationContext context: Context, dataClientApi: Provider<DataClientApi>): LordedexDB =
        LordedexDB.buildDatabase(
            context,
            LordedexDatabaseMigrationsFactory(dataClientApi, NotificationManagerCompat.from(context))
        )
}
