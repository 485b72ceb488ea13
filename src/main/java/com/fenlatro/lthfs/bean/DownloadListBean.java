package com.fenlatro.lthfs.bean;

import java.util.List;

/**
 * Reply of downloadList: the user's downloadable files.
 */
public class DownloadListBean {
    public int status;
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String title;
        public String url;
    }
}
