/*
 * A clickable text span drawn in a fixed pink-red. When tapped, it sends its URL to UrlRouter if
 * PrivacyService reports the privacy terms accepted, and to PrivacyWebActivity otherwise.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.service.PrivacyService;
import com.aldator.timiclient.ui.PrivacyWebActivity;

public class PrivacyLinkSpan extends ClickableSpan {
    Context context;
    String url;
    String title;
    public PrivacyLinkSpan(String title, Context context, String url) {
        this.title = title;
        this.context = context;
        this.url = url;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Only the color is set and super is not called, so ClickableSpan's default underline and
        // link color are not applied.
        ds.setColor(Color.parseColor("#da5162"));
    }

    @Override
    public void onClick(View widget) {
        if(PrivacyService.getInstance().isPrivacyAccepted()){
            UrlRouter.open(context, url);
        }else{
            PrivacyWebActivity.invoke(context, url);
        }
    }
}
