/* Stand-in for androidx appcompat's AppCompatActivity, which utilcode 1.30.7's own activities
 * (UtilsTransActivity, used by its ToastUtils and PermissionUtils) extend: the app is built on the
 * support library 28 and no androidx appcompat is on its class path, so without this class utilcode's
 * PermissionUtils can't load and every ToastUtils call fails. It is the support library's
 * AppCompatActivity under the androidx name; nothing in the app uses it. */
package androidx.appcompat.app;

public class AppCompatActivity extends android.support.v7.app.AppCompatActivity {
}
