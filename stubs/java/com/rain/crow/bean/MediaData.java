// Stand-in for the rain.crow photo picker (com.rain.crow): one picked image, as a file path.
package com.rain.crow.bean;

public class MediaData {
    private final String compressionPath;

    public MediaData(String compressionPath) {
        this.compressionPath = compressionPath;
    }

    /** The picked image's copy: compressed when compression was asked for, as picked otherwise. */
    public String getCompressionPath() {
        return compressionPath;
    }
}
