/*
 * Drives the home timeline screen for the current book: it lists the book's items, shows the
 * month's income and outcome, draws a spending ring by category, and toggles the header between
 * book name and balance. It also gives several ways into AccountingActivity: tapping or
 * long-pressing the ring, pulling the list down, or taking or picking a photo. onStart registers
 * three ContentObservers and calls refresh, which loads items and category totals on an io thread
 * and applies them on the main thread; any observed change runs refresh again, and onStop
 * unregisters the observers. A Handler carries two messages: what 1 flips the ad icon to the next
 * ad and reschedules itself, and what 2 fades out the ad popup text; pausing or hiding the
 * fragment clears both. RxBus events that show post-save popups are received from onCreate until
 * onDestroy, and the photo methods run only after their runtime permissions are granted.
 */
package com.aldator.timiclient.timeline;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.lanbelio.android.DensityUtils;
import com.lanbelio.collection.CollectionUtils;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.AppConfig;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.accounting.AccountingActivity;
import com.aldator.timiclient.budget.PrevBillActivity;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.credit.myCredit.MyCreditActivity;
import com.aldator.timiclient.db.BillPopupHelper;
import com.aldator.timiclient.db.dao.BillsBookDao;
import com.aldator.timiclient.db.dao.NewsDao;
import com.aldator.timiclient.dialog.PicDialog;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.login.LoginPromptDialog;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.model.NewsBean;
import com.aldator.timiclient.model.PopsBean;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseAd;
import com.aldator.timiclient.network.model.ResponseHasNew;
import com.aldator.timiclient.network.model.ResponseRedDot;
import com.aldator.timiclient.news.NewsActivity;
import com.aldator.timiclient.service.AdService;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.trade.KeepActivity;
import com.aldator.timiclient.ui.BaseFragment;
import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.ui.SearchActivity;
import com.aldator.timiclient.ui.view.PopsDialog;
import com.aldator.timiclient.ui.view.RoundView;
import com.aldator.timiclient.utils.CustServiceHelper;
import com.aldator.timiclient.utils.DateUtils;
import com.aldator.timiclient.utils.DialogUtils;
import com.lanbelio.util.FileProviderUtils;
import com.aldator.timiclient.utils.ImageUtils;
import com.aldator.timiclient.utils.StringUtils;
import com.aldator.timiclient.utils.UserGuideUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Home timeline fragment; it must be hosted by MainActivity, because onCreate casts getActivity()
 * to that type.
 */
@RuntimePermissions
public class TimelineFragment extends BaseFragment implements View.OnClickListener {
    public static final int DURATION = 600;
    public static final String TAG = "TimelineFragment";
    /**
     * RxBus tag; any String posted under it reaches addBookitem, and the String's value is
     * ignored.
     */
    public static final String BUS_ADD_BOOKITEM = "BUS_ADD_BOOKITEM";

    // 首页金币合并，弹出气泡
    public static final String BUS_ADD_COIN_HINT = "ADD_COIN_HINT";
    /**
     * Request codes tell the onActivityResult branches apart: 1001 for a new book background, 240
     * for an album pick, 241 for a camera capture.
     */
    public static final int REQUEST_CHANGE_BG = 1001;
    public static final int REQUEST_TO_ALBUM = 240;
    public static final int REQUEST_TO_CAMERA = 241;

    public static final String IMG_BASE_PATH = AppConfig.imageDir;
    /**
     * A single fixed file is reused for every capture; getImageFromCamera deletes it before each
     * launch so the exists() check in onActivityResult only sees the new photo.
     */
    public static final String IMG_FROM_CAMERA = IMG_BASE_PATH + "/temp/.nomedia/imgFromCamera.jpg";

    private RoundView roundProgressBar;
    private View mPlusBtn;
    private RelativeLayout mSearchRl;
    private RelativeLayout mNewsVg;
    private TextView mEmptyTv; // 空状态页文字
    private TextView tv_bookName;// 账本名
    private FrameLayout fl_bookNameLayout;

    /**
     * Gate for setProgress, so the ring animation plays once per visible period. It is set true in
     * onStart and when the fragment becomes visible, and false after one run, in onPause and when
     * hidden.
     */
    private boolean isProgress = true;
    /**
     * When true the header shows the book name; when false it shows the balance. Each tap on
     * tv_bookName flips it.
     */
    private boolean isShowBookName = true;
    /**
     * Latch so one pull past 0.8 opens AccountingActivity only once; onResume clears it for the
     * next pull.
     */
    private boolean mPerformClickPlusBtn = false;
    private TextView tv_popup_msg;
    /**
     * hasWelfare and hasNews are combined with the unread feedback count in setHomeDotState to
     * decide the red dot.
     */
    private boolean hasWelfare;
    private boolean hasNews;


    /**
     * Makes the first visible hint skip scheduling the ad flip. Once it is true, from an earlier
     * visible hint or from onResume, each later visible hint schedules one.
     */
    private boolean isSend;
    private ImageView ivActivity;

    private TimelineAdapter mAdapter;
    private TimeLineRvDecor mTimeLineRvDecor;
    private TextView mIncomeTitleTv;
    private TextView mIncome;
    private TextView mOutcomeTitleTv;
    private TextView mOutcome;
    private RecyclerView mRecyclerView;
    private MainActivity mActivity;
    private ImageView mNewPrompt; // "消息"右上角红点
    private String mActivityUrl;
    private ImageView mAdIv;

