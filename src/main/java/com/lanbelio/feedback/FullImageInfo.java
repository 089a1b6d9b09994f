/*
 * Plain holder for one tapped chat image, filled through setters with no checks, so any field
 * stays 0 or null until set. Being Serializable lets the whole object travel in a Bundle or Intent
 * extra to the code that shows it large.
 */
package com.lanbelio.feedback;

import java.io.Serializable;

/**
 * The tapped chat image: its place and size on screen and where to load it from.
 */
public class FullImageInfo implements Serializable {
    /**
     * Where the image sat on screen; read with width and height below, it gives the area the image
     * covered.
     */
    private int locationX;
    private int locationY;
    private int width;
    private int height;
    /**
     * The local path, URL and Base64 content may each be null; nothing here picks which one is
     * used.
     */
    private String mediaLocalPath;
    private String imageUrl;
    private String content;

    public int getLocationX() {
        return locationX;
    }

    public void setLocationX(int locationX) {
        this.locationX = locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMediaLocalPath() {
        return mediaLocalPath;
    }

    public void setMediaLocalPath(String mediaLocalPath) {
        this.mediaLocalPath = mediaLocalPath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The image as Base64 text.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
