// Stand-in for PictureSelector 2.x LocalMedia: a picked file; without the library's own crop and
// compress steps, the cut and compressed paths are the picked file itself.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCutPath() {
        return path;
    }

    public String getCompressPath() {
        return path;
    }
}
