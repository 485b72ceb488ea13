package com.fenlatro.lthfs.ui.activity.home;

/**
 * Reply of egdetial: the engineer booking; data.status 1 means already paid.
 */
public class EgdetialBean {
    /** "1" means found. */
    public String status;
    public DataBean data;

    public static class DataBean {
        public int status;
        public int level;
        public String money;
        public EngineerBean engineer;
    }

    public static class EngineerBean {
        public String position;
        public String name;
    }
}
