/*
 * Keeps its own stack of ActivityControllers. After every action, settle runs the main looper,
 * opens each activity the app started (or routes the intent to a running singleTask activity),
 * destroys finished activities and gives texture views a surface. start clears what earlier
 * drivers left in static state (their activities, EventBus subscribers and MessageCenter
 * observers). It then starts the StubServer, grants permissions, sets up storage, an encoder and
 * the player services, and launches SplashActivity. Static helpers build the device's side: a
 * media store provider, camera pictures and videos, and a MediaInfoProvider that takes each
 * source's length from a WAV header or from DeviceMedia.
 */
package cn.zenrevik.boom;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.jzvd.JZMediaManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Service;

import cn.zenrevik.boom.http.UrlCodec;
import cn.zenrevik.boom.ui.main.SplashActivity;
import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.notify.NotificationHelper;
import cn.zenrevik.player.playcontrol.HeadsetControlReceiver;
import cn.zenrevik.service.connection.LocalConnection;
import cn.zenrevik.service.connection.RemoteConnection;
import cn.zenrevik.service.local.LocalService;
import cn.zenrevik.service.remote.RemoteService;
import cn.zenrevik.stubserver.StubServer;

/**
 * Drives the app under Robolectric as a person would: starts it from its launcher activity,
 * follows the activities it starts, taps, types, goes back, waits, takes screenshots and reads
 * the texts on screen. Used by the launcher and by the tests.
 */
public class AppDriver {

    /**
     * Created once and shared by every driver; the app finds it through the boom.server system
     * property.
     */
    private static StubServer server;

    /** A frame of up to 1920 x 1080 in YUV 4:2:0. */
    private static final int FRAME_BYTES = 1920 * 1080 * 3 / 2;

    /**
     * The last entry is the current activity; open pushes entries and settle pops finished ones.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /**
     * The activities of the drivers before this one: the app's singletons (the event bus, the
     * player's observers) outlive a test, so a new start first closes what the last one left open.
     */
    private static final List<ActivityController<? extends Activity>> earlier = new ArrayList<>();

    /** The texture views that were given a surface. */
    private final Set<TextureView> surfaced = Collections.newSetFromMap(new WeakHashMap<TextureView, Boolean>());

    /**
     * Starts the stand-in server once and points the app's hosts at it (the boom.server setting);
     * returns its base URL.
     */
    public static synchronized String startServer() throws Exception {
        // The method is synchronized and null-checked, so concurrent callers start a single
        // server.
        if (server == null) {
            server = new StubServer();
            System.setProperty("boom.server", server.start());
            server.setBodyKey(UrlCodec.getKey());
        }
        // Later calls return the URL of the server the first call started.
        return System.getProperty("boom.server");
    }

    /** The running stand-in server (null before startServer), for tests that check what it stored. */
    public static synchronized StubServer server() {
        return server;
    }

