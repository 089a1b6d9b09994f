/*
 * Converts a lock pattern between a list of grid cells and a string with one byte per cell,
 * numbering a 3x3 grid row by row from 0 to 8. A FileObserver subclass keeps a shared flag telling
 * whether the gesture.key file holds data.
 */
package com.aldator.timiclient.utils;

import android.os.FileObserver;
import android.util.Log;

import com.aldator.timiclient.ui.view.LockPatternView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LockPatternUtils {

    private static File gestureFile;
    private static final AtomicBoolean gestureExists = new AtomicBoolean(false);

    private static class LockPatternFileObserver extends FileObserver {

        protected LockPatternFileObserver() {
            super((File) null);
        }

        @Override
        public void onEvent(int event, String path) {
            Log.d("LockPatternUtils", "file path" + path);
            if ("gesture.key".equals(path)) {
                Log.d("LockPatternUtils", "lock pattern file changed");
                // The flag is true only while the file has a nonzero length, so an emptied file
                // counts as no stored pattern.
                gestureExists.set(gestureFile.length() > 0);
            }
        }
    }

    public static List<LockPatternView.Cell> toCells(String keyString) {
        List<LockPatternView.Cell> cells = new ArrayList<>();
        byte[] keys = keyString.getBytes();
        for (int i = 0; i < keys.length; i++) {
            byte key = keys[i];
            // Each byte is split back into row and column, e.g. 7 gives row 2, column 1, undoing
            // toKeyString.
            LockPatternView.Cell cell = LockPatternView.Cell.of(key / 3, key % 3);
            cells.add(cell);
        }
        return cells;
    }

    public static String toKeyString(List<LockPatternView.Cell> cells) {
        String result = "";
        if (cells == null) {
            return result;
        }
        int size = cells.size();
        byte[] keys = new byte[size];
        for (int i = 0; i < size; i++) {
            LockPatternView.Cell cell = cells.get(i);
            // Each cell becomes row*3+column, e.g. row 1, column 2 gives 5; a null list gives an
            // empty string.
            keys[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return new String(keys);
    }

}
