/*
 * Shows a full-width transparent popup built from a PopsBean. onCreate sets up the window and
 * calls initView, which binds the views, fills in title, description, label and icon, and starts
 * animateContent. When the bean has a positive coinNum, posted runnables play animateDescIn and
 * then animateDescOut on the coin text. Tapping the outer container only dismisses the dialog.
 * Tapping the content also reports the click and opens the bean's link through UrlRouter.
 */
package com.aldator.timiclient.ui.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.R;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.model.PopsBean;

public class PopsDialog extends Dialog implements View.OnClickListener {
    Context mContext;
    /**
     * Source of every displayed value and may be null; in that case the texts and icon keep their
     * layout defaults, no coin animation runs, and a content tap only dismisses.
     */
    PopsBean mPop;
    private View fl_pop_content;
    private TextView tv_pop_title;
    private TextView tv_pop_desc;
    private ImageView iv_fox_icon;
    private TextView tv_coin;
    private TextView tv_pop_lable;

    public PopsDialog(@NonNull Context context, PopsBean pop) {
        super(context, R.style.DialogTransparent);
        mContext = context;
        mPop = pop;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pops);
        Window window = getWindow();
        // Resource 0 clears the theme's window animations, so the only entrance motion is the one
        // animateContent plays.
        window.setWindowAnimations(0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width is overridden, stretching the dialog across the screen; the height keeps
        // what the theme and layout give it.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        initView();
    }

    private void initView() {
        findViewById(R.id.rl_dialog_container).setOnClickListener(this);
        fl_pop_content = findViewById(R.id.fl_pop_content);
        tv_pop_title = (TextView) findViewById(R.id.tv_pop_title);
        tv_pop_desc = (TextView) findViewById(R.id.tv_pop_desc);
        tv_pop_lable = (TextView) findViewById(R.id.tv_pop_lable);
        iv_fox_icon = (ImageView) findViewById(R.id.iv_fox_icon);
        tv_coin = (TextView) findViewById(R.id.tv_coin);
        // The content is clickable itself, so a tap on it reaches the fl_pop_content case and does
        // not fall through to the container's dismiss-only case.
        fl_pop_content.setOnClickListener(this);
        if (mPop != null) {
            tv_pop_title.setText(mPop.title);
            tv_pop_desc.setText(mPop.desc);
            tv_pop_lable.setText(mPop.label);
            iv_fox_icon.setImageResource(mPop.icon);
        }
        animateContent();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_dialog_container: {
                dismiss();
            }
            break;
            case R.id.fl_pop_content: {
                // Dismisses first, then reports and routes; both calls use mContext, which the
                // dialog still holds after dismissal.
                dismiss();
                if (null != mPop) {
                    AnalyticsReporter.reportPopupClick(mContext, mPop);
                    UrlRouter.open(mContext, mPop.link);
                }
            }
            break;
        }
    }

    private void animateContent() {
        // The content fades in over 800 ms while sliding from 100 px below its resting translation
        // in 400 ms, so the slide ends halfway through the fade.
        ObjectAnimator oa = ObjectAnimator.ofFloat(fl_pop_content, "alpha", 0f, 1f);
        oa.setDuration(800);
        ObjectAnimator anim = ObjectAnimator.ofFloat(fl_pop_content, "translationY", fl_pop_content.getTranslationY() + 100, fl_pop_content.getTranslationY());
        anim.setDuration(400);
        anim.start();
        oa.start();

        // Coin timeline from this point: coinNum 5 gives text starting with "+5", animateDescIn
        // starts at 500 ms, animateDescOut at 500 + 400 + 700 = 1600 ms, and the fade-out ends at
        // 2300 ms.
        if (null != mPop && mPop.coinNum > 0) {
            tv_coin.setText(String.format("+%s她币", mPop.coinNum));
            fl_pop_content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateDescIn();
                }
            }, 500);
        }
    }

    /**
     * Durations in milliseconds shared by the coin's entrance and exit; coinInTime also sets when
     * the exit begins.
     */
    int coinInTime = 400;
    int coinOutTime = 600;

    private void animateDescIn() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(tv_coin, "alpha", 0f, 1f);
        oa.setDuration(coinInTime + 100);
        ObjectAnimator anim = ObjectAnimator.ofFloat(tv_coin, "translationY", tv_coin.getTranslationY() + 40, tv_coin.getTranslationY());
        anim.setDuration(coinInTime);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.start();
        oa.start();
        // Becomes visible only now, after the alpha animator has started from 0, so the text fades
        // in instead of popping.
        tv_coin.setVisibility(View.VISIBLE);
        // Holds the coin for 700 ms after its 400 ms entrance before the exit starts.
        tv_coin.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateDescOut();
            }
        }, coinInTime + 700);
    }


    private void animateDescOut() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(tv_coin, "alpha", 1f, 0f);
        oa.setDuration(700);
        // Ends 100 px above the coin's rest position at alpha 0; the view stays VISIBLE but
        // transparent afterwards.
        ObjectAnimator anim = ObjectAnimator.ofFloat(tv_coin, "translationY", tv_coin.getTranslationY(), tv_coin.getTranslationY() - 100);
        anim.setDuration(coinOutTime);
        anim.start();
        oa.start();

    }
}
