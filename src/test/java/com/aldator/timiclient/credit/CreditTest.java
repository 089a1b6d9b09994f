package com.aldator.timiclient.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.R;
import com.aldator.timiclient.credit.creditIntro.CreditIntroActivity;
import com.aldator.timiclient.credit.myCredit.MyCreditActivity;
import com.aldator.timiclient.login.SignInSteps;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Credits earned by recording bills and by the phone task, shown and claimed. */
public class CreditTest extends AppTestBase {

    @Test
    public void billsAndTheBoundPhoneEarnCredits() {
        server.addUser("13300008888", "pass8888");
        AppDriver app = startToMain();
        SignInSteps.signIn(SignInSteps.openLogin(app), "13300008888", "pass8888");
        SignInSteps.recordBill(app, false, "12");
        SignInSteps.recordBill(app, false, "30");
        SignInSteps.recordBill(app, false, "7");

        SignInSteps.drawer(app).click("rl_my_credit").run(Duration.ofSeconds(1));
        assertTrue(app.current() instanceof MyCreditActivity);
        // the first bill of the first day earns task 11, the next one the daily coin, the third nothing
        assertEquals("110 她币", app.text("tv_credit"));
        RecyclerView tasks = (RecyclerView) app.find("rv_credit");
        TextView phoneTask = (TextView) tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status);
        assertEquals("领取", phoneTask.getText().toString());
        phoneTask.performClick();
        app.run(Duration.ofSeconds(1));
        assertEquals("恭喜！获得100她币！", ShadowToast.getTextOfLatestToast());
        assertEquals("已完成", phoneTask.getText().toString());
        assertEquals("210 她币", app.text("tv_credit"));

        app.click("tv_save");
        assertTrue(app.current() instanceof CreditIntroActivity);
        // the personal centre shows the same figure from the saved user
        app.back().back();
        SignInSteps.drawer(app).click("vg_user");
        assertEquals("210", ((TextView) app.find("siv_credit").findViewById(R.id.tv_right)).getText().toString());
    }
}
