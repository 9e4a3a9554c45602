package me.lordedex.core.utils.image

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import dagger.hilt.EntryPoint
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.io.InputStream
import okhttp3.Call

@GlideModule
class LordedexAppGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Glide logs only errors; lower levels are suppressed.
        builder.setLogLevel(Log.ERROR)
    }

    /**
     * replace drops any loaders already registered for GlideUrl to InputStream, so only this
     * OkHttp-backed loader handles them, avatars and sticker pictures alike.
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Glide creates this module itself, so dependencies come from a Hilt entry point on the
        // application context.
        val entryPoint = EntryPointAccessors.fromApplication(context.applicationContext, GlideEntryPoint::class.java)
        // GlideUrl links are loaded through the app's shared HTTP client
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(entryPoint.getCallFactory()))
    }

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface GlideEntryPoint {

        fun getCallFactory(): Call.Factory
    }
}
