/*
 * Nested holder for one engineer's profile fields, all stored as text.
 */
package com.fenlatro.lthfs.bean;

/**
 * An engineer; EngineerInfoActivity reads one from its "info" extra.
 */
public class EngineersBean {

    public static class DataBean {

        public static class SwitchBean {

            /**
             * The score is held as a string, not as a number.
             */
            public static class EngineerBean {
                public String name;
                public String avatar;
                public String position;
                public String major;
                public String score;
                public String service_description;
            }
        }
    }
}
