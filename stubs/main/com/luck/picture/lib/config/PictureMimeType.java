/* Stand-in for PictureSelector (com.luck.picture.lib), whose served build is androidx-only and can't
 * load with the support library 28: only the members this app calls, written from its callers. */
package com.luck.picture.lib.config;

/**
 * The kinds of media the gallery opens on.
 */
public final class PictureMimeType {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    /** The MIME type the system picker is asked for. */
    public static String toIntentType(int mimeType) {
        switch (mimeType) {
            case TYPE_IMAGE:
                return "image/*";
            case TYPE_VIDEO:
                return "video/*";
            default:
                return "*/*";
        }
    }
}
