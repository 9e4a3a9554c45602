package com.zalrebex.lordedex.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import repository.NotificationsSettingsRepository
import repository.NotificationsSettingsRepositoryImpl
import repository.PrivacyRepository
import repository.PrivacyRepositoryImpl

/**
 * The repositories of the More tab and its settings.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class MoreTabModule {

    @Binds
    abstract fun notificationsSettingsRepository(repository: NotificationsSettingsRepositoryImpl): NotificationsSettingsRepository

    @Binds
    abstract fun privacyRepository(repository: PrivacyRepositoryImpl): PrivacyRepository
}
