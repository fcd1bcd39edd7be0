// Stand-in for ExoPlayer r2.0's DefaultDataSourceFactory (no served version has these classes); see README.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Builds data sources that read file:// media from disk and hand every other uri to the http factory.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final HttpDataSource.Factory httpDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
                                    HttpDataSource.Factory httpDataSourceFactory) {
        this.httpDataSourceFactory = httpDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private DataSource http;
            private FileInputStream file;

            @Override
            public long open(Uri uri) throws IOException {
                if ("file".equals(uri.getScheme())) {
                    file = new FileInputStream(uri.getPath());
                    return file.getChannel().size();
                }
                http = httpDataSourceFactory.createDataSource();
                return http.open(uri);
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return file != null ? file.read(buffer, offset, readLength) : http.read(buffer, offset, readLength);
            }

            @Override
            public void close() {
                try {
                    if (file != null) file.close();
                } catch (IOException e) {
                    // nothing left to read
                }
                if (http != null) http.close();
            }
        };
    }
}
