/*
 * Shows a static screen explaining how to earn credit. invoke opens it with a slide-in-from-right
 * animation, and finish keeps the caller still while this screen slides out to the right.
 */
package com.aldator.timiclient.credit.creditIntro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldator.timiclient.R;
import com.aldator.timiclient.ui.BaseActivity;

public class CreditIntroActivity extends BaseActivity {

    public static void invoke(Activity from) {
        Intent intent = new Intent(from, CreditIntroActivity.class);
        from.startActivity(intent);
        // Must follow startActivity so this transition applies to this launch.
        from.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_intro);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right);
    }
}
