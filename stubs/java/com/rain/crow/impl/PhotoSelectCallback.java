// Stand-in for the rain.crow photo picker (com.rain.crow): receives the picked images.
package com.rain.crow.impl;

import com.rain.crow.bean.MediaData;

import java.util.ArrayList;

public interface PhotoSelectCallback {
    void selectResult(ArrayList<MediaData> photos);
}
