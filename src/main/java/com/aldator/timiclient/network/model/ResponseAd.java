/*
 * Ad record that implements Serializable. showTimes and lastShowTime both start at 0 until they
 * are set.
 */
package com.aldator.timiclient.network.model;

import java.io.Serializable;

public class ResponseAd extends ResponseBase implements Serializable {

    public long id;

    public String title;

    public String subTitle;

    public String image;

    public int location;

    public String link;

    public String linkLabel;

    public int showTimes = 0;

    public long lastShowTime = 0;
}
