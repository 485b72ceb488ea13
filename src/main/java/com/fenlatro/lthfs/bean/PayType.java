package com.fenlatro.lthfs.bean;

import java.util.List;

/**
 * Reply of requestPayType: the merchant codes on offer.
 */
public class PayType {
    public List<DataBean> data;

    public static class DataBean {
        public String code;
    }
}
