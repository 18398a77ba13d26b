/*
 * Mirrors the player's state onto the system lock screen through a RemoteControlClient while the
 * service runs. onCreate takes audio focus and registers HeadsetControlReceiver for media buttons.
 * It also registers a RemoteControlClient whose buttons are broadcast to that receiver, fills in
 * the current song if one is playing, and attaches a play-control observer. The observer turns
 * play, pause, continue and stop events into playback states, and the start of a new song also
 * triggers an asynchronous Glide artwork load that writes the title, album, artist, duration and
 * picture. onDestroy undoes each of these registrations.
 */
package cn.zenrevik.player.lockscreen.milock;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.R;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.callback.impl.PlayControlObserver;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.playcontrol.HeadsetControlReceiver;
import cn.zenrevik.player.playcontrol.PlayController;
import cn.zenrevik.service.PlayProxy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MiLockService extends Service {

    private AudioManager audioManager;

    /**
     * Names HeadsetControlReceiver. It is used both to register for media-button events and as the
     * target of the client's PendingIntent, and onDestroy unregisters it.
     */
    private ComponentName mediaButtonReceiver;

    /**
     * Created in setupMediaControls. Every observer callback and updateMetadata dereference it, so
     * it must exist before the observer is attached.
     */
    private RemoteControlClient remoteClient;

    @Override
    public void onCreate() {
        // Must run first, because it assigns playController and remoteClient, which the next lines
        // use.
        setupMediaControls();
        // The service can start in the middle of a song, so the current song and the PLAYING state
        // are pushed here rather than waiting for the next play event.
        if (PlayProxy.Status.PLAYING == playController.getStatus()) {
            updateCurrentMusic();
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }
        // Attached only after setup, so no callback can find remoteClient still null.
        MessageCenter.attach(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so the service runs only while it is started.
        return null;
    }


    public MiLockService() {
    }

    private PlayController playController;

    AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * Setup order matters: the receiver component must exist before it is registered and before
     * the broadcast intent targets it, and the client must be registered before its flags and
     * states are set.
     */
    private void setupMediaControls() {
        playController = ModuleManager.getPlayControl();
        mediaButtonReceiver = new ComponentName(getPackageName(), HeadsetControlReceiver.class.getName());
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int i) {
            }
        };

        // Requests lasting focus on the music stream; focus changes reach a listener that does
        // nothing with them.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        // Build a PendingIntent for the media button event
        Intent buttonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonIntent.setComponent(mediaButtonReceiver);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, buttonIntent, 0);

        // Because the client is built from the media-button broadcast, presses on the lock screen
        // arrive at HeadsetControlReceiver as ACTION_MEDIA_BUTTON intents.
        remoteClient = new RemoteControlClient(mediaPendingIntent);
        audioManager.registerRemoteControlClient(remoteClient);

        // These flags choose which buttons the lock screen offers: previous, play, play/pause,
        // pause and next.
        remoteClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
    }

    @Override
    public void onDestroy() {
        Log.i("MiLockService", "MiLockService [onDestroy]");
        // STOPPED is set before the client is unregistered, so the last state the lock screen
        // receives is stopped.
        remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        audioManager.unregisterRemoteControlClient(remoteClient);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        audioManager.abandonAudioFocus(focusListener);
        MessageCenter.detach(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    /**
     * With no current song, nothing is written and the metadata shown stays as it was.
     */
    private void updateCurrentMusic() {
        Music mCurMusic = playController.getCurMusic();
        if (null != mCurMusic) {
            updateMetadata(mCurMusic);
        }
    }

    /**
     * Maps play events to lock-screen states. Only onRealPlay refreshes the metadata; pause,
     * continue and stop change only the state.
     */
    private PlayControlObserver playControlObserver = new PlayControlObserver() {
        @Override
        public void onRealPlay() {
            Log.i("MiLockService", "MiLockService [IPlayControlObserver_RealPlay] ");
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            updateCurrentMusic();
        }

        @Override
        public void onPause() {
            Log.i("MiLockService", "MiLockService [IPlayControlObserver_Pause]");
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }

        @Override
        public void onContinue() {
            Log.i("MiLockService", "MiLockService [IPlayControlObserver_Continue]");
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }

        @Override
        public void onPlayStop(Music music, int i, int i2, boolean z) {
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
    };

    /**
     * Runs asynchronously. Nothing is written until the artwork load either completes or fails, so
     * the text appears with that delay.
     */
    private void updateMetadata(final Music music) {
        Log.i("MiLockService", "MiLockService name :" + music.getName());

        Glide.with(PlayerApp.getApplication()).asBitmap().load(music.getAlbumPic()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                // editMetadata(true) starts from empty, so no field from the previous song
                // survives this edit.
                RemoteControlClient.MetadataEditor editor = remoteClient.editMetadata(true);
                editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, music.getName());
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, music.getAlbum());
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, music.getArtist());
                editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, music.getDuration());
                // The artwork is added only when the loaded bitmap is still usable; otherwise the
                // song goes out with its text alone.
                if (resource != null && !resource.isRecycled()) {
                    editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, resource);
                }
                editor.apply();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable placeholder) {
                super.onLoadFailed(placeholder);
                RemoteControlClient.MetadataEditor editor = remoteClient.editMetadata(true);
                editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, music.getName());
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, music.getAlbum());
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, music.getArtist());
                editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, music.getDuration());
                // The bundled default picture is used only when the failure hands in a non-null
                // placeholder; with null, the song goes out without artwork.
                if (placeholder != null) {
                    editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, BitmapFactory.decodeResource(
                            MiLockService.this.getResources(), R.drawable.notification_default_music_pic));
                }
                editor.apply();
            }
        });
    }

}