    private List<ResponseAd> mAds;
    /**
     * The ad that a tap on the ad icon or the popup text opens; it is replaced on each flip.
     */
    private ResponseAd mCurrentAd;
    private ImageView menu_btn;
    private ImageView titleBg;
    private boolean mInitSelect = true;
    /**
     * Stops a second keep-fail dialog from stacking on one already shown; the dialog's dismiss
     * listener clears it.
     */
    private boolean mIsKeepFailDialogShowing = false;

    private boolean mKeepFirstItem = false;

    /**
     * Handler on the main thread: what 1 runs the next ad flip, what 2 fades the popup out.
     * Returning false lets the Handler's own handleMessage also run, and it does nothing here.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                startAnimation();
            } else if (msg.what == 2) {
                fadeOutPopupMsg();
            }
            return false;
        }
    });
    /**
     * Starts at 1 because requestActivityInfo already shows index 0. With 3 ads, the flips pick
     * indices 1, 2, 0, 1 and so on, since each pick is adCount % size.
     */
    private int adCount = 1;
    /**
     * Maps the ad id, as a string, to the ad with its lastShowTime. onCreate loads it from prefs
     * and startAnimation saves it back, so each ad's popup text is limited to once a day across
     * launches.
     */
    private JSONObject todayShowMap = new JSONObject();

