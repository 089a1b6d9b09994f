/*
 * Animates a water-fill gauge: a dark gray box holding a wave bitmap whose top edge moves toward a
 * target fraction of the view height. changeScale schedules a task on the shared Timer every 5 ms.
 * Each run calls refreshView to move waterHeight 3 px toward height × scale. Once the target is at
 * most 2 px above, the task stops stepping and slides the source window across the bitmap.
 * refreshView updates the src and dst rectangles under the view lock and posts a redraw. onDraw
 * then draws the frame that changeBitmap picks from the current fill.
 */
package com.aldator.timiclient.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.aldator.timiclient.AppConfig;
import com.aldator.timiclient.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 进度条
 */
@SuppressLint({ "HandlerLeak", "DrawAllocation" })
public class WaterImage extends View {
    /**
     * 进度条边框宽高
     */
    private int width = 300;
    private int height = 600;
    // The fill drawn now, in pixels. changeBitmap and the top of dst both derive from it.
    private int waterHeight = 0; // 不规则图形高度
    /**
     * 图片集
     */
    private Bitmap[] bitmaps;
    private Rect src;
    private Rect dst;
    // This becomes null after cancel(), so changeScale must not be called afterwards.
    Timer timer = new Timer();
    private int left; // 图标宽度
    // The target fill, height × scale, recomputed on every timer run and compared with waterHeight
    // to tell when the wave has settled.
    private int waterH; // 进度
    private Paint paint; // 颜色
    private Paint textP; // 颜色
    private Paint mBPaint; // 边框颜色
    private int offsetX;
    private int spacing;
    private RectF rectF;
    private int edgeRightX;
    private int edgeLeftX;
    private double scale;
    private TimerTask task;
    int frameIndex = 0; // 动画索引号


    public WaterImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmap(context);
    }

    public WaterImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initBitmap(context);
    }

    public WaterImage(Context context) {
        this(context, null);
        initBitmap(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpceSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpaceSize = MeasureSpec.getSize(heightMeasureSpec);
        // onDraw draws the box out to width + 30, so width is kept 30 px under the measured size.
        width = widthSpceSize - 30;
        height = heightSpaceSize;
    }

    public void initBitmap(Context context) {
        Resources res = getResources();
        bitmaps = new Bitmap[] {
                decodeRaw(res, R.raw.water_1),
                decodeRaw(res, R.raw.water_2),
                decodeRaw(res, R.raw.water_3),
                decodeRaw(res, R.raw.water_4),
                decodeRaw(res, R.raw.water_5) };
        left = bitmaps[0].getWidth();
        width = dip2px(context, 200);
        spacing = dip2px(context, 7);

        // The source window is a quarter of width across and 200 px tall. For example, width 600
        // gives a 150 px window.
        src = new Rect(0, 0, width / 4, 200);
        // offsetX is still 0 here, so this first dst spans exactly width. It becomes -40 below, so
        // later dst rectangles span width + 40.
        dst = new Rect(0, height - waterHeight, width - offsetX, height);
        mBPaint = new Paint();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        mBPaint.setColor(Color.parseColor("#4C4C4C"));
        mBPaint.setStyle(Paint.Style.FILL);
        mBPaint.setAntiAlias(true);
        rectF = new RectF();
        edgeLeftX = width + 20;
        edgeRightX = width + 30;
        offsetX = -40;

        textP = new Paint();
        textP.setAntiAlias(true);
        textP.setTextSize(20);
        textP.setColor(Color.GRAY);
    }

    private Bitmap decodeRaw(Resources res, int id) {
        // The stream is closed in finally even if decoding throws, and a failure to close is only
        // logged.
        InputStream in = new BufferedInputStream(res.openRawResource(id));
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        rectF.set(2, 2, width + 30, height - 2);
        c.drawRect(rectF, mBPaint);
        c.drawBitmap(bitmaps[changeBitmap()], src, dst, null);

        paint.setColor(Color.RED);

        int x = height + spacing;
        int y = height - waterHeight + (changeBitmap() + 1) * spacing;
    }

    private int changeBitmap() {
        // With height 600, a fill above 540 picks frame 4, above 480 frame 3, above 360 frame 2,
        // above 240 frame 1, and otherwise frame 0. Scale 1 always picks frame 4.
        if (scale == 1 || waterHeight > height * 4.5 / 5) {
            return 4;
        } else if (waterHeight > height * 4 / 5) {
            return 3;
        } else if (waterHeight > height * 3 / 5) {
            return 2;
        } else if (waterHeight > height * 2 / 5) {
            return 1;
        } else {
            return 0;
        }
    }

    public synchronized void refreshView(int index, float h) { // 刷新显示
        // src slides only once the fill has settled. For example, with left 400, width 600 and
        // index 10, src spans x 240..390. When the window would pass x 0, it resets to the left
        // edge.
        if (waterH == waterHeight) {
            if (left - width / 4 - index < 0) {
                src.set(0, 0, width / 4, 200);
            } else {
                src.set(left - width / 4 - index, 0, left - index, 200);
            }
        }

        this.waterHeight = (int) h;
        // At full height the top goes to -70, past the view's top. An empty fill collapses dst to
        // zero height. Otherwise the top sits 20 px above the water line.
        if (height == waterHeight) {
            dst.set(0, -70, width - offsetX, height);
        } else if (waterHeight == 0) {
            dst.set(0, height, width - offsetX, height);
        } else {
            dst.set(0, (int) (height - waterHeight) - 20, width - offsetX, height);
        }
        // scale overrides the fill-based top at its extremes: 1 always fills the view, and 0 or
        // less always empties it.
        if (scale == 1) {
            dst.set(0, -70, width - offsetX, height);
        } else if (scale <= 0) {
            dst.set(0, height, width - offsetX, height);
        }
        // postInvalidate is used because this runs on the timer thread.
        postInvalidate();
    }

    public void changeScale(final double newScale) {

        this.scale = newScale;
        if (newScale <= 0) {
            scale = 0;
        }
        if (task != null) {
            task.cancel();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                // For example, height 600 and scale 0.5 give a target of 300 px.
                waterH = (int) (height * newScale);
                if (newScale <= 0) {
                    waterH = 0;
                }
                if (waterH == waterHeight || waterH == waterHeight + 1 || waterH == waterHeight + 2) {
                    // Inside the anonymous TimerTask this resolves to TimerTask.cancel, which
                    // stops only this task and not the view's timer.
                    cancel();// 停止当前定时器
                    timer.purge();
                    // The settle phase slides the window one pixel every 4 ms within a single run,
                    // so the timer thread is held for at least (left − width/4) × 4 ms.
                    for (int i = 0; i <= left - width / 4; i++) {
                        refreshView(i, waterH);
                        try {
                            Thread.sleep(4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (waterH < waterHeight) {
                        refreshView(frameIndex++, waterHeight - 3);
                    } else if (waterH > waterHeight) {
                        refreshView(frameIndex++, waterHeight + 3);
                    }
                }
            }
        };
        // The task runs at once, then every 5 ms.
        timer.schedule(task, 0, 5);
    }

    public void cancel() {
        timer.cancel();
        timer = null;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = AppConfig.displayScale;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 7 dp at scale
        // 2.75 gives 19.75, which becomes 19 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = AppConfig.displayScale;
        return (int) (pxValue / scale + 0.5f);
    }
}
