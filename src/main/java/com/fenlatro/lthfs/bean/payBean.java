package com.fenlatro.lthfs.bean;

/**
 * Reply of payVersion.
 */
public class payBean {
    public DataBean data;

    public static class DataBean {
        /** 2 shows the payment sheet. */
        public int pay_version;
    }
}
