/* Stand-in for TakePhoto (org.devio.takephoto), not served by any registry: only the members this app
   uses, written from its callers (FeedbackFragment over the app's TakePhotoFragment). */
package org.devio.takephoto.app;

import android.content.Intent;
import android.os.Bundle;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TResult;

/**
 * Picks pictures through the system picker; the host forwards its lifecycle and activity result.
 */
public interface TakePhoto {

    /** Pick up to limit pictures (ACTION_GET_CONTENT, several allowed when limit > 1). */
    void onPickMultiple(int limit);

    /** Pick one picture from the gallery (ACTION_PICK). */
    void onPickFromGallery();

    /** Makes a compressed copy of each picture picked from now on (no progress dialog here). */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Told the outcome of a pick, on the main thread. */
    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
