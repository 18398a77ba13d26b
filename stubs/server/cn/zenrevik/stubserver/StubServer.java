/* Stand-in for the app's servers (the HTTP API of ApiService, the search-tip host and the clip
   and picture files), which can't be had here: a JDK HttpServer on 127.0.0.1 answering from the
   in-memory Store, with the encodings of the app's interceptors and converters. The copyright
   check host (ip_check_2496) is not served. */
package cn.zenrevik.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

/**
 * Requests: EncryptInterceptor moves the query into {@code f=ar&q=Base64(query XOR XOR_KEY)},
 * which is decoded here (a request without a query sends its whole URL there); forms, multipart
 * parts and JSON bodies come as they are. Answers: plain JSON (the converters try to decrypt and
 * fall back to the text as it is), the envelope {"status": 200, "msg", "data"} with a failed
 * status in place of 200 on errors; raw bodies for the lyric, find-sections and tips calls.
 * The viewer is the user of the query's sid (RetrofitClient sends it), else the user last
 * signed in (HttpManager's requests carry no session).
 */
public class StubServer {

    /** XorCipher.key of the app: the key of the request query. */
    static final byte[] XOR_KEY = "YOUR_XOR_KEY".getBytes(StandardCharsets.UTF_8);
    /** PhraseBean.URL_BASE64_KEY: the key of a clip's audio addresses. */
    static final String URL_KEY = "YOUR_URL_BASE64_KEY";
    /** The key tried on the search-tip query (ByteCipher of the app) when it is not plain Base64. */
    static final String MOBI_KEY = "YOUR_URL_CIPHER_KEY";

    static final int NOT_LOGGED_IN = 401, BAD_REQUEST = 400, DENIED = 403, NOT_FOUND = -404, NO_SONG = -2;

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    public StubServer() {
        this(Store.load());
    }

    public StubServer(Store store) {
        this.store = store;
    }

