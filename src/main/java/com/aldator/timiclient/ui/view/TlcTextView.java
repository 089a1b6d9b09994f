/*
 * Draws its text in vertical columns that run from right to left, in place of TextView's normal
 * drawing whenever it has text. getSplitText cuts the text into one string per character, keeping
 * surrogate pairs together. It runs at construction and on every setText. onDraw stacks the
 * characters downward and starts a new column to the left when one fills the height. It centres
 * the last column vertically.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanbelio.lang.Transformer;
import com.aldator.timiclient.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TlcTextView extends TextView {

    /**
     * One string per drawn character; null for empty text, in which case onDraw falls back to
     * TextView drawing.
     */
    private String[] text;
    private TextPaint paint;
    private int width;
    private int height;
    private float dx = 0;
    private float dy = 0;
    private float currentHeight = 0;
    private float columW;
    private float w;
    private String regex;

    public TlcTextView(Context context) {
        super(context);
        paint = getPaint();
        // The color is set on TextView's own paint, which onDraw also draws with.
        paint.setColor(Color.parseColor("#4D4D4D"));
        text = getSplitText();
    }

    public TlcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = getPaint();
        paint.setColor(Color.parseColor("#4D4D4D"));
        text = getSplitText();
    }

    public TlcTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = getPaint();
        paint.setColor(Color.parseColor("#4D4D4D"));
        text = getSplitText();

    }

    /**
     * setText can run from TextView's constructor before paint is assigned, which is why paint is
     * checked for null.
     */
    private String[] getSplitText() {
        String temp = getText().toString();
        if (TextUtils.isEmpty(temp)) {
            return null;
        }
        regex = "[^\\u4e00-\\u9fa5]";
        if (paint != null) {
            w = paint.measureText("\u9fa5");
        }
        List<String> splitList = new ArrayList<>();
        for (int i = 0; i < temp.length();i++) {
            String c = temp.substring(i, i+1);
            // A high surrogate is joined with the next char so a supplementary character stays in
            // one cell. Math.min keeps a lone surrogate at the end in range.
            if (!Character.isHighSurrogate(temp.charAt(i))) {
                splitList.add(c);
            } else {
                int end = Math.min(i + 2, temp.length());
                splitList.add(temp.substring(i,end));
                i++;
            }
        }
        return Transformer.stringCollection2Strings(splitList);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        width = getWidth() - getPaddingLeft()  -getPaddingRight();
        height = getHeight() -getPaddingTop() - getPaddingBottom();
        currentHeight = getPaddingTop();
        dx = width+getPaddingLeft();//从右上角开始写字
        dy = currentHeight;
        if(text == null) {
            super.onDraw(canvas);
        } else {
            //计算列数
            int colum = getColumCount();

            LogUtils.log("colum:" + colum);
            // Start x centres the block of columns. For example, width 300, padding 0, columW 60
            // and a character width of 20 give 60 + 120 - 20 = 160.
            dx = columW + (width+getPaddingLeft()*2-columW)/2 - paint.measureText("\u9fa5");
            currentHeight = getPaddingTop();
            dy = currentHeight;
            boolean isLast = true;
            int colum1 = 0;
            int i = 0;
            while (i < text.length) {
                String c = String.valueOf(text[i]);
                w = paint.measureText(c);
                if (c.matches(regex)) {
                    w = paint.measureText("\u9fa5");
                }
                // Each character moves 1.2 widths down. Past the bottom, the next column starts
                // 1.5 widths to the left, and drawing stops once x falls below the left padding.
                currentHeight += w * 1.2;//每一行的行位置
                if (currentHeight > height+getPaddingTop()) {//到底了就折返（往x变小的那个方向）
                    currentHeight = getPaddingTop() + w * 1.2f;//从顶部开始算
                    dx -= w * 1.5;//在y不变的情况下，x都折返1.5个单位
                    if (dx < getPaddingLeft()) {//写完了，再写就画出边界了
                        break;
                    }
                    dy = getPaddingTop();//正常情况下，x不变时（一列）y每次都是1.2个单位向下挪
                    colum1++;

                } else {//不折返了，每次多写1.2个字符而已
                    if (i != 0) {
                        dy += w * 1.2;
                    }
                }
                // On reaching the last column, y is set once so that the remaining text.length - i
                // characters are centred vertically.
                if (colum1 == colum-1) {
                    if (isLast) {
                        isLast = false;
                        dy = (height - (text.length- i) * w * 1.2f) / 2 + getPaddingTop();
                    }
                }
                canvas.drawText(c, dx, dy, paint);
                i++;
            }

        }

    }

    /**
     * 计算总列数
     */
    private int getColumCount(){
        // The count is the ceiling of total stacked height over available height. For example, 25
        // characters of width 20 give 25 × 24 = 600; 600 / 250 = 2.4, rounded up to 3 columns.
        int columCount = (int) Math.ceil(text.length * paint.measureText("\u9fa5") * 1.2f / height);
        //计算所有列的总宽度
        columW = columCount * paint.measureText("\u9fa5");
        return columCount;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        paint.setColor(color);
        postInvalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        this.text = getSplitText();
        invalidate();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
    }
}
