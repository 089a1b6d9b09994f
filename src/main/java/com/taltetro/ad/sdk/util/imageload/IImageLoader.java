/*
 * Contract for loading an image from a URL and reporting either a bitmap or a failure to a
 * listener.
 */
package com.taltetro.ad.sdk.util.imageload;

import android.content.Context;
import android.graphics.Bitmap;

public interface IImageLoader {

    void loadImage(Context context, String url, ImageLoadListener listener);

    /**
     * Called on the main thread.
     */
    interface ImageLoadListener {
        void onSuccess(String url, Bitmap bitmap);

        void onFailure();
    }
}
