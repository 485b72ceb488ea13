package com.fenlatro.lthfs.bean;

import java.util.List;

/**
 * Reply of requestVipList: the membership plans.
 */
public class VipListResponse {
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        /** Price as text, e.g. "30.00". */
        public String money;
        public int day_time;
        public String originalMoney;
        public String title;
    }
}
