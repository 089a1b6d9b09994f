package com.aldator.timiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.aldator.timiclient.analysis.income.IncomeAnalysisActivity;
import com.aldator.timiclient.analysis.outcome.OutcomeAnalysisActivity;
import com.aldator.timiclient.analysis.xcome.XcomeAnalysisActivity;
import com.aldator.timiclient.budget.SetBudgetActivity;
import com.aldator.timiclient.credit.creditIntro.CreditIntroActivity;
import com.aldator.timiclient.credit.myCredit.MyCreditActivity;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.login.SignInSteps;
import com.aldator.timiclient.news.NewsActivity;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.settings.AccountSafeActivity;
import com.aldator.timiclient.trade.BankFinancialActivity;
import com.aldator.timiclient.trade.PaidServiceActivity;
import com.aldator.timiclient.ui.FaqAndFeedbackActivity;
import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.ui.UserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** Each timi:// link another app hands to the running app opens its screen. */
public class UrlRouterTest extends AppTestBase {

    /**
     * Builds an ACTION_VIEW intent with the parsed link and pins it to MainActivity by class name,
     * so no intent resolution takes part. The driver is returned for chaining.
     */
    private static AppDriver openLink(AppDriver app, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClassName(AppDriver.app(), MainActivity.class.getName());
        return app.newIntent(intent);
    }

    @Test
    public void eachAppLinkOpensItsScreen() {
        // The user is registered on the backend before the app starts, so the sign-in later in the
        // test succeeds with this mobile and password.
        server.addUser("13900000027", "secret27");
        AppDriver app = startToMain();
        // signed out: a link to the user's own data only asks to sign in
        openLink(app, "timi://budget");
        // The budget link does not open its screen while signed out: the app stays on MainActivity
        // and the latest toast holds the sign-in prompt.
        assertTrue(app.current() instanceof MainActivity);
        assertEquals("注册/登录后才可使用哦~", ShadowToast.getTextOfLatestToast());
        // a web page listed as needing an account asks to sign in, also with a query behind it
        UrlRouter.open(app.current(), "https://www.ledger.example/mobile/bank_financing/index.html?from=a");
        assertTrue(app.settle().current() instanceof LoginActivity);
        // Back leaves the login screen, so the login link is tried from the main screen.
        app.back();
        openLink(app, "timi://login");
        assertTrue(app.current() instanceof LoginActivity);
        SignInSteps.signIn(app, "13900000027", "secret27");
        // Signing in through the form sets the session as logged in and brings the app back to
        // MainActivity.
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertTrue(app.current() instanceof MainActivity);

        Map<String, Class<? extends Activity>> routes = new LinkedHashMap<>();
        routes.put("timi://credit", MyCreditActivity.class);
        routes.put("timi://credit_rule", CreditIntroActivity.class);
        routes.put("timi://personal_profile", UserActivity.class);
        routes.put("timi://account_security", AccountSafeActivity.class);
        routes.put("timi://newsCenter", NewsActivity.class);
        routes.put("timi://budget", SetBudgetActivity.class);
        routes.put("timi://help", FaqAndFeedbackActivity.class);
        routes.put("timi://analysis_all", XcomeAnalysisActivity.class);
        routes.put("timi://analysis_income", IncomeAnalysisActivity.class);
        routes.put("timi://analysis_expend", OutcomeAnalysisActivity.class);
        routes.put("timi://service_store", PaidServiceActivity.class);
        routes.put("timi://bank_assets", BankFinancialActivity.class);
        for (Map.Entry<String, Class<? extends Activity>> route : routes.entrySet()) {
            openLink(app, route.getKey());
            // The link is the failure message, so a failing route names itself. The classes are
            // compared exactly, so a subclass of the expected screen also fails.
            assertEquals(route.getKey(), route.getValue(), app.current().getClass());
            // Going back after each link makes the next one start from the main screen, which the
            // second check confirms.
            app.back();
            assertTrue(route.getKey(), app.current() instanceof MainActivity);
        }
        // the credit shop asks the server for its address; there is none, so its alert shows
        openLink(app, "timi://credit_shop");
        // The credit shop link opens no screen, and its toast is checked under the message "no
        // shop".
        assertTrue(app.current() instanceof MainActivity);
        assertEquals("no shop", "积分商城暂未开放", ShadowToast.getTextOfLatestToast());
        openLink(app, "timi://overview");
        // The overview link opens no new screen; it turns the main pager to its overview page.
        assertEquals(MainActivity.PAGER_OVERVIEW, ((ViewPager) app.find("vp")).getCurrentItem());
    }
}
