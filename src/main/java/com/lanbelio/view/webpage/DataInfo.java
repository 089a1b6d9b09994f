/*
 * Holds eight menu and share settings as strings, each with a getter and setter; nothing here
 * parses, checks or defaults them, so every field is null until its setter runs.
 */
package com.lanbelio.view.webpage;

/**
 * Menu and share settings a page gives in its url: menu_show ("1" shows the top-right menu),
 * menu_link, menu_title, menu_icon, and the share link, title, desc and icon.
 */
public class DataInfo {
    /**
     * Kept as a string, not a boolean, so any value other than "1" is stored exactly as given.
     */
    private String menu_show;
    private String menu_link;
    private String menu_title;
    private String menu_icon;
    /**
     * These four share fields mirror ShareInfo's link, title, desc and icon but are separate
     * copies; nothing in this class fills one from the other.
     */
    private String link;
    private String title;
    private String desc;
    private String icon;

    public String getMenu_show() {
        return menu_show;
    }

    public void setMenu_show(String menu_show) {
        this.menu_show = menu_show;
    }

    public String getMenu_link() {
        return menu_link;
    }

    public void setMenu_link(String menu_link) {
        this.menu_link = menu_link;
    }

    public String getMenu_title() {
        return menu_title;
    }

    public void setMenu_title(String menu_title) {
        this.menu_title = menu_title;
    }

    public String getMenu_icon() {
        return menu_icon;
    }

    public void setMenu_icon(String menu_icon) {
        this.menu_icon = menu_icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
