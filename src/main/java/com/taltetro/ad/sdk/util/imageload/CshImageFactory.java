/*
 * Wraps image URLs as CshImage objects that return the URL they were given. fromUrls keeps the
 * list order, and a null list gives an empty list.
 */
package com.taltetro.ad.sdk.util.imageload;

import com.taltetro.ad.sdk.listener.CshImage;

import java.util.ArrayList;
import java.util.List;

public class CshImageFactory {

    public static CshImage fromUrl(final String url) {
        return new CshImage() {
            @Override
            public String getImageUrl() {
                return url;
            }
        };
    }

    public static List<CshImage> fromUrls(List<String> urls) {
        List<CshImage> images = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                images.add(fromUrl(url));
            }
        }
        return images;
    }
}
