package com.fenlatro.lthfs.bean;

/**
 * A list row built in the app: an icon (drawable id, or a position for text-only rows) and its text.
 */
public class PublicBean {
    public int icon;
    public String content;

    public PublicBean(int icon, String content) {
        this.icon = icon;
        this.content = content;
    }
}
