/*
 * Supplies Base64ModelLoader to Glide's registry for String-to-ByteBuffer loading; the loader
 * holds no state, so each build returns a new instance and teardown has nothing to release.
 */
package com.zalrebex.lordedex.adapter.new_adapters.glide.helpers;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.nio.ByteBuffer;

public class Base64ModelLoaderFactory implements ModelLoaderFactory<String, ByteBuffer> {

    @NonNull
    @Override
    public ModelLoader<String, ByteBuffer> build(@NonNull MultiModelLoaderFactory multiFactory) {
        // Called by Glide when it assembles its loaders; the multi-factory is not needed because
        // this loader delegates to no other loader.
        return new Base64ModelLoader();
    }

    @Override
    public void teardown() {

    }
}
