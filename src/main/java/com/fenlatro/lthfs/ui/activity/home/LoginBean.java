package com.fenlatro.lthfs.ui.activity.home;

/**
 * Reply of login (the device login): the new token.
 */
public class LoginBean {
    public DataBean data;

    public static class DataBean {
        public String token;
    }
}
