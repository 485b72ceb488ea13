package com.fenlatro.lthfs.ui.activity.home;

/**
 * Reply of engurl: the engineer page and the prefix that marks its engineer links.
 */
public class EngineerUrl {
    public int status;
    public DataBean data;

    public static class DataBean {
        public String url;
        public String url1;
    }
}
