/*
 * Checks the storage and phone state permissions for SplashActivity and reports the outcome
 * through its granted and denied callbacks. requestStoragePermissions either reports success at
 * once or asks the system with request code 0; the activity must then pass the system result to
 * onPermissionsResult, which acts only on that code.
 */
package cn.zenrevik.boom.ui.main;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashPermissions {

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    static void requestStoragePermissions(SplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.onPermissionsGranted();
        } else {
            // requestPermissions
            ActivityCompat.requestPermissions(target, PERMISSIONS, 0);
        }
    }

    static void onPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onPermissionsGranted();
                } else {
                    target.onPermissionsDenied();
                }
                break;
        }
    }
}
