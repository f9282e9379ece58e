/*
 * Loads remote images into ImageViews with a memory cache, an OkHttp downloader with a disk cache,
 * and two worker threads. load runs on the main thread and records each request both by view and
 * by URL. download runs on a worker, then posts back to the main thread, which fills the cache and
 * completes or fails every action still waiting for that URL. The targets and loading maps are
 * touched only on the main thread, so they need no locking.
 */
package com.fenretix.sdk.wepay.other.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.pay.flow.chain.ImageViewAction;
import app.pay.flow.chain.LruBitmapCache;
import app.pay.flow.chain.MemoryCache;
import app.pay.flow.chain.OkHttpDownloader;
import app.pay.flow.chain.RequestData;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The image loader's shared state that its actions read: the application context and whether
 * loaded bitmaps are marked with their source. {@link #load} fills an ImageView from a URL: from
 * the memory cache when it holds the URL, else through the downloader on a background thread; one
 * download serves every view that waits for the same URL.
 */
public class Picasso {

    /**
     * Where a bitmap came from; debugColor marks it when indicators are enabled.
     */
    public enum LoadedFrom {
        MEMORY(Color.GREEN),
        DISK(Color.BLUE),
        NETWORK(Color.RED);

        public final int debugColor;

        LoadedFrom(int debugColor) {
            this.debugColor = debugColor;
        }
    }

    private static Picasso singleton;

    public final Context context;
    public boolean indicatorsEnabled;
    public final MemoryCache cache;
    public final OkHttpDownloader downloader;

    /**
     * With two threads, at most two downloads run at once and the others queue.
     */
    private final ExecutorService service = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The action each view waits for, and the actions that wait for each URL's download. */
    private final Map<ImageView, ImageViewAction> targets = new WeakHashMap<>();
    private final Map<String, List<ImageViewAction>> loading = new HashMap<>();

    public Picasso(Context context) {
        this.context = context.getApplicationContext();
        // The cache gets an eighth of the maximum heap, capped to int range: a 256 MiB heap gives
        // 33554432.
        cache = new LruBitmapCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
        downloader = new OkHttpDownloader(new File(this.context.getCacheDir(), "picasso-cache"));
    }

    /** The loader of context's application (one per application). */
    public static synchronized Picasso with(Context context) {
        // A call with another application's context replaces the shared instance instead of
        // reusing it.
        if (singleton == null || singleton.context != context.getApplicationContext()) {
            singleton = new Picasso(context);
        }
        return singleton;
    }

    /**
     * Shows url in target; placeholderResId until it is loaded, and when it cannot be. Called on
     * the main thread; a later load into the same view cancels this one.
     */
    public void load(String url, ImageView target, int placeholderResId) {
        // The view's earlier action is cancelled but stays in its URL's waiting list; the download
        // callback skips it.
        ImageViewAction previous = targets.remove(target);
        if (previous != null) {
            previous.cancel();
        }
        ImageViewAction action = new ImageViewAction(this, target, new RequestData(Uri.parse(url), 0), 0, 0,
                placeholderResId, null, url, null, null, false);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            // A cache hit completes at once on the calling thread, and no placeholder is shown.
            action.complete(cached, LoadedFrom.MEMORY);
            return;
        }
        target.setImageResource(placeholderResId);
        // An empty URL keeps the placeholder and registers nothing.
        if (url.isEmpty()) {
            return;
        }
        targets.put(target, action);
        List<ImageViewAction> waiting = loading.get(url);
        // Only the first request for a URL starts a download; later requests just join the list.
        if (waiting == null) {
            waiting = new ArrayList<>();
            loading.put(url, waiting);
            service.execute(() -> download(url));
        }
        waiting.add(action);
    }

    private void download(String url) {
        Bitmap bitmap = null;
        LoadedFrom from = LoadedFrom.NETWORK;
        Exception error = null;
        // try-with-resources closes the response and its body on every path.
        try (Response response = downloader.callFactory.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            // No network response means OkHttp served the image from its cache directory, which is
            // reported as DISK.
            if (response.networkResponse() == null) {
                from = LoadedFrom.DISK;
            }
            bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            if (bitmap == null) {
                throw new IOException("Cannot decode " + url);
            }
        } catch (Exception e) {
            error = e;
        }
        // These are copied into effectively final locals so that the lambda can capture them.
        Bitmap result = bitmap;
        LoadedFrom loadedFrom = from;
        Exception failure = error;
        mainHandler.post(() -> {
            if (result != null) {
                // Only successful bitmaps are cached, so a failed URL is downloaded again on the
                // next load.
                cache.put(url, result);
            }
            for (ImageViewAction action : loading.remove(url)) {
                // This check comes before the targets removal below, so a cancelled action cannot
                // remove the newer action that replaced it on the same view.
                if (action.cancelled) {
                    continue;
                }
                targets.remove(action.target.get());
                if (result != null) {
                    action.complete(result, loadedFrom);
                } else {
                    action.error(failure);
                }
            }
        });
    }

}
