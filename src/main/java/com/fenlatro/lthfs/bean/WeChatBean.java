package com.fenlatro.lthfs.bean;

/**
 * Reply of requestOrder for WeChat pay: the fields of the pay request.
 */
public class WeChatBean {
    public DataBean data;

    public static class DataBean {
        public String appId;
        public String partnerId;
        public String prepayId;
        public String nonceStr;
        public String timeStamp;
        public String packageValue;
        public String sign;
    }
}
