/*
 * Stand-in for the ChinaUMS unified-payment SDK (com.chinaums.pppay), which is not on any registry here.
 * com.chinaums.pppay.unify.UnifyPayListener: the payment result ("0000" is paid; msg is a JSON
 * object whose resultMsg says why not).
 */
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String code, String msg);
}
