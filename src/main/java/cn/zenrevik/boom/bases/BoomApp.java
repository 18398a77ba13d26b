package cn.zenrevik.boom.bases;

import cn.zenrevik.common.app.App;
import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.modulemgr.temporary.RecentPlayListHolder;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListHolder;

import com.blankj.utilcode.util.Utils;

/**
 * The app's Application: sets up at start what the rest of the code expects to find ready.
 */
public class BoomApp extends App {

    public static BoomApp getInstance() {
        return (BoomApp) App.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        PlayerApp.init(this, true);
        // the play queue and the temporary list (the song pages') are read back from the database
        RecentPlayListHolder.getInstance().init();
        TemporaryPlayListHolder.getInstance().init();
    }

    /** Leaves the app: the player side stops its services and message loop, then the process ends. */
    public void exit() {
        PlayerApp.exitApp();
    }
}
