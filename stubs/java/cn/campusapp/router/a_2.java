/*
 * Stand-in for ActivityRouter (cn.campusapp.router, not on any registry here), under the name
 * TimiApplication uses: a(context) sets the router up with the application context. The app
 * routes its links itself (UrlRouter), so nothing else of the router is called.
 */
package cn.campusapp.router;

import android.content.Context;

public class a_2 {
    public static void a(Context context) {
    }
}