    /** Starts on 127.0.0.1 on a free port; returns the base URL, http://127.0.0.1:PORT/. */
    public synchronized String start() throws IOException {
        // Bound to the loopback address on a port the system picks, so only programs on this
        // machine can reach it, unlike the app's real hosts, and the port can differ on each
        // start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        synchronized (store) {
            store.base = base;
        }
        return base;
    }

    /** The store it answers from. */
    public Store store() {
        return store;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // The exchange.

    /**
     * The app's key for encrypted bodies (UrlCodec.getKey): the first 8 digits of the time in
     * milliseconds when it read its first encrypted answer, which it keeps from then on. The
     * launcher hands it over (setBodyKey): taken here from this clock, it differs from the app's
     * when a 100 s step falls between the sending and the reading. Otherwise taken here when the
     * first one is sent.
     */
    private volatile String bodyKey;

    /** The app's key for encrypted bodies, as the app has it. */
    public void setBodyKey(String bodyKey) {
        this.bodyKey = bodyKey;
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = Req.read(ex);
            synchronized (store) {
                resp = dispatch(req);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = fail(500, "服务器错误: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean noBody = resp.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.code, noBody ? -1 : resp.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        }
        ex.close();
    }

    private Resp dispatch(Req r) {
        if (r.path.startsWith("files/")) return file(r, r.path.substring(6));
        if (r.path.endsWith(".html")) return page(r.path);
        switch (r.path) {
            // Accounts.
            case "api/user/login/password": return loginByPassword(r);
            case "api/user/login/sms": return loginBySms(r);
            case "api/user/login/sina": return loginSocial(r, "sina", 1);
            case "api/user/login/wechat": return loginSocial(r, "wechat", 2);
            case "api/user/login/qq": return loginSocial(r, "qq", 3);
            case "api/user/sms/code":
            case "api/user/sms/send": return sendSms(r);
            case "api/user/mobile/bind": return bindMobile(r);
            case "api/user/mobile/change": return changeMobile(r);
            case "api/user/password/change":
            case "api/user/password/update": return changePassword(r);
            case "api/user/logout": return logout(r);
            case "api/user/settings": return settings(r);
            case "api/feedback": return feedback(r);
            case "api/stat/log": return stat(r);
            case "api/report": store.reports.add(record(r)); return ok(new JsonObject());
            // Users.
            case "api/user/info": return userInfo(r);
            case "api/user/follow": return follow(r, true);
            case "api/user/unfollow": return follow(r, false);
            case "api/user/following": return friends(r, true);
            case "api/user/followers": return friends(r, false);
            case "api/user/relations": return relations(r);
            case "api/user/update": return updateUser(r);
            case "api/upload/image": return uploadImage(r);
            case "api/message/list": return messages(r);
            case "api/message/unread": return unread(r);
            // Clips and comments.
            case "api/phrase/recommend": return recommend(r);
            case "api/phrase/home": return home(r);
            case "api/phrase/music": return clipsOfMusic(r);
            case "api/phrase/audio": return audioClips(r);
            case "api/phrase/like":
            case "api/phrase/collect": return likeClips(r);
            case "api/phrase/fav/add": return favClip(r, Boolean.TRUE);
            case "api/phrase/fav/remove": return favClip(r, Boolean.FALSE);
            case "api/phrase/fav/toggle": return favClip(r, null);
            case "api/phrase/delete":
            case "api/works/delete": return deleteClip(r);
            case "api/works/list": return works(r, false);
            case "api/works/collect": return works(r, true);
            case "api/comment/post": return postComment(r);
            case "api/comment/list": return comments(r, false);
            case "api/comment/latest": return comments(r, true);
            case "api/comment/like": return likeComment(r, true);
            case "api/comment/unlike": return likeComment(r, false);
            case "api/comment/delete": return deleteComment(r);
            // Songs.
            case "api/music/detail": return musicDetail(r, r.str("mid"));
            case "api/music/info": return musicDetail(r, r.str("rid"));
            case "api/music/info/raw": return musicRaw(r);
            case "api/music/playlist":
            case "api/music/list": return songs(r, store.songs.size(), false);
            case "api/music/hot": return songs(r, r.num("rn", 3), true);
            case "api/music/phrase/count": return phraseCount(r);
            case "api/music/videobg": return videoBg(r);
            case "api/music/fav/state": return favState(r);
            case "api/music/lyric": return lyric(r);
            case "api/music/fav": return favSong(r, true);
            case "api/music/unfav": return favSong(r, false);
            case "api/music/fav/list": return favSongs(r, false);
            case "api/music/collect/list": return favSongs(r, true);
            case "api/music/collect/cancel": return favSongsBulk(r, false);
            case "api/music/collect/import": return favSongsBulk(r, true);
            // Song searches.
            case "api/search/music":
            case "api/search/music/detail": return searchSongs(r, s -> matches(s, r.str("key")), false);
            case "api/search/music/collect": return searchSongs(r, s -> matches(s, r.str("key")), true);
            case "api/search/artist/music": return searchSongs(r, s -> s.artistId.equals(r.str("artistId")), false);
            case "api/search/album/music": return searchSongs(r, s -> s.albumId.equals(r.str("albumId")), false);
            case "api/search/artist": return searchArtists(r);
            case "api/search/album": return searchAlbums(r);
            case "mobi.s": return tips(r);
            // Discover, topics, tags.
            case "api/find/topics": return findTopics(r);
            case "api/find/sections": return findSections(r);
            case "api/find/searchkeys": return ok(obj("hot", gson.toJsonTree(store.hotKeys)));
            case "api/search/phrase": return searchClips(r);
            case "api/search/user": return searchUsers(r);
            case "api/search/topic": return topics(r, t -> contains(t.name + " " + t.info, r.str("key")), true);
            case "api/topic/list": return topicsByName(r);
            case "api/topic/all":
            case "api/topic/page": return topics(r, t -> true, true);
            case "api/topic/detail": return topicDetail(r);
            case "api/topic/detail/list": return topics(r, t -> t.id.equals(r.str("id")), false);
            case "api/topic/phrases": return page(r, clips(r, c -> inTopic(c, r.str("key")), r.str("sort")));
            case "api/topic/phrases/byid":
            case "api/topic/records": return page(r, clips(r, c -> inTopic(c, r.str("id")), r.str("sort")));
            case "api/tag/phrases": return page(r, clips(r, c -> c.mid.equals(r.str("key"))
                    || String.valueOf(c.tagId).equals(r.str("key")), r.str("sort")));
            case "api/tag/hot": return tagList(r, true);
            case "api/tag/other": return tagList(r, false);
            // Making clips.
            case "api/make/hotpics": return hotPics();
            case "api/make/tags": return makeTags(r);
            case "api/make/publish": return publish(r);
            default: return new Resp(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The web pages the app links to (agreement, help ...): a plain page named by its path. */
    private Resp page(String path) {
        String html = "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>";
        return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // Accounts.

    private Resp loginByPassword(Req r) {
        String password;
        try {
            password = new String(Base64.getDecoder().decode(r.str("password", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return fail(BAD_REQUEST, "密码格式有误");
        }
        Store.User u = store.userByMobile(r.str("mobile"));
        if (u == null || u.password == null || !u.password.equals(password)) {
            return fail(DENIED, "手机号或密码错误");
        }
        return signIn(u, false, 5);
    }

    private Resp loginBySms(Req r) {
        String mobile = r.str("mobile");
        if (!checkCode(mobile, r.str("code"), r.str("tm"), true)) return fail(DENIED, "验证码错误或已失效");
        Store.User u = store.userByMobile(mobile);
        boolean created = u == null;
        if (created) {
            u = newUser("用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
            u.mobile = mobile;
        }
        return signIn(u, created, 4);
    }

    /** Any token is accepted: the user of platform and open id, made on first sign-in. */
    private Resp loginSocial(Req r, String platform, int type) {
        // Nothing is checked with Sina Weibo, WeChat or QQ, so the same openid or token string
        // always signs in as the same user.
        String openid = r.str("openid", r.str("token", ""));
        if (openid.isEmpty()) return fail(BAD_REQUEST, "授权信息为空");
        for (Store.User u : store.users) {
            if (platform.equals(u.platform) && openid.equals(u.openid)) return signIn(u, false, type);
        }
        Store.User u = newUser(platform + "用户" + Integer.toHexString(openid.hashCode() & 0xffff));
        u.platform = platform;
        u.openid = openid;
        return signIn(u, true, type);
    }

    private Store.User newUser(String name) {
        Store.User u = new Store.User();
        u.uid = store.newId("");
        u.uname = name;
        u.intro = "";
        u.regTime = Store.now();
        store.users.add(u);
        return u;
    }

    private Resp signIn(Store.User u, boolean created, int loginType) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(sid, u.uid);
        store.current = u.uid;
        JsonObject o = obj("uid", u.uid, "sid", sid, "uname", u.uname, "img", store.url(u.img),
                "cover", store.url(u.cover), "intro", u.intro, "sex", u.sex, "birth", u.birth,
                "mobile", u.mobile, "is_pwd", u.password != null ? 1 : 0, "reg_time", String.valueOf(u.regTime),
                "isNewUser", created, "nameCheckPass", true, "loginType", loginType);
        return ok(o);
    }

    /** A 6-digit code for the mobile, printed to stdout, good once. */
    private Resp sendSms(Req r) {
        String mobile = r.str("mobile", "");
        if (!mobile.matches("1\\d{10}")) return fail(BAD_REQUEST, "手机号格式不正确");
        int type = r.num("type", 4);
        Store.User owner = store.userByMobile(mobile);
        if (type == 2 && owner != null) return fail(DENIED, "该手机号已绑定其他账号");
        if ((type == 1 || type == 3) && owner == null) return fail(DENIED, "该手机号未绑定账号");
        Store.SmsCode code = new Store.SmsCode();
        code.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        code.tm = String.valueOf(System.currentTimeMillis());
        store.smsCodes.put(mobile, code);
        // No message reaches the phone, so whoever tests a sign-in, binding or password change has
        // to read the code from this process's output.
        System.out.println("[StubServer] SMS code for " + mobile + ": " + code.code);
        return ok(obj("tm", code.tm));
    }

    private boolean checkCode(String mobile, String code, String tm, boolean use) {
        Store.SmsCode sent = mobile == null ? null : store.smsCodes.get(mobile);
        if (sent == null || !sent.code.equals(code) || (tm != null && !tm.isEmpty() && !tm.equals(sent.tm))) {
            return false;
        }
        if (use) store.smsCodes.remove(mobile);
        return true;
    }

    private Resp bindMobile(Req r) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        String mobile = r.str("mobile");
        Store.User owner = store.userByMobile(mobile);
        if (owner != null && owner != me) return fail(DENIED, "该手机号已绑定其他账号");
        if (!checkCode(mobile, r.str("code"), r.str("tm"), true)) return fail(DENIED, "验证码错误或已失效");
        me.mobile = mobile;
        return ok(new JsonObject());
    }

    private Resp changeMobile(Req r) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        String mobile = r.str("mobile");
        Store.User owner = store.userByMobile(mobile);
        if (owner != null && owner != me) return fail(DENIED, "该手机号已绑定其他账号");
        if (!checkCode(me.mobile, r.str("oldCode"), r.str("oldTm"), false)) return fail(DENIED, "原手机验证码错误或已失效");
        if (!checkCode(mobile, r.str("code"), r.str("tm"), false)) return fail(DENIED, "验证码错误或已失效");
        checkCode(me.mobile, r.str("oldCode"), r.str("oldTm"), true);
        checkCode(mobile, r.str("code"), r.str("tm"), true);
        me.mobile = mobile;
        return ok(new JsonObject());
    }

    /** The password of the mobile's user, in Base64 as the app sends it. */
    private Resp changePassword(Req r) {
        String mobile = r.str("mobile");
        Store.User u = store.userByMobile(mobile);
        if (u == null) return fail(DENIED, "该手机号未绑定账号");
        String password;
        try {
            password = new String(Base64.getDecoder().decode(r.str("password", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return fail(BAD_REQUEST, "密码格式有误");
        }
        if (password.length() < 6) return fail(BAD_REQUEST, "密码至少6位");
        if (!checkCode(mobile, r.str("code"), r.str("tm"), true)) return fail(DENIED, "验证码错误或已失效");
        u.password = password;
        return ok(new JsonObject());
    }

    private Resp logout(Req r) {
        String uid = r.str("sid") == null ? null : store.sessions.remove(r.str("sid"));
        if (uid == null) uid = r.str("uid");
        if (uid != null && uid.equals(store.current)) store.current = null;
        store.sessions.values().removeIf(v -> v.equals(r.str("uid")));
        return ok(new JsonObject());
    }

    private Resp settings(Req r) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        if (me.settings == null) {
            me.settings = new LinkedHashMap<>();
            for (String k : new String[] {"valid", "type2", "type3", "type4", "type6"}) me.settings.put(k, "1");
        }
        if ("POST".equals(r.method)) {
            for (Map.Entry<String, List<String>> e : r.body.entrySet()) {
                if (e.getKey().equals("valid") || e.getKey().matches("type\\d+")) me.settings.put(e.getKey(), e.getValue().get(0));
            }
            return ok(new JsonPrimitive("ok"));
        }
        return ok(gson.toJsonTree(me.settings));
    }

    /** Keeps the text parts and the names and sizes of the pictures. */
    private Resp feedback(Req r) {
        JsonObject o = record(r);
        o.addProperty("uid", viewer(r));
        store.feedbacks.add(o);
        return ok(new JsonObject());
    }

    /** Statistics and logs: everything received is kept. */
    private Resp stat(Req r) {
        JsonObject o = record(r);
        if (r.json != null) o.addProperty("json", r.json);
        store.stats.add(o);
        return ok(new JsonObject());
    }

    private JsonObject record(Req r) {
        JsonObject o = obj("time", Store.now(), "query", gson.toJsonTree(r.query), "fields", gson.toJsonTree(r.body));
        JsonArray files = new JsonArray();
        for (Map.Entry<String, Part> f : r.files.entrySet()) {
            String name = store.newId("f") + "_" + baseName(f.getValue().filename);
            store.uploads.put(name, f.getValue().data);
            files.add(obj("part", f.getKey(), "name", name, "size", f.getValue().data.length));
        }
        o.add("files", files);
        return o;
    }

    // Users.

    private Resp userInfo(Req r) {
        String uid = r.str("uid", viewer(r));
        if (uid == null) return fail(NOT_LOGGED_IN, "请先登录");
        Store.User u = store.user(uid);
        if (u == null) return fail(NOT_FOUND, "用户不存在");
        return ok(userJson(u, viewer(r)));
    }

    private Resp follow(Req r, boolean on) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        Store.User u = store.user(r.str("uid", ""));
        if (u == null) return fail(NOT_FOUND, "用户不存在");
        if (u == me) return fail(BAD_REQUEST, "不能关注自己");
        if (on && !store.follows(me.uid, u.uid)) {
            Store.Follow f = new Store.Follow();
            f.from = me.uid;
            f.to = u.uid;
            f.time = Store.now();
            store.follows.add(f);
            store.message(u.uid, "focus", obj("userId", me.uid, "msgDate", f.time));
        } else if (!on) {
            store.follows.removeIf(f -> f.from.equals(me.uid) && f.to.equals(u.uid));
        }
        return ok(obj("relationship", store.relationship(me.uid, u.uid)));
    }

    /** Following or followers of uid, newest first, 20 a page before the cursor lastDate. */
    private Resp friends(Req r, boolean following) {
        String uid = r.str("uid", viewer(r));
        if (uid == null) return fail(NOT_LOGGED_IN, "请先登录");
        List<Store.Follow> all = new ArrayList<>();
        for (Store.Follow f : store.follows) if ((following ? f.from : f.to).equals(uid)) all.add(f);
        all.sort(Comparator.comparingLong((Store.Follow f) -> f.time).reversed());
        long before = r.lng("lastDate", Long.MAX_VALUE);
        JsonArray list = new JsonArray();
        for (Store.Follow f : all) {
            Store.User u = store.user(following ? f.to : f.from);
            if (f.time < before && u != null && list.size() < 20) list.add(friendJson(u, f.time, viewer(r)));
        }
        return ok(obj("list", list, "total", all.size(), "pn", 1, "result", 1));
    }

    private Resp relations(Req r) {
        JsonArray list = new JsonArray();
        for (String uid : r.all("uid")) {
            if (!uid.isEmpty() && store.user(uid) != null) {
                list.add(obj("tar_id", uid, "relationship", store.relationship(viewer(r), uid)));
            }
        }
        return ok(list);
    }

    private Resp updateUser(Req r) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        String name = r.str("name");
        if (name != null) {
            if (name.trim().isEmpty()) return fail(BAD_REQUEST, "昵称不能为空");
            for (Store.User u : store.users) if (u != me && name.equals(u.uname)) return fail(DENIED, "昵称已被占用");
            me.uname = name;
        }
        if (r.str("sign") != null) me.intro = r.str("sign");
        if (r.str("img") != null) me.img = r.str("img");
        if (r.str("cover") != null) me.cover = r.str("cover");
        if (r.str("birthday") != null) me.birth = r.lng("birthday", me.birth);
        if (r.str("gender") != null) me.sex = r.num("gender", me.sex);
        return ok(userJson(me, me.uid));
    }

    private Resp uploadImage(Req r) {
        if (me(r) == null) return fail(NOT_LOGGED_IN, "请先登录");
        Part part = r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (part == null || part.data.length == 0) return fail(BAD_REQUEST, "没有图片");
        String name = store.newId("img") + "_" + baseName(part.filename);
        store.uploads.put(name, part.data);
        return ok(obj("url", store.url(name)));
    }

    /** The viewer's messages of a type, newest first, rn a page after the cursor msgId; read once listed. */
    private Resp messages(Req r) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        String type = r.str("type", "system");
        List<Store.Message> all = new ArrayList<>();
        for (Store.Message m : store.messages) if (m.uid.equals(me.uid) && m.type.equals(type)) all.add(m);
        all.sort(Comparator.comparingLong((Store.Message m) -> m.time).reversed());
        int from = 0;
        String cursor = r.str("msgId");
        for (int i = 0; cursor != null && i < all.size(); i++) if (all.get(i).msgid.equals(cursor)) from = i + 1;
        JsonArray list = new JsonArray();
        for (Store.Message m : all.subList(from, Math.min(all.size(), from + r.num("rn", 20)))) {
            list.add(obj("msgid", m.msgid, "type", m.type, "is_new", m.isNew, "content", messageContent(m, me.uid)));
            m.isNew = 0;
        }
        return ok(obj("list", list, "total", all.size(), "pn", 1, "result", 1));
    }

    /** The viewer's unread messages counted by type, and their total. */
    private Resp unread(Req r) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        JsonObject o = new JsonObject();
        int total = 0;
        for (Store.Message m : store.messages) {
            if (m.uid.equals(me.uid) && m.isNew == 1) {
                o.addProperty(m.type, (o.has(m.type) ? o.get(m.type).getAsInt() : 0) + 1);
                total++;
            }
        }
        o.addProperty("total", total);
        return ok(o);
    }

    /** The stored content with the names, pictures and texts it refers to filled in. */
    private JsonObject messageContent(Store.Message m, String viewer) {
        JsonObject c = m.content.deepCopy();
        Store.User u = store.user(str(c, "userId", str(c, "commentUserId", null)));
        Store.Clip clip = store.clip(str(c, "tarId", ""));
        switch (m.type) {
            case "focus":
                return u == null ? c : friendJson(u, c.has("msgDate") ? c.get("msgDate").getAsLong() : m.time, viewer);
            case "prise":
            case "comment":
                if (u != null) {
                    String pre = m.type.equals("prise") ? "user" : "commentUser";
                    c.addProperty(pre + "Name", u.uname);
                    c.addProperty(pre + "Icon", store.url(u.img));
                }
                if (clip != null) {
                    c.addProperty("tarName", clip.info);
                    c.addProperty("tarImgUrl", store.url(clip.img));
                }
                Store.Comment cm = store.comment(str(c, "commentId", ""));
                Store.Comment replied = cm == null || cm.replyId == null ? null : store.comment(cm.replyId);
                if (replied != null) c.addProperty("replyCommentContent", replied.msg);
                return c;
            default:
                if (c.has("msgPic")) c.addProperty("msgPic", store.url(c.get("msgPic").getAsString()));
                return c;
        }
    }

    // Clips.

    /** Clips the viewer may see that pass the filter, "hot" (most liked) or newest first. */
    private List<Store.Clip> clips(Req r, Predicate<Store.Clip> filter, String sort) {
        String viewer = viewer(r);
        List<Store.Clip> out = new ArrayList<>();
        for (Store.Clip c : store.clips) if (store.visible(c, viewer) && filter.test(c)) out.add(c);
        Comparator<Store.Clip> newest = Comparator.comparingLong((Store.Clip c) -> c.createTime).reversed();
        out.sort("hot".equals(sort)
                ? Comparator.comparingInt((Store.Clip c) -> -store.likeCount(c.id)).thenComparing(newest) : newest);
        return out;
    }

    /**
     * The clips of a song; the app also sends a clip's id here (a shared link, a push, a work):
     * that clip comes first, then the other clips of its song.
     */
    private Resp clipsOfMusic(Req r) {
        String id = r.str("mid");
        Store.Clip asked = null;
        for (Store.Clip c : clips(r, c -> c.id.equals(id), "hot")) asked = c;
        String mid = asked != null ? asked.mid : id;
        List<Store.Clip> out = new ArrayList<>();
        if (asked != null) out.add(asked);
        for (Store.Clip c : clips(r, c -> c.mid.equals(mid), "hot")) if (c != asked) out.add(c);
        return ok(obj("list", clipsJson(r, out)));
    }

    private JsonArray clipsJson(Req r, List<Store.Clip> clips) {
        JsonArray a = new JsonArray();
        for (Store.Clip c : clips) a.add(clipJson(c, viewer(r)));
        return a;
    }

    /** Picked clips first, then the most liked. */
    private Resp recommend(Req r) {
        List<Store.Clip> all = clips(r, c -> true, "hot");
        all.sort(Comparator.comparingInt((Store.Clip c) -> -c.bestAudio));
        return ok(obj("list", clipsJson(r, all.subList(0, Math.min(all.size(), r.num("rn", 10))))));
    }

    /** The newest clips, rn at a time, going on from where the viewer's last call stopped. */
    private Resp home(Req r) {
        List<Store.Clip> all = clips(r, c -> true, "new");
        String key = String.valueOf(viewer(r));
        int from = store.feedCursor.getOrDefault(key, 0), rn = Math.min(r.num("rn", 20), all.size());
        List<Store.Clip> out = new ArrayList<>();
        for (int i = 0; i < rn; i++) out.add(all.get((from + i) % all.size()));
        store.feedCursor.put(key, all.isEmpty() ? 0 : (from + rn) % all.size());
        return ok(obj("list", clipsJson(r, out)));
    }

    /** Clips of a tag (audioKey), 20 a page from pn 1, the clip platform (an audio id) first. */
    private Resp audioClips(Req r) {
        String tag = r.str("audioKey", ""), first = r.str("platform");
        List<Store.Clip> all = clips(r, c -> tag.equals(c.tagId) || tag.equals(c.topicId) || tag.equals(c.mid), "hot");
        Store.Clip lead = first == null ? null : store.clip(first);
        if (lead != null && store.visible(lead, viewer(r))) {
            all.remove(lead);
            all.add(0, lead);
        }
        return ok(obj("list", clipsJson(r, pageOf(all, r.num("pn", 1), 20))));
    }

    /** Likes (likeStatus 1) or unlikes the clips of audioId (comma-joined ids). */
    private Resp likeClips(Req r) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        boolean like = r.num("likeStatus", 1) == 1;
        Store.Clip last = null;
        for (String id : r.str("audioId", "").split(",")) {
            Store.Clip c = store.clip(id.trim());
            if (c == null || !store.visible(c, me.uid)) continue;
            if (store.setLike(me.uid, c, like) && like && !c.uid.equals(me.uid)) {
                store.message(c.uid, "prise", obj("title", "赞了你的片段", "userId", me.uid, "tarType", "2",
                        "tarId", c.id, "dateMills", System.currentTimeMillis()));
            }
            last = c;
        }
        if (last == null) return fail(NOT_FOUND, "片段不存在");
        return ok(obj("result", like ? 1 : 0, "number", store.likeCount(last.id),
                "relationship", store.relationship(me.uid, last.uid)));
    }

    /** Like of one clip as favourite: on, off, or (null) toggled. */
    private Resp favClip(Req r, Boolean on) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        Store.Clip c = store.clip(r.str("id", ""));
        if (c == null || !store.visible(c, me.uid)) return fail(NOT_FOUND, "片段不存在");
        boolean like = on != null ? on : !store.liked(me.uid, c.id);
        store.setLike(me.uid, c, like);
        return ok(obj("favCount", store.likeCount(c.id), "favStatus", like ? 1 : 0));
    }

    private Resp deleteClip(Req r) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        Store.Clip c = store.clip(r.str("id", ""));
        if (c == null) return fail(NOT_FOUND, "片段不存在");
        if (!c.uid.equals(me.uid)) return fail(DENIED, "只能删除自己的片段");
        store.clips.remove(c);
        store.likes.removeIf(l -> l.clipId.equals(c.id));
        store.comments.removeIf(cm -> cm.tarId.equals(c.id));
        return ok(new JsonObject());
    }

    /** The clips uid made, or (liked) the clips uid likes, most recent first. */
    private Resp works(Req r, boolean liked) {
        String uid = r.str("uid", viewer(r));
        if (uid == null) return fail(NOT_LOGGED_IN, "请先登录");
        List<Store.Clip> all;
        if (liked) {
            List<Store.Like> mine = new ArrayList<>();
            for (Store.Like l : store.likes) if (l.uid.equals(uid)) mine.add(l);
            mine.sort(Comparator.comparingLong((Store.Like l) -> l.time).reversed());
            all = new ArrayList<>();
            for (Store.Like l : mine) {
                Store.Clip c = store.clip(l.clipId);
                if (c != null && store.visible(c, viewer(r))) all.add(c);
            }
            if ("hot".equals(r.str("sort"))) all.sort(Comparator.comparingInt((Store.Clip c) -> -store.likeCount(c.id)));
        } else {
            all = clips(r, c -> c.uid.equals(uid), r.str("sort"));
        }
        return page(r, all);
    }

    private Resp page(Req r, List<Store.Clip> all) {
        int pn = Math.max(1, r.num("pn", 1));
        return ok(obj("list", clipsJson(r, pageOf(all, pn, r.num("rn", 20))), "total", all.size(), "pn", pn, "result", 1));
    }

    // Comments.

    private Resp postComment(Req r) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        Store.Clip clip = store.clip(r.str("tarId", ""));
        if (clip == null || !store.visible(clip, me.uid)) return fail(NOT_FOUND, "片段不存在");
        String content = null;
        if (r.json != null) {
            JsonElement e = new JsonParser().parse(r.json);
            if (e.isJsonObject()) content = str(e.getAsJsonObject(), "content", null);
        }
        if (content == null) content = r.str("content");
        if (content == null || content.trim().isEmpty()) return fail(BAD_REQUEST, "评论不能为空");
        Store.Comment replied = r.str("replyId") == null ? null : store.comment(r.str("replyId"));
        Store.Comment c = new Store.Comment();
        c.id = store.newId("m");
        c.tarId = clip.id;
        c.uid = me.uid;
        c.msg = content.trim();
        c.replyId = replied == null ? null : replied.id;
        c.time = Store.now();
        store.comments.add(c);
        String to = replied != null ? replied.uid : clip.uid;
        if (!to.equals(me.uid)) {
            store.message(to, "comment", obj("commentId", c.id, "commentContent", c.msg, "commentUserId", me.uid,
                    "tarType", replied != null ? "3" : "4", "tarId", clip.id, "dateMills", c.time * 1000));
        }
        return ok(commentJson(c, me.uid, true));
    }

    /**
     * "latest" is what others wrote since the viewer's previous opening of the clip's comments,
     * newest first; the list pages (20) the others, newest first, by the offset of the rows the
     * app shows (the latest ones included). An opening is the first list (offset 0) or latest
     * request after 3 s; the first opening has nothing "latest".
     */
    private Resp comments(Req r, boolean latest) {
        String tarId = r.str("tarId", ""), viewer = viewer(r);
        List<Store.Comment> all = new ArrayList<>();
        for (Store.Comment c : store.comments) if (c.tarId.equals(tarId)) all.add(c);
        all.sort(Comparator.comparingLong((Store.Comment c) -> c.time).reversed());
        Store.Seen seen = store.seen.computeIfAbsent(viewer + "|" + tarId, k -> new Store.Seen());
        int offset = Math.max(0, r.num("offset", 0));
        if ((latest || offset == 0) && System.currentTimeMillis() - seen.openedAt > 3000) {
            seen.openedAt = System.currentTimeMillis();
            seen.before = seen.newest;
            seen.newest = all.isEmpty() ? 0 : all.get(0).time;
            seen.latestShown = 0;
        }
        List<Store.Comment> newer = new ArrayList<>(), older = new ArrayList<>();
        for (Store.Comment c : all) {
            (seen.before >= 0 && c.time > seen.before && !c.uid.equals(viewer) ? newer : older).add(c);
        }
        List<Store.Comment> out;
        if (latest) {
            out = newer;
            seen.latestShown = newer.size();
        } else {
            int from = Math.min(older.size(), Math.max(0, offset - seen.latestShown));
            out = older.subList(from, Math.min(older.size(), from + 20));
        }
        JsonArray info = new JsonArray();
        for (Store.Comment c : out) info.add(commentJson(c, viewer, true));
        return ok(obj("info", info, "total", all.size()));
    }

    private Resp likeComment(Req r, boolean on) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        Store.Comment c = store.comment(r.str("commentId", ""));
        if (c == null) return fail(NOT_FOUND, "评论不存在");
        if (on && c.likes.add(me.uid) && !c.uid.equals(me.uid)) {
            store.message(c.uid, "prise", obj("title", "赞了你的评论", "userId", me.uid, "tarType", "1",
                    "tarId", c.tarId, "commentContent", c.msg, "dateMills", System.currentTimeMillis()));
        } else if (!on) {
            c.likes.remove(me.uid);
        }
        return ok(obj("like", String.valueOf(c.likes.size())));
    }

    /** By its author or the clip's owner; the replies to it go too. */
    private Resp deleteComment(Req r) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        Store.Comment c = store.comment(r.str("commentId", ""));
        if (c == null) return fail(NOT_FOUND, "评论不存在");
        Store.Clip clip = store.clip(c.tarId);
        if (!c.uid.equals(me.uid) && (clip == null || !clip.uid.equals(me.uid))) return fail(DENIED, "只能删除自己的评论");
        store.comments.removeIf(x -> x == c || c.id.equals(x.replyId));
        return ok(new JsonObject());
    }

    // Songs.

    private Resp musicDetail(Req r, String mid) {
        Store.Song s = mid == null ? null : store.song(mid);
        return s == null ? fail(NO_SONG, "歌曲即将录入") : ok(musicJson(s, viewer(r), false));
    }

    /** The song as the player page's raw call reads it: an array of one object. */
    private Resp musicRaw(Req r) {
        Store.Song s = store.song(r.str("rid", ""));
        if (s == null) return json(new JsonArray());
        Store.Artist a = store.artist(s.artistId);
        Store.Album al = store.album(s.albumId);
        JsonArray arr = new JsonArray();
        arr.add(obj("id", String.valueOf(s.mid), "name", s.name, "album", al == null ? "" : al.name,
                "artistid", Long.parseLong(s.artistId), "artist", a == null ? "" : a.name, "pay", String.valueOf(s.pay),
                "duration", String.valueOf(s.duration), "formats", "MP3128"));
        return json(arr);
    }

    /** Songs ordered by how many clips use them, then favourites; durations in ms or in seconds. */
    private Resp songs(Req r, int n, boolean millis) {
        List<Store.Song> all = new ArrayList<>(store.songs);
        all.sort(Comparator.comparingInt((Store.Song s) -> -clips(r, c -> c.mid.equals(String.valueOf(s.mid)), null).size())
                .thenComparingInt(s -> -store.favCount(s.mid)));
        JsonArray list = new JsonArray();
        for (Store.Song s : all.subList(0, Math.min(n, all.size()))) list.add(musicJson(s, viewer(r), millis));
        return ok(obj("list", list));
    }

    private Resp phraseCount(Req r) {
        String mid = r.str("rid", "");
        return ok(obj("count", clips(r, c -> c.mid.equals(mid), null).size()));
    }

    /** The video of a song's page: its most liked clip (day 1), or the next one on each refresh (day 2). */
    private Resp videoBg(Req r) {
        String mid = r.str("key", "");
        Store.Song s = store.song(mid);
        List<Store.Clip> all = clips(r, c -> c.mid.equals(mid), "hot");
        if (s == null || all.isEmpty()) return fail(NO_SONG, "暂无视频");
        int i = 0;
        if ("2".equals(r.str("day"))) {
            String key = "bg" + mid;
            i = (store.feedCursor.getOrDefault(key, 0) + 1) % all.size();
            store.feedCursor.put(key, i);
        }
        Store.Clip c = all.get(i);
        String viewer = viewer(r);
        return ok(obj("video", store.url(c.media), "staticImg", store.url(c.img), "width", c.width,
                "height", c.height, "faved", viewer != null && store.faved(viewer, s.mid)));
    }

    private Resp favState(Req r) {
        Store.Song s = store.song(r.str("rid", ""));
        if (s == null) return fail(NO_SONG, "歌曲不存在");
        String viewer = viewer(r);
        return ok(obj("favCount", store.favCount(s.mid), "favStatus", viewer != null && store.faved(viewer, s.mid) ? 1 : 0));
    }

    /** The LRC text, as it is. */
    private Resp lyric(Req r) {
        Store.Song s = store.song(r.str("rid", ""));
        if (s == null || s.lyric == null) return new Resp(404, "text/plain; charset=utf-8", new byte[0]);
        return new Resp(200, "text/plain; charset=utf-8", s.lyric.getBytes(StandardCharsets.UTF_8));
    }

    private Resp favSong(Req r, boolean on) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        Store.Song s = store.song(r.str("mid", ""));
        if (s == null) return fail(NO_SONG, "歌曲不存在");
        store.setFav(me.uid, s.mid, on);
        return ok(obj("favCount", store.favCount(s.mid), "favStatus", on ? 1 : 0));
    }

    /** The favourite songs of uid (the viewer when none), newest first; as CollectMusic with tags. */
    private Resp favSongs(Req r, boolean withTags) {
        String uid = r.str("uid", viewer(r));
        if (uid == null) return fail(NOT_LOGGED_IN, "请先登录");
        List<Store.Fav> mine = new ArrayList<>();
        for (Store.Fav f : store.favs) if (f.uid.equals(uid)) mine.add(f);
        mine.sort(Comparator.comparingLong((Store.Fav f) -> f.time).reversed());
        JsonArray list = new JsonArray();
        for (Store.Fav f : mine) {
            Store.Song s = store.song(String.valueOf(f.mid));
            if (s == null) continue;
            JsonObject o = musicJson(s, viewer(r), true);
            if (withTags) o.add("tags", gson.toJsonTree(s.tags == null ? Collections.emptyList() : s.tags));
            list.add(o);
        }
        return ok(obj("list", list));
    }

    /** Adds or removes the songs of mids (comma-joined); favCount is the viewer's number of favourites. */
    private Resp favSongsBulk(Req r, boolean on) {
        Store.User me = me(r);
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        for (String mid : r.str("mids", "").split(",")) {
            Store.Song s = store.song(mid.trim());
            if (s != null) store.setFav(me.uid, s.mid, on);
        }
        int n = 0;
        for (Store.Fav f : store.favs) if (f.uid.equals(me.uid)) n++;
        return ok(obj("favCount", n, "favStatus", on ? 1 : 0));
    }

    // Song searches (pages of 20 from pn 0, answered as BaseSearchHttpResult).

    private boolean matches(Store.Song s, String key) {
        Store.Artist a = store.artist(s.artistId);
        Store.Album al = store.album(s.albumId);
        return contains(s.name + " " + (a == null ? "" : a.name) + " " + (al == null ? "" : al.name), key);
    }

    private Resp searchSongs(Req r, Predicate<Store.Song> filter, boolean favOnly) {
        String viewer = viewer(r);
        List<Store.Song> all = new ArrayList<>();
        for (Store.Song s : store.songs) {
            if (filter.test(s) && (!favOnly || (viewer != null && store.faved(viewer, s.mid)))) all.add(s);
        }
        JsonArray list = new JsonArray();
        for (Store.Song s : pageOf(all, r.num("pn", 0) + 1, 20)) {
            Store.Artist a = store.artist(s.artistId);
            Store.Album al = store.album(s.albumId);
            list.add(obj("music_id", String.valueOf(s.mid), "music_name", s.name, "artist_id", s.artistId,
                    "artist_name", a == null ? "" : a.name, "album_id", s.albumId, "album_name", al == null ? "" : al.name,
                    "is_like", viewer != null && store.faved(viewer, s.mid), "play_h_free", s.pay > 0 ? 0 : 1));
        }
        return search("musiclist", list, all.size());
    }

    private Resp searchArtists(Req r) {
        List<Store.Artist> all = new ArrayList<>();
        for (Store.Artist a : store.artists) if (contains(a.name, r.str("key"))) all.add(a);
        JsonArray list = new JsonArray();
        for (Store.Artist a : pageOf(all, r.num("pn", 0) + 1, 20)) {
            int songs = 0, albums = 0;
            boolean liked = false;
            for (Store.Song s : store.songs) {
                if (s.artistId.equals(a.id)) {
                    songs++;
                    liked |= viewer(r) != null && store.faved(viewer(r), s.mid);
                }
            }
            for (Store.Album al : store.albums) if (al.artistId.equals(a.id)) albums++;
            list.add(obj("artist_id", a.id, "artist_name", a.name, "aartist", a.name, "country", a.country,
                    "music_num", String.valueOf(songs), "album_num", String.valueOf(albums), "mv_num", "0",
                    "artist_pic", store.url(a.pic), "is_like", liked));
        }
        return search("artistlist", list, all.size());
    }

    private Resp searchAlbums(Req r) {
        List<Store.Album> all = new ArrayList<>();
        for (Store.Album al : store.albums) {
            Store.Artist a = store.artist(al.artistId);
            if (contains(al.name + " " + (a == null ? "" : a.name), r.str("key"))) all.add(al);
        }
        JsonArray list = new JsonArray();
        for (Store.Album al : pageOf(all, r.num("pn", 0) + 1, 20)) {
            Store.Artist a = store.artist(al.artistId);
            list.add(obj("album_id", al.id, "album_name", al.name, "artist_id", al.artistId,
                    "artist_name", a == null ? "" : a.name, "pic", store.url(al.pic), "pub", al.pub));
        }
        return search("albumlist", list, all.size());
    }

    private Resp search(String kind, JsonArray list, int total) {
        JsonObject data = obj("total", total, kind, list);
        return json(obj("status", 200, "msg", "ok", "data", data));
    }

    /**
     * The search-tip host (UrlBuilder.buildTipsUrl, sent here by the boom.server setting):
     * q is Base64 of the query, plain or XORed with MOBI_KEY; type=tips answers RELWORD lines.
     */
    private Resp tips(Req r) {
        String q = r.str("q");
        byte[] raw;
        try {
            raw = q == null ? null : Base64.getDecoder().decode(q.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            raw = null;
        }
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (raw != null) {
            String plain = new String(raw, StandardCharsets.UTF_8);
            if (!plain.contains("type=")) plain = new String(xor(raw, MOBI_KEY.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            Req.parseQuery(plain, params);
        }
        if (!params.containsKey("type")) return new Resp(400, "text/plain; charset=utf-8", "bad q".getBytes(StandardCharsets.UTF_8));
        if ("lyric".equals(params.get("type").get(0))) return mobiLyric(params);
        if ("convert_url2".equals(params.get("type").get(0))) return convertUrl(params);
        if (!"tips".equals(params.get("type").get(0))) return new Resp(404, "text/plain; charset=utf-8", new byte[0]);
        String word = params.containsKey("word") ? params.get("word").get(0) : "";
        Map<String, Integer> words = new LinkedHashMap<>();
        for (Store.Song s : store.songs) {
            Store.Artist a = store.artist(s.artistId);
            for (String w : new String[] {s.name, a == null ? null : a.name}) {
                if (w != null && contains(w, word)) words.merge(w, 1, Integer::sum);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : words.entrySet()) {
            sb.append("RELWORD=").append(e.getKey()).append("\r\nSNUM=").append(e.getValue())
                    .append("\r\nRNUM=").append(e.getValue()).append("\r\n");
        }
        return new Resp(200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // Discover, topics, tags.

    /** Hot topics first, each with its 6 most liked clips. */
    private Resp findTopics(Req r) {
        List<Store.Topic> all = new ArrayList<>(store.topics);
        all.sort(Comparator.comparingInt((Store.Topic t) -> -t.isHot));
        JsonArray list = new JsonArray();
        for (Store.Topic t : all) list.add(topicJson(t, r, 6));
        return ok(obj("list", list));
    }

    /** The raw sections answer that FindPresenterImpl parses ("code" 200, data.list), built from the seed's plan. */
    private Resp findSections(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.sections) {
            JsonObject plan = e.getAsJsonObject();
            int type = plan.get("type").getAsInt();
            JsonObject s = obj("name", str(plan, "name", ""), "type", type, "info", str(plan, "info", ""),
                    "pic", store.url(str(plan, "pic", "")));
            JsonArray children = new JsonArray();
            if (plan.has("banners")) {
                for (JsonElement b : plan.getAsJsonArray("banners")) {
                    JsonObject banner = b.getAsJsonObject().deepCopy();
                    banner.addProperty("img", store.url(str(banner, "img", "")));
                    children.add(banner);
                }
            }
            if (plan.has("tags")) {
                for (JsonElement id : plan.getAsJsonArray("tags")) {
                    Store.Tag t = store.tag(id.getAsString());
                    if (t != null) children.add(tagJson(t, r, type == 1 ? 3 : 0, type == 2 ? "child" : null));
                }
            }
            if (children.size() > 0) s.add("list", children);
            if (plan.has("songs")) {
                JsonArray music = new JsonArray();
                for (JsonElement mid : plan.getAsJsonArray("songs")) {
                    Store.Song song = store.song(mid.getAsString());
                    if (song != null) music.add(musicJson(song, viewer(r), true));
                }
                s.add("musicList", music);
            }
            list.add(s);
        }
        // The app reads this body as Base64 of the JSON XORed with its key (bodyKey), so it is
        // sent that way.
        byte[] plain = gson.toJson(obj("code", 200, "status", 200, "msg", "ok", "data", obj("list", list))).getBytes(StandardCharsets.UTF_8);
        if (bodyKey == null) {
            bodyKey = (String.valueOf(System.currentTimeMillis()) + "12345678").substring(0, 8);
        }
        byte[] key = bodyKey.getBytes(StandardCharsets.UTF_8);
        String body = Base64.getEncoder().encodeToString(xor(plain, key));
        return new Resp(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Clips whose text, topic, song, singer or maker has the key; the most liked when none has. */
    private Resp searchClips(Req r) {
        String key = r.str("key");
        List<Store.Clip> all = clips(r, c -> {
            Store.Song s = store.song(c.mid);
            Store.Topic t = c.topicId == null ? null : store.topic(c.topicId);
            Store.User u = store.user(c.uid);
            return contains(c.info + " " + (t == null ? "" : t.name) + " " + (u == null ? "" : u.uname), key)
                    || (s != null && matches(s, key));
        }, "hot");
        int pn = Math.max(1, r.num("pn", 1));
        JsonObject data = obj("list", clipsJson(r, pageOf(all, pn, r.num("rn", 20))), "total", all.size(), "pn", pn, "result", 1);
        if (all.isEmpty()) {
            List<Store.Clip> hot = clips(r, c -> true, "hot");
            data.add("searchRcmList", clipsJson(r, hot.subList(0, Math.min(6, hot.size()))));
        }
        return ok(data);
    }

    private Resp searchUsers(Req r) {
        String key = r.str("key");
        List<Store.User> all = new ArrayList<>();
        // by name, number or what the user says of themselves
        for (Store.User u : store.users) if (contains(u.uname + " " + (u.intro == null ? "" : u.intro), key) || u.uid.equals(key)) all.add(u);
        int pn = Math.max(1, r.num("pn", 1));
        JsonArray list = new JsonArray();
        for (Store.User u : pageOf(all, pn, r.num("rn", 20))) list.add(userJson(u, viewer(r)));
        return ok(obj("list", list, "total", all.size(), "pn", pn, "result", 1));
    }

    /** Topics that pass the filter, hot first: a page of 20 (paged) or a plain list. */
    private Resp topics(Req r, Predicate<Store.Topic> filter, boolean paged) {
        List<Store.Topic> all = new ArrayList<>();
        for (Store.Topic t : store.topics) if (filter.test(t)) all.add(t);
        all.sort(Comparator.comparingInt((Store.Topic t) -> -t.isHot));
        int pn = Math.max(1, r.num("pn", 1));
        JsonArray list = new JsonArray();
        for (Store.Topic t : paged ? pageOf(all, pn, 20) : all) list.add(topicJson(t, r, paged ? 0 : 6));
        return ok(paged ? obj("list", list, "total", all.size(), "pn", pn, "result", 1) : obj("list", list));
    }

    /** Topics whose name has the name given, the one named exactly first. */
    private Resp topicsByName(Req r) {
        String name = r.str("name", "").replaceFirst("^#", "");
        List<Store.Topic> all = new ArrayList<>();
        // asked by name (the presenter's parameter), the topic pages pass the topic's id
        for (Store.Topic t : store.topics) if (t.id.equals(name) || contains(t.name, name)) all.add(t);
        all.sort(Comparator.comparingInt((Store.Topic t) -> t.id.equals(name) || t.name.replaceFirst("^#", "").equals(name) ? 0 : 1));
        JsonArray list = new JsonArray();
        for (Store.Topic t : all) list.add(topicJson(t, r, 0));
        return ok(obj("list", list));
    }

    private Resp topicDetail(Req r) {
        Store.Topic t = store.topic(r.str("id", ""));
        return t == null ? fail(NOT_FOUND, "话题不存在") : ok(topicJson(t, r, 0));
    }

    private boolean inTopic(Store.Clip c, String key) {
        Store.Topic t = c.topicId == null ? null : store.topic(c.topicId);
        return key != null && (key.equals(c.topicId) || (t != null && key.equals(t.name)));
    }

    /** Top-level tags, hot or the others, each with its 3 most liked clips and its sub-tags. */
    private Resp tagList(Req r, boolean hot) {
        List<Store.Tag> all = new ArrayList<>();
        for (Store.Tag t : store.tags) if (t.parent == null && t.hot == hot) all.add(t);
        int pn = Math.max(1, r.num("pn", 1));
        JsonArray list = new JsonArray();
        for (Store.Tag t : pageOf(all, pn, r.num("rn", 20))) list.add(tagJson(t, r, 3, "childs"));
        return ok(obj("list", list, "total", all.size(), "pn", pn, "result", 1));
    }

    // Making clips.

    private Resp hotPics() {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.hotPics) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("img", store.url(str(o, "img", "")));
            o.addProperty("thumb", store.url(str(o, "thumb", "")));
            list.add(o);
        }
        return ok(obj("list", list));
    }

    /** Tags for publishing: those used by the song key's clips first; else by name; all when no key. */
    private Resp makeTags(Req r) {
        String key = r.str("key");
        List<Store.Tag> all = new ArrayList<>();
        for (Store.Tag t : store.tags) if (key == null || contains(t.name, key) || store.song(key) != null) all.add(t);
        if (key != null && store.song(key) != null) {
            all.sort(Comparator.comparingInt((Store.Tag t) ->
                    -clips(r, c -> key.equals(c.mid) && t.id.equals(c.tagId), null).size()));
        }
        JsonArray list = new JsonArray();
        for (Store.Tag t : all) list.add(obj("id", t.id, "name", t.name));
        return ok(obj("list", list, "total", all.size(), "pn", 1, "result", 1));
    }

    /** A clip from the multipart parts (text fields, imgFile and audioFile): stored, its files served. */
    private Resp publish(Req r) {
        Store.User me = me(r);
        if (me == null) me = store.user(r.str("uid", ""));
        if (me == null) return fail(NOT_LOGGED_IN, "请先登录");
        Part media = r.files.get("audioFile");
        if (media == null || media.data.length == 0) return fail(BAD_REQUEST, "没有片段文件");
        Store.Song song = store.song(r.str("mid", ""));
        Store.Clip c = new Store.Clip();
        c.id = store.newId("");
        c.uid = me.uid;
        c.mid = song == null ? r.str("mid", "") : String.valueOf(song.mid);
        c.media = c.id + extension(media.filename, ".mp4");
        store.uploads.put(c.media, media.data);
        Part img = r.files.get("imgFile");
        if (img != null && img.data.length > 0) {
            c.img = c.id + "_img" + extension(img.filename, ".png");
            store.uploads.put(c.img, img.data);
        } else if (song != null) {
            Store.Album al = store.album(song.albumId);
            c.img = al == null ? null : al.pic;
        }
        c.info = r.str("info", "");
        c.type = r.num("type", 1);
        c.tagId = r.str("tagId");
        c.width = r.num("width", 0);
        c.height = r.num("height", 0);
        c.duration = r.num("duration", 15);
        c.lyricStart = r.num("lyricStart", 0);
        c.intimate = r.num("intimate", 0);
        c.showLyric = r.str("showLyric", "1");
        c.isGif = "1".equals(r.str("isGif")) || "true".equals(r.str("isGif"));
        c.createTime = Store.now();
        String topicId = r.str("topicId"), topicName = r.str("topicName");
        Store.Topic t = topicId == null ? null : store.topic(topicId);
        for (Store.Topic x : store.topics) if (t == null && topicName != null && x.name.equals(topicName)) t = x;
        if (t == null && topicName != null && !topicName.trim().isEmpty()) {
            t = new Store.Topic();
            t.id = store.newId("t");
            t.name = topicName.trim();
            t.info = "";
            t.uid = me.uid;
            t.type = 1;
            t.isNew = 1;
            store.topics.add(t);
        }
        c.topicId = t == null ? null : t.id;
        store.clips.add(c);
        JsonArray list = new JsonArray();
        list.add(clipJson(c, me.uid));
        return ok(obj("list", list, "total", 1, "pn", 1, "result", 1));
    }

    /**
     * The lyrics host (UrlBuilder.getLyricUrl, type=lyric): the song by rid, else by songname;
     * "TP=content", "lrcx=0", a blank line, then the LRC text deflated; "TP=none" when there is none.
     */
    private Resp mobiLyric(Map<String, List<String>> params) {
        Store.Song s = params.containsKey("rid") ? store.song(params.get("rid").get(0)) : null;
        for (int i = 0; s == null && params.containsKey("songname") && i < store.songs.size(); i++) {
            if (store.songs.get(i).name.equals(params.get("songname").get(0))) s = store.songs.get(i);
        }
        if (s == null || s.lyric == null) return new Resp(200, "text/plain; charset=utf-8", "TP=none\r\n".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = "TP=content\r\nlrcx=0\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        out.write(head, 0, head.length);
        Deflater deflater = new Deflater();
        deflater.setInput(s.lyric.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        return new Resp(200, "application/octet-stream", out.toByteArray());
    }

    /**
     * The song-file host (UrlBuilder.buildConvertUrl, type=convert_url2): key=value lines, the url
     * of the song's file (a generated tone as long as the song, at most a minute) with its format,
     * bitrate and sig.
     */
    private Resp convertUrl(Map<String, List<String>> params) {
        Store.Song s = params.containsKey("rid") ? store.song(params.get("rid").get(0)) : null;
        if (s == null) return new Resp(200, "text/plain; charset=utf-8", "res=not found\r\n".getBytes(StandardCharsets.UTF_8));
        String name = "song" + s.mid + ".wav";
        store.files.putIfAbsent(name, "wav 440 " + s.duration);
        String text = "format=wav\r\nbitrate=64\r\nurl=" + store.url(name) + "\r\nsig=" + s.mid + "\r\n";
        return new Resp(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** A served file; a Range of bytes is answered in part. */
    private Resp file(Req r, String name) {
        byte[] data = store.file(name);
        if (data == null) return new Resp(404, "text/plain; charset=utf-8", new byte[0]);
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".gif") ? "image/gif" : lower.endsWith(".wav") ? "audio/wav"
                : lower.endsWith(".mp4") ? "video/mp4" : lower.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        Matcher m = r.range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(r.range);
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            long from = m.group(1).isEmpty() ? Math.max(0, data.length - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
            long to = m.group(1).isEmpty() || m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(m.group(2)));
            if (from >= data.length || from > to) {
                Resp resp = new Resp(416, type, new byte[0]);
                resp.headers.put("Content-Range", "bytes */" + data.length);
                return resp;
            }
            Resp resp = new Resp(206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1));
            resp.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            resp.headers.put("Accept-Ranges", "bytes");
            return resp;
        }
        Resp resp = new Resp(200, type, data);
        resp.headers.put("Accept-Ranges", "bytes");
        return resp;
    }

    // The beans, as the app's classes name their fields.

    private JsonObject userJson(Store.User u, String viewer) {
        int zan = 0, works = 0;
        for (Store.Clip c : store.clips) {
            if (c.uid.equals(u.uid)) {
                zan += store.likeCount(c.id);
                if (store.visible(c, viewer)) works++;
            }
        }
        return obj("uid", u.uid, "uname", u.uname, "img", store.url(u.img), "cover", store.url(u.cover),
                "intro", u.intro, "sex", u.sex, "fans", store.followerCount(u.uid), "follow", store.followingCount(u.uid),
                "zan", zan, "workCount", works, "pendant", u.pendant == null ? "" : u.pendant,
                "relationship", store.relationship(viewer, u.uid));
    }

    private JsonObject friendJson(Store.User u, long time, String viewer) {
        return obj("userId", u.uid, "uname", u.uname, "img", store.url(u.img), "pendant", u.pendant == null ? "" : u.pendant,
                "msgDate", time, "relationship", store.relationship(viewer, u.uid));
    }

    private JsonObject clipJson(Store.Clip c, String viewer) {
        Store.User u = store.user(c.uid);
        Store.Song s = store.song(c.mid);
        Store.Album al = s == null ? null : store.album(s.albumId);
        Store.Topic t = c.topicId == null ? null : store.topic(c.topicId);
        String audio = hide(store.url(c.media));
        return obj("id", c.id, "mid", c.mid, "uid", c.uid, "uname", u == null ? "" : u.uname,
                "pic", u == null ? "" : store.url(u.img), "pendant", u == null || u.pendant == null ? "" : u.pendant,
                "platform", c.platform == null ? "" : c.platform, "status", 0,
                "isLike", viewer != null && store.liked(viewer, c.id) ? 1 : 0, "relationship", store.relationship(viewer, c.uid),
                "tagId", c.tagId, "info", c.info, "thumbImg", store.url(c.thumbImg != null ? c.thumbImg : c.img),
                "img", store.url(c.img), "staticImg", store.url(c.img), "albumPic", al == null ? "" : store.url(al.pic),
                "audio", audio, "watermarkAudio", audio,
                "shareText", c.shareText != null ? c.shareText : c.info + (s == null ? "" : " —— " + s.name),
                "digest", c.digest == null ? "" : c.digest, "topicName", t == null ? "" : t.name, "topicId", t == null ? "" : t.id,
                "showLyric", c.showLyric, "width", c.width, "height", c.height, "comment", store.commentCount(c.id),
                "share", c.share, "like", store.likeCount(c.id), "duration", c.duration, "type", c.type,
                "bestAudio", c.bestAudio, "lyricStart", c.lyricStart, "createTime", c.createTime,
                "intimate", c.intimate, "isGif", c.isGif);
    }

    /**
     * A song as Music, its duration in the unit its callers read: seconds where they turn it into
     * ms themselves (the player page's info and detail calls, its recommended list), ms where the
     * song is handed on as it is (the picker's hot songs and favourites, the collected songs, a
     * Discover section's songs, played and made into clips).
     */
    private JsonObject musicJson(Store.Song s, String viewer, boolean millis) {
        Store.Artist a = store.artist(s.artistId);
        Store.Album al = store.album(s.albumId);
        return obj("mid", s.mid, "name", s.name, "artist", a == null ? "" : a.name, "artistId", Long.parseLong(s.artistId),
                "album", al == null ? "" : al.name, "albumPic", al == null ? "" : store.url(al.pic),
                "duration", millis ? s.duration * 1000 : s.duration,
                "faved", viewer != null && store.faved(viewer, s.mid), "copyRight", s.copyRight, "pay", s.pay);
    }

    private JsonObject commentJson(Store.Comment c, String viewer, boolean withReply) {
        Store.User u = store.user(c.uid);
        Store.Comment replied = withReply && c.replyId != null ? store.comment(c.replyId) : null;
        JsonObject o = obj("id", c.id, "u_id", c.uid, "u_name", u == null ? "" : u.uname, "u_pic", u == null ? "" : store.url(u.img),
                "pendant", u == null || u.pendant == null ? "" : u.pendant, "msg", c.msg,
                "like_num", String.valueOf(c.likes.size()), "is_like", String.valueOf(viewer != null && c.likes.contains(viewer)),
                "comment_type", "normal", "time", c.time);
        if (replied != null) o.add("reply", commentJson(replied, viewer, false));
        return o;
    }

    /** A topic; number is its clip count, list its n most liked clips. */
    private JsonObject topicJson(Store.Topic t, Req r, int n) {
        Store.User u = t.uid == null ? null : store.user(t.uid);
        List<Store.Clip> clips = clips(r, c -> t.id.equals(c.topicId), "hot");
        JsonObject o = obj("id", t.id, "name", t.name, "info", t.info, "icon", store.url(t.icon), "number", clips.size(),
                "uid", t.uid, "uname", u == null ? "" : u.uname, "type", t.type, "isNew", t.isNew, "isHot", t.isHot);
        if (n > 0) o.add("list", clipsJson(r, clips.subList(0, Math.min(n, clips.size()))));
        return o;
    }

    /** A TagHeaderChild: its n most liked clips as audioList, its sub-tags under childKey. */
    private JsonObject tagJson(Store.Tag t, Req r, int n, String childKey) {
        JsonObject o = obj("name", t.name, "img", store.url(t.img), "tagId", Integer.parseInt(t.id), "info", t.info == null ? "" : t.info);
        if (n > 0) {
            List<Store.Clip> clips = clips(r, c -> t.id.equals(c.tagId), "hot");
            o.add("audioList", clipsJson(r, clips.subList(0, Math.min(n, clips.size()))));
        }
        if (childKey != null) {
            JsonArray children = new JsonArray();
            for (Store.Tag c : store.tags) if (t.id.equals(c.parent)) children.add(tagJson(c, r, 0, null));
            if (children.size() > 0) o.add(childKey, children);
        }
        return o;
    }

    /** A clip's address as PhraseBean keeps it: Base64 of the UTF-8 bytes XORed with URL_KEY. */
    static String hide(String url) {
        return Base64.getEncoder().encodeToString(xor(url.getBytes(StandardCharsets.UTF_8), URL_KEY.getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) out[i] = (byte) (data[i] ^ key[i % key.length]);
        return out;
    }

    // Helpers.

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private String viewer(Req r) {
        String sid = r.first(r.query, "sid");
        String uid = sid == null ? null : store.sessions.get(sid);
        return uid != null ? uid : store.current;
    }

    private Store.User me(Req r) {
        String uid = viewer(r);
        return uid == null ? null : store.user(uid);
    }

    static boolean contains(String text, String key) {
        if (key == null || key.trim().isEmpty()) return true;
        return text != null && text.toLowerCase(Locale.ROOT).contains(key.trim().toLowerCase(Locale.ROOT));
    }

    /** Page pn (from 1) of rn items. */
    static <T> List<T> pageOf(List<T> all, int pn, int rn) {
        int from = Math.max(0, (pn - 1) * Math.max(1, rn));
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + Math.max(1, rn)));
    }

    static String baseName(String path) {
        if (path == null) return "file";
        String name = path.substring(path.replace('\\', '/').lastIndexOf('/') + 1);
        return name.isEmpty() ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    static String extension(String path, String otherwise) {
        String name = baseName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot).toLowerCase(Locale.ROOT) : otherwise;
    }

    static String str(JsonObject o, String key, String otherwise) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : otherwise;
    }

    /** A JSON object of name, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    static Resp ok(JsonElement data) {
        JsonObject o = obj("status", 200, "msg", "ok");
        o.add("data", data);
        return json(o);
    }

    static Resp fail(int status, String msg) {
        return json(obj("status", status, "msg", msg));
    }

    static Resp json(JsonElement e) {
        return new Resp(200, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static final class Part {
        String filename, type;
        byte[] data;
    }

    /** A request: the query (with the encrypted q opened), form or multipart fields, files, a JSON body. */
    static final class Req {
        String method, path, json, range;
        final Map<String, List<String>> query = new LinkedHashMap<>(), body = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();

        /** A field of the body, else of the query; null when absent. */
        String str(String name) {
            String v = first(body, name);
            return v != null ? v : first(query, name);
        }

        String str(String name, String otherwise) {
            String v = str(name);
            return v != null ? v : otherwise;
        }

        int num(String name, int otherwise) {
            try {
                return str(name) == null ? otherwise : (int) Double.parseDouble(str(name).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        long lng(String name, long otherwise) {
            try {
                return str(name) == null ? otherwise : Long.parseLong(str(name).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        List<String> all(String name) {
            List<String> v = new ArrayList<>();
            if (query.containsKey(name)) v.addAll(query.get(name));
            if (body.containsKey(name)) v.addAll(body.get(name));
            return v;
        }

        String first(Map<String, List<String>> map, String name) {
            List<String> v = map.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            r.path = path.startsWith("/") ? path.substring(1) : path;
            parseQuery(ex.getRequestURI().getRawQuery(), r.query);
            if ("ar".equals(r.first(r.query, "f")) && r.query.containsKey("q")) {
                String plain = decrypt(r.first(r.query, "q"));
                r.query.remove("f");
                r.query.remove("q");
                // A request without a query has its whole URL encrypted: no parameters in it.
                if (plain != null && !plain.contains("://")) parseQuery(plain, r.query);
            }
            byte[] data = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(data, StandardCharsets.UTF_8), r.body);
            } else if (type != null && type.startsWith("multipart/")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                if (m.find()) parseMultipart(data, m.group(1), r);
            } else if (data.length > 0) {
                r.json = new String(data, StandardCharsets.UTF_8);
            }
            r.range = ex.getRequestHeaders().getFirst("Range");
            return r;
        }

        /** The query EncryptInterceptor sent: Base64 of it XORed with XOR_KEY; null when q is not that. */
        static String decrypt(String q) {
            try {
                return new String(xor(Base64.getDecoder().decode(q.replace(' ', '+')), XOR_KEY), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        static void parseQuery(String raw, Map<String, List<String>> into) {
            if (raw == null) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                into.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }

        /** Text parts go to the body fields, parts with a filename to the files. */
        static void parseMultipart(byte[] data, String boundary, Req r) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(data, delim, 0);
            while (at >= 0) {
                int start = at + delim.length;
                if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
                int head = indexOf(data, headEnd, start);
                if (head < 0) break;
                int next = indexOf(data, delim, head + 4);
                if (next < 0) break;
                String headers = new String(data, start, head - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(data, head + 4, Math.max(head + 4, next - 2));
                String name = attr(headers, "name"), filename = attr(headers, "filename");
                if (name != null && filename != null) {
                    Part p = new Part();
                    p.filename = filename;
                    Matcher m = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                    p.type = m.find() ? m.group(1).trim() : null;
                    p.data = content;
                    // files sent under one name (an array field such as imgs[]) are all kept
                    String key = name;
                    for (int n = 2; r.files.containsKey(key); n++) key = name + "#" + n;
                    r.files.put(key, p);
                } else if (name != null) {
                    r.body.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        static String attr(String headers, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
                return i;
            }
            return -1;
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
