package me.lordedex.core.utils.image

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.Call
import okhttp3.OkHttpClient

/**
 * The HTTP client Glide loads avatar and file links with (LordedexAppGlideModule).
 */
@Module
@InstallIn(SingletonComponent::class)
object ImageModule {

    @Provides
    @Singleton
    fun callFactory(): Call.Factory = OkHttpClient()
}
