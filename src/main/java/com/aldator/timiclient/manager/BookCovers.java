/*
 * Maps a fixed table of cover image names to color ints in both directions. getCoverColors gives
 * the colors offered for choosing, getCoverName turns a stored color back into its image name, and
 * getDefaultCover supplies the fallback entry that getCoverName also uses when no color matches.
 */
package com.aldator.timiclient.manager;

import android.util.Pair;

import com.google.common.collect.Lists;

import java.util.List;

public class BookCovers {

    /**
     * Index order here is not file-name order, for example index 1 is book_cover_3.png. Indices 0
     * and 2 share the same color, so that color always resolves to book_cover_0.png, the first
     * match in the loop.
     */
    private final static Pair<String, Integer>[] covers = new Pair[]{
            new Pair<String, Integer>("book_cover_0.png", -678365),
            new Pair<String, Integer>("book_cover_3.png", -883824),
            new Pair<String, Integer>("book_cover_2.png", -678365),
            new Pair<String, Integer>("book_cover_1.png", -4670208),
            new Pair<String, Integer>("book_cover_4.png", -7645398),
            new Pair<String, Integer>("book_cover_5.png", -5723977),
            new Pair<String, Integer>("book_cover_6.png", -12079227),
            new Pair<String, Integer>("book_cover_7.png", -2192896),
            new Pair<String, Integer>("book_cover_8.png", -2469534),
            new Pair<String, Integer>("book_cover_9.png", -4302080),
            new Pair<String, Integer>("book_cover_10.png", -9994866)
    };

    /**
     * Returns ten colors, indices 3, 2, 1, then 4 to 10, and skips index 0; its color still
     * appears once, through index 2.
     */
    public static List<Integer> getCoverColors() {
        return Lists.newArrayList(covers[3].second, covers[2].second, covers[1].second, covers[4].second, covers[5].second,
                covers[6].second, covers[7].second, covers[8].second, covers[9].second, covers[10].second);
    }

    public static String getCoverName(int color) {
        for (Pair<String, Integer> cover : covers) {
            // cover.second is unboxed to int here, so this compares values, not Integer identity.
            if (cover.second == color) {
                return cover.first;
            }
        }
        // A color not in the table, such as 0, falls back to book_cover_5.png, the entry at index
        // 5.
        return getDefaultCover().first;
    }

    public static Pair<String, Integer> getDefaultCover() {
        return covers[5];
    }
}
