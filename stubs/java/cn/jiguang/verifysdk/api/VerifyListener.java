/*
 * Stand-in for the JVerification (Jiguang) one-tap login SDK, which is not served here.
 * cn.jiguang.verifysdk.api.VerifyListener: the result of one-tap login (6000: token for the
 * app's server; 6002: cancelled by the user; anything else: failed).
 */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
