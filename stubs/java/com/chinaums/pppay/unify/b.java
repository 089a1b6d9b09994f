/*
 * Stand-in for the ChinaUMS unified-payment SDK (com.chinaums.pppay), which is not on any registry here.
 * com.chinaums.pppay.unify.b (the name PayAdBlockDialog uses): one payment request, with the
 * order's transaction number in a and the payment channel in b.
 */
package com.chinaums.pppay.unify;

public class b {
    /** The order's transaction number ("tn") from the app's server. */
    public String a;
    /** The payment channel ("01" in PayAdBlockDialog). */
    public String b;
}
