/*
 * Shows the paid service screen: a header for the ad-removal product, a list of welfare offers and
 * a banner ad slot. onCreate builds the adapter and header, fills the list from JSON cached in
 * preferences, then requests welfares and store products; each response refreshes that cache for
 * the next start. The product with id 1 is kept in mProduct, which the title action and header
 * buttons read. Its purchase state also sets ad blocking, which initAd checks before loading ads.
 * Event bus events repeat the product request and ad load after login, payment or an ad-block
 * refresh.
 */
package com.aldator.timiclient.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.taltetro.ad.sdk.adtype.CshFeedTemplateAd;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.config.VideoAdOption;
import com.taltetro.ad.sdk.listener.CshFeedTemplateListener;
import com.taltetro.ad.sdk.listener.ICshNativeAdView;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.model.EventType;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseStoreProducts;
import com.aldator.timiclient.network.model.ResponseStoreWelfares;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.view.PayAdBlockDialog;
import com.aldator.timiclient.ui.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class PaidServiceActivity extends BaseActivity {

    public static void invoke(Context context) {
        Intent intent = new Intent(context, PaidServiceActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.view_title)
    TitleView mTitleView;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    private PaidWelfaresAdapter mAdapter;
    private StoreProductHolder mHolder;

    /**
     * The store product with id 1, set by getStoreProducts and never reset, so it keeps the last
     * match. Until the first successful response it is null, and the title action and header
     * buttons do nothing.
     */
    private ResponseStoreProducts mProduct;

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_service);
        ButterKnife.bind(this);
        // initView must run before the requests: it creates mAdapter, which both the cache load
        // inside it and the welfare response write into.
        initView();
        getWelfaresList();
        getStorePurchases();
    }

    @BindView(R.id.fl_ad)
    FrameLayout fl_ad;

    private void initView() {
        // Starts with no data; initData and setWelfaresData fill it later through setNewData.
        mAdapter = new PaidWelfaresAdapter(null);

        // The header is inflated without a parent and bound to its own holder. The holder gets a
        // back reference to this activity so its click handler can read mProduct and open dialogs.
        View header = View.inflate(this, R.layout.layout_pay_service_header, null);
        mHolder = new StoreProductHolder();
        mHolder.activity = this;
        ButterKnife.bind(mHolder, header);
        mAdapter.addHeaderView(header);

        recyclerview.setAdapter(mAdapter);
        recyclerview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                ResponseStoreWelfares welfares = (ResponseStoreWelfares) adapter.getItem(position);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final ResponseStoreWelfares welfares = (ResponseStoreWelfares) adapter.getItem(position);

                switch (view.getId()) {
                    // Tapping a welfare clears its new badge in memory and redraws.
                    // setWelfaresData has already stored the last seen id, so the welfare will not
                    // show as new on the next load either.
                    case R.id.item:
                        welfares.isNewer = false;
                        adapter.notifyDataSetChanged();
                        UrlRouter.open(PaidServiceActivity.this, welfares.item.link);
                        AnalyticsReporter.reportStoreWelfareClick(PaidServiceActivity.this, "" + welfares.item.id, welfares.item.title, welfares.item.link);
                        break;
                    // Group header rows open the link of the group itself rather than that of a
                    // product.
                    case R.id.tv_group_more:
                        UrlRouter.open(PaidServiceActivity.this, welfares.link);
                        break;
                }
            }
        });
        mTitleView.setRightText(null);
        // Without a login this opens the login screen with action code 5. With a login it opens
        // the purchase record for the current product, or does nothing until mProduct is loaded.
        mTitleView.setOnRightListener(new Runnable() {
            @Override
            public void run() {
                if (!UserSession.getInstance().isLoggedIn()) {
                    LoginActivity.invokeWithAction(PaidServiceActivity.this, 5);
                } else {
                    if (mProduct != null) {
                        PaidRecordActivity.invoke(PaidServiceActivity.this, mProduct.product_id);
                    }
                }
            }
        });

        initData();

        initAd();

    }

    /**
     * The ads currently owned by the slot, kept so a new load can destroy the previous batch and
     * onDestroy can release the last one.
     */
    List<ICshNativeAdView> ads;
    private void initAd() {
        // With ad blocking on or while reviewing, the slot is hidden and no ad is requested. This
        // also covers repeat calls from onEvent after a purchase turns blocking on.
        if (UserSession.getInstance().isAdBlockEnabled() || UserSession.getInstance().isReviewing()) {
            fl_ad.setVisibility(View.GONE);
            return;
        }

        final int width = getResources().getDisplayMetrics().widthPixels;
        // The slot is sized to 16:9 of the screen width with integer division; for example, width
        // 1080 gives 1080*9/16 = 607 pixels. The ad template is requested at that same size.
        final int height = width * 9 / 16;
        ViewGroup.LayoutParams params = fl_ad.getLayoutParams();
        if (params != null) {
            params.height = height;
        }
        fl_ad.setVisibility(View.VISIBLE);

        AdConfiguration configuration = new AdConfiguration.Builder()
                .setCodeId("AD_CODE_ID")
                .setTemplateSize(width,height)
                .setAdCount(3)
                .build();

        CshFeedTemplateAd feedTemplateAd = new CshFeedTemplateAd(this, configuration);
//自定义Video配置
        VideoAdOption option = new VideoAdOption();
        feedTemplateAd.setVideoOption(option);
        feedTemplateAd.addListener(new CshFeedTemplateListener() {
            @Override
            public void onFeedLoad(List<ICshNativeAdView> list) {
                AnalyticsReporter.reportAdLoad(TimiApplication.appContext, new Object[]{"type", "banner"});
                //展示广告
                if (list != null && !list.isEmpty()) {
                    // The rotation of the old batch stops before those ads are destroyed, so the
                    // timer never renders a destroyed ad.
                    if (mDownTimer != null) {
                        mDownTimer.cancel();
                    }
                    if (ads != null && ads != list) {
                        for (ICshNativeAdView oldAd : ads) {
                            oldAd.destroy();
                        }
                    }
                    ads = list;
                    // A single ad is shown once; two or more go to renderAd to be rotated.
                    if (list.size() == 1) {
                        ICshNativeAdView ad = list.get(0);
                        if (fl_ad.getChildCount() > 0) {
                            fl_ad.removeAllViews();
                        }
                        fl_ad.addView(ad.getOriginalView());
                        ad.render();
                    }else {
                        renderAd(list, fl_ad);
                    }
                }
                // A null or empty result hides the slot.
                fl_ad.setVisibility(list != null && !list.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRenderFail(View view, String s) {
                Log.i("BaseActivity","onRenderFail: " + s);
            }

            @Override
            public void onADExposure(View view) {
                if (ads != null) {
                    AnalyticsReporter.reportAdShow(TimiApplication.appContext, new Object[]{"type", "banner"});
                }
                Log.i("BaseActivity","onADExposure");
            }

            @Override
            public void onADClicked(View view) {
                AnalyticsReporter.reportAdClick(TimiApplication.appContext, new Object[]{"type", "banner"});
                Log.i("BaseActivity","onADClicked");
            }

            @Override
            public void onADClosed(View view) {
                if (fl_ad != null && fl_ad.getChildCount() > 0) {
                    fl_ad.removeAllViews();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (fl_ad != null) {
                    fl_ad.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fl_ad.setVisibility(View.GONE);
                        }
                    }, 50);
                }
                Log.e("BaseActivity", "onFailed --code:"+code+"--errmsg:"+msg);
            }
        });
        feedTemplateAd.loadAd();
    }

    private CountDownTimer mDownTimer;
    // Rotates through the loaded ads every three seconds.
    private void renderAd(final List<ICshNativeAdView> nativeAds, final FrameLayout insert_ad) {

        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        // Long.MAX_VALUE makes the timer effectively endless, so it stops only through cancel
        // here, in onFeedLoad or in onDestroy. CountDownTimer ticks right after start, so the
        // first ad appears at once and the next one three seconds later.
        mDownTimer = new CountDownTimer(Long.MAX_VALUE, 3000L) {
                int index = 0;
                @Override
                public void onTick(long millisUntilFinished) {
                    // index counts ticks and the modulo wraps it over the list; with 3 ads the
                    // ticks show ads 0, 1, 2, 0, 1 and so on.
                    ICshNativeAdView adView = nativeAds.get(index ++ % nativeAds.size());
                    // Only one ad sits in the slot at a time: the previous one is removed before
                    // the next is added.
                    if (insert_ad.getChildCount() > 0) { insert_ad.removeAllViews(); }
                    insert_ad.addView(adView.getOriginalView());
                    adView.render();
                }

                @Override
                public void onFinish() {

                }
            };
        mDownTimer.start();

    }

    @Override
    protected void onDestroy() {
        // The endless timer would otherwise keep ticking and adding views after the screen is
        // gone.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }

        if (ads != null) {
            for (ICshNativeAdView ad : ads) {
                ad.destroy();
            }
        }

        super.onDestroy();
    }

    private void initData() {
        try {
            String storeProductJson = PrefsManager.getInstance().getStringPref("store_product");
            // The cached welfare JSON holds the grouped data as received, so here it goes through
            // covertData just as the network result does. Rows loaded from the cache are not
            // marked new.
            String welfarejson = PrefsManager.getInstance().getStringPref("welfare_list_new");
            if (!TextUtils.isEmpty(storeProductJson)) {
                ResponseStoreProducts product = JSON.parseObject(storeProductJson, ResponseStoreProducts.class);
                if (product.is_purchased()) {

                }
            }
            if (!TextUtils.isEmpty(welfarejson)) {
                List<ResponseStoreWelfares> list = JSON.parseArray(welfarejson, ResponseStoreWelfares.class);
                mAdapter.setNewData(covertData(list));
            }
        } catch (Exception e) {
        }
    }

    private void getWelfaresList() {

        BillApiClient.getInstance().getStoreWelfares(UserSession.getInstance().getUserId())
                .subscribe(new EmptyResultSubscriber<ResponseStoreWelfares>() {
                    @Override
                    public void onSuccess(ResponseStoreWelfares welfares) {
                        // A missing or empty list leaves both the cache and the shown list
                        // unchanged.
                        if (welfares.data != null && welfares.data.size() > 0) {
                            // The cache is written before conversion, so it stores the grouped
                            // form that initData expects.
                            String welfaresJson = JSON.toJSONString(welfares.data);
                            PrefsManager.getInstance().setStringPref("welfare_list_new", welfaresJson);
                            welfares.data = covertData(welfares.data);
                            setWelfaresData(welfares.data);
                        }
                    }
                });
    }

    /**
     * Flattens each group into a header row followed by one row per product. Example: groups of 3
     * and 2 products give 1+3+1+2 = 7 rows. Header rows carry only title and desc; child rows
     * carry item, its id as welfare_id and the group's type. rawList and each group's list must be
     * non-null.
     */
    private List<ResponseStoreWelfares> covertData(List<ResponseStoreWelfares> rawList) {
        List<ResponseStoreWelfares> list = new ArrayList();
        for (ResponseStoreWelfares rawData : rawList) {
            ResponseStoreWelfares group = new ResponseStoreWelfares();
            group.title = rawData.title;
            group.desc = rawData.desc;
            list.add(group);
            for (ResponseStoreWelfares.ProductInfo pro : rawData.list) {
                ResponseStoreWelfares child = new ResponseStoreWelfares();
                child.item = pro;
                child.welfare_id = pro.id;
                child.type = rawData.type;
                list.add(child);
            }
        }
        return list;
    }

    private void setWelfaresData(List<ResponseStoreWelfares> list) {
        // The last seen id is stored per user. Each row whose welfare_id exceeds it is marked new,
        // and the highest id found is stored. Example: stored 5 and ids 3, 7 and 9 mark 7 and 9
        // and store 9, so the next load marks only ids above 9.
        String key = String.format("last_welfare_%s", UserSession.getInstance().getUserId());
        int lastSeenWelfareId = PrefsManager.getInstance().getIntPref(key);
        int welfareId = lastSeenWelfareId;
        for (ResponseStoreWelfares welfares : list) {
            if (welfares.welfare_id > lastSeenWelfareId) {
                welfares.isNewer = true;
            }
            welfareId = welfares.welfare_id > welfareId ? welfares.welfare_id : welfareId;
        }
        mAdapter.setNewData(list);
        PrefsManager.getInstance().setIntPref(key, welfareId);
    }

    private void getStoreProducts(final boolean isShowDialog) {

        BillApiClient.getInstance().getStoreProducts(UserSession.getInstance().getUserId())
                .subscribe(new EmptyResultSubscriber<ResponseStoreProducts>() {
                    @Override
                    public void onSuccess(ResponseStoreProducts data) {
                        if (data != null) {
                            if (data.data != null && data.data.size() > 0) {
                                for (ResponseStoreProducts products : data.data) {
                                    // Only product id 1 is used, and the first match wins.
                                    if (products.product_id == 1) {
                                        mProduct = products;
                                        break;
                                    }
                                }
                                // If no product has id 1 and none matched before, nothing is
                                // cached and ad blocking is not touched.
                                if (mProduct == null) return;
                                // A product that is not purchased leaves the ad-block flag as it
                                // was.
                                if (mProduct.is_purchased()) {
                                    // Paid means an expiry after the server time, or an expiry of
                                    // 0. Example: expire_time 0 gives true, while an expire_time
                                    // below serverTime gives false and turns ad blocking off.
                                    boolean isPaid = mProduct.expire_time > TimiApplication.serverTime || (mProduct.expire_time == 0 && mProduct.is_purchased());
                                    //setAdSwitch
                                    UserSession.getInstance().setAdBlockEnabled(isPaid);
                                }

                                // initData reads this cached product back on the next start.
                                PrefsManager.getInstance().setStringPref("store_product",
                                        JSON.toJSONString(mProduct));
                            }
                        }
                    }
                });
    }

    private void getStorePurchases() {
        getStoreProducts(false);
    }

    /**
     * Set by the first refresh_ad_block event, so later ones skip the product request but still
     * reload ads.
     */
    private boolean isRequested;

    public void onEvent(EventType event) {

        // After payment or login, the product and ad-block state may have changed, so both are
        // requested again. initAd runs at once with the current flag, before the product response
        // can update it.
        if (event == EventType.pay_success_back || event == EventType.login_success) {
            getStorePurchases();
            initAd();
        }
        if (event == EventType.refresh_ad_block) {
            if (!isRequested) {
                getStorePurchases();
            }
            isRequested = true;
            initAd();
        }
    }

    /**
     * Holds the header views bound by StoreProductHolder_ViewBinding. activity must be set before
     * any click, since onViewClicked reads mProduct through it.
     */
    class StoreProductHolder {
        PaidServiceActivity activity;
        @BindView(R.id.ll_product)
        LinearLayout llProduct;
        @BindView(R.id.ll_purchases)
        LinearLayout llPurchases;
        @BindView(R.id.tv_product_name)
        TextView tvProductName;
        @BindView(R.id.tv_product_intro)
        TextView tvProductIntro;
        @BindView(R.id.tv_product_month)
        TextView tvProductMonth;
        @BindView(R.id.tv_volid_time)
        TextView tvVolidTime;
        @BindView(R.id.tv_paid_name)
        TextView tvPaidName;
        @BindView(R.id.tv_paid_intro)
        TextView tvPaidIntro;
        @BindView(R.id.tv_renew)
        TextView tv_renew;
        @BindView(R.id.tv_time_limit)
        TextView tv_time_limit;
        @BindView(R.id.ll_volid_time)
        View ll_volid_time;

        @OnClick({R.id.tv_product_month, R.id.tv_renew})
        public void onViewClicked(View view) {
            switch (view.getId()) {
                // Renew opens the payment dialog for the current product without a login check,
                // and reports the click with a fixed label before showing the dialog.
                case R.id.tv_renew:
                    if (activity.mProduct != null) {
                        PayAdBlockDialog dialog = new PayAdBlockDialog(activity, activity.mProduct);
                        AnalyticsReporter.reportStorePurchaseClick(activity, "续费", activity.mProduct.product_id + "", activity.mProduct.product_name, null);
                        dialog.show();
                    }
                    break;
                case R.id.tv_product_month:
                    // Subscribing requires a login; a logged-in user gets the same dialog, and the
                    // click is reported after the dialog is shown.
                    if (!UserSession.getInstance().isLoggedIn()) {
                        LoginActivity.invokeWithAction(activity, 5);
                    } else {
                        if (activity.mProduct != null) {
                            PayAdBlockDialog dc = new PayAdBlockDialog(activity, activity.mProduct);
                            dc.show();
                            AnalyticsReporter.reportStorePurchaseClick(activity, "开通", activity.mProduct.product_id + "", activity.mProduct.product_name, null);
                        }
                    }
                    break;
            }
        }
    }

}
