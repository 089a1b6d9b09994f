/*
 * Maps a JSON object holding an image URL, width and height into a plain holder that is read
 * through getters.
 */
package com.taltetro.ad.sdk.http.bean;

import com.taltetro.ad.sdk.util.AdConstants;

import org.json.JSONObject;

public class ImageConfig {
    /**
     * Returns null for a null object. Otherwise every key is optional, so a missing URL becomes
     * the empty string and a missing width or height becomes 0 rather than an error.
     */
    public static ImageConfig fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        ImageConfig imageConfig = new ImageConfig();
        imageConfig.setImageUrl(object.optString(AdConstants.KEY_IMAGE_URL));
        imageConfig.setImageWidth(object.optInt(AdConstants.KEY_IMAGE_WIDTH));
        imageConfig.setImageHeight(object.optInt(AdConstants.KEY_IMAGE_HEIGHT));
        return imageConfig;
    }

    private String imageUrl;
    private int imageWidth;
    private int imageHeight;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
