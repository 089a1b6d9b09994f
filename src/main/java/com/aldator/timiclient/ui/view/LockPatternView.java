package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pattern lock on a 3x3 grid. Its cells are what utils/LockPatternUtils turns into the stored key
 * (one byte row*3+column per cell) and back.
 */
public class LockPatternView extends View {

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One grid cell. There are only nine, made once and shared, so cells compare by identity.
     */
    public static class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Throws for a row or column outside 0 to 2.
         */
        public static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in range 0-2");
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }
}
