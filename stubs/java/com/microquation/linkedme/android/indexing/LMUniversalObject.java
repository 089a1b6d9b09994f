/*
 * Stand-in for the LinkedME deep-link SDK, which is not on any registry here.
 * com.microquation.linkedme.android.indexing.LMUniversalObject: the content a link points at.
 * No link is ever found here, so none is made.
 */
package com.microquation.linkedme.android.indexing;

public class LMUniversalObject {
}
