/*
 * Describes an image to upload as an int type, a related id and the local file path.
 */
package com.aldator.timiclient.network.model;

public class RequestUploadImage {

    public int type;

    public long typeId;

    public String fileLocalPath;
}
