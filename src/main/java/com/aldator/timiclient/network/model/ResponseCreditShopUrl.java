/*
 * Holds a URL with an image, a title and alert text, all as strings.
 */
package com.aldator.timiclient.network.model;

public class ResponseCreditShopUrl extends ResponseBase {
    public String url;
    public String img;
    public String title;
    public String alert;
}
