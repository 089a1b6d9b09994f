package com.aldator.timiclient.utils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.util.UUID;

/**
 * The one Qiniu UploadManager of the app and the keys its uploads are stored under. The system
 * property "app.upload.url" (host[:port]) sends uploads to that host instead of Qiniu's.
 */
public class QiniuUploader {

    private static UploadManager uploadManager;

    public static synchronized UploadManager getInstance() {
        if (uploadManager == null) {
            String upHost = System.getProperty("app.upload.url");
            if (upHost != null && upHost.length() > 0) {
                Configuration config = new Configuration.Builder()
                        .zone(new FixedZone(new String[]{upHost}))
                        .useHttps(false)
                        .build();
                // the SDK's own upload-log reporter posts to its fixed host: off while uploads go elsewhere
                com.qiniu.android.collect.Config.isUpload = false;
                uploadManager = new UploadManager(config);
            } else {
                uploadManager = new UploadManager();
            }
        }
        return uploadManager;
    }

    public static UploadManager getUploadManager() {
        return getInstance();
    }

    /**
     * A new key for an image of the given type (the type the image belongs to, e.g. 1 a portrait).
     */
    public static String generateKey(int type) {
        return type + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
    }

    /**
     * The key an item's or book's image of this type is uploaded under.
     */
    public static String getBucketForType(int type) {
        return generateKey(type);
    }
}
