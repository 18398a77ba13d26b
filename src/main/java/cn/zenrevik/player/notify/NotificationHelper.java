/*
 * Builds and posts the player's single ongoing media notification. It has a compact and an
 * expanded custom layout, each carrying the track text, the play/pause state read from the play
 * control, album art and buttons wired to broadcast PendingIntents. The lazily created singleton
 * owns the system NotificationManager and a NotifyReceiver, which must be registered through
 * registerReceiver before button taps can reach playback. startForegroundNotification first shows
 * a placeholder, updateNotification reposts under the same id 100001, and dismissNotification
 * cancels that id. Before tinting, it inflates the platform's default notification layout to read
 * its text color and so decide whether the shade is dark.
 */
package cn.zenrevik.player.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.R;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.service.PlayProxy.Status;

import com.blankj.utilcode.util.DeviceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;

import java.util.LinkedList;

public class NotificationHelper {
    private final Context context;
    private NotificationManager notificationManager;

    /**
     * Serves both as the notification channel's visible name and as the title of the throwaway
     * notification that getTextColor inspects.
     */
    private static final CharSequence appName = "Boom音乐";

    /**
     * One receiver instance is kept so that unregisterReceiver removes exactly the object
     * registerReceiver added.
     */
    private final NotifyReceiver receiver = new NotifyReceiver();

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static NotificationHelper instance;

    /**
     * Builds the shared helper on the application context, so it does not hold on to any activity;
     * the second null check inside the lock stops two first calls that race from each building a
     * helper.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(PlayerApp.getApplication());
                }
            }
        }
        return instance;
    }


    /**
     * Returns null when builder.build() throws, and callers then skip posting. Art is requested
     * only after build, because the image targets need the finished Notification in order to
     * repost it.
     */
    @SuppressLint({"NewApi", "NewApi"})
    private Notification buildNotification(String picUrl, String songName,
                                           String artistAlbum, String message) {
        Notification notification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);

        // Each code selects a branch in PendingIntentFactory: open the app, previous, next,
        // play/pause or exit.
        PendingIntent openApp = PendingIntentFactory.createPendingIntent(
                131333, context);
        PendingIntent previous = PendingIntentFactory.createPendingIntent(
                131334, context);
        PendingIntent next = PendingIntentFactory.createPendingIntent(
                131335, context);
        PendingIntent pause = PendingIntentFactory.createPendingIntent(
                131336, context);
        PendingIntent exit = PendingIntentFactory.createPendingIntent(
                131343, context);

        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(songName);
        builder.setContentText(artistAlbum);
        if(!TextUtils.isEmpty(message)){
            builder.setTicker(message);
        }
        builder.setContentIntent(openApp);
        builder.setOngoing(true);

        RemoteViews smallViews = null;
        // Status is read once so that both layouts show the same play state and tag visibility.
        Status status = ModuleManager.getPlayControl().getStatus();
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            smallViews = new RemoteViews(context.getPackageName(),
                    R.layout.statusbar);
            smallViews.setTextViewText(R.id.trackname, songName);
            smallViews.setTextViewText(R.id.artistalbum, artistAlbum);
            // The tag shows only when a track has left the INIT and STOP states and an art URL is
            // present.
            if (Status.INIT != status && Status.STOP != status &&
                    !TextUtils.isEmpty(picUrl)) {
                smallViews.setViewVisibility(R.id.kw_tag, View.VISIBLE);
            } else {
                smallViews.setViewVisibility(R.id.kw_tag, View.GONE);
            }

            if (Status.PLAYING == status) {
                smallViews.setImageViewResource(R.id.playpause,
                        R.drawable.nowplaypause_hightcolor_normal);
            } else {
                smallViews.setImageViewResource(R.id.playpause,
                        R.drawable.nowplayplay_hightcolor_normal);
            }

            // A light shade gets black icons and text; the background is made transparent on
            // devices whose manufacturer name contains the checked string, and white on all
            // others.
            if (!isDarkBackground(context)) {
                smallViews.setInt(R.id.playpause, "setColorFilter", Color.BLACK);
                smallViews.setInt(R.id.next, "setColorFilter", Color.BLACK);
                smallViews.setInt(R.id.notification_exit_button, "setColorFilter", Color.BLACK);
                smallViews.setInt(R.id.trackname, "setTextColor", Color.BLACK);
                smallViews.setInt(R.id.artistalbum, "setTextColor", Color.BLACK);
                if (DeviceUtils.getManufacturer() != null && DeviceUtils.getManufacturer().toLowerCase().contains("xiaomi")) {
                    smallViews.setInt(R.id.notificationbg, "setBackgroundColor", Color.TRANSPARENT);
                } else {
                    smallViews.setInt(R.id.notificationbg, "setBackgroundColor", Color.WHITE);
                }
            }

