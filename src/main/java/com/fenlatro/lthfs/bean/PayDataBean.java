package com.fenlatro.lthfs.bean;

import java.util.List;

/**
 * Reply of requestVipData: the merchant codes, discount and enabled pay methods of the channel.
 */
public class PayDataBean {
    public List<Channel> channel;

    public static class Channel {
        public String pay_wx;
        public String pay_ali;
        /** "0.00" means no discount. */
        public String discount;
        /** 1 means enabled. */
        public Integer is_pay_wx;
        public Integer is_pay_ali;
    }
}
