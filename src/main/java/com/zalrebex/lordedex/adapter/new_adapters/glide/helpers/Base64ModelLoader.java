/*
 * A Glide model loader for String models that treats any string not matching a URL, storage path,
 * content URI or "+"-prefixed form as inline data and hands it to Base64DataFetcher. handles()
 * accepts every non-empty string, and buildLoadData returns null for the excluded prefixes so that
 * Glide's other loaders serve them.
 */
package com.zalrebex.lordedex.adapter.new_adapters.glide.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.nio.ByteBuffer;

public class Base64ModelLoader implements ModelLoader<String, ByteBuffer> {

    @Nullable
    @Override
    public LoadData<ByteBuffer> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        if (model.startsWith("http") || model.startsWith("+") || model.startsWith("/storage") || model.startsWith("content") || model.startsWith("/data/user")) {
            return null;
        } else {
            // The model string itself is the cache key, so identical strings share a cache entry.
            return new LoadData<>(new ObjectKey(model), new Base64DataFetcher(model));
        }
    }

    @Override
    public boolean handles(@NonNull String model) {
        return !model.isEmpty();
    }
}
