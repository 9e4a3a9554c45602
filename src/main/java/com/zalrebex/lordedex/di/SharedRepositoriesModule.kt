package com.zalrebex.lordedex.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import repository.ChannelRepository
import repository.ChannelRepositoryImpl
import repository.ChatRepository
import repository.ChatRepositoryImpl

/**
 * Binds the repositories that several screens share to the classes that answer them.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class SharedRepositoriesModule {

    @Binds
    abstract fun chatRepository(chatRepository: ChatRepositoryImpl): ChatRepository

    @Binds
    abstract fun channelRepository(channelRepository: ChannelRepositoryImpl): ChannelRepository
}