    private LayoutTransition.TransitionListener mKeepTransitionListener = new LayoutTransition.TransitionListener() {
        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        }

        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        }
    };

    /**
     * Turns the icon edge-on (rotationY 90) in 300 ms, swaps to the next ad while it is invisible,
     * then turns it back to 0, so the image change is hidden. sendStartMessage runs right away
     * rather than when the animation ends, so the next flip is due 5 s after this one starts.
     */
    private void startAnimation() {
        if (ivActivity != null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivActivity, "rotationY", 90F);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mAds != null && mAds.size() > 0) {
                        // Wraps the index around. With 2 ads and adCount 5, index 5 % 2 = 1 is
                        // picked and adCount becomes 6.
                        mCurrentAd = mAds.get(adCount % mAds.size());
                        adCount++;
                        if (mCurrentAd != null) {
                            // 在这里判断needShow的情况，
                            if (isShowAdMessage(mCurrentAd)) {
                                mCurrentAd.lastShowTime = System.currentTimeMillis();
                                todayShowMap.put(mCurrentAd.id + "", mCurrentAd);
                                // Persists once adCount has passed the list size, and on every
                                // flip after that. With 3 ads, the second flip raises adCount to 3
                                // and triggers the first save.
                                if (adCount >= mAds.size()) {
                                    PrefsManager.getInstance().setAdShowData(todayShowMap.toJSONString());
                                }
                                animShowOther(mCurrentAd.title);
                            }
                            ivActivity.animate().rotationY(0).setDuration(300).start();
                            // An ad with no image URL falls back to a bundled drawable, so the
                            // icon is never blank.
                            if (TextUtils.isEmpty(mCurrentAd.image)) {
                                ivActivity.setImageResource(R.drawable.icon_bank_product);
                            } else {
                                ImageUtils.displayImage(ivActivity, mCurrentAd.image);
                            }
                        }
                    }
                }
            });
            objectAnimator.setDuration(300);
            objectAnimator.start();
        }
        sendStartMessage();
    }


    /**
     * Returns false only when a stored entry for this id has a lastShowTime that is today. An ad
     * never seen, or last seen on an earlier day, returns true.
     */
    private boolean isShowAdMessage(ResponseAd responseAd) {
        ResponseAd localResponseAd = todayShowMap.getObject(responseAd.id + "", ResponseAd.class);
        if (localResponseAd != null && DateUtils.isToday(localResponseAd.lastShowTime)) {
            return false;
        }
        return true;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        String todayJsonStr = PrefsManager.getInstance().getAdShowData();
        // Replaces the empty default map only when the stored string is non-empty and parses to a
        // non-null object; otherwise the popup history starts empty.
        if (!TextUtils.isEmpty(todayJsonStr) && JSON.parseObject(todayJsonStr) != null) {
            todayShowMap = JSON.parseObject(todayJsonStr);
        }
        //获取21天挑战的数据
        checkKeepRecommend();
        // Registers the @Subscribe methods below; onDestroy unregisters them, so bus events reach
        // this fragment even while it is stopped.
        RxBus.get().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_timeline, container, false);
        titleBg = (ImageView) rootView.findViewById(R.id.im_head);
        titleBg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing the header image opens the book-cover dialog; returning false
                // reports the long press as not consumed.
                new ChangeBookImgDialog(mActivity, TimelineFragment.this).show();
                return false;
            }
        });
        tv_popup_msg = (TextView) rootView.findViewById(R.id.tv_popup_msg);

        menu_btn = (ImageView) rootView.findViewById(R.id.menu_btn);
        menu_btn.setOnClickListener(this);
        mNewsVg = (RelativeLayout) rootView.findViewById(R.id.vg_news);
        mNewsVg.setOnClickListener(this);
        mSearchRl = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        mSearchRl.setOnClickListener(this);
        mNewPrompt = (ImageView) rootView.findViewById(R.id.iv_prompt);

        //账本名称
        fl_bookNameLayout = (FrameLayout) rootView.findViewById(R.id.fl_bookNameLayout);
        tv_bookName = (TextView) rootView.findViewById(R.id.tv_bookName);
        tv_bookName.setOnClickListener(this);

        mIncomeTitleTv = (TextView) rootView.findViewById(R.id.tv_income);
        mOutcomeTitleTv = (TextView) rootView.findViewById(R.id.tv_pay);
        mIncome = (TextView) rootView.findViewById(R.id.tv_book1_income);
        StringUtils.applyMoneyFont(TimiApplication.appContext, mIncome);
        mOutcome = (TextView) rootView.findViewById(R.id.tv_book1_pay);
        StringUtils.applyMoneyFont(TimiApplication.appContext, mOutcome);
        roundProgressBar = (RoundView) rootView.findViewById(R.id.roundProgressBar);
        mPlusBtn = rootView.findViewById(R.id.ib_add_type);
        // 圆圈点按
        roundProgressBar.setOnClickListener(this);
        // 圆圈长按
        roundProgressBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new AddItemDialog(mActivity, TimelineFragment.this).show();
                LocalStatsLogger.logLongPressPlus();
                AnalyticsReporter.reportLongTakePic(mActivity);
                return true;
            }
        });
        mTimeLineRvDecor = (TimeLineRvDecor) rootView.findViewById(R.id.osrd);
        mTimeLineRvDecor.setOnPullListener(new TimeLineRvDecor.OnPullListener() {
            @Override
            public void onPull(float ratio) {
                // Rotates the plus icon in step with the pull, from 0 to 180 degrees; a ratio of
                // 0.5 gives 90 degrees.
                mPlusBtn.setRotation(180 * ratio);
                // Past 80% of the pull distance, opens AccountingActivity once and sets the latch;
                // a pull that goes back and forth over 0.8 does not reopen it.
                if (ratio > 0.8 && !mPerformClickPlusBtn) {
                    mPerformClickPlusBtn = true;
                    AccountingActivity.invokeAdd(mActivity);
                    LocalStatsLogger.logPullDownBill();
                }
            }
        });
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_time_line);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new TimeLineDecoration());

        // The adapter reports the month on screen through onMonthChanged; this override copies
        // those titles and sums into the header, formatted as money.
        mAdapter = new TimelineAdapter(mRecyclerView) {
            @Override
            void onMonthChanged(String inTitle, double income, String outTitle, double outcome) {
                mIncomeTitleTv.setText(inTitle);
                mOutcomeTitleTv.setText(outTitle);
                mIncome.setText(StringUtils.formatMoney(income));
                mOutcome.setText(StringUtils.formatMoney(outcome));
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mEmptyTv = (TextView) rootView.findViewById(R.id.tv_new_book);


        // Posted so the guides are laid out after the RecyclerView and plus button have been
        // measured; the -8 dp and 24 dp values shift each guide's anchor.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                List<UserGuideUtils.GuideData> guideDataList = new ArrayList<UserGuideUtils.GuideData>();
                guideDataList.add(new UserGuideUtils.GuideData(
                        UserGuideUtils.GuideContent.TIME_LINE_TURN_LEFT,
                        mRecyclerView,
                        DensityUtils.dp2px(-8),
                        0));
                guideDataList.add(new UserGuideUtils.GuideData(
                        UserGuideUtils.GuideContent.TIME_LINE_TAKE_PIC,
                        mPlusBtn,
                        0,
                        DensityUtils.dp2px(24)));
                UserGuideUtils.showGuides(mActivity, (ViewGroup) getView(), guideDataList);
            }
        });

        // 统计
        rootView.findViewById(R.id.timeline_ll_statistics).setOnClickListener(this);
        // 点击跳转到营销页面
        tv_popup_msg.setOnClickListener(this);
        ivActivity = (ImageView) rootView.findViewById(R.id.iv_activity);
        // Applies the ad-icon visibility now that ivActivity exists; a call from
        // setUserVisibleHint before the view is created finds it null and skips it.
        changeAdState();
        rootView.findViewById(R.id.iv_statistics).setOnClickListener(this);
        rootView.findViewById(R.id.timeline_ll_discovery).setOnClickListener(this);
        mAdIv = (ImageView) rootView.findViewById(R.id.timeline_tv_ad);
        mAdIv.setOnClickListener(this);
        PrevBillActivity.initReadyList(mActivity);
        // Starts the ad load each time the view is created; the result fills mAds and the first
        // icon image.
        requestActivityInfo();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Visibility inside the pager: becoming visible re-arms the ring animation and, after the
     * first time, schedules the ad flip; becoming hidden clears every pending Handler message and
     * blocks the ring animation.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isProgress = true;
            if (isSend) {
                sendStartMessage();
            }
            isSend = true;
        } else {
            // Passing null removes both what 1 (ad flip) and what 2 (popup fade), stopping the ad
            // loop until sendStartMessage runs again.
            handler.removeCallbacksAndMessages(null);
            isProgress = false;
        }
        changeAdState();
    }

    private void changeAdState() {
        if (ivActivity != null) {
            // The ad icon shows only when the user has not enabled ad blocking and the session is
            // not in review mode; otherwise it is GONE and has no click handling added.
            if (!UserSession.getInstance().isAdBlockEnabled() && !UserSession.getInstance().isReviewing()) {
                ivActivity.setVisibility(View.VISIBLE);
                ivActivity.setOnClickListener(this);
            } else {
                ivActivity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Schedules the next flip 5000 ms later, but only when more than one ad is held. With zero or
     * one ad nothing is queued and the icon stays on its first image.
     */
    private void sendStartMessage() {
        if (mAds != null && mAds.size() > 1) {
            Message message = new Message();
            message.what = 1;
            handler.sendMessageDelayed(message, 5000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isSend = true;
        sendStartMessage();
        // Clears the pull latch on return, for example from AccountingActivity, so the next pull
        // can open it again.
        mPerformClickPlusBtn = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        isProgress = true;
        // These registrations are paired with the unregister calls in onStop; changes to the user,
        // book or items call refresh while the fragment is started.
        ChangeNotifier.getInstance().registerUserObserver(false, mUserContentObserver);
        ChangeNotifier.getInstance().registerBookObserver(false, mBookContentObserver);
        ChangeNotifier.getInstance().registerItemObserver(false, mItemContentObserver);
        // Reloads on every start, so edits made in other screens show up when returning here.
        refresh();
        checkNews();
    }

    @Override
    public void onSelect() {
        super.onSelect();

    }

    @Override
    public void onPause() {
        super.onPause();
        isProgress = false;
        // Stops the ad loop and any pending popup fade while paused; hidePopupMsgLater's posted
        // runnable is not in this Handler and still hides the popup.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        ChangeNotifier.getInstance().unregisterObserver(mUserContentObserver);
        ChangeNotifier.getInstance().unregisterObserver(mBookContentObserver);
        ChangeNotifier.getInstance().unregisterObserver(mItemContentObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Flagged on MainActivity for every result, including cancelled ones, before the result
        // code is checked.
        mActivity.mBackFromActivityResult = true;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Album flow: resolve a file path, read its EXIF rotation, decode it to fit within
                // 1000x1000, turn it upright, save a copy named by the current millis, then open
                // AccountingActivity with the copy. Any exception is printed and the pick is
                // dropped.
                case REQUEST_TO_ALBUM: // 从相册选择
                    if (data != null) {
                        Uri uri = data.getData();
                        try {
                            // 获取选中图片的路径
                            String path = ImageUtils.getPathFromUri(mActivity, uri);
                            if (path != null) {
                                int rotation = ImageUtils.getExifRotation(path);
                                Bitmap bm = ImageUtils.decodeBitmapFromPath(path, 1000, 1000);
                                if (bm != null) {
                                    if (rotation != 0) bm = ImageUtils.rotateBitmap(bm, rotation);
                                    //保存在path如下目录
                                    String saveUri = ImageUtils.saveBitmapAsJpeg(IMG_BASE_PATH,
                                            Calendar.getInstance().getTimeInMillis() + ".jpg", bm);
                                    // The decoded bitmap is freed once it has been written; only
                                    // the saved path is passed on.
                                    bm.recycle();
                                    AccountingActivity.invokeWithImage(mActivity, saveUri);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_TO_CAMERA: // 拍照选择
                    // The camera app wrote to IMG_FROM_CAMERA through EXTRA_OUTPUT; if the file is
                    // missing, as after a failed capture, nothing happens.
                    File f = new File(IMG_FROM_CAMERA);
                    if (f.exists()) {
                        int rotation = ImageUtils.getExifRotation(IMG_FROM_CAMERA);
                        Bitmap bm = ImageUtils.decodeBitmapFromPath(IMG_FROM_CAMERA, 1000, 1000);
                        if (bm != null) {
                            if (rotation != 0) bm = ImageUtils.rotateBitmap(bm, rotation);
                            // 保存在path如下目录
                            String saveUri = ImageUtils.saveBitmapAsJpeg(IMG_BASE_PATH,
                                    Calendar.getInstance().getTimeInMillis() + ".jpg", bm);
                            bm.recycle();
                            // 媒体库扫描该文件
                            if (saveUri != null) {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(new File(saveUri)));
                                mActivity.sendBroadcast(intent);
                            }

                            AccountingActivity.invokeWithImage(mActivity, saveUri);
                        }
                    }
                    break;
                case REQUEST_CHANGE_BG:
                    if (data != null) {
                        String path = ImageUtils.getPathFromUri(mActivity, data.getData());
                        // Sets a custom, non-default cover from the picked image's path;
                        // changeBookBg then triggers a refresh that redraws the header.
                        changeBookBg(false, path);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search:
                Intent intent = new Intent(mActivity, SearchActivity.class);
                mActivity.startActivity(intent);
                AnalyticsReporter.reportAppClick(getActivity(), "搜索", "首页", null);
                break;
            case R.id.menu_btn:
                LocalStatsLogger.logIconToBPage();
                mActivity.changePage(0);
                break;
            case R.id.vg_news:
                LocalStatsLogger.logMainToNewsCenter();
                if (UserSession.getInstance().isLoggedIn()) {
                    NewsActivity.startActivity(mActivity);
                    // Hides the red dot as soon as the logged-in user opens the news center; a
                    // guest gets the login prompt and the dot is left as it is.
                    mNewPrompt.setVisibility(View.GONE);
                } else {
                    new LoginPromptDialog(mActivity).show();
                }
                AnalyticsReporter.reportNewsCenter(mActivity);
                break;
            case R.id.roundProgressBar: // 圆圈点按
                LocalStatsLogger.logShortPressPlus();
                startAnimate(mPlusBtn);
                break;
            case R.id.timeline_ll_statistics:
            case R.id.iv_statistics:
                LocalStatsLogger.logMainDaIcon();
                mActivity.changePage(2);
                break;
            case R.id.tv_bookName: // 账本名与余额切换
                LocalStatsLogger.logMainBookName();
                // Each tap flips between name and balance and plays the colour flash, because
                // needAnim is true.
                isShowBookName = !isShowBookName;
                setTopContent(isShowBookName, true);
                break;
            case R.id.iv_activity:
            case R.id.tv_popup_msg:
                // Opens the current ad only when it has a link. The popup text is hidden on any
                // tap, with or without a link.
                if (mCurrentAd != null && !TextUtils.isEmpty(mCurrentAd.link)) {
                    AnalyticsReporter.reportResponseAdClick(getActivity(), mCurrentAd, "时间轴广告");
                    UrlRouter.openWithFallback(getActivity(), mCurrentAd.link, "时间轴广告 ");
                }
                tv_popup_msg.setVisibility(View.GONE);
                break;

        }
    }

    @Subscribe(tags = {@Tag(BUS_ADD_BOOKITEM)}, thread = EventThread.MAIN_THREAD)
    public void addBookitem(String msg) {
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                PopsBean popsBean = BillPopupHelper.getPop(UserSession.getInstance().getCurrentBookLocalId());
                if (popsBean != null) {
                    new PopsDialog(getActivity(), popsBean).show();
                    AnalyticsReporter.reportPopupShow(getActivity(), popsBean);
                }
            }
        }, 500);
    }

    @Subscribe(tags = {@Tag(BUS_ADD_COIN_HINT)}, thread = EventThread.MAIN_THREAD)
    public void animShowCoin(final Integer coinNum) {
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                PopsBean popsBean = BillPopupHelper.getPop(UserSession.getInstance().getCurrentBookLocalId());
                if (popsBean != null) {
                    if (popsBean.type != 5) {
                        popsBean.coinNum = coinNum;
                    }
                    new PopsDialog(getActivity(), popsBean).show();
                    AnalyticsReporter.reportPopupShow(getActivity(), popsBean);
                }
            }
        }, 500);
    }

    /**
     * Timeline from the call: at 200 ms the text appears at alpha 0 and fades in until about 1200
     * ms; message 2 is queued for about 5700 ms and fades it out over 1000 ms. hidePopupMsgLater
     * sets it GONE at about 5720 ms. Removing message 2 first stops an older popup's fade from
     * cutting this one short.
     */
    public void animShowOther(final String text) {
        handler.removeMessages(2);
        tv_popup_msg.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_popup_msg.setAlpha(0);
                tv_popup_msg.setText(text);
                tv_popup_msg.setVisibility(View.VISIBLE);
                hidePopupMsgLater();
                tv_popup_msg.animate().alpha(1).setDuration(1000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (tv_popup_msg.getVisibility() == View.VISIBLE) {
                                    Message message = new Message();
                                    message.what = 2;
                                    handler.sendMessageDelayed(message, 4500);
                                }
                            }
                        }).start();
            }
        }, 200);
    }

    /**
     * Hides the popup 5520 ms after it is shown, whether or not message 2 was delivered; it uses
     * the view's own queue, so onPause clearing the Handler does not cancel it.
     */
    private void hidePopupMsgLater() {
        tv_popup_msg.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tv_popup_msg.getVisibility() != View.GONE)
                    tv_popup_msg.setVisibility(View.GONE);
            }
        }, 5520);
    }

    private void fadeOutPopupMsg() {
        //解决动画要晚于内容消失
        tv_popup_msg.animate().alpha(0).setDuration(1000).start();
        // Posted for the same 1000 ms as the fade, so the view becomes GONE only after the alpha
        // animation has finished.
        tv_popup_msg.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_popup_msg.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Shows the keep-challenge fail dialog at most once at a time. Its confirm button only
     * dismisses it. Its record button starts the add flow and sets the keep begin time to 0, so
     * checkKeepRecommend stops showing this dialog.
     */
    public void onKeepFail() {
        if (!mIsKeepFailDialogShowing) {
            PicDialog picDialog = new PicDialog(mActivity, false, "天啦噜，任务失败了！",
                    "不好好记账怎么理财，快去面壁思过！坚持每天记账，会有意不到的惊喜哦~", "drawable/keep_fail",
                    "知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, "立即记账", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startAnimate(mPlusBtn);
                    UserSession.getInstance().setKeepBeginTime(0L);
                }
            });
            picDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsKeepFailDialogShowing = false;
                }
            });
            picDialog.show();
            // Set after show() and cleared by the dismiss listener, so a second call while the
            // dialog is up does nothing.
            mIsKeepFailDialogShowing = true;
        }
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void getImageFromCamera() {
        // Runs only after camera and storage permissions are granted. The capture goes to a
        // content Uri for IMG_FROM_CAMERA from FileProviderUtils. The parent folder is created if
        // needed and any old file is deleted, so the result handler never reads a stale photo.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File f = new File(IMG_FROM_CAMERA);
        Uri photoOutputUri = FileProviderUtils.fromFile(getActivity(), f);
        if (!f.getParentFile().exists()) f.getParentFile().mkdirs();
        if (f.exists()) f.delete();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
        intent.putExtra("orientation", 0);
        startActivityForResult(intent, REQUEST_TO_CAMERA);
        // Sets the app-wide isBlockSplash flag before leaving for the camera; the album and
        // background pickers below set it the same way.
        TimiApplication.isBlockSplash = true;
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void getImageFromAlbum() {
        // ACTION_PICK limited to images; the result is handled under REQUEST_TO_ALBUM.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_TO_ALBUM);
        TimiApplication.isBlockSplash = true;
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void getImage() {
        //激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CHANGE_BG);
        TimiApplication.isBlockSplash = true;
    }

    public void changeBookBg(boolean isDefault, String bg) {
        // Stores the new cover for the current book, then notifies book observers; while started,
        // mBookContentObserver then runs refresh, which reloads titleBg.
        BillManager.getInstance().updateBookCover(BookService.getInstance().getCurrentBookId(), isDefault, bg);
        ChangeNotifier.getInstance().notifyBookChange();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setTopContent(boolean showName, boolean needAnim) {
        // Only on API 21 and up, because ObjectAnimator.ofArgb needs it. The flash runs
        // translucent black to orange and back (one reverse repeat of 300 ms, 600 ms in all), and
        // the label's background must be a GradientDrawable for the cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && needAnim) {
            ObjectAnimator color = ObjectAnimator.ofArgb((GradientDrawable) tv_bookName.getBackground(),
                    "color", new int[]{Color.parseColor("#50000000"), Color.parseColor("#F5A623")});
            color.setDuration(300).setRepeatCount(1);
            color.setRepeatMode(ObjectAnimator.REVERSE);
            color.start();
        }

        if (showName) {
            tv_bookName.setText(BookService.getInstance().getBookName(BookService.getInstance().getCurrentBookId()));
        } else {
            double total = getCurrentBookTotalSaving();
            // The balance uses two decimals; a computed 900.2549 shows as 900.25 after the label.
            tv_bookName.setText(String.format("余额 %.2f", total));
        }
    }

    /**
     * Reads the two totals for the current book; for example 1200.50 income minus 300.25 paid
     * gives 900.25, and more paid than earned gives a negative value.
     */
    private double getCurrentBookTotalSaving() {
        BillsBookDao dao = new BillsBookDao(TimiApplication.appContext);
        long bookId = BookService.getInstance().getCurrentBookId();
        // 余额 = 总收入 - 总支出
        double income = dao.getTotalAmount(bookId, true);
        double pay = dao.getTotalAmount(bookId, false);
        return income - pay;
    }

    /**
     * Turns the view 45 degrees about its centre in 200 ms. fillAfter holds that angle until
     * onAnimationEnd clears it, so the icon snaps back just as AccountingActivity opens.
     */
    private void startAnimate(final View view) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 45, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                AccountingActivity.invokeAdd(mActivity);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(rotateAnimation);
    }

    /**
     * Runs at most once while isProgress is true. Data and colours are set first, then a
     * background thread steps progress from 0 to 360 with a 2 ms sleep per step, at least about
     * 722 ms for the 361 steps.
     */
    private void setProgress(final double[] data, final int[] color) {
        if (!isProgress) return;
        isProgress = false;
        roundProgressBar.setData(data);
        roundProgressBar.setColor(color);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i <= 360; i++) {
                    roundProgressBar.setProgress(i);
                    SystemClock.sleep(2);//时间调大一些.
                }
            }
        }).start();
    }

    /**
     * Header text is set without animation, then two independent loads run: items for the list and
     * category totals for the ring. Each does its work on the io scheduler and delivers on the
     * main thread, so either may finish first.
     */
    private void refresh() {
        final long bookId = BookService.getInstance().getCurrentBookId();
        setTopContent(isShowBookName, false);
        final String url = BillManager.getInstance().getBookImage(bookId);
        if (titleBg != null) {
            ImageUtils.displayImage(titleBg, url);
        }

        // 加载明细数据
        Observable.just(null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, List<Item>>() {
                    @Override
                    public List<Item> call(Object obj) {
                        return BillManager.getInstance().getBookItems(bookId, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyResultSubscriber<List<Item>>() {
                    @Override
                    public void onSuccess(List<Item> list) {
                        super.onSuccess(list);
                        mAdapter.setData(list, false);
                        // An empty or null list shows the empty-book hint; any items hide it.
                        if (CollectionUtils.isEmpty(list)) {
                            mEmptyTv.setVisibility(View.VISIBLE); // 该书是空的
                        } else {
                            mEmptyTv.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });
        // 加载进度数据
        Observable.just(null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, Pair<double[], int[]>>() {
                    @Override
                    public Pair<double[], int[]> call(Object o) {
                        // 对于一个账本，统计各类目下账单的花费金额
                        List<Map<String, Number>> item = new BillsBookDao(TimiApplication.appContext)
                                .getItemTypeStatistics((int) bookId);
                        // 从category数据库中获取详细信息, 得到...
                        Map<Integer, String> itemColorMap = new BillsBookDao(TimiApplication.appContext)
                                .getCategoryNames(5, null);
                        Random ran = new Random();
                        double[] data = new double[item.size()];
                        int[] color = new int[item.size()];
                        int i = 0;
                        for (Map<String, Number> map : item) {
                            Float money = map.get("money").floatValue();
                            data[i] = money;
                            Integer second = map.get("itemType").intValue(); // 用的是itemType
                            try {
                                String str = itemColorMap.get(second);
                                // A missing category colour, which is null, or a string that
                                // cannot be parsed makes Color.parseColor throw. The catch then
                                // picks a random colour with each channel from 0 to 254, so that
                                // slice's colour can differ on every refresh.
                                color[i] = Color.parseColor(str);
                            } catch (Exception e) {
                                color[i] = Color.rgb(ran.nextInt(255), ran.nextInt(255), ran.nextInt(255));
                            }
                            i++;
                        }
                        return new Pair<>(data, color);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyResultSubscriber<Pair<double[], int[]>>() {
                    @Override
                    public void onSuccess(Pair<double[], int[]> doubleIntegerPair) {
                        super.onSuccess(doubleIntegerPair);
                        setProgress(doubleIntegerPair.first /* 金额 */, doubleIntegerPair.second /* 颜色 */);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });

    }

    /**
     * Each observer's Handler is created at field setup on the main thread, so onChange and
     * refresh run there; all three observers do the same full refresh.
     */
    private ContentObserver mUserContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refresh();
        }
    };

    private ContentObserver mBookContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refresh();
        }
    };

    private ContentObserver mItemContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refresh();
        }
    };

    private void checkKeepRecommend() {
        // A positive keep day means the challenge succeeded: the reward dialog shows only the
        // first time its pref key is unset, and only then is the begin time reset and the success
        // reported. A value of -1 means failure, shown only while a begin time is still recorded.
        if (KeepActivity.getKeepDay() > 0) {
            if (checkKeepRecommendInternal("PREFS_KEEP_21", "21天记账挑战成功！",
                    "太厉害了，相信你已经培养了很好的记账习惯，快去她币商城领取奖励哦！",
                    "记账达人：连续记账21天，轻而易举养成记账习惯！", "drawable/keep_21",
                    "https://www.activity.example/activity/app/index?dcm=app&dcs=android&ch=app-android-invite")) {
                UserSession.getInstance().setKeepBeginTime(0);
                AnalyticsReporter.reportBillact21Days(mActivity);
            }
        } else if (KeepActivity.getKeepDay() == -1) { // 任务失败
            if (UserSession.getInstance().getKeepBeginTime() != 0L) {
                onKeepFail();
            }
        }
    }

    private boolean checkKeepRecommendInternal(String key, String title, String content,
                                               final String msg, String imageUrl, String btnUrl) {
        // One-time by pref key: the flag is set before anything else, so later calls return false
        // even if the dialog was never tapped.
        if (!UserSession.getInstance().isPrefKeySet(key)) {
            UserSession.getInstance().setPrefFlag(key, true);

            // btnUrl is stored as an empty string when null, so the news row never gets a
            // null link.
            final long newsId = NewsDao.insertPersistNews(mActivity,
                    UserSession.getInstance().getUserId(),
                    msg, btnUrl == null ? "" : btnUrl);

            new PicDialog(mActivity, false, title, content, imageUrl,
                    "领取她币", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Tapping the reward button marks the inserted news row read, using the id
                    // returned by the insert, then opens the credit screen.
                    NewsDao.markNewsRead(mActivity, newsId);
                    MyCreditActivity.invoke(mActivity, "时间轴入口");
                }
            }).show();

            return true;
        }
        return false;
    }

    private void setHomeDotState() {
        // The dot shows if any one source has something unread: feedback, welfare or news; it is
        // hidden only when all three are empty.
        boolean hasFeedback = CustServiceHelper.getInstance().getUnreadCount() > 0;
        if (hasWelfare || hasNews || hasFeedback) {
            mNewPrompt.setVisibility(View.VISIBLE);
        } else {
            mNewPrompt.setVisibility(View.GONE);
        }
        Log.i("DDDDD", "hasFeedBack:" + hasFeedback + "--hasWelfare:" + hasWelfare + "--hasNews:" + hasNews);
    }

    private void checkHomeDotShow() {
        List<NewsBean> list = NewsDao.getUnreadNews(mActivity, UserSession.getInstance().getUserId());
        // newsId stays 0 when unread local news exists, and also when no read news is stored;
        // otherwise it is the id of the latest read item, sent to the server as the starting
        // point.
        long newsId = 0;
        if (list.isEmpty()) {
            hasNews = false; // 没有新消息
            // 拿历史记录中最新的一条已读消息来拿到它的Id
            NewsBean latestNews = NewsDao.getLatestReadNews(mActivity,
                    UserSession.getInstance().getUserId());
            newsId = latestNews != null ? latestNews.id : 0;
        } else {
            hasNews = true;
        }

        int lastWelfare = PrefsManager.getInstance().getIntPref(String.format("last_welfare_%s",
                UserSession.getInstance().getUserId()));
        // 登录之后需要看一下是否有新的福利推送
        if (UserSession.getInstance().isLoggedIn()) {
            // For a logged-in user, a stored last-welfare value of 0 counts as pending welfare;
            // for a guest, hasWelfare keeps its previous value.
            hasWelfare = lastWelfare == 0 /* 通过lastWelfare置位 */;
        }

        // The server reply replaces both flags and redraws the dot; the setHomeDotState call below
        // runs first with the local guesses, so the dot can change twice.
        BillApiClient.getInstance().getNewSince(UserSession.getInstance().getUserId(), lastWelfare, newsId)
                .subscribe(new EmptyResultSubscriber<ResponseRedDot>() {
                    @Override
                    public void onSuccess(ResponseRedDot responseNews) {
                        hasNews = responseNews.data.notice > 0;
                        hasWelfare = responseNews.data.welfare > 0;
                        setHomeDotState();
                    }
                });

        setHomeDotState();
    }

    /**
     * True while a getHasNews request is in flight; checkNews then keeps the dot visible and sends
     * no second request.
     */
    private boolean mIsPullingNews = false;
    /**
     * A guest returns at once and the dot is left as it is. Local unread news, or a pending
     * request, shows the dot. Otherwise the dot is hidden and the server is asked for news newer
     * than the latest read id, 0 if none; the dot reappears only when new_count is above 0.
     */
    private void checkNews() { // 如果有新通知，那么显示...
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        // 从数据库中检测新消息
        List<NewsBean> list = NewsDao.getUnreadNews(mActivity, UserSession.getInstance().getUserId());
        if(!list.isEmpty() || mIsPullingNews) {
            mNewPrompt.setVisibility(View.VISIBLE);
            return;
        }

        mNewPrompt.setVisibility(View.GONE);

        NewsBean latestNews = NewsDao.getLatestReadNews(mActivity, // 拿到最新一条新闻，去咨询消息中心有没有更新的
                UserSession.getInstance().getUserId());
        long readNewsId = latestNews != null ? latestNews.id : 0;

        // 判断是否有来自服务器端的未读消息
        BillApiClient.getInstance().getHasNews(UserSession.getInstance().getUserId(), readNewsId)
                .subscribe(new EmptyResultSubscriber<ResponseHasNew>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mIsPullingNews = true;
                    }

                    @Override
                    public void onSuccess(ResponseHasNew responseHasNew) {
                        super.onSuccess(responseHasNew);
                        if (responseHasNew.new_count > 0) {
                            mNewPrompt.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinished(boolean ok, ResponseHasNew t, Throwable throwable) {
                        super.onFinished(ok, t, throwable);
                        // Cleared in onFinished, so success and failure both allow the next
                        // checkNews to ask again.
                        mIsPullingNews = false;
                    }
                });
    }

    private void requestActivityInfo() {// 请求首页广告
        try {
            AdService.getInstance().loadAds(6, new AdService.ReLoadAdListener() {
                @Override
                public void onAdsLoaded(List<ResponseAd> responseAds) {
                    // Only the single highest-id ad is kept, so mAds holds zero or one entry; the
                    // first image is shown at once, with the same no-image fallback as the flip.
                    mAds = getLargeAd(responseAds);
                    if (mAds != null && mAds.size() > 0) {
                        mCurrentAd = mAds.get(0); // 取的第0个
                        if (mCurrentAd != null) {
                            if (TextUtils.isEmpty(mCurrentAd.image)) {
                                ivActivity.setImageResource(R.drawable.icon_bank_product);
                            } else {
                                ImageUtils.displayImage(ivActivity, mCurrentAd.image);
                            }
                        }
                    }
                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns an empty list for null or empty input, or when the first element is null; otherwise
     * it returns one ad with the largest id. Ties keep the earlier ad because the comparison is
     * strict, so ids [3, 7, 7, 5] give the first 7.
     */
    private List<ResponseAd> getLargeAd(List<ResponseAd> responseAds) {
        List<ResponseAd> list = new ArrayList<>();
        if (responseAds != null && responseAds.size() > 0) {
            ResponseAd responseAd = responseAds.get(0); // 广告Id最大的
            if (responseAd == null) return list;
            for (ResponseAd ad : responseAds) {
                if (ad.id > responseAd.id) {
                    responseAd = ad;
                }
            }
            list.add(responseAd);
        }
        return list; // 如果里面有数据，那么list.size() == 1
    }

    @Override
    @SuppressLint("NeedOnRequestPermissionsResult")
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to TimelinePhotoPermissions, which pairs with this class's
        // permission annotations to run the requested photo method or a never-ask-again handler.
        TimelinePhotoPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 权限永久拒绝后集体解释申请
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskAgain() {
        // Used when the camera-and-storage set is permanently denied; the dialog names both
        // permissions and leads to the app settings.
        DialogUtils.showPermissionSettingDialog(getActivity(), "相机、读写手机存储");
    }

    /**
     * Storage-only counterpart, for the album and background pickers that never ask for the
     * camera.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskAgain1() {
        DialogUtils.showPermissionSettingDialog(getActivity(), "读写手机存储");
    }

}
