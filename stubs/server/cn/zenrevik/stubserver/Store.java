/* Stand-in for the app's servers, which can't be had here: the in-memory data of StubServer,
   seeded from seed.json, with the files it serves (uploads, and pictures and sounds generated
   from the seed's specs). */
package cn.zenrevik.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The server's data. Fields named as in seed.json are filled by Gson; the rest is run-time state.
 * Callers hold the lock of the store while they read or change it.
 */
public class Store {

    /** Where the seed is looked for, relative to the project's base directory. */
    static final String SEED_PATH = "stubs/server/cn/zenrevik/stubserver/seed.json";

    static class User {
        String uid, uname, img, cover, intro, mobile, password, pendant, platform, openid;
        int sex;
        long birth, regTime;
        Map<String, String> settings;
    }

    static class Artist { String id, name, country, pic; }

    static class Album { String id, name, artistId, pic, pub; }

    static class Song {
        long mid;
        String name, artistId, albumId, lyric;
        int duration, pay;
        boolean copyRight = true;
        List<String> tags;
    }

    static class Clip {
        String id, mid, uid, info, img, thumbImg, media, tagId, topicId, topicName, showLyric, shareText, digest, platform;
        int type, width, height, duration, lyricStart, intimate, bestAudio, share;
        boolean isGif;
        long createTime;
    }

    static class Topic {
        String id, name, info, icon, uid;
        int type, isNew, isHot;
    }

    static class Tag {
        String id, name, img, info, parent;
        boolean hot;
    }

    static class Comment {
        String id, tarId, uid, msg, replyId;
        long time;
        Set<String> likes = new HashSet<>();
    }

    static class Message {
        String msgid, uid, type;
        int isNew;
        long time;
        JsonObject content;
    }

    static class Follow { String from, to; long time; }

    static class Like { String uid, clipId; long time; }

    static class Fav { String uid; long mid; long time; }

    /** What a viewer has seen of a clip's comments (StubServer.comments). */
    static class Seen {
        long openedAt, newest = -1, before = -1;
        int latestShown;
    }

    /** A code sent by SMS: accepted once, for its mobile. */
    static class SmsCode { String code, tm; }

    // Seeded.
    List<User> users = new ArrayList<>();
    List<Follow> follows = new ArrayList<>();
    List<Artist> artists = new ArrayList<>();
    List<Album> albums = new ArrayList<>();
    List<Song> songs = new ArrayList<>();
    List<Topic> topics = new ArrayList<>();
    List<Tag> tags = new ArrayList<>();
    List<Clip> clips = new ArrayList<>();
    List<Like> likes = new ArrayList<>();
    List<Fav> favs = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Message> messages = new ArrayList<>();
    JsonArray sections = new JsonArray();
    List<String> hotKeys = new ArrayList<>();
    JsonArray hotPics = new JsonArray();
    /** Generated files: name to spec, "png WxH #rrggbb" or "wav HZ SECONDS". */
    Map<String, String> files = new LinkedHashMap<>();

    // Run-time state.
    transient Map<String, byte[]> uploads = new HashMap<>();
    transient Map<String, SmsCode> smsCodes = new HashMap<>();
    /** Session id to user id. */
    transient Map<String, String> sessions = new HashMap<>();
    /** The user last signed in: the viewer of requests that carry no session (HttpManager's). */
    transient String current;
    transient List<JsonObject> feedbacks = new ArrayList<>();
    transient List<JsonObject> stats = new ArrayList<>();
    /** The reports of clips and comments (ReportDialog). */
    transient List<JsonObject> reports = new ArrayList<>();
    /** Where each user's home feed goes on from. */
    transient Map<String, Integer> feedCursor = new HashMap<>();
    /** viewer|clip id to what the viewer has seen of the clip's comments. */
    transient Map<String, Seen> seen = new HashMap<>();
    transient String base = "";
    transient int nextId = 100000;