    /** Starts the app from its launcher activity, the user having granted what it asks for. */
    public AppDriver start() throws Exception {
        // Earlier activities are closed newest first, as a back stack unwinds; each may throw
        // because it is already destroyed.
        for (int i = earlier.size() - 1; i >= 0; i--) {
            try {
                earlier.get(i).pause().stop().destroy();
            } catch (Throwable ignored) {
                // already gone, or it fails on the way out (a page's Glide requests unregister a
                // receiver of an earlier Robolectric application): the new start goes on
            }
        }
        // The list is cleared so those controllers are never closed twice.
        earlier.clear();
        // what those left on the default EventBus (activities, pages) leaves it too
        EventBus bus = EventBus.getDefault();
        // EventBus offers no list of its subscribers, so its private typesBySubscriber map is read
        // by reflection. The keys are copied first, because unregister changes that map during the
        // loop.
        java.lang.reflect.Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((java.util.Map<?, ?>) subscribers.get(bus)).keySet())) {
            if (ofAPage(subscriber)) {
                bus.unregister(subscriber);
            }
        }
        // and so do the player's observers (MessageCenter) that those made
        java.lang.reflect.Field observers = MessageCenter.class.getDeclaredField("observers");
        observers.setAccessible(true);
        // observers is a static field, so it is read with get(null). Its lists are edited while
        // the map's lock is held.
        Map<?, List<Object>> lists = (Map<?, List<Object>>) observers.get(null);
        synchronized (lists) {
            for (List<Object> list : lists.values()) {
                list.removeIf(AppDriver::ofAPage);
            }
        }
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted up front, so no permission prompt
        // interrupts the run.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // a video encoder as a device has one, taking whole frames (Robolectric's takes 512 bytes)
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME_BYTES, FRAME_BYTES,
                (in, out) -> out.put(in)));
        // The services are registered before the first activity is built, so its bindService calls
        // already resolve.
        playerServices(app);
        open(Robolectric.buildActivity(SplashActivity.class, launcherIntent(app)));
        // animations off, a device's setting (set once the first window has taken the window
        // manager's scale): Robolectric runs an animation's frames at once, moving the clock on
        // by its length, so the mini player's spinning cover would end each song at a stroke
        ValueAnimator.setDurationScale(0f);
        return this;
    }

    /** Whether the object is an activity or a page, or one made inside one (an inner class's). */
    private static boolean ofAPage(Object o) {
        // Checks the object itself first, then any outer instance it holds.
        if (o instanceof Activity || o instanceof android.support.v4.app.Fragment) {
            return true;
        }
        // An inner class keeps its outer instance in a synthetic field whose name starts with
        // this$. Such a field typed as an Activity or a Fragment, on the class or any superclass,
        // marks the object as belonging to a page.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getName().startsWith("this$") && (Activity.class.isAssignableFrom(f.getType())
                        || android.support.v4.app.Fragment.class.isAssignableFrom(f.getType()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The player's bound services as the system would give them: Robolectric creates no service
     * for bindService, so LocalService and RemoteService are created here and their binders
     * registered for the intents the connections bind with (service/connection); the media player
     * reads each data source as a device's player does (mediaInfo).
     */
    public static void playerServices(Application app) {
        if (PlayerApp.getApplication() != app) {
            // Robolectric makes a new application for each test while the player's singletons
            // stay from the first: the receivers PlayerApp.init registered once are registered again.
            NotificationHelper.getInstance().registerReceiver();
            HeadsetControlReceiver.register(app);
        }
        // ShadowMediaPlayer calls mediaInfo for each data source it is given, to learn its length
        // and scheduled info events.
        ShadowMediaPlayer.setMediaInfoProvider(AppDriver::mediaInfo);
        // The null entry in the actions also registers the intent with no action, so a bind that
        // names only the class also reaches the service.
        bind(app, Robolectric.setupService(LocalService.class), LocalService.class, null, LocalConnection.ACTION_LOCAL_INTERFACE);
        bind(app, Robolectric.setupService(RemoteService.class), RemoteService.class, null, RemoteConnection.ACTION_REMOTE_INTERFACE);
    }

    /** Length the media player gives a source whose own it can't read (neither a WAV file nor a video of the device). */
    public static final int MEDIA_MILLIS = 10_000;

    /**
     * What a device's player reads of a data source: its length, and for a video the info that its
     * first frame shows (MEDIA_INFO_VIDEO_RENDERING_START) once it plays. A video of the device
     * (DeviceMedia: the camera's and those the app wrote, these also by their bytes, as the server
     * serves them back or a cache keeps them) has its own length; a WAV file's (the stand-in
     * server's songs and clips, the make pages' cuts) comes from its header, over HTTP or from the
     * file; any other source has MEDIA_MILLIS.
     */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String address = ReflectionHelpers.getField(source, "dataSource");
        String path = address == null ? null : address.replaceFirst("^file://", "");
        // A source DeviceMedia does not know by path (millis < 0) is read. Its first 4096 bytes
        // are tried as a WAV header; failing that, the whole source is read and mapped back to a
        // known path by DeviceMedia.written.
        if (path != null && DeviceMedia.millis(path) < 0) {
            byte[] head = readSource(path, 4096);
            int millis = head == null ? 0 : wavMillis(head, head.length);
            if (millis > 0) {
                // The second argument is the preparation delay in ms that Robolectric's player
                // waits before it reports prepared.
                return new ShadowMediaPlayer.MediaInfo(millis, 10);
            }
            byte[] whole = head == null ? null : readSource(path, Integer.MAX_VALUE);
            path = whole == null ? null : DeviceMedia.written(whole);
        }
        int video = path == null ? -1 : DeviceMedia.millis(path);
        // Example: an unknown URL gets MEDIA_MILLIS, that is 10000 ms, and no info events; a
        // DeviceMedia video gets its own length.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(video >= 0 ? video : MEDIA_MILLIS, 10);
        if (video >= 0 && DeviceMedia.pictured(path)) {
            // at 1 ms of playing (Robolectric's player sends an event only once past its time)
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
        return info;
    }

    /**
     * Up to max bytes from the start of an HTTP address (asked for as a Range, which the app's
     * video cache passes on without keeping) or of a file's path; null when it can't be read.
     */
    private static byte[] readSource(String address, int max) {
        try (InputStream in = openSource(address, max)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The read stops at max bytes or at end of stream, since read returns -1 there;
            // Math.min keeps the total at most max. For max 4096 a single read asks for 4096
            // bytes, not the buffer's 8192.
            for (int read; out.size() < max && (read = in.read(buffer, 0, Math.min(buffer.length, max - out.size()))) > 0; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static InputStream openSource(String address, int max) throws IOException {
        if (address.startsWith("http://") || address.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // For max 4096 this asks for bytes=0-4095; with no limit, the open range bytes=0- asks
            // for the whole body. The 2000 ms timeouts make an unreachable address fail quickly.
            connection.setRequestProperty("Range", "bytes=0-" + (max == Integer.MAX_VALUE ? "" : String.valueOf(max - 1)));
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            return connection.getInputStream();
        }
        return new FileInputStream(address);
    }

    /** The length in ms of the sound of the WAV file these bytes begin (its fmt and data chunks), or 0. */
    private static int wavMillis(byte[] bytes, int length) {
        ByteBuffer in = ByteBuffer.wrap(bytes, 0, length).order(ByteOrder.LITTLE_ENDIAN);
        // At least 12 bytes are needed to hold the two tags, at offsets 0 and 8.
        if (length < 12 || in.getInt(0) != 0x46464952 || in.getInt(8) != 0x45564157) {   // RIFF, WAVE
            return 0;
        }
        int bytesPerSecond = 0;
        // Each chunk has an 8-byte header (id, size) and a body padded to an even length. A chunk
        // at 12 with size 16 puts the next chunk at 36; with size 17 it is at 38.
        for (int at = 12; at + 8 <= length; ) {
            int id = in.getInt(at), size = in.getInt(at + 4);
            // A size past the int range reads as negative and ends the walk, so the position never
            // moves backwards.
            if (size < 0) {
                return 0;
            }
            // at + 20 <= length makes sure the byte-rate field at at + 16 lies within the bytes
            // read.
            if (id == 0x20746d66 && at + 20 <= length) {                                    // fmt
                bytesPerSecond = in.getInt(at + 16);
            } else if (id == 0x61746164) {                                                 // data
                // The size is taken as unsigned, times 1000, divided by the byte rate; for
                // example, 441000 bytes at 88200 bytes per second gives 5000 ms. A data chunk met
                // before fmt gives 0.
                return bytesPerSecond > 0 ? (int) ((size & 0xffffffffL) * 1000 / bytesPerSecond) : 0;
            }
            at += 8 + size + (size & 1);
        }
        return 0;
    }

    /**
     * A picture of the device's camera, as its media store knows it: a PNG of one colour in
     * DCIM/Camera and its row in MediaStore.Images (the pickers list their folders only when there
     * is a picture). Returns its path.
     */
    public static String localPicture(String name, int width, int height, int argb) throws IOException {
        File file = cameraFile(name);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel gets the one colour; the PNG is written at quality 100.
        picture.eraseColor(argb);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.ORIENTATION, 0);
        addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, row);
        return file.getPath();
    }

    /**
     * A video of the device's camera, as its media store and media decoders know it: the file in
     * DCIM/Camera, its row in MediaStore.Video and what the decoders read of it (DeviceMedia).
     * Returns its path.
     */
    public static String localVideo(String name, int millis, int width, int height, int argb) throws IOException {
        File file = cameraFile(name);
        // The bytes differ for every path, so DeviceMedia can recognise a later copy of this video
        // by its content.
        byte[] sample = videoSample(file.getPath());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(sample);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DURATION, millis);
        row.put(MediaStore.Video.Media.WIDTH, width);
        row.put(MediaStore.Video.Media.HEIGHT, height);
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, row);
        // Registered after the file and its row exist, with the same bytes that were written.
        DeviceMedia.cameraVideo(file.getPath(), sample, millis, width, height, argb);
        return file.getPath();
    }

    private static File cameraFile(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        return file;
    }

    /** Inserts the file's row (with the columns given) as the media scanner does, in the bucket Camera. */
    private static void addToMediaStore(Uri table, File file, ContentValues row) {
        Application app = RuntimeEnvironment.getApplication();
        // A new provider is made and registered whenever Robolectric's application changes, so
        // each test starts with empty tables.
        if (mediaStore == null || mediaStore.app != app) {
            mediaStore = new MediaStoreRows(app);
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        }
        // The id is one more than the table's row count, so ids count from 1 in each table; the
        // second video inserted gets 2.
        row.put(MediaStore.MediaColumns._ID, mediaStore.rows(table).size() + 1);
        row.put(MediaStore.Images.ImageColumns.BUCKET_ID, 1);
        row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "Camera");
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        app.getContentResolver().insert(table, row);
    }

    /** The bytes of a test video's samples (and of its file): no WAV, nor any picture. */
    private static byte[] videoSample(String path) {
        return ("video " + path).getBytes(StandardCharsets.UTF_8);
    }

    private static MediaStoreRows mediaStore;

    /**
     * The device's media store as the pickers query it: each table (pictures, videos) its rows as
     * inserted, all of them for any query, in the order inserted.
     */
    private static final class MediaStoreRows extends ContentProvider {
        /**
         * Kept so that addToMediaStore can tell when a new application needs a new provider.
         */
        final Application app;
        private final java.util.Map<Uri, List<ContentValues>> tables = new java.util.HashMap<>();

        MediaStoreRows(Application app) {
            this.app = app;
        }

        synchronized List<ContentValues> rows(Uri table) {
            // An unknown table is created empty, so a query of it returns an empty cursor instead
            // of failing.
            return tables.computeIfAbsent(table, t -> new ArrayList<>());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The selection, its args and sortOrder are not applied; a projected column that a row
            // lacks comes back as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows(uri)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // A copy is stored, so later changes to the caller's ContentValues leave the row
            // unchanged.
            rows(uri).add(new ContentValues(values));
            return Uri.withAppendedPath(uri, String.valueOf(values.getAsInteger(MediaStore.MediaColumns._ID)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * One registration is made per action, each with its own deferred binder.
     */
    private static void bind(Application app, Service service, Class<?> cls, String... actions) {
        ComponentName name = new ComponentName(app, cls);
        for (String action : actions) {
            Intent intent = new Intent(app, cls).setAction(action);
            // The service is wrapped in BindOnUse, so its onBind waits until a client first uses
            // the binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, new BindOnUse(service, intent));
        }
    }

    /**
     * The binder a bind gets: the service's onBind runs when the client first looks at it (in its
     * onServiceConnected), as the system calls onBind when the first client binds.
     */
    private static final class BindOnUse extends Binder {
        private final Service service;
        private final Intent intent;
        private IBinder bound;

        BindOnUse(Service service, Intent intent) {
            this.service = service;
            this.intent = intent;
        }

        /**
         * Synchronized, so onBind runs only once however many clients or threads use the binder;
         * later calls get the cached binder.
         */
        private synchronized IBinder bound() {
            if (bound == null) {
                bound = service.onBind(intent);
            }
            return bound;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // A client in the same process gets the service's local interface straight from the
            // real binder.
            return bound().queryLocalInterface(descriptor);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any remote-style call is passed through to the service's binder unchanged.
            return bound().transact(code, data, reply, flags);
        }
    }

    private static Intent launcherIntent(Application app) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(app, SplashActivity.class.getName());
        return intent;
    }

    private void open(ActivityController<? extends Activity> controller) {
        // The controller also goes into earlier, so the next driver's start closes it.
        stack.add(controller);
        earlier.add(controller);
        controller.setup();
        settle();
    }

    /**
     * Runs the main looper, opens the activities that were started and drops the finished ones. An
     * intent for a singleTask activity that runs goes to that instance, as a device hands it on: the
     * activities above it finish, and it is paused, gets the intent (onNewIntent) and resumes.
     */
    @SuppressWarnings("unchecked")
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // The loop runs until no started intent is left; an activity opened here may start more,
        // and open's own settle handles those.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(next, 0);
            if (resolved == null) {
                throw new IllegalStateException("no activity " + next);
            }
            ActivityInfo info = resolved.activityInfo;
            int running = -1;
            // There is no break, so the last match wins; the topmost instance of that class is the
            // one found.
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass().getName().equals(info.name)) {
                    running = i;
                }
            }
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && running >= 0) {
                // Example: with a stack of Main, A and B and an intent for a singleTask Main at
                // index 0, B and then A are destroyed, and Main is paused, given the intent and
                // resumed.
                while (stack.size() > running + 1) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                stack.get(running).pause().newIntent(next).resume();
                shadowOf(Looper.getMainLooper()).idle();
                continue;
            }
            try {
                open(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), next));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no activity " + next, e);
            }
        }
        // The walk runs from the top down, and the last remaining activity is never removed even
        // when it is finishing, so current() always has an activity to return.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing() && stack.size() > 1) {
                stack.remove(i).pause().stop().destroy();
            }
        }
        // The media handler thread's looper runs first, so the prepare it does there completes;
        // the main looper then runs the callbacks that prepare posted back.
        if (giveSurfaces(root())) {
            // the video player prepares on its own thread once it has a surface
            shadowOf(JZMediaManager.instance().mMediaHandlerThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Robolectric composes no surfaces: each texture view on screen gets one, as a device's
     * compositor gives it, so that its listener (a video player) goes on. Says whether any did.
     */
    private boolean giveSurfaces(View view) {
        boolean given = false;
        // Only attached views not yet in the weak set get a surface, so each view gets exactly
        // one.
        if (view instanceof TextureView && view.isAttachedToWindow() && !surfaced.contains(view)) {
            TextureView.SurfaceTextureListener listener = ((TextureView) view).getSurfaceTextureListener();
            if (listener != null) {
                surfaced.add((TextureView) view);
                // The surface is reported at the view's current width and height.
                listener.onSurfaceTextureAvailable(new SurfaceTexture(false), view.getWidth(), view.getHeight());
                given = true;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The |= visits every child, so a surface found early does not stop the walk.
                given |= giveSurfaces(group.getChildAt(i));
            }
        }
        return given;
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** The page on top of the current activity's fragment stack. */
    public android.support.v4.app.Fragment page() {
        List<android.support.v4.app.Fragment> all =
                ((android.support.v4.app.FragmentActivity) current()).getSupportFragmentManager().getFragments();
        // getFragments lists the fragments in the manager's order and the last one is taken; an
        // activity with no fragments makes this throw.
        return all.get(all.size() - 1);
    }

    public View root() {
        return current().getWindow().getDecorView();
    }

    /** A view found by its id name (as in R.id) or, failing that, by its visible text. */
    public View find(String idOrText) {
        Activity activity = current();
        // getIdentifier returns 0 when there is no id by that name, and the text search follows.
        int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
        if (id != 0) {
            // An id that exists but is not in the current layout gives null, and the text search
            // follows.
            View view = root().findViewById(id);
            if (view != null) {
                return view;
            }
        }
        View byText = findByText(root(), idOrText);
        if (byText == null) {
            throw new IllegalArgumentException("no view '" + idOrText + "' on " + activity.getClass().getSimpleName());
        }
        return byText;
    }

    private static View findByText(View view, String text) {
        // Hidden subtrees are skipped, so only a view actually shown can match; the text must
        // match exactly.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public AppDriver tap(String idOrText) {
        View view = find(idOrText);
        // The driver climbs to the nearest clickable ancestor, so tapping a label inside a
        // clickable row clicks the row.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // The click runs synchronously, and settle then handles anything it started.
        view.performClick();
        settle();
        return this;
    }

    public AppDriver type(String idOrText, String text) {
        ((EditText) find(idOrText)).setText(text);
        settle();
        return this;
    }

    public AppDriver back() {
        current().onBackPressed();
        settle();
        return this;
    }

    /**
     * Lets the given time pass, on the main looper's clock and in real time alike (in steps of
     * 10 ms), so that replies from the server threads arrive and their posted work runs.
     */
    public AppDriver waitFor(long millis) {
        // The steps round up to whole 10 ms: waitFor(25) runs at 0, 10 and 20, which waits 30 ms.
        for (long waited = 0; waited < millis; waited += 10) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends early.
                Thread.currentThread().interrupt();
                break;
            }
            // The real sleep lets server threads reply, and moving the looper clock runs posted
            // and delayed work; settle then opens any activity this started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            settle();
        }
        return this;
    }

    /** Waits (as waitFor does) until the condition holds, at most 10 s; says whether it held. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition) {
        return waitUntil(condition, 10_000);
    }

    /** Waits (as waitFor does) until the condition holds, at most the given time; says whether it held. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition, long millis) {
        // The condition is checked before each 10 ms step and once more at the end, so a condition
        // that holds at the deadline still returns true.
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 10) {
            waitFor(10);
        }
        return condition.getAsBoolean();
    }

    /** The texts of the visible text views, top to bottom. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collectTexts(root(), out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, and the views are visited in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    public File screenshot(String path) throws Exception {
        View root = root();
        // createBitmap throws when the root has not been laid out to a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(path);
        // A bare file name has no parent, so no directory is made for it.
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
