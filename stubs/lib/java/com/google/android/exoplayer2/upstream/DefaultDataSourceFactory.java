package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-core/-ui 2.9.x, not served;
 * 2.19.1 has lost this API): makes data sources that read a URI of any scheme the app uses: file,
 * content and android.resource through the content resolver, http(s) with the given user agent.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final String userAgent;
    private final Map<String, String> requestProperties;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this(context.getApplicationContext(), userAgent, Collections.emptyMap());
    }

    /** DefaultHttpDataSourceFactory's: http(s) only (no context), with its request properties. */
    DefaultDataSourceFactory(Context context, String userAgent, Map<String, String> requestProperties) {
        this.context = context;
        this.userAgent = userAgent;
        this.requestProperties = requestProperties;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private InputStream stream;
            private Uri uri;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    URLConnection connection = new URL(uri.toString()).openConnection();
                    connection.setRequestProperty("User-Agent", userAgent);
                    for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                        connection.setRequestProperty(property.getKey(), property.getValue());
                    }
                    stream = connection.getInputStream();
                    return connection.getContentLengthLong();
                }
                stream = context.getContentResolver().openInputStream(uri);
                return C.LENGTH_UNSET;
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return stream.read(buffer, offset, readLength);
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() throws IOException {
                if (stream != null) {
                    stream.close();
                }
                stream = null;
                uri = null;
            }
        };
    }
}
