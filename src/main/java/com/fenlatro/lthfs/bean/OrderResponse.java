package com.fenlatro.lthfs.bean;

/**
 * Reply of requestOrder for Alipay: data is the signed order string.
 */
public class OrderResponse {
    public String data;
}
