/*
 * Shows the bookkeeping entries for one calendar day in a timeline list, together with that day's
 * income and expense totals, and lets the user move to another day or pick one from a calendar
 * dialog. The list is rebuilt on each resume and whenever the observed change URI fires. The day
 * can also be exported as a tall image for sharing. To build it, the views are stretched so every
 * row is laid out, drawn onto a bitmap with a QR-code footer, written to storage behind a runtime
 * permission check, and handed to a share dialog. The stretched views and the moved day-switch
 * arrows are put back when the export pipeline finishes.
 */
package com.aldator.timiclient.dailyBill;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelio.android.DensityUtils;
import com.aldator.socialkit.SocialKitFacade;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.AppConfig;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.VerticalScrollDecor;
import com.aldator.timiclient.ui.view.CalendarDialog;
import com.aldator.timiclient.ui.view.TitleView;
import com.aldator.timiclient.utils.DateUtils;
import com.aldator.timiclient.utils.DialogUtils;
import com.lanbelio.util.FileProviderUtils;
import com.aldator.timiclient.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@RuntimePermissions
public class DailyBillActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBookBgIv;
    private TextView mDailyPromptTv;
    private TextView mIncomeTv;
    private TextView mOutcomeTv;
    private TextView mWeekTv;
    private TextView mDayTv;
    private TextView mYearMonthTv;
    private View mTimeContainerView;
    private View mPreDayView;
    private View mNextDayView;
    private RecyclerView mTimeLineRv;
    private TitleView mTitleView;

    /**
     * Intent extra keys; invoke writes both and onCreate reads them back, so the two sides must
     * use the same constants.
     */
    private static final String DATE = "DATE";
    private static final String AIM_LOCAL_ID = "AIM_LOCAL_ID";

    private Calendar mCalendar;
    private DailyBillAdapter mAdapter;
    private VerticalScrollDecor mVerticalScrollDecorView;

    /**
     * Capture geometry in bitmap pixels: the white footer is 360 px tall, and a 1080 px wide
     * screen is scaled down to a 750 px wide image.
     */
    private static final int APPEND_HEIGHT = 360;
    private static final int MAX_CAPTURE_HEIGHT = 100000; // 最大截图高度
    private static final int MAX_CAPTURE_WIDTH = 750;

    /**
     * Row id to focus when the list first loads; -1 means no target, and resetItemData clears it
     * after its first use.
     */
    private long mAimLocalId = -1;
    private ViewGroup mDaySwitcherContainerView;
    /**
     * Child indexes and layout params saved before the arrows are detached for a capture, so they
     * can be re-added at the same position.
     */
    private int mPreDayViewIndex;
    private int mNextDayViewIndex;
    private ViewGroup.LayoutParams mPreDayLayoutParams;
    private ViewGroup.LayoutParams mNextDayLayoutParams;
    /**
     * Written by savePhotoToPng and read as the result of the capture pipeline.
     */
    private String mImgPath;
    /**
     * Re-entry guard: it is false from the start of a capture until onFinished runs, so repeated
     * taps on share start only one export.
     */
    private boolean mShareEnable = true;
    /**
     * Kept so onDestroy can unregister the observer that registerContentObserver created.
     */
    private ContentObserver mContentObserver;

    /**
     * Plain launch with no focused row and no reveal animation.
     */
    public static void invoke(Activity activity, Date date) {
        invoke(activity, date, null, null);
    }

    /**
     * With a null from view the activity starts at once. Otherwise a circle tinted with the item's
     * category color is laid over from and grown and faded, and the activity starts only when that
     * animation ends. When from is given, item is dereferenced, so it must be non-null.
     */
    public static void invoke(final Activity activity, Date date, final Item item, View from) {
        // A null item maps to -1, the same "no target" value onCreate falls back to.
        long aimLocalId = item == null ? -1 : item.getID();
        final Intent intent = new Intent(activity, DailyBillActivity.class);
        intent.putExtra(DATE, date);
        intent.putExtra(AIM_LOCAL_ID, aimLocalId);

        if (from == null) {
            activity.startActivity(intent);
        } else {
            // The category color string is parsed with Color.parseColor, so it must be a format
            // that method accepts.
            int circleColor = Color.parseColor(BillManager.getInstance().getCategoryByType(item.getItemType()).getTypeColor());
            final View animationLayout = new View(activity);
            animationLayout.setBackgroundResource(R.drawable.circle_bg);
            GradientDrawable bg = (GradientDrawable)animationLayout.getBackground();
            bg.setColor(circleColor);
            // The circle is added to the window's decor view so it can cover the whole screen, not
            // just from's parent.
            ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
            parent.addView(animationLayout);

            ViewGroup.LayoutParams layoutParams = animationLayout.getLayoutParams();
            layoutParams.height = from.getHeight();
            layoutParams.width = from.getWidth();
            animationLayout.setLayoutParams(layoutParams);
            int[] location = new int[2];
            int[] windowLocation = new int[2];
            from.getLocationInWindow(location);
            activity.getWindow().getDecorView().getLocationInWindow(windowLocation);
            // getLocationInWindow gives window coordinates, so subtracting the decor view's own
            // offset places the circle exactly over from.
            animationLayout.setX(location[0] - windowLocation[0]);
            animationLayout.setY(location[1] - windowLocation[1]);

            // The scale factor is twice the decor height divided by from's height; for example a
            // 1920 px decor and a 120 px item give 3840 / 120 = 32, enough for the circle to cover
            // the screen.
            float height = activity.getWindow().getDecorView().getHeight() * 2;
            float bigRatio = height / (float) from.getHeight();

            // 放大动画
            ObjectAnimator scalePreDayViewAnimWidthX = ObjectAnimator.ofFloat(animationLayout, "scaleX", 1f, bigRatio);
            ObjectAnimator scalePreDayViewAnimHeightY = ObjectAnimator.ofFloat(animationLayout, "scaleY", 1f, bigRatio);

            // 渐隐动画
            ObjectAnimator alphaPreDayViewAnim = ObjectAnimator.ofFloat(animationLayout, "alpha", 1f, 0f);
            AnimatorSet bigAnimatorSet = new AnimatorSet();
            bigAnimatorSet.play(scalePreDayViewAnimWidthX).with(scalePreDayViewAnimHeightY).with(alphaPreDayViewAnim);
            bigAnimatorSet.setDuration(250);

            // Only onAnimationEnd does work. It removes the temporary circle if it is still
            // attached, then starts the activity with a fade-in transition.
            bigAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ViewGroup viewGroup = (ViewGroup) animationLayout.getParent();
                    if (viewGroup != null) {
                        viewGroup.removeView(animationLayout);
                    }
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fade_in_50, R.anim.stay_300);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            bigAnimatorSet.start();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The focus id is read before super.onCreate, so it is set before any base-class setup
        // runs.
        mAimLocalId = getIntent().getLongExtra(AIM_LOCAL_ID, -1);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_bill);

        // A missing date extra aborts creation with a RuntimeException, because every query here
        // is built from mCalendar.
        Date date = (Date)getIntent().getSerializableExtra(DATE);
        if (date == null) {
            throw new RuntimeException("必须有时间啊~");
        }

        // mCalendar is normalised to local midnight so that it and the day after form the
        // half-open query window used by resetItemData.
        mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        mTimeLineRv = (RecyclerView) $(R.id.rv_time_line);
        mBookBgIv = (ImageView) $(R.id.iv_book_bg);
        mIncomeTv = (TextView) $(R.id.tv_book1_income);
        mOutcomeTv = (TextView) $(R.id.tv_book1_pay);
        mWeekTv = (TextView) $(R.id.tv_week);
        mDayTv = (TextView) $(R.id.tv_day);
        mYearMonthTv = (TextView) $(R.id.tv_year_month);
        mTimeContainerView = (View) $(R.id.ll_time_container);
        mPreDayView = (View) $(R.id.iv_pre_day);
        mNextDayView = (View) $(R.id.iv_next_day);
        mVerticalScrollDecorView = (VerticalScrollDecor) $(R.id.view_vsd);
        mTitleView = (TitleView) $(R.id.view_title);
        mDailyPromptTv = (TextView) $(R.id.tv_daily_prompt);

        mTimeContainerView.setOnClickListener(this);
        mPreDayView.setOnClickListener(this);
        mNextDayView.setOnClickListener(this);

        // The adapter receives the RecyclerView; items are supplied later by resetItemData through
        // setDataAndNotify.
        mAdapter = new DailyBillAdapter(mTimeLineRv);
        mTimeLineRv.setAdapter(mAdapter);
        mTimeLineRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mTimeLineRv.setHasFixedSize(false);
        mTimeLineRv.addItemDecoration(new DailyBillDecoration());

        // The book background is loaded once per creation, while the item data is refreshed in
        // onResume and by the content observer.
        initBookBg();
        registerContentObserver();

        // Sharing needs at least one laid-out row in the list; with none, a toast is shown
        // instead.
        mTitleView.setOnRightListener(new Runnable() {
            @Override
            public void run() {
                if (mTimeLineRv.getChildCount() != 0) {
                    LocalStatsLogger.logBdPageShare();
                    shareDailyBill();
                } else {
                    toast("添加账目才可分享哦!");
                }
            }
        });

        // One of these mottos is picked at random on each creation; nextInt(size) gives an index
        // from 0 to size-1.
        List<String> prompts = new ArrayList<>();
        prompts.add("当我们清醒时，曙光才会破晓");
        prompts.add("当你身无分文时经历的世界更彻底");
        prompts.add("愿你可以自己喜欢的方式过一生~");
        prompts.add("生命中任何一天的结束，便永不重来");
        prompts.add("一个人，也可以认真且有趣");
        prompts.add("美好的一天从记账开始~");
        prompts.add("让美好的未来现在发生");
        prompts.add("愿你成为一个热爱生活的人");
        prompts.add("爱自己是一场毕生浪漫的开始");
        prompts.add("愿你心中有爱，行中有善");
        prompts.add("不怕晚，但怕犹豫不前");
        prompts.add("莫让一时的懒惰毁了你坚持许久的成果");
        prompts.add("用心甘情愿的态度，过随遇而安的生活");
        prompts.add("不积跬步，无以致千里");
        prompts.add("每一个不曾起舞的日子，都是对生命的辜负");
        prompts.add("生如夏花之绚烂，死如秋叶之静美");
        prompts.add("喜欢就会放肆，但爱就是克制");
        prompts.add("逆风的方向，更适合飞翔");
        prompts.add("会当凌绝顶，一览众山小");
        mDailyPromptTv.setText(prompts.get((new Random()).nextInt(prompts.size())));

        AnalyticsReporter.reportDaybill(TimiApplication.appContext);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here means edits made in other screens show up when the user returns.
        resetData();
    }

    /**
     * Both halves read mCalendar, so every change of day must be followed by this call.
     */
    private void resetData() {
        resetItemData();
        resetTimeView();
    }

    /**
     * Hides the image view when the current book has no image URL; otherwise loads the URL with a
     * blur transformation.
     */
    private void initBookBg() {
        long currentBookId = UserSession.getInstance().getCurrentBookLocalId();
        String imageUrl = BillManager.getInstance().getBookImage(currentBookId);
        if (TextUtils.isEmpty(imageUrl)) {
            mBookBgIv.setVisibility(View.GONE);
        } else {
            mBookBgIv.setVisibility(View.VISIBLE);
            ImageUtils.displayImage(mBookBgIv, imageUrl, new BlurTransformation());
        }
    }

    /**
     * Queries the half-open window from midnight up to, but not including, the next midnight. For
     * example, with mCalendar at 10 March 00:00 the range ends at 11 March 00:00.
     */
    private void resetItemData() {
        long timeBegin = mCalendar.getTimeInMillis();
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTimeInMillis(mCalendar.getTimeInMillis());
        nextDay.add(Calendar.DATE, 1);
        long timeEnd = nextDay.getTimeInMillis();

        List<Item> items = BillManager.getInstance().getItemsInRange(timeBegin, timeEnd);
        double outCome = 0;
        double inCome = 0;
        // A positive item type counts as expense; zero or negative counts as income. Both totals
        // are shown with two decimals and a yuan suffix.
        for (Item item : items) {
            if (item.getItemType() > 0) {
                outCome += item.getItemMoney();
            } else {
                inCome += item.getItemMoney();
            }
        }
        mIncomeTv.setText(String.format("%.2f元", inCome));
        mOutcomeTv.setText(String.format("%.2f元", outCome));

        // When the day is empty, the empty-state view is shown and the scroll container is reset
        // to the top so the tip is visible.
        View emptyTipView = findViewById(R.id.ll_no_data);
        if (items.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
            mVerticalScrollDecorView.scrollTo(0, 0);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
        mAdapter.setDataAndNotify(items, mAimLocalId);
        // The focus target is used only for the first load, so later refreshes or day changes do
        // not jump back to that row.
        mAimLocalId = -1;
    }

    /**
     * Splits the date into day number, year-and-month, and weekday; the weekday name follows the
     * default locale.
     */
    private void resetTimeView() {
        mDayTv.setText(DateUtils.formatDate(mCalendar.getTime(), "dd"));
        mYearMonthTv.setText(DateUtils.formatDate(mCalendar.getTime(), "yyyy年MM月"));
        mWeekTv.setText(DateUtils.formatDate(mCalendar.getTime(), "EEE"));
    }

    /**
     * Watches the change URI and its descendants; onChange reloads only the items and totals,
     * because the date cannot change this way.
     */
    private void registerContentObserver() {
        ContentResolver content = getContentResolver();
        content.registerContentObserver(ChangeNotifier.buildUri("categoryTj"), true, mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                resetItemData();
            }
        });
    }

    /**
     * Both arrow cases call resetData even when moveDayBy rejected the move; the screen then
     * redraws the unchanged day.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_pre_day:
                moveDayBy(-1);

                resetData();
                break;
            case R.id.ll_time_container:
                // A date chosen in the calendar dialog replaces mCalendar after being cut to
                // midnight. This path does not apply moveDayBy's range check.
                final CalendarDialog calendarDialog = new CalendarDialog(this);
                calendarDialog.setEventListener(new CalendarDialog.EventListener() {

                    @Override
                    public void onSelectTime(Calendar calendar) {
                        calendarDialog.dismiss();
                        mCalendar = calendar;
                        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        mCalendar.set(Calendar.MINUTE, 0);
                        mCalendar.set(Calendar.SECOND, 0);
                        mCalendar.set(Calendar.MILLISECOND, 0);

                        resetData();
                    }
                });
                calendarDialog.show(mCalendar);
                break;
            case R.id.iv_next_day:
                moveDayBy(1);

                resetData();
                break;
        }
    }

    /**
     * Moves the day by the given offset only if the result stays between 1 January 2012 and the
     * end of today.
     */
    private void moveDayBy(int day) {
        // Upper bound is the last millisecond of today, 23:59:59.999. Moving forward from today
        // gives tomorrow at 00:00, which is after this bound, so the move is refused.
        Calendar maxTime =  Calendar.getInstance();
        maxTime.set(Calendar.HOUR_OF_DAY, 0);
        maxTime.set(Calendar.MINUTE, 0);
        maxTime.set(Calendar.SECOND, 0);
        maxTime.set(Calendar.MILLISECOND, 0);
        maxTime.add(Calendar.DATE, 1);
        maxTime.add(Calendar.MILLISECOND, -1);

        // Month 0 in Calendar.set is January, so the lower bound is 1 January 2012 at midnight.
        Calendar minTime =  Calendar.getInstance();
        minTime.set(2012, 0, 1, 0, 0, 0);
        minTime.set(Calendar.MILLISECOND, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCalendar.getTimeInMillis());
        calendar.add(Calendar.DATE, day);

        // A rejected move leaves mCalendar as it was and only shows the out-of-range toast.
        if (calendar.after(maxTime) || calendar.before(minTime)) {
            toast("所选时间超出范围");
        } else {
            mCalendar = calendar;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * The observer is unregistered here, pairing with the registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
        }
    }

    /**
     * Capture pipeline in three mapping steps. First the layout is prepared and the scale
     * computed; after a 500 ms pause the height to capture is measured; then the bitmap is drawn
     * and saved. Its result path goes to the share dialog, and onFinished undoes the layout
     * changes.
     */
    private void shareDailyBill() {
        if (mTimeLineRv.getChildCount() == 0) {
            return;
        }

        if (!mShareEnable) {
            return;
        }

        // Screen Capture
        mShareEnable = false;
        // Observable.just(null) is only a trigger; each map step ignores or replaces the emitted
        // value.
        Observable.just(null)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, Double>() {
                    @Override
                    public Double call(Object o) {
                        // Hides row action buttons and scrolls everything to the top so the
                        // capture starts at the first row with no overlays.
                        mAdapter.dismissOperationBtnImmediately();

                        mTimeLineRv.scrollToPosition(0);
                        mVerticalScrollDecorView.scrollTo(0, 0);

                        // The prev and next arrows are moved from their container into the decor
                        // view, keeping their screen position through translation. Their index and
                        // params are saved first so onFinished can restore them.
                        mDaySwitcherContainerView = (ViewGroup) mPreDayView.getParent();
                        if (mDaySwitcherContainerView != null) {
                            mPreDayViewIndex = mDaySwitcherContainerView.indexOfChild(mPreDayView);
                            mNextDayViewIndex = mDaySwitcherContainerView.indexOfChild(mNextDayView);
                            int[] preOriginLocation = new int[2];
                            int[] nextOriginLocation = new int[2];
                            int[] decorLocation = new int[2];
                            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

                            mPreDayView.getLocationOnScreen(preOriginLocation);
                            mNextDayView.getLocationOnScreen(nextOriginLocation);
                            mPreDayLayoutParams = mPreDayView.getLayoutParams();
                            mNextDayLayoutParams = mNextDayView.getLayoutParams();
                            decorView.getLocationOnScreen(decorLocation);
                            // The arrows are removed from their container before being added to
                            // the decor view, because a view cannot have two parents at once.
                            mDaySwitcherContainerView.removeView(mPreDayView);
                            mDaySwitcherContainerView.removeView(mNextDayView);
                            decorView.addView(mPreDayView);
                            decorView.addView(mNextDayView);
                            // Screen position minus the decor view's screen position gives the
                            // translation that puts each arrow back where it was.
                            mPreDayView.setTranslationX(preOriginLocation[0] - decorLocation[0]);
                            mPreDayView.setTranslationY(preOriginLocation[1] - decorLocation[1]);
                            mNextDayView.setTranslationX(nextOriginLocation[0] - decorLocation[0]);
                            mNextDayView.setTranslationY(nextOriginLocation[1] - decorLocation[1]);
                        }

                        // Scale is width divided by 750 when wider, else 1. For example, 1080 px
                        // gives 1080 / 750 = 1.44.
                        double scale = 1;
                        int width = mVerticalScrollDecorView.getWidth();
                        if (width > MAX_CAPTURE_WIDTH) {
                            scale = width / (double)MAX_CAPTURE_WIDTH;
                        }

                        // Both views are stretched to 100000 × scale px (144000 at scale 1.44), so
                        // the RecyclerView lays out all of its rows instead of only the visible
                        // ones.
                        ViewGroup.LayoutParams vsdParams = mVerticalScrollDecorView.getLayoutParams();
                        vsdParams.height = (int)(MAX_CAPTURE_HEIGHT * scale);
                        mVerticalScrollDecorView.setLayoutParams(vsdParams);
                        ViewGroup.LayoutParams rvParams = mTimeLineRv.getLayoutParams();
                        rvParams.height = (int)(MAX_CAPTURE_HEIGHT * scale);
                        mTimeLineRv.setLayoutParams(rvParams);

                        // The scale is passed on, and the 500 ms delay that follows gives the
                        // stretched views time to measure and lay out before anything is read.
                        return scale;
                    }
                })
                .delay(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map(new Func1<Double, Pair<Pair<Integer, Integer>, Double> >() {
                    @Override
                    public Pair<Pair<Integer, Integer>, Double> call(Double scale) {
                        int width = mVerticalScrollDecorView.getWidth();
                        // Measured against the same stretched height set above; computeRealHeight
                        // trims it to the bottom of the last fully fitting row.
                        int maxHeight = (int)(MAX_CAPTURE_HEIGHT * scale);

                        // The result is the pair ((view width, content height), scale), with both
                        // sizes still in screen pixels.
                        int realHeight = computeRealHeight(maxHeight);

                        return new Pair<>(new Pair<>(width, realHeight), scale);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Pair<Pair<Integer, Integer>, Double>, String>() {
                    @Override
                    public String call(Pair<Pair<Integer, Integer>, Double> pair) {
                        Double scale = pair.second;
                        // Dividing by the scale turns screen pixels into bitmap pixels. For
                        // example, 1080 × 2880 at scale 1.44 becomes 750 × 2000, and the bitmap is
                        // then 750 × 2360 with the footer added.
                        int width = (int)(pair.first.first / scale);
                        int height = (int)(pair.first.second / scale);

                        Bitmap bmp = Bitmap.createBitmap(
                                width, height + APPEND_HEIGHT, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmp);
                        canvas.drawColor(Color.WHITE);
                        canvas.save();
                        // Scaling the canvas by 1/scale draws the full-width view into the
                        // narrower bitmap. The save and restore pair keeps the footer drawing
                        // below unscaled.
                        canvas.scale(1f / scale.floatValue(), 1f / scale.floatValue());
                        mVerticalScrollDecorView.draw(canvas);
                        canvas.restore();

                        // 底部背景
                        canvas.translate(0, height);
                        // After translating down by the content height, the footer coordinates
                        // start at 0 just under the captured list.
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(0xFFFBFBFB); // #FFFBFBFB
                        canvas.drawRect(0, 0, bmp.getWidth(), APPEND_HEIGHT, paint);

                        // 二维码
                        Bitmap qrCode = BitmapFactory.decodeResource(getResources(), R.drawable.share_capture_qrcode);
                        // The QR code is drawn 180 px square, centred, and 40 px below the footer
                        // top. On a 750 px bitmap it spans x 285 to 465 and y 40 to 220.
                        float qrCodeNormalSize = 180;

                        float qrCodeLeft = (bmp.getWidth() / 2) - (qrCodeNormalSize / 2);
                        float qrCodeRight = (bmp.getWidth() / 2) + (qrCodeNormalSize / 2);
                        float qrCodeTop = 40;
                        float qrCodeBottom = qrCodeTop + qrCodeNormalSize;

                        canvas.drawBitmap(
                                qrCode,
                                null, // 原图
                                new RectF(qrCodeLeft, qrCodeTop, qrCodeRight, qrCodeBottom), paint);
                        qrCode.recycle();

                        // The caption is centred by its measured width; its baseline sits 40 px
                        // under the QR code, at y 260 in the example above.
                        paint.setTextSize(DensityUtils.dp2px(10));
                        paint.setColor(0xFF4A4A4A);

                        String wordsIDraw = "长按识别二维码,下载Timi极速版";
                        float textWidth = paint.measureText(wordsIDraw);
                        canvas.drawText(wordsIDraw, bmp.getWidth() / 2 - textWidth / 2,
                                qrCodeBottom + 40, paint);

                        // Saving goes through the dispatcher so storage permissions are checked
                        // before savePhotoToPng runs.
                        DailyBillActivityPermissionsDispatcher.savePhotoToPngWithPermissionCheck(
                                DailyBillActivity.this, bmp);

                        // Emits whatever mImgPath holds after the save call; the share dialog is
                        // shown only for a non-empty path.
                        return mImgPath;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyResultSubscriber<String>() {

                    @Override
                    public void onSuccess(String shareImagePath) {
                        showShareDialog(shareImagePath);
                    }

                    // Undoes the capture setup. It puts both views back to MATCH_PARENT, returns
                    // the arrows with zero translation to their saved index and params, and lets
                    // sharing start again.
                    @Override
                    public void onFinished(boolean success, String errorcode, Throwable throwable) {
                        super.onFinished(success, errorcode, throwable);
                        ViewGroup.LayoutParams vsdParams = mVerticalScrollDecorView.getLayoutParams();
                        vsdParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        mVerticalScrollDecorView.setLayoutParams(vsdParams);
                        ViewGroup.LayoutParams rvParams = mTimeLineRv.getLayoutParams();
                        rvParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        mTimeLineRv.setLayoutParams(rvParams);

                        // mDaySwitcherContainerView is non-null only if the arrows were actually
                        // detached in the first step.
                        if (mDaySwitcherContainerView != null) {
                            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                            decorView.removeView(mPreDayView);
                            decorView.removeView(mNextDayView);
                            mPreDayView.setTranslationX(0);
                            mPreDayView.setTranslationY(0);
                            mNextDayView.setTranslationX(0);
                            mNextDayView.setTranslationY(0);
                            mDaySwitcherContainerView.addView(mPreDayView, mPreDayViewIndex, mPreDayLayoutParams);
                            mDaySwitcherContainerView.addView(mNextDayView, mNextDayViewIndex, mNextDayLayoutParams);
                        }

                        mShareEnable = true;
                    }

                    // Each share target reports its own analytics event after starting its share.
                    public void showShareDialog(final String shareImagePath) {

                        final NewShareDialog newShareDialog =
                                new NewShareDialog(DailyBillActivity.this);
                        newShareDialog.addShareListener(new NewShareDialog.ShareListener() {
                            @Override
                            public void share2QQ() {
                                SocialKitFacade.shareQQ(shareImagePath);
                                AnalyticsReporter.reportDaybillQqSingle(TimiApplication.appContext);
                            }

                            @Override
                            public void share2Wechat() {
                                // Sends the image by ACTION_SEND to an explicit component in
                                // another app, wrapping the file in a FileProvider URI instead of
                                // a raw file URI.
                                Intent intent = new Intent();
                                ComponentName comp = new ComponentName(
                                        "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                                intent.setComponent(comp);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        FileProviderUtils.fromFile(DailyBillActivity.this, new File(shareImagePath)));
                                startActivity(intent);
                                AnalyticsReporter.reportDaybillWechatSingle(TimiApplication.appContext);
                            }

                            @Override
                            public void share2Weibo() {
                                SocialKitFacade.shareWeibo(shareImagePath);
                                AnalyticsReporter.reportDaybillSinaWeibo(TimiApplication.appContext);
                            }

                            @Override
                            public void share2Wechatmoments() {
                                SocialKitFacade.shareWechatMoments(shareImagePath);
                                AnalyticsReporter.reportDaybillWechatMoment(TimiApplication.appContext);
                            }

                            @Override
                            public void save2Native() {
                                // The image file is already written, so this "save" only asks the
                                // media scanner to index it, making it visible to gallery apps.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                File file = new File(shareImagePath);
                                Uri uri = Uri.fromFile(file);
                                intent.setData(uri);
                                sendBroadcast(intent);
                                toast("保存成功!");
                                AnalyticsReporter.reportDaybillLocalSave(TimiApplication.appContext);
                            }
                        });

                        if (!TextUtils.isEmpty(shareImagePath)) {
                            newShareDialog.show();
                        }
                    }

                    // Any failure in the pipeline shows a toast saying the long image could not be
                    // generated.
                    @Override
                    public void onErrorMessage(String s) {
                        toast("生成长图失败");
                    }
                });
    }

    /**
     * Both storage permissions must be granted before this runs. The file name gets the current
     * time in milliseconds, so each export gets a new file.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void savePhotoToPng(Bitmap bitmap) {
        mImgPath = ImageUtils.saveBitmapAsPng(AppConfig.imageDir, "share_capture_" + System.currentTimeMillis() + ".png", bitmap, 100);
    }

    /**
     * Forwards the permission result to the dispatcher, which then calls savePhotoToPng or
     * showNeverAskAgain.
     */
    @Override
    @SuppressLint("NeedOnRequestPermissionsResult")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DailyBillActivityPermissionsDispatcher.handleRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Shown when the user has permanently denied storage access; it opens a dialog that leads to
     * the permission settings.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskAgain() {
        DialogUtils.showPermissionSettingDialog(this, "读写手机存储");
    }

    // Height from the list's top down to the bottom of the last child that still ends above needHeight
    private int computeRealHeight(int needHeight) {

        // Child getBottom values are relative to the RecyclerView, so adding its top converts them
        // to the parent's coordinates. With no children the result is just the top.
        int top = mTimeLineRv.getTop();
        int height = top;
        for (int i = 0; i < mTimeLineRv.getChildCount(); i++) {
            int bottom = mTimeLineRv.getChildAt(i).getBottom() + top;
            // For example, with top 300, child bottoms 200, 500 and 800, and needHeight 1000, the
            // converted bottoms are 500, 800 and 1100. The loop stops at 1100 and returns 800.
            if (bottom >= needHeight) {
                break;
            }
            height = bottom;
        }

        return height;
    }
}
