/* Stand-in for PictureSelector (com.luck.picture.lib), whose served build is androidx-only and can't
 * load with the support library 28: only the members this app calls, written from its callers. */
package com.luck.picture.lib.entity;

/**
 * A picked picture: the path of a local file holding it (c(), the name the app's callers use).
 */
public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    /** The local file path. */
    public String c() {
        return path;
    }

    public String getPath() {
        return path;
    }
}
