package com.fenlatro.lthfs.ui.activity.home;

/**
 * Reply of setRecoverurl: the portal page; pay_status 2 sends its item links to the chat.
 */
public class Recoverurl {
    public int status;
    public String url;
    public int pay_status;
}
