package com.fenlatro.lthfs.bean;

/**
 * Plain status reply (1 means done), used by the upload-count and download-delete requests.
 */
public class UploadVideoResponse {
    public int status;

    public int getStatus() {
        return status;
    }
}
