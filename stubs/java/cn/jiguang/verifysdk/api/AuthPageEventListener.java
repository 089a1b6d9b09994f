/*
 * Stand-in for the JVerification (Jiguang) one-tap login SDK, which is not served here.
 * cn.jiguang.verifysdk.api.AuthPageEventListener: events of the SDK's login page. The page never
 * opens here, so no event comes.
 */
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
