/*
 * Converts bitmaps to and from Base64 text and saves bitmaps as JPEG files. Encoding compresses at
 * quality 100 into memory before Base64-encoding. Decoding drops any prefix up to the first comma,
 * so data-URI style strings are accepted. Saving writes to a fixed external path when storage is
 * mounted, otherwise to the app's files directory, and names each file with a random UUID.
 */
package com.lanbelio.algorithm.base64;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Bitmap 与 Base64 字符串之间的转换, 以及图片的保存
 */
@SuppressWarnings("JavaDoc")
public class Base64Utils {

    /**
     * 应用程序根目录下的子路径
     */
    private static final String IN_PATH = "/dskqxt/pic/";
    /**
     * 外部存储根目录
     */
    private static final String SD_PATH = "/sdcard" + IN_PATH;

    /**
     * 将Bitmap转化为base64字符串的算法
     *
     * @param bitmap 图片
     * @return base64字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Stays null for a null bitmap or when an IOException occurs.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // data and the second close in finally is harmless.
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64转为bitmap
     *
     * @param base64Data 字符串
     * @return bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // indexOf gives -1 when there is no comma, so substring(0) keeps the whole string; for
        // "data:image/jpeg;base64,AAAA" only "AAAA" is decoded. decodeByteArray returns null when
        // the bytes are not an image.
        byte[] bytes = Base64.decode(base64Data.substring(base64Data.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 保存图片到指定路径
     *
     * @param context 应用程序上下文
     * @return 保存图片的路径
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        // 确定路径并且创建
        String path;
        File file;
        // 判断是否存在/sdcard外部存储目录, 如果存在就用, 不存在就用App的储存目录
        if (Environment.getExternalStorageState().equals
                (Environment.MEDIA_MOUNTED)) {
            // Used whenever the external storage state is exactly MEDIA_MOUNTED; read-only or
            // other states fall back to the files directory.
            path = SD_PATH;
        } else {
            path = context.getApplicationContext().getFilesDir().
                    getAbsolutePath() + IN_PATH;
        }
        // 创建路径
        try {
            file = new File(path + generateFileName() + ".jpg");
            // With a UUID name the file is new in practice. The mkdirs and createNewFile results
            // are ignored, so a failure shows up as an IOException from createNewFile or the
            // stream.
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.getParentFile().mkdirs();
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }
            FileOutputStream out;
            out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                // Closing in finally releases the file descriptor even when compress throws.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A null return tells the caller that nothing usable was saved.
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取文件名
     *
     * @return 文件名字符串
     */
    private static String generateFileName() {
        return UUID.randomUUID().toString();
    }
}
