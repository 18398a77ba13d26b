package cn.zenrevik.common.app;

import android.app.Application;

/**
 * The application as the common code sees it: a process-wide Context (handed to Glide and to the
 * adapters). The manifest names its subclass, BoomApp.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
