/*
 * Sets up Glide for the whole app so that GlideUrl loads go through an OkHttp client built here.
 * registerComponents builds a new client from a builder that gets three 60-second settings and
 * then the shared OkHttpSetup configuration, and registers a loader factory for it. applyOptions
 * passes 6 to the Glide builder.
 */
package me.lordedex.core_utils.image

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule

import java.io.InputStream
import java.util.concurrent.TimeUnit

import lib.app.core.network.OkHttpSetup

import okhttp3.OkHttpClient

class LordedexAppGlideModule : AppGlideModule() {

    private fun createClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        builder.b(60L, TimeUnit.SECONDS)
        builder.h(60L, TimeUnit.SECONDS)
        builder.f(60L, TimeUnit.SECONDS)
        // This runs last, so the builder it receives already carries the three 60-second values.
        OkHttpSetup.configure(builder)

        val client = builder.build()

        return client
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // A new client is built on each registerComponents call and is used only by this loader
        // factory.
        val client = createClient()
        registry.r(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.b(6)
    }
}
