package com.fenlatro.lthfs.bean;

import java.util.List;

/**
 * Reply of requestLoginValidation; UserBean is also the user JSON stored in SaveUtil.
 */
public class LoginResponse {
    /** 1 ok; -1, -2, -4, -6 the failures. */
    public int status;
    public String token;
    public List<Channel> channel;
    public UserBean user;

    public static class Channel {
        public int status;
        public int status_num;
    }

    public static class UserBean {
        public String hx_username;
        public String hx_password;
        public String member_time;
        public int login_num;
        public int is_tourist;
        public String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
