package com.fenlatro.lthfs.bean;

import java.util.List;

/**
 * Reply of requestService: the customer-service addresses.
 */
public class ServiceBean {
    public List<DataBean> data;

    public static class DataBean {
        public String email;
    }
}
