package com.aldator.timiclient;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanbelio.feedback.CustService;
import com.aldator.timiclient.analysis.income.IncomeAnalysisActivity;
import com.aldator.timiclient.analysis.outcome.OutcomeAnalysisActivity;
import com.aldator.timiclient.analysis.xcome.XcomeAnalysisActivity;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.budget.SetBudgetActivity;
import com.aldator.timiclient.credit.creditIntro.CreditIntroActivity;
import com.aldator.timiclient.credit.myCredit.MyCreditActivity;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseCreditShopUrl;
import com.aldator.timiclient.news.NewsActivity;
import com.aldator.timiclient.service.CardStoreService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.settings.AccountSafeActivity;
import com.aldator.timiclient.trade.BankFinancialActivity;
import com.aldator.timiclient.trade.PaidServiceActivity;
import com.aldator.timiclient.ui.FaqAndFeedbackActivity;
import com.aldator.timiclient.ui.UserActivity;
import com.aldator.timiclient.ui.WebPageActivity;
import com.aldator.timiclient.utils.CustServiceHelper;

import java.util.ArrayList;
import java.util.List;

public class UrlRouter {

    // web pages that need a logged-in user before they are opened
    private static final List<String> allowedPathSuffixes = new ArrayList<String>() {
        {
            add("mobile/bank_financing/index.html");
        }
    };

    /**
     * Same as openWithFallback with no fallback link; only the kdf_home case ever uses the
     * fallback.
     */
    public static boolean open(Context context, String url) {
        return openWithFallback(context, url, null);
    }

    /**
     * Never forces native handling, so http and https links open in the web page screen.
     */
    public static boolean openWithFallback(Context context, String url, String fallbackLink) {
        return handleUrl(context, url, fallbackLink, false);
    }

    /**
     * Returns false for a null or empty url and for an unmatched scheme. It also returns false for
     * http or https when forceNativePage is true, which leaves the web link to the caller.
     */
    public static boolean handleUrl(Context context, String url, String fallbackLink, boolean forceNativePage) {
        boolean handled = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.equals("timi://credit_shop")) {
                if (ensureLoggedIn(context)) {
                    // The request runs asynchronously, and handled is set to true before any reply
                    // arrives. A non-empty url in the reply opens the web page; otherwise a
                    // non-empty alert is shown as a toast. If both are empty, nothing happens.
                    BillApiClient.getInstance().getCreditShopUrl(UserSession.getInstance().getUserId())
                            .subscribe(new EmptyResultSubscriber<ResponseCreditShopUrl>() {
                                @Override
                                public void onSuccess(ResponseCreditShopUrl creditShopUrl) {
                                    super.onSuccess(creditShopUrl);
                                    if (!TextUtils.isEmpty(creditShopUrl.url)) {
                                        WebPageActivity.invoke(context, creditShopUrl.url);
                                    } else if (!TextUtils.isEmpty(creditShopUrl.alert)) {
                                        Toast.makeText(context, creditShopUrl.alert, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
                handled = true;
            } else if (url.equals("timi://credit")) {
                if (ensureLoggedIn(context)) {
                    // The cast means this link, like credit_rule, needs an Activity as context;
                    // any other Context type throws ClassCastException.
                    MyCreditActivity.invoke((Activity) context);
                }
                handled = true;
            } else if (url.equals("timi://credit_rule")) {
                if (ensureLoggedIn(context)) {
                    CreditIntroActivity.invoke((Activity) context);
                }
                handled = true;
            } else if (url.equals("timi://personal_profile")) {
                if (ensureLoggedIn(context)) {
                    UserActivity.startActivity(context);
                }
                handled = true;
            } else if (url.equals("timi://account_security")) {
                if (ensureLoggedIn(context)) {
                    AccountSafeActivity.startActivity(context);
                }
                handled = true;
            } else if (url.equals("timi://newsCenter")) {
                if (ensureLoggedIn(context)) {
                    NewsActivity.startActivity(context);
                }
                handled = true;
            } else if (url.equals("timi://budget")) {
                if (ensureLoggedIn(context)) {
                    SetBudgetActivity.startActivity(context);
                }
                handled = true;
            } else if (url.equals("timi://help")) {
                FaqAndFeedbackActivity.startActivity(context, true);
                handled = true;
            } else if (url.equals("timi://analysis_all")) {
                XcomeAnalysisActivity.startActivity(context);
                handled = true;
            } else if (url.equals("timi://analysis_income")) {
                IncomeAnalysisActivity.startActivity(context);
                handled = true;
            } else if (url.equals("timi://analysis_expend")) {
                OutcomeAnalysisActivity.startActivity(context);
                handled = true;
            } else if (url.equals("timi://overview")) {
                // Posts an empty payload under the TIMI_OVERVIEW tag, so any change of screen
                // depends on whichever subscriber is registered for that tag.
                com.hwangjr.rxbus.RxBus.get().post("TIMI_OVERVIEW", "");
                handled = true;
            } else if (url.equals("timi://service_store")) {
                PaidServiceActivity.invoke(context);
                handled = true;
            } else if (url.equals("timi://bank_assets")) {
                // Unlike the toast-gated pages, this one sends a logged-out user straight to
                // LoginActivity.
                if (UserSession.getInstance().isLoggedIn()) {
                    BankFinancialActivity.invoke(context);
                } else {
                    LoginActivity.invoke(context);
                }
                handled = true;
            } else if (url.equals("timi://login")) {
                // A user who is already logged in gets no screen, yet the link still counts as
                // handled.
                if (!UserSession.getInstance().isLoggedIn()) {
                    LoginActivity.invoke(context);
                }
                handled = true;
            } else if (url.startsWith(CustService.SHORT_LINK)) {
                CustServiceHelper.getInstance().openFeedbackShortLink(url);
                handled = true;
            } else if (url.startsWith("wwk://kdf_home") || url.startsWith("timi://kdf_home")) {
                CardStoreService.getInstance().open(context, fallbackLink);
                handled = true;
            } else if (url.startsWith("timi://kdf/card")) {
                Uri uri = Uri.parse(url);
                String offerId = uri.getQueryParameter("id");
                CardStoreService.getInstance().close(context, offerId);
                handled = true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // With forceNativePage set, the web link is left unhandled and handled stays
                // false.
                if (!forceNativePage) {
                    // Only listed pages send a logged-out user to log in. Logged-in users, and any
                    // page not on the list, go straight to the web page.
                    if (matchesAllowedSuffix(url) && !UserSession.getInstance().isLoggedIn()) {
                        LoginActivity.invoke(context);
                    } else {
                        WebPageActivity.invoke(context, url);
                    }
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * When no one is logged in, this only shows a short toast asking the user to register or log
     * in; it does not open LoginActivity itself.
     */
    private static boolean ensureLoggedIn(Context context) {
        if (UserSession.getInstance().isLoggedIn()) {
            return true;
        } else {
            Toast.makeText(context, "注册/登录后才可使用哦~", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private static boolean matchesAllowedSuffix(String url) {
        for (String suffix : allowedPathSuffixes) {
            // Matches the end of the URL path, so a query or fragment does not hide it.
            String path = Uri.parse(url).getPath();
            if (path != null && path.endsWith(suffix)) {
                return true;
            }
        }

        return false;
    }
}
