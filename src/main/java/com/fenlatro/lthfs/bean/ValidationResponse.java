package com.fenlatro.lthfs.bean;

/**
 * Reply of requestValidation: status -1 is a bad number; msg_id names the code that was sent.
 */
public class ValidationResponse {
    public int status;
    public String msg_id;
}
