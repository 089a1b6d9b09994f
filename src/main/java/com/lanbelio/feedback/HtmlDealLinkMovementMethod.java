/*
 * Opens links tapped in a chat TextView by taking them out of the normal touch handling.
 * onTouchEvent finds the URLSpan under the finger when it lifts and passes the URL to openUrl.
 * openUrl tries the CustService listener, then the service's short-link handling, and only then an
 * ACTION_VIEW intent. A single shared instance keeps the application context used to start that
 * intent.
 */
package com.lanbelio.feedback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lanbelio.AndroidBaseLibrary;

/**
 * Link clicks in chat messages: the app's CustService listener gets the URL first (handleURL),
 * then customer-service short links open the chat, and any other URL opens in the browser.
 */
public class HtmlDealLinkMovementMethod extends LinkMovementMethod {

    /**
     * Shared across every TextView that uses it; each getHtmlDeal call replaces the stored
     * context.
     */
    private static HtmlDealLinkMovementMethod sInstance;

    private Context mContext;

    public static HtmlDealLinkMovementMethod getHtmlDeal(Context context) {
        if (sInstance == null) {
            sInstance = new HtmlDealLinkMovementMethod();
        }
        // The application context is stored rather than the caller's, so the shared instance never
        // holds a screen.
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Turns the touch point into layout coordinates by removing padding and adding scroll,
            // so offsets stay right in a padded or scrolled TextView.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // A zero-length range returns every span that covers the character offset; if several
            // overlap, only the first is opened.
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                openUrl(links[0].getURL());
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void openUrl(String url) {
        CustService service = CustService.getInstance(AndroidBaseLibrary.getContext());
        // A true result from handleURL means the app handled the link, and nothing else runs.
        if (service.listener != null && service.listener.handleURL(url)) {
            return;
        }
        if (service.openFeedbackShortLink(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because mContext is an application context, not an Activity, and Android requires
        // a new task to start an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No installed app can open this link.
        }
    }
}
