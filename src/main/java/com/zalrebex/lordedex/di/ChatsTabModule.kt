package com.zalrebex.lordedex.di

import base.XmppStatusProvider
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import engine.EngineApiImpl
import repository.MessageRepository
import repository.MessageRepositoryImpl

/**
 * Binds the chats tab's interfaces to the classes that answer them.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class ChatsTabModule {

    @Binds
    abstract fun messageRepository(messageRepository: MessageRepositoryImpl): MessageRepository

    @Binds
    abstract fun xmppStatusProvider(engineApi: EngineApiImpl): XmppStatusProvider
}
