/*
 * Turns wired and Bluetooth headset changes, media button keys and an app-specific music control
 * broadcast into calls on ModuleManager.getPlayControl(). The static headsetPlugged flag is set by
 * the constructor, and onReceive changes it when a broadcast shows a real plug or unplug. An
 * unplug pauses playback, and a plug re-registers the media button receiver 900 ms later. On a
 * wired headset, short hook presses are counted and resolved by a delayed task: one press toggles
 * play, two skip to the next song and three go to the previous one. Every broadcast is ignored
 * while DownloadService.isConnected() is false.
 */
package cn.zenrevik.player.playcontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.reflect.Method;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.service.DownloadService;
import cn.zenrevik.service.PlayProxy;

/**
 * 接收耳机插拔、蓝牙连接、线控按键及音乐控制广播，并转为播放控制操作。
 */
public class HeadsetControlReceiver extends BroadcastReceiver {

    /**
     * True while a wired headset or a Bluetooth A2DP or HEADSET profile is attached. It is static,
     * so all instances share it and compare each new state against it.
     */
    public static boolean headsetPlugged = false;
    /**
     * Key code of the most recent media button event, written on every handleKeyEvent call.
     */
    static int lastKeyCode = -1;
    /**
     * Event time of the ACTION_DOWN that began the current press.
     */
    private static long firstClickTime;
    /**
     * Event time of the last counted press; a gap above 800 ms starts a new burst.
     */
    private static long lastClickTime;
    /**
     * Short presses in the current burst; the delayed task reads it and resets it to 0.
     */
    private static int clickCount;
    private TelephonyManager telephonyManager = null;
    /**
     * True from a DOWN until its UP, so repeated DOWN events while the key is held do not move
     * firstClickTime.
     */
    private static boolean keyDown = false;
    /**
     * Refreshed on each media button broadcast before handleKeyEvent runs; it chooses click
     * counting over a plain toggle on DOWN.
     */
    private boolean wiredHeadset;
    /**
     * Wall-clock time of the last plug or noisy broadcast that was accepted, used for a 500 ms
     * debounce.
     */
    private static long lastPlugTime = 0;

    /**
     * Seeds the shared flag when the receiver is created. Bluetooth is queried only when no wired
     * headset is reported, and every new instance overwrites the static value.
     */
    public HeadsetControlReceiver() {
        try {
            AudioManager audio = (AudioManager) PlayerApp.getApplication().getSystemService(Context.AUDIO_SERVICE);
            headsetPlugged = audio.isWiredHeadsetOn();
            Log.d("HeadsetControlReceiver", "耳机初始化" + headsetPlugged);
        } catch (Exception e) {
            e.printStackTrace();
            headsetPlugged = false;
        }

        if (!headsetPlugged) {
            headsetPlugged = isBluetoothHeadsetConnected();
            Log.d("HeadsetControlReceiver", "蓝牙耳机初始化" + headsetPlugged);
        }
    }

    /**
     * Claims the media buttons for this receiver.
     */
    public static void enable(Context context) {
        Log.d("HeadsetControlReceiver", "enable headcontrol");
        setMediaButtonReceiver(context, true);
    }

