package com.zalrebex.lordedex.di

import appconfig.DialogModes
import appstore.AppStoreProvider
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import engine.EngineApi
import engine.EngineApiImpl
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.DataClientApiImpl

/**
 * Binds the start's interfaces to the classes that answer them.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {

    @Binds
    abstract fun dialogModes(appStoreProvider: AppStoreProvider): DialogModes

    @Binds
    abstract fun engineApi(engineApi: EngineApiImpl): EngineApi

    @Binds
    abstract fun dataClientApi(dataClientApi: DataClientApiImpl): DataClientApi
}
