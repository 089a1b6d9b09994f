/*
 * One news entry. publish_time is a long, is_delete is an int flag and ext is a free-form string.
 */
package com.aldator.timiclient.network.model;

public class ResponseNews extends ResponseBase {
    public long id;

    public int type;

    public String category;

    public String title;

    public String url;

    public long publish_time;

    public int is_delete;

    public String ext;

}