    /**
     * enable only takes the media buttons. Unplugging (becoming noisy) and plugging reach only a
     * receiver registered at run time, so one is registered here for them.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(new HeadsetControlReceiver(), filter);
        enable(context);
    }

    /**
     * Looks up the AudioManager methods by name through reflection. Any failure, such as a missing
     * method or an invoke error, is swallowed, so the call may silently do nothing.
     */
    public static void setMediaButtonReceiver(Context context, boolean isEnable) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ComponentName myReceiver = new ComponentName(context, HeadsetControlReceiver.class);
            if (isEnable) {
                Method method = AudioManager.class.getMethod("registerMediaButtonEventReceiver", ComponentName.class);
                method.invoke(audioManager, myReceiver);
            } else {
                Method method = AudioManager.class.getMethod("unregisterMediaButtonEventReceiver", ComponentName.class);
                method.invoke(audioManager, myReceiver);
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("HeadsetControlReceiver", "onReceive:" + intent.getAction());
        if (intent == null) {
            return;
        }
        String action;
        KeyEvent event;
        // Every action, including the key and control broadcasts, is dropped until DownloadService
        // reports a connection.
        if (!DownloadService.isConnected()) {
            return;
        }
        action = intent.getAction();
        // On a Bluetooth connection change the state is recomputed from scratch. Only an actual
        // change calls the insert or remove handler.
        if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            boolean oldHeadsetPlugged = headsetPlugged;
            boolean wiredHeadsetOn = false;
            try {
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                wiredHeadsetOn = audio.isWiredHeadsetOn();
            } catch (Exception e) {
            }

            // A wired headset takes priority, and the Bluetooth profiles are then not queried.
            if (wiredHeadsetOn) {
                headsetPlugged = true;
            } else {
                headsetPlugged = isBluetoothHeadsetConnected();
            }

            if (headsetPlugged != oldHeadsetPlugged) {
                if (headsetPlugged) {
                    onHeadsetInserted();
                } else {
                    onHeadsetRemoved();
                }
            }
            abortBroadcast();
        } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) || AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {

            // Debounce: a plug or noisy broadcast within 500 ms of the last accepted one is
            // dropped without updating lastPlugTime. For example, with broadcasts at 1000, 1300
            // and 1600, the one at 1300 is dropped and the one at 1600 passes because it is 600 ms
            // after 1000. If the clock went backwards, the broadcast passes.
            long time = System.currentTimeMillis();
            if (lastPlugTime == 0) {
                lastPlugTime = time;
            } else {
                if (time - lastPlugTime < 500 && time > lastPlugTime) {
                    return;
                }
                lastPlugTime = time;
            }

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

                final boolean oldHeadsetPlugged = headsetPlugged;
                // A "state" extra of 1 means plugged, and the default of 4 counts as unplugged. An
                // active Bluetooth headset keeps the result true, so pulling a wired plug then
                // neither changes the state nor pauses.
                boolean isPlugged = (intent.getIntExtra("state", 4) == 1 || isBluetoothHeadsetConnected());
                if (isPlugged == oldHeadsetPlugged) {
                    return;
                }
                headsetPlugged = isPlugged;
                if (headsetPlugged) {
                    onHeadsetInserted();
                } else if (!headsetPlugged) {
                    Log.d("HeadsetControlReceiver", "耳机拔出");
                    onHeadsetRemoved();
                }
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                // The noisy broadcast acts only if a headset was recorded as plugged. It clears
                // the flag without checking Bluetooth.
                if (headsetPlugged) {// 由 已插入 到 未插入 状态
                    Log.d("HeadsetControlReceiver", "耳机拔出");
                    headsetPlugged = false;
                    onHeadsetRemoved();
                } else {
                    Log.d("HeadsetControlReceiver", "耳机拔出判断" + headsetPlugged + ",blueHeadset:" + isBluetoothHeadsetConnected());
                }
            }
            return;
        }

        else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            // Media keys are ignored while a call is ringing or active, meaning any state other
            // than idle.
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return;
            }

            final int callState = telephonyManager.getCallState();
            if (callState != TelephonyManager.CALL_STATE_IDLE) {
                Log.d("HeadsetControlReceiver", "calling");
                return;
            }

            try {
                // Cancelling and aborting stop receivers of an ordered broadcast further down the
                // chain from handling the same key. It is wrapped because aborting can throw.
                setResultCode(Activity.RESULT_CANCELED);
                abortBroadcast();
            } catch (Throwable e) {
            }

            event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            // Read before handleKeyEvent so that hook presses on a wired headset get click
            // counting.
            wiredHeadset = isWiredHeadsetConnected(context);

            handleKeyEvent(event);
        }
        else if (intent.getAction().equals("cn.zenrevik.player.imcs.action.MUSIC_CONTROL")) {
            // break — 跳转到switch 语句之后
            // return — 跳出了整个函数
            boolean handled = true;

            // Missing extras default to 0, which falls to the outer default case. The broadcast is
            // then left unconsumed.
            int event1 = intent.getIntExtra("extra_event", 0);
            int arg1 = intent.getIntExtra("extra_arg1", 0);

            // Event 8 is play control: arg1 1 calls play, 2 or 3 pause, and any other value
            // toggles. Event 4 cycles the play mode, 6 plays next and 7 plays previous.
            switch (event1) {

            // 播放控制
            case 8:

                switch (arg1) {

                case 1:
                    play();
                    break;

                default:

                    togglePlayPause();
                    break;
                case 2:
                case 3:

                    pause();
                    break;
                }
                break;

            // 切换播放模式
            case 4:

                // Cycles the modes 0 to 3, so mode 3 becomes 4 and wraps back to 0.
                int playMode = ModuleManager.getPlayControl().getPlayMode() + 1;
                if (playMode >= 4) {
                    playMode = 0;
                }
                ModuleManager.getPlayControl().setPlayMode(playMode);

                break;

            case 6:

                playNext();
                break;
            case 7:

                playPrevious();
                break;

            default:
                handled = false;
                break;
            }

            // Only a recognised event consumes the broadcast.
            if (handled) {
                try {
                    setResultCode(Activity.RESULT_CANCELED);
                    abortBroadcast();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * After a 900 ms delay it re-registers the media button receiver through MessageCenter, so the
     * buttons are routed back here once the headset is attached.
     */
    private void onHeadsetInserted() {
        Log.d("HeadsetControlReceiver", "耳机插入");
        MessageCenter.postDelayed(900, new MessageCenter.MessageTask() {

            @Override
            public void call() {
                HeadsetControlReceiver.enable(PlayerApp.getApplication());
            }
        });
    }

    /**
     * Errors from pause are printed and not rethrown, so onReceive carries on.
     */
    private void onHeadsetRemoved() {
        try {
            pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Play, pause, stop, next and previous act on ACTION_UP, while a non-wired hook or play/pause
     * key acts on DOWN.
     */
    private synchronized void handleKeyEvent(KeyEvent event) {

        ErrorReporter.report();

        int keycode = event.getKeyCode();
        int action = event.getAction();
        Log.d("HeadsetControlReceiver", "onKey: " + keycode + ", action: " + (action == KeyEvent.ACTION_DOWN ? "Down" : "Up"));
        long eventtime = event.getEventTime();

        lastKeyCode = keycode;
        switch (keycode) {
        case KeyEvent.KEYCODE_MEDIA_PLAY:
            if (action == KeyEvent.ACTION_UP) {
                play();
            }
            break;
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
            if (action == KeyEvent.ACTION_UP) {
                pause();
            }
            break;

        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // Click counting works as follows. A press counts when it is released within 250 ms of
            // its DOWN, and the first press schedules a task 900 ms later that reads the final
            // count. For example, short presses released at 100, 400 and 700 leave a count of 3
            // when the task runs at about 1000, so it plays the previous song.
            if (wiredHeadset) {
                // 统计连击次数：单击、双击、三击
                if (action == KeyEvent.ACTION_DOWN) {
                    if (!keyDown) {
                        firstClickTime = eventtime;
                        keyDown = true;
                    }
                } else if (action == KeyEvent.ACTION_UP) {
                    // An UP with no recorded DOWN, such as one left from before registration, is
                    // ignored.
                    if (!keyDown) {
                        return;
                    }
                    keyDown = false;
                    if (eventtime - firstClickTime <= 250) {
                        // More than 800 ms since the last counted press begins a new burst.
                        if (eventtime - lastClickTime > 800) {
                            clickCount = 0;
                        }
                        clickCount++;
                        lastClickTime = eventtime;
                        // Only the first press of a burst schedules the task, and later presses
                        // just raise the count that it reads.
                        if (clickCount == 1) {
                            MessageCenter.postDelayed(900, new MessageCenter.MessageTask() {

                                @Override
                                public void call() {
                                    if (clickCount > 2) {
                                        Log.d("HeadsetControlReceiver", "three click");
                                        playPrevious();
                                    } else if (clickCount == 2) {
                                        Log.d("HeadsetControlReceiver", "double click");
                                        playNext();
                                    } else if (clickCount == 1) {
                                        Log.d("HeadsetControlReceiver", "common click");
                                        togglePlayPause();
                                    }
                                    // Resetting here makes the next burst start from zero.
                                    clickCount = 0;
                                }
                            });
                        }
                    } else {
                        // A press held longer than 250 ms clears the burst and toggles at once.
                        // Any pending task then sees a count of 0 and does nothing.
                        clickCount = 0;
                        lastClickTime = eventtime;
                        togglePlayPause();
                    }
                }
            } else {
                // Without a wired headset, for example with a Bluetooth remote, there is no click
                // counting; each DOWN toggles.
                if (action == KeyEvent.ACTION_DOWN) {
                    togglePlayPause();
                }
            }
            break;
        case KeyEvent.KEYCODE_MEDIA_STOP:
            if (action == KeyEvent.ACTION_UP) {
                stop();
            }
            break;

        case KeyEvent.KEYCODE_MEDIA_NEXT:
            if (action == KeyEvent.ACTION_UP) {
                playNext();
            }
            break;

        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:

            if (action == KeyEvent.ACTION_UP) {
                playPrevious();
            }

            break;
        }
    }

    private void play() {
        ModuleManager.getPlayControl().togglePlayPause();
    }

    private void playPrevious() {
        ModuleManager.getPlayControl().playPrevious();
    }

    private void playNext() {

        ModuleManager.getPlayControl().playNext();
    }

    /**
     * Calls DownloadService.setNoRecoverPause before pausing the controller. This path runs for
     * pause keys, unplugging and control events 2 and 3.
     */
    private void pause() {
        DownloadService.getInstance().setNoRecoverPause();
        ModuleManager.getPlayControl().pause();
        
    }

    private void stop() {
        
        ModuleManager.getPlayControl().stop();
        
    }

    /**
     * While playing, it pauses the controller directly without the setNoRecoverPause flag.
     * Otherwise togglePlayPause starts or resumes playback.
     */
    private void togglePlayPause() {



        if (ModuleManager.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
            ModuleManager.getPlayControl().pause();
        } else
            ModuleManager.getPlayControl().togglePlayPause();
    }

    private boolean isWiredHeadsetConnected(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
    }

    /**
     * Returns true when the A2DP or HEADSET profile is in any state other than disconnected, so a
     * connection still in progress also counts.
     */
    @SuppressLint("NewApi")
    public static boolean isBluetoothHeadsetConnected() {
        int api = Build.VERSION.SDK_INT;

        // getProfileConnectionState needs API 11, so older systems report false.
        if (api < 11) {
            return false;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean isPlayer = false;
        boolean isOutputer = false;
        try {
            // A device without Bluetooth yields a null adapter. The resulting exception is caught,
            // and both flags stay false.
            isPlayer = adapter.getProfileConnectionState(BluetoothProfile.A2DP) != BluetoothProfile.STATE_DISCONNECTED;
            isOutputer = adapter.getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothProfile.STATE_DISCONNECTED;
        } catch (Throwable e) {
        }
        return isPlayer || isOutputer;
    }

}
