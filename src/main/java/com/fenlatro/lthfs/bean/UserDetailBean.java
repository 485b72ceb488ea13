package com.fenlatro.lthfs.bean;

/**
 * Reply of requestUserDetail / requestUser: the signed-in user's profile, membership and quotas.
 */
public class UserDetailBean {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public int id;
        public String name;
        public String avatar;
        public String mobile;
        /** 1 means not a member. */
        public int member_type;
        /** Membership end in unix seconds as text; null when the user was never a member. */
        public String member_time;
        public int remain_num;
        public int login_num;
        public int is_tourist;
        public int upimg_num;
        public int upvideo_num;
        public int upfile_num;

        public int getUpfile_num() {
            return upfile_num;
        }
    }
}
