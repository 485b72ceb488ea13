package com.fenlatro.lthfs.bean;

/**
 * A local file found by the file screens; passed between screens as JSON.
 */
public class FileInfo {
    public String fileName;
    public String filePath;
    /** Size in bytes. */
    public long fileSize;
}