    /**
     * The seed from the file named by the system property boom.stub.seed, else from
     * {@link #SEED_PATH} under the project's base directory (the system property basedir, else the
     * working directory), else from the class path.
     */
    /** The feedback received so far (text fields and picture names), oldest first. */
    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The event logs (api/stat/log) received so far, oldest first. */
    public synchronized List<JsonObject> stats() {
        return new ArrayList<>(stats);
    }

    public static Store load() {
        try {
            String path = System.getProperty("boom.stub.seed");
            File file = path != null ? new File(path)
                    : new File(System.getProperty("basedir", "."), SEED_PATH);
            if (file.isFile()) {
                return parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
            try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
                if (in == null) {
                    throw new IllegalStateException("seed.json not found: " + file.getAbsolutePath());
                }
                Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                return new Gson().fromJson(reader, Store.class).init();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Store parse(String json) {
        return new Gson().fromJson(json, Store.class).init();
    }

    /** Gson builds the store through its constructor, so only the seeded comments need their like sets. */
    private Store init() {
        for (Comment c : comments) {
            if (c.likes == null) c.likes = new HashSet<>();
        }
        return this;
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // Look-ups.

    User user(String uid) {
        for (User u : users) if (u.uid.equals(uid)) return u;
        return null;
    }

    User userByMobile(String mobile) {
        for (User u : users) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    Song song(String mid) {
        for (Song s : songs) if (String.valueOf(s.mid).equals(mid)) return s;
        return null;
    }

    Artist artist(String id) {
        for (Artist a : artists) if (a.id.equals(id)) return a;
        return null;
    }

    Album album(String id) {
        for (Album a : albums) if (a.id.equals(id)) return a;
        return null;
    }

    Clip clip(String id) {
        for (Clip c : clips) if (c.id.equals(id)) return c;
        return null;
    }

    Topic topic(String id) {
        for (Topic t : topics) if (t.id.equals(id)) return t;
        return null;
    }

    Tag tag(String id) {
        for (Tag t : tags) if (t.id.equals(id)) return t;
        return null;
    }

    Comment comment(String id) {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        return null;
    }

    // The social graph and counts.

    boolean follows(String from, String to) {
        for (Follow f : follows) if (f.from.equals(from) && f.to.equals(to)) return true;
        return false;
    }

    /** 0 none, 1 viewer follows uid, 2 uid follows viewer, 3 both. */
    int relationship(String viewer, String uid) {
        if (viewer == null || uid == null || viewer.equals(uid)) return 0;
        return (follows(viewer, uid) ? 1 : 0) + (follows(uid, viewer) ? 2 : 0);
    }

    int followerCount(String uid) {
        int n = 0;
        for (Follow f : follows) if (f.to.equals(uid)) n++;
        return n;
    }

    int followingCount(String uid) {
        int n = 0;
        for (Follow f : follows) if (f.from.equals(uid)) n++;
        return n;
    }

    boolean liked(String uid, String clipId) {
        for (Like l : likes) if (l.uid.equals(uid) && l.clipId.equals(clipId)) return true;
        return false;
    }

    int likeCount(String clipId) {
        int n = 0;
        for (Like l : likes) if (l.clipId.equals(clipId)) n++;
        return n;
    }

    /** Sets or clears uid's like of the clip; true when it changed. */
    boolean setLike(String uid, Clip clip, boolean like) {
        if (like == liked(uid, clip.id)) return false;
        if (like) {
            Like l = new Like();
            l.uid = uid;
            l.clipId = clip.id;
            l.time = now();
            likes.add(l);
        } else {
            likes.removeIf(l -> l.uid.equals(uid) && l.clipId.equals(clip.id));
        }
        return true;
    }

    boolean faved(String uid, long mid) {
        for (Fav f : favs) if (f.uid.equals(uid) && f.mid == mid) return true;
        return false;
    }

    int favCount(long mid) {
        int n = 0;
        for (Fav f : favs) if (f.mid == mid) n++;
        return n;
    }

    void setFav(String uid, long mid, boolean fav) {
        if (fav == faved(uid, mid)) return;
        if (fav) {
            Fav f = new Fav();
            f.uid = uid;
            f.mid = mid;
            f.time = now();
            favs.add(f);
        } else {
            favs.removeIf(f -> f.uid.equals(uid) && f.mid == mid);
        }
    }

    int commentCount(String clipId) {
        int n = 0;
        for (Comment c : comments) if (c.tarId.equals(clipId)) n++;
        return n;
    }

    /** Whether viewer may see the clip: clips marked intimate are their owner's only. */
    boolean visible(Clip c, String viewer) {
        return c.intimate != 1 || c.uid.equals(viewer);
    }

    void message(String uid, String type, JsonObject content) {
        Message m = new Message();
        m.msgid = newId("n");
        m.uid = uid;
        m.type = type;
        m.isNew = 1;
        m.time = now();
        m.content = content;
        messages.add(m);
    }

    // Files.

    /** The address of a served file; absolute addresses are kept. */
    String url(String name) {
        if (name == null || name.isEmpty()) return "";
        return name.startsWith("http://") || name.startsWith("https://") ? name : base + "files/" + name;
    }

    /** The bytes of an uploaded or generated file, or null. */
    byte[] file(String name) {
        // Everything is held in memory only. Uploads, and generated files once made, stay in
        // uploads until the process ends, and a restart begins again from the seed, whereas the
        // app's real servers keep what was uploaded.
        byte[] data = uploads.get(name);
        if (data != null) return data;
        String spec = files.get(name);
        if (spec == null) return null;
        String[] p = spec.split(" ");
        if (p[0].equals("png")) {
            String[] size = p[1].split("x");
            byte[] data2 = png(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Integer.parseInt(p[2].substring(1), 16));
            uploads.put(name, data2);
            return data2;
        }
        if (p[0].equals("wav")) {
            byte[] data2 = wav(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            uploads.put(name, data2);
            return data2;
        }
        return null;
    }

    /** A PNG of w x h, the colour rgb shading darker downwards. */
    static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            double f = 1.0 - 0.35 * y / Math.max(1, h - 1);
            for (int x = 0; x < w; x++) {
                raw.write((int) (((rgb >> 16) & 0xff) * f));
                raw.write((int) (((rgb >> 8) & 0xff) * f));
                raw.write((int) ((rgb & 0xff) * f));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = new byte[8];
        putInt(head, 0, data.length);
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, head, 4, 4);
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(head, 4, 4);
        crc.update(data, 0, data.length);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    /** A WAV (8 kHz, 8-bit mono) of a tone of hz for seconds, fading in and out. */
    static byte[] wav(int hz, int seconds) {
        int rate = 8000, n = rate * Math.min(seconds, 60);
        byte[] b = new byte[44 + n];
        System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 4);
        putIntLE(b, 4, 36 + n);
        System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, b, 8, 8);
        putIntLE(b, 16, 16);
        b[20] = 1;                      // PCM
        b[22] = 1;                      // mono
        putIntLE(b, 24, rate);
        putIntLE(b, 28, rate);          // bytes per second
        b[32] = 1;                      // block align
        b[34] = 8;                      // bits per sample
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, b, 36, 4);
        putIntLE(b, 40, n);
        for (int i = 0; i < n; i++) {
            double env = Math.min(1.0, Math.min(i, n - i) / (rate * 0.5));
            b[44 + i] = (byte) (128 + 60 * env * Math.sin(2 * Math.PI * hz * i / rate));
        }
        return b;
    }

    private static void putIntLE(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >>> 8);
        b[at + 2] = (byte) (v >>> 16);
        b[at + 3] = (byte) (v >>> 24);
    }
}
