/*
 * Stand-in for the LinkedME deep-link SDK, which is not on any registry here.
 * com.microquation.linkedme.android.referral.b (the name DeepLinkManager uses): a session error.
 * Sessions here end with no link and no error, so none is made.
 */
package com.microquation.linkedme.android.referral;

public class b {
}
