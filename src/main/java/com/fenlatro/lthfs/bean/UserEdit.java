package com.fenlatro.lthfs.bean;

/**
 * Status reply of the user edit, logout, exchange and guest requests; result is the server's message.
 */
public class UserEdit {
    public int status;
    public String result;
}
