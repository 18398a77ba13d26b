/*
 * Shows a player screen over the keyguard while music plays. A two-page pager holds it: the right
 * page carries the clock, date, weekday, track title, artist, album art with a blurred copy, and
 * previous, play/pause and next buttons, and the left page is a target for leaving. Swipes
 * reported by LockScreenViewPager through UnlockCallback finish the activity or send the task to
 * the back. Playback events arrive through a PlayControlObserver registered with MessageCenter in
 * onCreate and removed in onDestroy, and a TIME_TICK receiver refreshes the clock while the
 * activity is resumed.
 */
package cn.zenrevik.player.lockscreen;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.R;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.callback.impl.PlayControlObserver;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.playcontrol.PlayController;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.sherlockshi.widget.AspectRatioImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class LockScreenActivity extends AppCompatActivity implements View.OnClickListener {
    private View rootView = null;
    private TextView timeText = null;
    private TextView dateText = null;
    private TextView weekDayText = null;
    private TextView artistText = null;
    private TextView songTitleText = null;
    private ImageView albumPicBlur = null;
    private AspectRatioImageView albumPic = null;
    private ImageView nextButton = null;
    private ImageView preButton = null;
    private ImageView toggleButton = null;
    private LockScreenViewPager viewPager = null;
    private LockScreenPagerAdapter pagerAdapter = null;

    private View bottomControlPanel;
    /**
     * Static and shared by all instances; set in onResume, cleared in onStop, and read by the time
     * tick receiver to skip updates while the screen is not in front.
     */
    public static volatile boolean isResumed;
    private PlayController playControl;

    /**
     * Static flag, set true at the end of onCreate and false at the start of onDestroy.
     */
    public static boolean isForeground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window appear above the lock screen and asks the system to dismiss a non-secure
        // keyguard; the translucent status and layout-fullscreen flags below let the content draw
        // behind the status bar.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.lock_screen_acticity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        playControl = ModuleManager.getPlayControl();
        // Registered here and unregistered in onDestroy, so callbacks reach this instance for its
        // whole life, including while it is stopped.
        MessageCenter.registerObserver(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
        initAll();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, filter);
        isForeground = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Order matters: inflateLockLayout fills the view fields and rootView, which setupViewPager
     * adds as a page and the update methods write to.
     */
    private void initAll() {
        inflateLockLayout();
        setupViewPager();
        updateTime();
        updateTrackInfo();
        updatePlayButton();
    }

    private void setupViewPager() {
        ArrayList<View> viewList = new ArrayList<>();
        // Page 0 is the left layout the user drags to in order to leave; page 1 is the lock screen
        // content.
        View leftPage = getLayoutInflater().inflate(R.layout.lock_screen_left_layout, null);
        viewList.add(leftPage);
        viewList.add(rootView);
        rootView.setOnClickListener(this);

        pagerAdapter = new LockScreenPagerAdapter(this);
        pagerAdapter.setViews(viewList);

        viewPager = (LockScreenViewPager) findViewById(R.id.lock_screen_view_pager);
        viewPager.setLockScreenViewPagerAdapter(pagerAdapter);
        // Starts on page 1, so the lock screen content shows first and page 0 is only reached by
        // dragging toward it.
        viewPager.setCurrentItem(1);
        // Setting the callback also resets the pager's one-shot unlock latch.
        viewPager.setUnlockCallback(unlockCallback);
    }

    private void inflateLockLayout() {
        // Inflated without a parent; the pager adapter attaches it as a page.
        View contentView = getLayoutInflater().inflate(R.layout.lock_screen_layout, null);
        bottomControlPanel = contentView.findViewById(R.id.bottom_control_panel);
        albumPicBlur = (ImageView) contentView.findViewById(R.id.album_pic_blur);
        albumPic = (AspectRatioImageView) contentView.findViewById(R.id.album_pic);
        timeText = (TextView) contentView.findViewById(R.id.lock_screen_time_text);
        dateText = (TextView) contentView.findViewById(R.id.lock_screen_date_text);
        weekDayText = (TextView) contentView.findViewById(R.id.lock_screen_week_day_text);
        artistText = (TextView) contentView.findViewById(R.id.lock_screen_artist_text);
        songTitleText = (TextView) contentView.findViewById(R.id.lock_screen_song_title_text);
        nextButton = (ImageView) contentView.findViewById(R.id.lock_screen_next_button);
        preButton = (ImageView) contentView.findViewById(R.id.lock_screen_pre_button);
        toggleButton = (ImageView) contentView.findViewById(R.id.toggleLayout);

        nextButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        rootView = contentView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Added again on every start because onStop clears it, so the keyguard is only asked to
        // dismiss while this activity is started.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Refreshes everything on resume, since clock ticks are ignored while the activity is not
        // resumed.
        updatePlayButton();
        updateTime();
        updateTrackInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onStop();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        isForeground = false;
        super.onDestroy();
        // Points albumPic at the default picture with no album address; albumPicBlur keeps its
        // last image.
        updateAlbumArt(null);
        unregisterReceiver(timeTickReceiver);
        MessageCenter.unregisterObserver(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    //更新控制按钮状态
    private PlayControlObserver playControlObserver = new PlayControlObserver() {
        //正在播放
        @Override
        public void onRealPlay() {
            Log.i("LockScreenActivity","MiLockService [IPlayControlObserver_RealPlay] ");
            // A real play start may mean a new track, so the track text and art are refreshed
            // along with the button; the other callbacks only touch the button.
            updatePlayButton();
            updateTrackInfo();
        }

        //暂停
        @Override
        public void onPlayPause() {
            Log.i("LockScreenActivity","MiLockService [IPlayControlObserver_Pause]");
            updatePlayButton();
        }

        //继续播放
        @Override
        public void onPlayContinue() {
            Log.i("LockScreenActivity","MiLockService [IPlayControlObserver_Continue]");
            updatePlayButton();
        }

        //播放异常
        @Override
        public void onPlayFailed(PlayDelegate.ErrorCode errorCode) {
            updatePlayButton();
        }

        @Override
        public void onPlayStateChanged(Music music, int retryTimes, int playedTime,
                      boolean isPlayOld) {
            updatePlayButton();
        }
    };

    private void updateAlbumArt(final Music music) {
        if (music == null) {
            loadAlbumPic(albumPic, "", R.drawable.notification_default_music_pic);
        } else {
            loadAlbumPic(albumPic, music.getAlbumPic(), R.drawable.notification_default_music_pic);
            loadBlurredPic(albumPicBlur, music.getAlbumPic());
        }
    }
    /**
     * 加载专辑图片
     */
    public static void loadAlbumPic(ImageView iv, String url, int defId) {
        loadAlbumPicWithFallback(iv, url, defId, null);
    }

    /**
     * 加载专辑图片
     */
    public static void loadAlbumPicWithFallback(ImageView iv, String url, int defId, Drawable fallbackRes) {
        // Shows defId while loading and fallbackRes if the load fails, crops to fill, loads with
        // high priority and fades in over 300 ms; loading through the application context keeps
        // the request independent of this activity's lifecycle.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(defId).error(fallbackRes).priority(Priority.HIGH);
        Glide.with(PlayerApp.getApplication()).load(url).apply(options).transition(DrawableTransitionOptions.withCrossFade(300)).into(iv);
    }

    public static void loadBlurredPic(ImageView iv,String url){
        // Uses the wasabeef BlurTransformation with radius 25 and sampling 2, with no placeholder
        // or error image.
        Glide.with(PlayerApp.getApplication()).load(url).apply(new RequestOptions().transform(new BlurTransformation(25, 2))).into(iv);
    }
    private void updateTime(){
        Time time = new Time();
        time.setToNow();
        long millis = System.currentTimeMillis();
        Date date = new Date(millis);
        int hour = time.hour;
        int minute = time.minute;
        String datetime = new SimpleDateFormat(
                "MM\u6708dd\u65e5").format(date);
        dateText.setText(datetime);
        ContentResolver cv = this.getContentResolver();
        String strTimeFormat = Settings.System.getString(cv,
                Settings.System.TIME_12_24);
        // Any value other than "24", including null when the setting is unset, means 12-hour
        // display: 15 becomes 3, 0 and 12 stay as they are, and no AM/PM marker is shown.
        if ("24".equals(strTimeFormat) == false) {// 12小时制
            if (hour > 12) {
                hour = hour - 12;
            }
        }
        String timeText = "";
        // Hours and minutes are padded to two digits, e.g. 9:05 gives "09:05" and 15:07 in 12-hour
        // mode gives "03:07".
        if (hour < 10) {
            timeText = "0" + hour + ":";
        } else {
            timeText = hour + ":";
        }

        if (minute < 10) {
            timeText += "0" + minute;
        } else {
            timeText += minute;
        }

        this.timeText.setText(timeText);
        weekDayText.setText(getWeekdayName(new Date()));
    }

    private void updateTrackInfo(){//更新歌曲信息
        Music music = ModuleManager.getPlayControl().getCurrentMusic();
        // With no current music the artist and title keep their previous text; only the album art
        // is reset.
        if(music != null){
            artistText.setText(music.getArtist());
            songTitleText.setText(music.getName());
        }
        updateAlbumArt(music);
    }

    private final LockScreenViewPager.UnlockCallback unlockCallback = new LockScreenViewPager.UnlockCallback() {
        @Override
        public void onUnlock() {
            // Clearing the animation makes the lock screen vanish without a transition;
            // finishUnlock clears it again after finish.
            overridePendingTransition(0, 0);
            finishUnlock();
        }

        @Override
        public void onKeepAwake() {
            keepScreenOn();
        }

        @Override
        public void onLeaveToHome() {
            exitToHome();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // disable back
            // Returning false without calling super keeps the default back handling from running.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void keepScreenOn() {
        // Adds FLAG_DISMISS_KEYGUARD again, the same flag onStart sets.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private void exitToHome() {
        // With false, the task only moves back when this activity is the root of its task; the
        // activity then finishes either way.
        moveTaskToBack(false);
        finish();
        overridePendingTransition(0, 0);
    }

    private void finishUnlock() {
        finish();
        overridePendingTransition(0, 0);
    }

    public static String getWeekdayName(Date date) {
        // Indexed by DAY_OF_WEEK minus one, since Calendar numbers Sunday 1 through Saturday 7;
        // e.g. a Wednesday gives 4 and index 3.
        final String[] weekdays = new String[]{"周日","周一", "周二", "周三", "周四", "周五", "周六" };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private void updatePlayButton() {
        if (ModuleManager.getPlayControl().isPlaying()) {
            toggleButton.setImageResource(R.drawable.lock_screen_pause);
        } else {
            toggleButton.setImageResource(R.drawable.lock_screen_play);
        }
    }

    private void togglePlayback() {
        // Runs before the state changes, so it still shows the old state; the observer callbacks
        // update it once the player reports pause or continue.
        updatePlayButton();
        PlayProxy.Status playState = playControl.getStatus();
        // Buffering counts as playing and is paused; only PAUSE resumes, and any other status
        // leaves playback alone.
        if (playState == PlayProxy.Status.PLAYING
                || playState == PlayProxy.Status.BUFFERING) {
            playControl.pause();
        } else if (playState == PlayProxy.Status.PAUSE) {
            playControl.resume();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.toggleLayout) {
            togglePlayback();
        } else if (viewId == R.id.lock_screen_next_button) {
            playControl.playNext();
        } else if (viewId == R.id.lock_screen_pre_button) {
            playControl.playPrevious();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Pressing Home, or leaving by any other user action, sends the task back and closes the
        // lock screen.
        exitToHome();
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //滑动LockScreen布局时,菜单布局隐藏
            if (positionOffsetPixels > 0) {
                // Hides the controls whenever the page is offset from its resting position.
                bottomControlPanel.setVisibility(View.INVISIBLE);
            } else {
                bottomControlPanel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageSelected(int position) {
        }
    };

    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // TIME_TICK arrives once a minute; ticks that arrive while the activity is not resumed
            // are dropped, and onResume catches up.
            if (Intent.ACTION_TIME_TICK.equals(action) && isResumed) {
                updateTime();
            }
        }
    };
}
