package com.zalrebex.lordedex.adapter.new_adapters.glide.helpers;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.nio.ByteBuffer;

/**
 * Decodes the Base64 string {@link Base64ModelLoader} hands on (the part after a "data:...;base64,"
 * header when there is one) into the image bytes.
 */
public class Base64DataFetcher implements DataFetcher<ByteBuffer> {

    private final String model;

    public Base64DataFetcher(String model) {
        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
        String base64Section = model.substring(model.indexOf(',') + 1);
        try {
            callback.onDataReady(ByteBuffer.wrap(Base64.decode(base64Section, Base64.DEFAULT)));
        } catch (IllegalArgumentException e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }

    @NonNull
    @Override
    public Class<ByteBuffer> getDataClass() {
        return ByteBuffer.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
