/*
 * A launcher that asks SplashPermissions for the needed permissions in onCreate and passes the
 * result back to it. onPermissionsGranted opens MainActivity and onPermissionsDenied shows a long
 * toast. Both finish the splash, so it leaves the back stack.
 */
package cn.zenrevik.boom.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;

/**
 * The launcher: asks for the permissions the app needs, then opens MainActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashPermissions.requestStoragePermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SplashPermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    void onPermissionsGranted() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    void onPermissionsDenied() {
        ToastUtils.showLong("需要存储和电话权限才能使用");
        finish();
    }
}
