package com.zalrebex.lordedex.di

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/**
 * The feed tab's dependencies: the application's preferences, where the tab keeps whether its
 * welcome screen was shown.
 */
@Module
@InstallIn(SingletonComponent::class)
object FeedModule {

    @Provides
    fun preferences(@ApplicationContext context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)
}
