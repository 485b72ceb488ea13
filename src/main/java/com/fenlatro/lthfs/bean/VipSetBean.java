package com.fenlatro.lthfs.bean;

import java.util.List;

/**
 * Reply of requestVipSet (the membership page's settings); requestOpenTime answers with a DataBeanX.
 */
public class VipSetBean {
    public DataBeanX data;

    public static class DataBeanX {
        public DataBean data;
    }

    public static class DataBean {
        public int is_head;
        public int visit_id;
        public ContentBean visit;
        public int material_id;
        /** content is the header image URL. */
        public ContentBean material;
        public int is_top;
        public ContentBean top;
        public int is_exchange;
        public int head_id;
        public ContentBean head;
        public int remark_id;
        public RemarkBean remark;
        /** Splash-ad wait in seconds. */
        public int open_time;
    }

    public static class ContentBean {
        public String content;
    }

    public static class RemarkBean {
        public List<String> content;
    }
}
