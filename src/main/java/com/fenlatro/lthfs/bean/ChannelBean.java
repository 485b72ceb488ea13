package com.fenlatro.lthfs.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of requestChannel: the channel's settings; only the first entry is read.
 */
public class ChannelBean {
    public List<DataBean> data;

    public static class DataBean {
        public int status;
        /** Same key as LoginResponse's channel entry. */
        @SerializedName("status_num")
        public int statusNum;
        /** Pay route: primeval, alipay, sxy, reapal, sand, sandH5, or "false" when paused. */
        public String pay_status;
        public int isAudit;
    }
}
