/*
 * Records one touch on an ad: press and release times and coordinates, plus the screen size. It
 * turns the down and up points into a URL-encoded JSON string. toRawParams sends pixel positions
 * and toRelativeParams sends positions scaled by the screen size, so setScreenWidth and
 * setScreenHeight must be called before the relative form is used. Both methods swallow every
 * exception and then return the empty string.
 */
package com.taltetro.ad.sdk.http.bean.csh;

import java.net.URLEncoder;
import java.util.TreeMap;

import org.json.JSONObject;

public class ClickPosition {
    private long downTime;
    private long upTime;
    private float pressX;
    private float pressY;
    private float touchWidth;
    private float touchHeight;
    private float radiusX;
    private float radiusY;
    private float rawWidth;
    private float rawHeight;
    /**
     * Together with the screen size, these four points are all that the two encoders read.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private long firstTime;
    private long lastTime;

    /**
     * These are the divisors in toRelativeParams. While they are 0, a positive coordinate becomes
     * Integer.MAX_VALUE (Infinity cast to int) and a zero coordinate becomes 0 (NaN cast to int).
     */
    private int screenWidth;
    private int screenHeight;

    public long getDownTime() {
        return downTime;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    public long getUpTime() {
        return upTime;
    }

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    public float getPressX() {
        return pressX;
    }

    public void setPressX(float pressX) {
        this.pressX = pressX;
    }

    public float getPressY() {
        return pressY;
    }

    public void setPressY(float pressY) {
        this.pressY = pressY;
    }

    public float getTouchWidth() {
        return touchWidth;
    }

    public void setTouchWidth(float touchWidth) {
        this.touchWidth = touchWidth;
    }

    public float getTouchHeight() {
        return touchHeight;
    }

    public void setTouchHeight(float touchHeight) {
        this.touchHeight = touchHeight;
    }

    public float getRadiusX() {
        return radiusX;
    }

    public void setRadiusX(float radiusX) {
        this.radiusX = radiusX;
    }

    public float getRadiusY() {
        return radiusY;
    }

    public void setRadiusY(float radiusY) {
        this.radiusY = radiusY;
    }

    public float getRawWidth() {
        return rawWidth;
    }

    public void setRawWidth(float rawWidth) {
        this.rawWidth = rawWidth;
    }

    public float getRawHeight() {
        return rawHeight;
    }

    public void setRawHeight(float rawHeight) {
        this.rawHeight = rawHeight;
    }

    public float getDownX() {
        return downX;
    }

    public void setDownX(float downX) {
        this.downX = downX;
    }

    public float getDownY() {
        return downY;
    }

    public void setDownY(float downY) {
        this.downY = downY;
    }

    public float getUpX() {
        return upX;
    }

    public void setUpX(float upX) {
        this.upX = upX;
    }

    public float getUpY() {
        return upY;
    }

    public void setUpY(float upY) {
        this.upY = upY;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * The int cast truncates each coordinate toward zero and the result is stored as a string, so
     * a downX of 540.7 appears as "540" rather than 540. The whole object is then URL-encoded,
     * which turns braces, quotes and colons into %XX escapes.
     */
    public String toRawParams() {
        String str = "";
        try {
            // The TreeMap hands the four keys to JSONObject in sorted order.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("__DX__", String.valueOf((int) getDownX()));
            params.put("__DY__", String.valueOf((int) getDownY()));
            params.put("__UX__", String.valueOf((int) getUpX()));
            params.put("__UY__", String.valueOf((int) getUpY()));
            JSONObject obj = new JSONObject(params);
            str = URLEncoder.encode(obj.toString(), "UTF-8");
        } catch (Exception ex) {
        }
        return str;
    }

    // coordinates scaled to thousandths of the screen size
    public String toRelativeParams() {


        String str = "";
        try {
            TreeMap<String, String> params = new TreeMap<>();
            // The division is done in float before scaling: downX 540 on a 1080-wide screen gives
            // 540 / 1080 * 1000 = 500, and downY 1200 on a 2400-high screen also gives 500.
            params.put("__DX__", String.valueOf((int) (getDownX() / getScreenWidth() * 1000)));
            params.put("__DY__", String.valueOf((int) (getDownY() / getScreenHeight() * 1000)));
            params.put("__UX__", String.valueOf((int) (getUpX() / getScreenWidth() * 1000)));
            params.put("__UY__", String.valueOf((int) (getUpY() / getScreenHeight() * 1000)));
            JSONObject obj = new JSONObject(params);
            str = URLEncoder.encode(obj.toString(), "UTF-8");
        } catch (Exception ex) {
        }
        return str;
    }
}
