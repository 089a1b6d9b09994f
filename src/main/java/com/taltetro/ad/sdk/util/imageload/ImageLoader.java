/*
 * Checks the memory cache first and downloads only on a miss, using a three-thread pool that
 * decodes the HTTP body straight into a bitmap. An empty URL, a cache hit and each finished
 * download all end in deliver, which posts one callback to the main thread. Only successful
 * downloads fill the cache, so a failed URL is fetched again on the next call.
 */
package com.taltetro.ad.sdk.util.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import com.taltetro.ad.sdk.util.SdkThreads;
import com.taltetro.ad.sdk.util.UIThread;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches ad images over HTTP on a small pool and keeps recent ones in memory. The listener is
 * called on the main thread.
 */
public class ImageLoader implements IImageLoader {

    /**
     * Sets ten seconds each for connecting and for reading.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * At most three downloads run at once, and further tasks wait in the pool's queue on daemon
     * threads.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new SdkThreads("csh-image"));
    /**
     * Capacity is in bytes because sizeOf returns each bitmap's byte count. One 1080 × 1920
     * ARGB_8888 bitmap takes 8,294,400 of the 8,388,608 bytes, so adding a second one evicts the
     * first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void loadImage(Context context, final String url, final ImageLoadListener listener) {
        // An empty URL fails at once through deliver, without using the pool.
        if (TextUtils.isEmpty(url)) {
            deliver(url, null, listener);
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            // A cache hit is still posted rather than called inline, so the listener runs after
            // loadImage returns.
            deliver(url, cached, listener);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    // Any status other than 200 leaves the bitmap null, which is delivered as a
                    // failure.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        // decodeStream returns null for data it cannot decode, which also ends as
                        // a failure.
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                } catch (Exception e) {
                    // Timeouts and I/O errors are only printed, and the bitmap stays null.
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
                deliver(url, bitmap, listener);
            }
        });
    }

    /**
     * A null listener drops the result, though a successful bitmap has already been cached by
     * then.
     */
    private void deliver(final String url, final Bitmap bitmap, final ImageLoadListener listener) {
        if (listener == null) {
            return;
        }
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    listener.onSuccess(url, bitmap);
                } else {
                    listener.onFailure();
                }
            }
        });
    }

    private static class Holder {
        private static final ImageLoader INSTANCE = new ImageLoader();
    }
}
