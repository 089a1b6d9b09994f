/*
 * Stand-in for the LinkedME deep-link SDK, which is not on any registry here.
 * com.microquation.linkedme.android.callback.a_2 (the name DeepLinkManager uses): hears the link
 * a session found. a(object, properties, error) gets the link (all null here: nothing pending);
 * a() is called when the activity gets a new intent.
 */
package com.microquation.linkedme.android.callback;

import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.referral.b;
import com.microquation.linkedme.android.util.LinkProperties;

public abstract class a_2 {
    public abstract void a(LMUniversalObject universalObject, LinkProperties linkProperties, b error);

    /** A new intent reached the activity; this stand-in keeps no link state to clear. */
    public void a() {
    }
}
