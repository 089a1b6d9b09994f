package com.lanbelio.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * File helpers that report failure by their result (null or false) instead of throwing.
 */
public class IoUtils {

    public static final String TAG = "IoUtils";

    public interface ForeachFileHandler {
        /**
         * @return false to stop the walk
         */
        boolean handle(File file);
    }

    /**
     * The whole file, or null when it is missing or cannot be read.
     */
    public static byte[] input(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return input(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stream's bytes to its end, or null when it is null or cannot be read; it is closed.
     */
    public static byte[] input(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Replaces the file with data, making missing parent folders. Null data writes nothing.
     */
    public static boolean output(File file, byte[] data) {
        if (file == null || data == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Writes the text as UTF-8.
     */
    public static boolean write(File file, String text) {
        return text != null && output(file, text.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Hands every file under dir (sub-folders walked depth first, folders themselves not handed)
     * to the handler, until it returns false. A plain file is handed on its own.
     *
     * @return false when the handler stopped the walk
     */
    public static boolean foreachFile(File dir, ForeachFileHandler handler) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        if (dir.isFile()) {
            return handler.handle(dir);
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!foreachFile(file, handler)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
