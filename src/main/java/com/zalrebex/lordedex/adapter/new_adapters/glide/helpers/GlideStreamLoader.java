/*
 * Glide model loader keyed on InputStream that, as written, reports it handles no stream and
 * builds no load data, so Glide never picks it for a request.
 */
package com.zalrebex.lordedex.adapter.new_adapters.glide.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;

public class GlideStreamLoader implements ModelLoader<InputStream, InputStream> {
  @Nullable
  @Override
  public LoadData<InputStream> buildLoadData(@NonNull InputStream model, int width, int height,
      @NonNull Options options) {
    return null;
  }

  @Override
  public boolean handles(@NonNull InputStream model) {
    return false;
  }
}
