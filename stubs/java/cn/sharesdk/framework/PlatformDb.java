/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (not on any registry here): the account
 * a platform sign-in produced. Sign-in is not available here, so it stays empty.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
