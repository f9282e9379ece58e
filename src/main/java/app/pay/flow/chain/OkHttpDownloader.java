/*
 * Holds an OkHttp call factory for downloads. The file constructors build a client with a disk
 * cache in the given directory, sized from that directory unless a size is passed, and hand it to
 * the client constructor.
 */
package app.pay.flow.chain;

import java.io.File;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;

public final class OkHttpDownloader implements Downloader {

    public final Call.Factory callFactory;

    public OkHttpDownloader(final File cacheDir) {
        this(cacheDir, ImageUtils.calculateDiskCacheSize(cacheDir));
    }

    public OkHttpDownloader(final File cacheDir, final long maxSize) {
        this(new OkHttpClient.Builder().cache(new Cache(cacheDir, maxSize)).build());
    }

    public OkHttpDownloader(final OkHttpClient client) {
        this.callFactory = client;
    }

}
