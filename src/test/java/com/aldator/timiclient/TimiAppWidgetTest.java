/*
 * Checks the home-screen widget against the running app. Two widget instances are created through
 * Robolectric's AppWidgetManager shadow, and their app name and book name are read. A bill is then
 * recorded so the app has to update them. Finally each widget's tap target is pressed to see which
 * screen it starts.
 */
package com.aldator.timiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget of the current book. */
public class TimiAppWidgetTest extends AppTestBase {

    /**
     * Reads the text of the TextView with this id inside a widget's view tree; a missing id or a
     * view of another kind throws instead of returning null.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetsShowTheCurrentBookRefreshAfterABillAndEachTapOpensTheApp() {
        AppDriver app = startToMain();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppDriver.app()));
        // With recreation on, each update gives getViewFor a new View object, which is how the
        // check after the bill tells that the widget was updated.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Binds two instances of the app's widget provider with the widget layout and returns
        // their ids in order.
        int[] ids = widgets.createWidgets(TimiAppWidget.class, R.layout.timi_app_widget, 2);
        View first = widgets.getViewFor(ids[0]);
        assertEquals(AppDriver.app().getString(R.string.app_name), text(first, R.id.appwidget_text));
        assertEquals("日常账本", text(first, R.id.appwidget_bookname));

        BillScreens.recordBill(app, false, "12", "用餐");
        // The first widget's view object changed, so the bill made the app update the widgets; the
        // second still shows the same book.
        assertNotSame(first, widgets.getViewFor(ids[0]));
        assertEquals("日常账本", text(widgets.getViewFor(ids[1]), R.id.appwidget_bookname));

        // Each widget's tap starts the splash screen in a task of its own.
        for (int id : ids) {
            // The tap target's click handler starts an activity, and the app's shadow records it
            // for the next two checks.
            widgets.getViewFor(id).findViewById(R.id.appwidget_click).performClick();
            Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
            assertEquals("com.aldator.timiclient.ui.SplashActivity", started.getComponent().getClassName());
            // An activity started from outside an activity context needs FLAG_ACTIVITY_NEW_TASK,
            // so the flag bit must be set in the started intent.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
