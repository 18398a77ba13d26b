/* Stand-in for PictureSelector (com.luck.picture.lib), whose served build is androidx-only and can't
 * load with the support library 28: only the members this app calls, written from its callers. */
package com.luck.picture.lib;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.config.PictureMimeType;

/**
 * The gallery's options, set through the served builder's short member names as the app calls
 * them, then e(requestCode) opens the system picker for the result. The system picker shows its own
 * screen, so only the kind of media and the selection mode (b: 2 many, else one) are honoured:
 * the served gallery's screen options, cropping and compression have nothing to act on.
 */
public final class PictureSelectionModel {

    public static final int MULTIPLE = 2;

    private final Fragment fragment;
    private final int mimeType;
    private int selectionMode = 1;

    PictureSelectionModel(Fragment fragment, int mimeType) {
        this.fragment = fragment;
        this.mimeType = mimeType;
    }

    /** The selection mode: {@link #MULTIPLE} picks many, anything else one. */
    public PictureSelectionModel b(int mode) {
        this.selectionMode = mode;
        return this;
    }

    // The served gallery's own options (theme, grid columns, thumbnail size, crop format and aspect
    // ratio, compression size) and switches (preview, camera entry, zoom, crop, crop frame and grid,
    // compression, sounds ...): the system picker has none of them, so they are taken and dropped.
    public PictureSelectionModel a(int themeId) {
        return this;
    }

    public PictureSelectionModel c(int columns) {
        return this;
    }

    public PictureSelectionModel d(int kb) {
        return this;
    }

    public PictureSelectionModel a(String format) {
        return this;
    }

    public PictureSelectionModel a(float multiplier) {
        return this;
    }

    public PictureSelectionModel a(int x, int y) {
        return this;
    }

    public PictureSelectionModel a(boolean on) {
        return this;
    }

    public PictureSelectionModel b(boolean on) {
        return this;
    }

    public PictureSelectionModel c(boolean on) {
        return this;
    }

    public PictureSelectionModel d(boolean on) {
        return this;
    }

    public PictureSelectionModel e(boolean on) {
        return this;
    }

    public PictureSelectionModel f(boolean on) {
        return this;
    }

    public PictureSelectionModel g(boolean on) {
        return this;
    }

    public PictureSelectionModel h(boolean on) {
        return this;
    }

    public PictureSelectionModel i(boolean on) {
        return this;
    }

    public PictureSelectionModel j(boolean on) {
        return this;
    }

    public PictureSelectionModel k(boolean on) {
        return this;
    }

    public PictureSelectionModel l(boolean on) {
        return this;
    }

    /** Opens the system picker; its answer comes to the fragment's onActivityResult with requestCode. */
    public void e(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(PictureMimeType.toIntentType(mimeType));
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A request for many sets no upper count in the system picker, unlike the served gallery,
        // which stops at its maximum selection number.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == MULTIPLE);
        fragment.startActivityForResult(intent, requestCode);
    }
}
