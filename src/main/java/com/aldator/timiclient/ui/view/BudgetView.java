/*
 * Draws a vertical gauge: a dark background rectangle, a colored fill rising from the bottom to
 * the fraction last passed to setScale, a bottle bitmap stretched over the whole view, and two
 * centered text lines. setScale picks the fill color by band and requests a redraw, and setShengyu
 * supplies the second text line. Both should be called before the first draw, because onDraw reads
 * scale and jieyu directly. The paints, bitmap and rectangles are built once in init and reused on
 * every draw.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.aldator.timiclient.R;
import com.aldator.timiclient.utils.StringUtils;

import java.text.NumberFormat;

public class BudgetView extends View {
    private static int count = 100;
    /**
     * The first five colors fill rising scale bands, lowest first; the sixth paints the background
     * rectangle.
     */
    private static int[] colors = {Color.parseColor("#BF0D19"),Color.parseColor("#DA7300"),Color.parseColor("#FFDC00"),Color.parseColor("#DADF00"),Color.parseColor("#698C00"),Color.parseColor("#4C4C4C")};
    private static String shengyu = "月结余";
    private Paint mPaint,mBPaint, mTextPaint;
    private Rect srcF;
    private RectF rectF;
    private Bitmap bitmap;
    private float scale;
    private int currentH;
    private NumberFormat format;
    private String text,jieyu;
    private float fontScale;

    public void setShengyu(String jieyu) {
        this.jieyu = jieyu;
    }

    /**
     * Scale is a fraction where 0 leaves only the background visible and 1 fills the view. Each
     * 0.2 band gets its own color, so 0.25 uses the second color and anything from 0.8 up uses the
     * fifth. postInvalidate lets this be called off the UI thread.
     */
    public void setScale(float scale) {
        this.scale = scale;
        text = format.format(scale);
        if(scale<0.2){
            mPaint.setColor(colors[0]);
        }else if(scale<0.4){
            mPaint.setColor(colors[1]);
        }else if(scale<0.6){
            mPaint.setColor(colors[2]);
        }else if(scale<0.8){
            mPaint.setColor(colors[3]);
        }else{
            mPaint.setColor(colors[4]);
        }
        postInvalidate();
    }

    public BudgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BudgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BudgetView(Context context) {
        super(context);
        init(context);
    }
    private void init(Context context) {

        fontScale=context.getResources().getDisplayMetrics().scaledDensity;
        mPaint = new Paint();
        mBPaint= new Paint();
        mTextPaint = new Paint();
        mPaint.setColor(colors[4]);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mBPaint.setColor(colors[5]);
        mBPaint.setStyle(Paint.Style.FILL);
        mBPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(sp2px(context, 16));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setAntiAlias(true);
        srcF = new Rect();
        rectF = new RectF();
        bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bottle_new);
        srcF.set(0,0,bitmap.getWidth(),bitmap.getHeight());
        text=" ";
        format=NumberFormat.getPercentInstance();
        format.setMinimumFractionDigits(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Top of the fill in pixels from the view top; for scale 0.3 and height 200 it is 140, so
        // the fill covers rows 142 to 198.
        currentH = (int) ((1 - scale) * getHeight());
        // The background is inset 2 px at the top, left and bottom; the fill reuses the same
        // rectangle with only its top moved.
        rectF.set(2, 2, getWidth(), getHeight()-2);
        canvas.drawRect(rectF,mBPaint);
        rectF.top=currentH+2;
        canvas.drawRect(rectF, mPaint);
        rectF.set(0,0,getWidth(),getHeight());
        // The bitmap is drawn after both rectangles so it overlays them, scaled from its full size
        // to the whole view.
        canvas.drawBitmap(bitmap,srcF,rectF,mPaint);
        // Both lines are centered horizontally; the label sits 10 dp above the vertical middle and
        // the value 12 dp below it.
        canvas.drawText(shengyu, (rectF.right - mTextPaint.measureText(shengyu)) / 2, rectF.bottom / 2-StringUtils.dp2px(getContext(),10), mTextPaint);
        canvas.drawText(jieyu, (rectF.right - mTextPaint.measureText(jieyu)) / 2, rectF.bottom / 2+StringUtils.dp2px(getContext(),12), mTextPaint);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

    }

    /**
     * Converts sp to pixels with the scaled density read in init, adding 0.5 so a later cast to
     * int rounds; with scaledDensity 2, 16 sp gives 32.5.
     */
    private float sp2px(Context context,float spVal)
    {
        return fontScale*spVal+0.5f;
    }
}