            smallViews.setOnClickPendingIntent(R.id.playpause, pause);
            smallViews.setOnClickPendingIntent(R.id.next, next);
            smallViews.setOnClickPendingIntent(R.id.notification_exit_button, exit);
            builder.setContent(smallViews);
            builder.setContentIntent(openApp);
        }

        // Channel creation is repeated on every build, but posting with an existing id reuses that
        // channel instead of adding another.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("cn.zenrevik.boom", appName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        builder.setChannelId("cn.zenrevik.boom");
        try {
            notification = builder.build();

            if (smallViews != null) {
                if (TextUtils.isEmpty(picUrl)) {
                    smallViews.setImageViewBitmap(R.id.albumart,
                            loadBitmap(context.getResources(),
                                    R.drawable.notification_default_music_pic));
                } else {
                    // When Glide delivers the bitmap, the target sets it on these views and
                    // re-notifies with id 100001, which must match the id used by notify and
                    // startForeground, or a second notification would appear.
                    NotificationTarget imageTarget = new NotificationTarget(
                            context, R.id.albumart, smallViews,
                            notification, 100001);
                    Glide.with(context.getApplicationContext())
                            .asBitmap()
                            .load(picUrl)
                            .into(imageTarget);
                }

            }
        } catch (Exception e) {
            return null;
        }

        // The expanded layout adds a previous button that the compact one lacks. It is attached to
        // the already built object the image targets hold, so a late art load reposts with it too.
        if (Build.VERSION.SDK_INT >= 16) {
            RemoteViews bigViews = new RemoteViews(context.getPackageName(),
                    R.layout.big_statusbar);
            if (TextUtils.isEmpty(picUrl)) {
                bigViews.setImageViewBitmap(R.id.albumart,
                        loadBitmap(context.getResources(),
                                R.drawable.notification_default_music_pic));
            } else {
                NotificationTarget imageTarget = new NotificationTarget(
                        context, R.id.albumart, bigViews,
                        notification, 100001);
                Glide.with(context.getApplicationContext())
                        .asBitmap()
                        .load(picUrl)
                        .into(imageTarget);
            }
            bigViews.setTextViewText(R.id.trackname, songName);
            bigViews.setTextViewText(R.id.artistalbum, artistAlbum);

            if (Status.INIT != status && Status.STOP != status &&
                    !TextUtils.isEmpty(picUrl)) {
                bigViews.setViewVisibility(R.id.kw_tag, View.VISIBLE);
            } else {
                bigViews.setViewVisibility(R.id.kw_tag, View.GONE);
            }

            if (Status.PLAYING == status) {
                bigViews.setImageViewResource(R.id.playpause,
                        R.drawable.nowplaypause_hightcolor_normal);
            } else {
                bigViews.setImageViewResource(R.id.playpause,
                        R.drawable.nowplayplay_hightcolor_normal);
            }

            if (!isDarkBackground(context)) {
                bigViews.setInt(R.id.trackname, "setTextColor", Color.BLACK);
                bigViews.setInt(R.id.artistalbum, "setTextColor", Color.BLACK);
                bigViews.setInt(R.id.prev, "setColorFilter", Color.BLACK);
                bigViews.setInt(R.id.playpause, "setColorFilter", Color.BLACK);
                bigViews.setInt(R.id.next, "setColorFilter", Color.BLACK);
                bigViews.setInt(R.id.notification_exit_button, "setColorFilter", Color.BLACK);
                if (DeviceUtils.getManufacturer() != null && DeviceUtils.getManufacturer().toLowerCase().contains("xiaomi")) {
                    bigViews.setInt(R.id.notificationbg, "setBackgroundColor", Color.TRANSPARENT);
                } else {
                    bigViews.setInt(R.id.notificationbg, "setBackgroundColor", Color.WHITE);
                }
            }

            bigViews.setOnClickPendingIntent(R.id.prev, previous);
            bigViews.setOnClickPendingIntent(R.id.playpause, pause);
            bigViews.setOnClickPendingIntent(R.id.next, next);
            bigViews.setOnClickPendingIntent(R.id.notification_exit_button, exit);
            notification.bigContentView = bigViews;
            // This block dereferences notification, which is non-null here only because a failed
            // build already returned.
            notification.contentIntent = openApp;
        }

        return notification;
    }


    private void cancelNotification(int tag) {
        notificationManager.cancel(tag);
    }

    /**
     * Tries to decode; on OutOfMemoryError it requests a collection and retries once, and returns
     * null if the retry also fails.
     */
    private Bitmap loadBitmap(Resources res, int resId) {
        try {
            return decodeBitmap(res, resId);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                return decodeBitmap(res, resId);
            } catch (OutOfMemoryError e1) {
                return null;
            }
        }
    }

    /**
     * Returns null when decoding fails or runs out of memory.
     */
    private Bitmap decodeBitmap(Resources res, int resId) {
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeResource(res, resId);
        } catch (OutOfMemoryError e) {
        }
        return b;
    }

    /**
     * These actions are the same ones PendingIntentFactory broadcasts, so each notification button
     * reaches NotifyReceiver.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.boom.next");
        filter.addAction("cn.boom.pre");
        filter.addAction("cn.boom.playing");
        filter.addAction("cn.boom.app.exit");
        context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    /**
     * Ignores a null service. The placeholder has no art, the app name as title, an empty artist
     * line and the default ticker; a failure in startForeground is logged and not rethrown.
     */
    public void startForegroundNotification(Service service) {
        if (service == null) {
            return;
        }
        Notification updateNotification = buildNotification(null, "Boom音乐", "",
                "Boom音乐 10秒撞见好音乐！");
        if (updateNotification != null) {
            try {
                service.startForeground(100001,
                        updateNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty message falls back to the default ticker. A null music gives blank title and artist
     * and ignores picUrl. If the build fails, the notification already shown stays unchanged.
     */
    public void updateNotification(Music music, String picUrl, String message) {
        if (TextUtils.isEmpty(message)) {
            message = "Boom音乐 10秒撞见好音乐！";
        }
        Notification updateNotification = null;
        if (music == null) {
            updateNotification = buildNotification(null, "", "", message);
        } else {
            updateNotification = buildNotification(picUrl, music.getName(),
                    music.getSonger(), message);
        }
        if (updateNotification == null) {
            return;
        }
        notificationManager.notify(100001, updateNotification);
    }

    public void dismissNotification() {
        cancelNotification(100001);
    }

    /**
     * The shade counts as dark when its default text color is not close to black. For example, if
     * getTextColor fails and returns 0, that becomes opaque black at distance 0, so it is not dark
     * and black tinting is used.
     */
    public static boolean isDarkBackground(@NonNull Context context) {
        return !isColorSimilar(Color.BLACK, getTextColor(context));
    }

    /**
     * Builds a title-only notification and inflates its content layout, taking the color from the
     * title view or, failing that, from a tree search. Below API 24 contentView is set by build;
     * from 24 on it can be null and is recreated through recoverBuilder. Returns 0 on any failure.
     */
    public static int getTextColor(@NonNull Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(appName);
        Notification notification = null;
        try {
            notification = builder.build();
        } catch (Exception e) {
            return 0;
        }

        RemoteViews contentView = notification.contentView;
        if (contentView == null && Build.VERSION.SDK_INT >= 24) {
            contentView = Notification.Builder.recoverBuilder(context, notification).createContentView();
        }
        if (contentView == null) {
            return 0;
        }
        int layoutId = contentView.getLayoutId();

        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId,
                null, false);

        int textColor = 0;
        if (viewGroup.findViewById(android.R.id.title) != null) {
            textColor = ((TextView) viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
        } else {
            textColor = findTextColor(viewGroup);
        }
        return textColor;
    }

    /**
     * OR with Color.BLACK forces full alpha so that only RGB is compared. Black against white
     * gives sqrt(3·255²) ≈ 441.7, which is not similar; black against 0x555555 gives sqrt(3·85²) ≈
     * 147.2, which is below 180 and so similar.
     */
    private static boolean isColorSimilar(int color1, int color2) {
        int baseColor = Color.BLACK | color1;
        int simpleColor = Color.BLACK | color2;
        int baseRed = Color.red(baseColor);
        int baseGreen = Color.green(baseColor);
        int baseBlue = Color.blue(baseColor);

        int simpleRed = Color.red(simpleColor);
        int simpleGreen = Color.green(simpleColor);
        int simpleBlue = Color.blue(simpleColor);

        double distance =
                Math.sqrt((baseRed - simpleRed) * (baseRed - simpleRed) + (baseGreen - simpleGreen) *
                        (baseGreen - simpleGreen) + (baseBlue - simpleBlue) * (baseBlue - simpleBlue));
        return distance < 180d;
    }

    /**
     * Breadth-first walk over nested groups. Any TextView whose color is not -1 (opaque white)
     * overwrites the result, so the last one visited wins; with none found the result is 0.
     */
    private static int findTextColor(@NonNull ViewGroup viewGroup) {
        int color = 0;
        LinkedList<ViewGroup> viewLinkedList = new LinkedList<>();
        viewLinkedList.add(viewGroup);
        while (viewLinkedList.size() > 0) {
            ViewGroup firstViewGroup = viewLinkedList.getFirst();
            for (int i = 0; i < firstViewGroup.getChildCount(); i++) {
                if (firstViewGroup.getChildAt(i) instanceof ViewGroup) {
                    viewLinkedList.add((ViewGroup) firstViewGroup.getChildAt(i));
                } else if (firstViewGroup.getChildAt(i) instanceof TextView) {
                    if (((TextView) firstViewGroup.getChildAt(i)).getCurrentTextColor() != -1) {
                        color = ((TextView) firstViewGroup.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            // remove(Object) drops the first equal element, which is the head just processed.
            viewLinkedList.remove(firstViewGroup);
        }
        return color;
    }

}
