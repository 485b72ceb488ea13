// Stand-in for the rain.crow photo picker (com.rain.crow): the settings given to PhotoPick.init.
// imagePath is where picked images are copied; the others belong to the picker's own screens and
// camera, which the system picker replaces here.
package com.rain.crow;

public class PhotoPickOptions {
    public String filePath;
    public String imagePath;
    public String photoPickAuthority;
    public int backIcon;
    public int photoPickThemeColor;
}
