/*
 * Runs the app's home screen: a three-page ViewPager with the book, timeline and overview
 * fragments, which opens on the timeline. onCreate starts an update check, permission request,
 * login prompt or popup ad, purchase lookup and routing of a push URL or deep link. onStart and
 * each page change call onSelect on the visible fragment. The back key returns to the timeline
 * first and closes only on a second press within one second. An RxBus tag switches to the
 * overview, and login or payment events run the purchase lookup again.
 */
package com.aldator.timiclient.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.lanbelio.update.UpdateUtils;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiAppWidget;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.analysis.overview.OverviewFragment;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.drawer.BookFragment;
import com.aldator.timiclient.login.LoginPromptDialog;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.model.EventType;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseStoreProducts;
import com.aldator.timiclient.news.NewsActivity;
import com.aldator.timiclient.screen.ActivityStack;
import com.aldator.timiclient.service.AdService;
import com.aldator.timiclient.service.DebugReporter;
import com.aldator.timiclient.service.SyncService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.timeline.TimelineFragment;
import com.aldator.timiclient.utils.CsvUtils;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.utils.ViewPagerHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity {
    public static final String TIMI_OVERVIEW = "TIMI_OVERVIEW";
    public static final int PAGER_BOOK = 0;
    public static final int PAGER_TIMELINE = 1;
    public static final int PAGER_OVERVIEW = 2;
    public static final String TAG_CHECK_UPGRADE_TIME = "tag_check_upgrade_time";
    /**
     * Set to true in onCreate.
     */
    public static boolean isAlive = false;
    /**
     * Intent extra key for a push URL that initFromIntent opens.
     */
    public static String PUSH_URL="PUSH_URL";

    private BookFragment mBookFragment;
    private TimelineFragment mTimelineFragment;
    private OverviewFragment mOverviewFragment;
    private View mRlbg;
    private ViewPager mVp;
    /**
     * Read and cleared through checkAndClearBackFromActivityResultFlag.
     */
    public boolean mBackFromActivityResult = false;
    /**
     * Lets the first onResume skip hiding mRlbg; later resumes hide it when it is non-null.
     */
    private boolean isFirst =true;
    /**
     * Times of the last two back presses, oldest first, used for the double-press exit.
     */
    private long[] hits = new long[2];

    public static class getAppSHA1 {
    }

    public static void invoke(Context context) {
        invoke(context, null);
    }

    /**
     * NEW_TASK allows starting from a non-Activity context; CLEAR_TOP removes activities stacked
     * above an existing MainActivity. A null pushUrl is stored as a null extra and ignored later.
     */
    public static void invoke(Context context, String pushUrl) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PUSH_URL, pushUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkUpdate();
        requestPermission();
        showLoginPromptIfNeed();
        mVp = $(R.id.vp);
        mBookFragment = new BookFragment();
        mTimelineFragment = new TimelineFragment();
        mOverviewFragment = new OverviewFragment();
        ViewPagerHelper.configure(mVp);
        final MainFragmentPagerAdapter mainFragmentPagerAdapter = new MainFragmentPagerAdapter(
                getFragmentManager(),
                mBookFragment, mTimelineFragment, mOverviewFragment);
        mVp.setAdapter(mainFragmentPagerAdapter);
        // A limit of 3 keeps every page's fragment alive while swiping.
        mVp.setOffscreenPageLimit(3);
        mVp.setCurrentItem(PAGER_TIMELINE);
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                ((PageListener) mainFragmentPagerAdapter.getFragment(position)).onSelect();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        isAlive = true;
        getPurchaseService();
        initFromIntent();

        LocalStatsLogger.logAppStart();
        DebugReporter.fetchConfig(this);
    }

    private void checkUpdate() {
        UpdateUtils.checkUpdate(this, new UpdateUtils.OnCheckUpdate() {
            @Override
            public boolean onUpdate(String version, String url) {
                // A non-empty download URL is stored in preferences; returning true is passed back
                // to UpdateUtils.
                if(!TextUtils.isEmpty(url)) {
                    PrefsManager.getInstance().setUpdateUrl(url);
                }
                return true;
            }
            @Override
            public void onFinish(int code) {
                Log.i("DDDD","checkFinifsh:"+code);
                // Any code other than 2000 updates the reviewing flag, which is true only for
                // 10001 or 1000.
                if(code != 2000){
                    UserSession.getInstance().setReviewing(10001 == code || 1000 == code);
                }
            }
        });
    }
    private static final String[] requestPermissions = {

    };
    /**
     * 请求尚未授予的权限
     */
    private void requestPermission(){
        // Collects only the permissions not yet granted and requests them together under request
        // code 1; nothing is requested when all are granted.
        ArrayList<String> permissionsList = new ArrayList<>();
        for (int i = 0; i < requestPermissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(requestPermissions[i]);
            }
        }
        if (permissionsList.size() > 0) {
            String[] permissions=new String[permissionsList.size()];
            permissionsList.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Routing runs again through initFromIntent, which reads getIntent().
        initFromIntent();
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String push_url=intent.getStringExtra(PUSH_URL);
            if(!TextUtils.isEmpty(push_url)){
                if (push_url.startsWith("notification://list")) {
                    NewsActivity.startActivity(this);
                } else {
                    UrlRouter.openWithFallback(this, push_url, "push通知");
                }
            }
            //外部可以通过参数中的timi://xxx 启动app
            Uri data = intent.getData();
            if (data != null) {
                String dataString = data.toString();
                if (!UserSession.getInstance().isLoggedIn()) {
                    if ("timi://service_store".equals(dataString)) {
                        return;
                    }
                }
                UrlRouter.open(this, dataString);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted so onSelect runs after the pager has settled; getCurrentFragment returns null for
        // an index outside the three pages.
        mVp.post(new Runnable() {
            @Override
            public void run() {
                getCurrentFragment().onSelect();
            }
        });
        //同步
        SyncService.getInstance().sync();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(!isFirst){
            if(mRlbg !=null) {
                mRlbg.setVisibility(View.GONE);
            }
        }
        isFirst = false;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so the failure is
        // swallowed.
        try {
            TimiApplication.appContext.unregisterReceiver(TimiApplication.mKDFReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean value=false;
        // Only non-up back events are handled here; back key-ups and all other keys go to the
        // default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            // From the book or overview page, back moves to the timeline and returns false; only
            // from the timeline does it count toward exit.
            if (mVp.getCurrentItem() != PAGER_TIMELINE) {
                mVp.setCurrentItem(PAGER_TIMELINE);
            }else{
                value = exitShowTost();
            }
        } else {
            value = super.dispatchKeyEvent(event);
        }
        return value;
    }
    public void changePage(int page){
        mVp.setCurrentItem(page);
    }

    private BaseFragment getCurrentFragment() {
        switch (mVp.getCurrentItem()) {
            case PAGER_BOOK:
                return mBookFragment;
            case PAGER_TIMELINE:
                return mTimelineFragment;
            case PAGER_OVERVIEW:
                return mOverviewFragment;
        }
        return null;
    }

    private boolean exitShowTost() {
        boolean startExitAnim=true;
        // Shifts the previous press into hits[0] and stores the current time in hits[1].
        System.arraycopy(hits, 1, hits, 0, hits.length - 1);
        hits[hits.length - 1] = System.currentTimeMillis();
        // Two presses at 5000 and 5800 ms give 5000 >= 4800, so the app exits; presses at 5000 and
        // 6200 give 5000 >= 5200, which is false, so a toast is shown. The first press compares
        // against 0.
        if (hits[0] >= (hits[hits.length - 1] - 1000)) {
            int activityPosition = PrefsManager.getInstance().getActivityPosition();
            // Each double-press exit increments the stored activity position before
            // popAllActiviryExceptMain runs.
            PrefsManager.getInstance().setActivityPosition(activityPosition + 1);
            ActivityStack.getInstance().popAllActiviryExceptMain(null);
        }else {
            Intent i = new Intent(this, TimiAppWidget.class);
            i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The second setAction replaces the first, so the widget receives the action
            // "widgetUpdate".
            i.setAction("widgetUpdate");
            this.sendBroadcast(i);
            DialogUtils.showToast(MainActivity.this, R.string.exit);
            startExitAnim=false;
        }
        return startExitAnim;
    }

    private void showLoginPromptIfNeed() {
        Log.i("DDDD","main-count:"+ PrefsManager.getInstance().getStartUpCount());
        // The login prompt shows only for a signed-out user whose startup count is exactly 5;
        // every other launch asks AdService for a popup ad instead.
        if (!UserSession.getInstance().isLoggedIn()&& PrefsManager.getInstance().getStartUpCount()==5) {
            LoginPromptDialog dialog = new LoginPromptDialog(this);
            dialog.show();
        } else {
            AdService.getInstance().showPopupAd(MainActivity.this);
        }
    }

    public boolean checkAndClearBackFromActivityResultFlag() {
        boolean returnFlag = mBackFromActivityResult;
        mBackFromActivityResult = false;
        return returnFlag;
    }

    @Subscribe(tags={@Tag(TIMI_OVERVIEW)},thread = EventThread.MAIN_THREAD)
    public void showOverview(String object){
        mVp.setCurrentItem(PAGER_OVERVIEW);
    }


    private void getPurchaseService(){
        BillApiClient.getInstance().getStorePurchases(UserSession.getInstance().getUserId()).subscribe(new EmptyResultSubscriber<ResponseStoreProducts>(){
            @Override
            public void onSuccess(ResponseStoreProducts storeList) {
                if(storeList != null&&
                        storeList.data != null&&
                        storeList.data.size()>0){
                    // Only the first entry with product_id 1 counts. It is active when it expires
                    // after the server time, or when it has no expiry (0) and is purchased. With
                    // no such entry, the ad-block flag is left as it was.
                    for (ResponseStoreProducts store:storeList.data ) {
                        if (store.product_id==1){
                            boolean isShow= (store.expire_time > TimiApplication.serverTime || (store.expire_time==0&&store.is_purchased()));
                            Log.i("DDDD","是否开通:"+isShow);
                            UserSession.getInstance().setAdBlockEnabled(isShow);
                            return;
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isOpenEventBus() {
         return true;
    }

    public void onEvent(EventType type) {
        // After a login or a returning payment, the purchase state and the debug config are
        // fetched again.
        if(type==EventType.login_success||type==EventType.pay_success_back){
            getPurchaseService();
            DebugReporter.fetchConfig(this);
        }
    }

    public void test(){
        // Reads the bundled test_alipay_record.csv on a background thread, parses it as an Alipay
        // export and logs each parsed item; a read error leaves dataList null, so nothing is
        // logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CsvUtils.CheckDataBean> dataList=null;
                InputStream open;
                try {
                    open = getResources().getAssets().open("test_alipay_record.csv");
                    dataList = CsvUtils.parse(open, CsvUtils.TYPE_ALIPAY);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (dataList != null) {
                    for (int i = 0; i < dataList.size(); i++) {
                        Log.i("DDDD:",i+":"+dataList.get(i).getItem().toString());
                    }
                }
            }
        }).start();
    }
    /**
     * Returns the SHA-1 of the first signing certificate as uppercase hex bytes joined by colons,
     * for example "0A:FF:..."; it returns null if the package or the algorithm is not found.
     */
    public String SHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                // Pads single-digit bytes, so 0x0A becomes "0A" rather than "A".
                if (appendString.length() == 1) hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Removes the trailing colon added after the last byte.
            return result.substring(0, result.length()-1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Serves a fixed list of fragments in constructor order; getFragment gives direct access by
     * position for the page-change callback.
     */
    public static class MainFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragmentList;
        public MainFragmentPagerAdapter(FragmentManager fm, Fragment... fragments) {
            super(fm);
            mFragmentList = new ArrayList<>();
            Collections.addAll(mFragmentList, fragments);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public Fragment getFragment(int position) {
            return mFragmentList.get(position);
        }
    }
    /**
     * Hosted fragments implement this to react when their page becomes visible.
     */
    public interface PageListener {
        public void onSelect();
    }
}
