package cn.zenrevik.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 音视频缓存: the clips' audio and video files, played through a caching proxy. getProxyUrl gives
 * the cached file's path once a url has been loaded whole; before that it gives a url on a small
 * HTTP server on 127.0.0.1 that fetches the original, streams it to the player and keeps a copy,
 * which becomes the cached file when the whole file has come through. Requests for a part of the
 * file (Range) are passed through without caching, and a cached file is served with Range
 * support, so players can seek.
 * <p>
 * Files are kept in the app's cache directory under "audio-cache", named by the MD5 of the url.
 */
public final class AudioCacheManager {
    private static final String TAG = "AudioCacheManager";
    private static final int TIMEOUT_MS = 15000;
    private static volatile AudioCacheManager instance;

    private final File cacheDir;
    private final Set<String> loading = new HashSet<String>();
    private ServerSocket server;
    private int port;

    private AudioCacheManager(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        cacheDir = new File(base, "audio-cache");
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            Log.w(TAG, "cannot create " + cacheDir);
        }
    }

    public static AudioCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioCacheManager.class) {
                if (instance == null) {
                    instance = new AudioCacheManager(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    /**
     * Whether url has been loaded whole and is in the cache.
     */
    public boolean isCached(String url) {
        return isRemote(url) && getCacheFile(url).exists();
    }

    /**
     * What a player should open for url: the cached file, or the proxy url that caches it while it
     * plays. Local paths and anything that is not http(s) come back unchanged, and so does url when
     * the proxy cannot start.
     */
    public String getProxyUrl(String url) {
        if (!isRemote(url)) {
            return url;
        }
        File cached = getCacheFile(url);
        if (cached.exists()) {
            return cached.getAbsolutePath();
        }
        if (!startServer()) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    /**
     * Same as getProxyUrl (the path MakePlayerManager plays).
     */
    public String getPlayPath(String url) {
        return getProxyUrl(url);
    }

    /**
     * The file url is (or will be) cached in.
     */
    public File getCacheFile(String url) {
        String name = md5(url);
        String ext = extensionOf(url);
        return new File(cacheDir, TextUtils.isEmpty(ext) ? name : name + "." + ext);
    }

    // ---- the proxy

    private synchronized boolean startServer() {
        if (server != null && !server.isClosed()) {
            return true;
        }
        try {
            server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
            port = server.getLocalPort();
        } catch (IOException e) {
            Log.w(TAG, "proxy: " + e);
            server = null;
            return false;
        }
        final ServerSocket listening = server;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket client = listening.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }, "AudioCacheProxy-client");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        if (!listening.isClosed()) {
                            Log.w(TAG, "accept: " + e);
                        }
                    }
                }
            }
        }, "AudioCacheProxy");
        accept.setDaemon(true);
        accept.start();
        return true;
    }

    private void serve(Socket client) {
        try {
            client.setSoTimeout(TIMEOUT_MS);
            InputStream in = new BufferedInputStream(client.getInputStream());
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            OutputStream out = client.getOutputStream();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || parts[1].length() < 2) {
                writeStatus(out, "400 Bad Request", 0, null, null);
                return;
            }
            boolean head = "HEAD".equalsIgnoreCase(parts[0]);
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            String range = headers.get("range");
            File cached = getCacheFile(url);
            if (cached.exists()) {
                serveFile(cached, range, head, out);
            } else {
                serveRemote(url, range, head, out);
            }
        } catch (Throwable e) {
            Log.d(TAG, "proxy request ended: " + e);
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
        }
    }

    private void serveFile(File file, String range, boolean head, OutputStream out) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            try {
                if (bounds[0].length() > 0) {
                    start = Long.parseLong(bounds[0].trim());
                }
                if (bounds.length > 1 && bounds[1].trim().length() > 0) {
                    end = Math.min(end, Long.parseLong(bounds[1].trim()));
                }
                partial = true;
            } catch (NumberFormatException e) {
                start = 0;
                end = length - 1;
            }
        }
        if (start > end || start >= length) {
            writeStatus(out, "416 Range Not Satisfiable", 0, null, "bytes */" + length);
            return;
        }
        long count = end - start + 1;
        writeStatus(out, partial ? "206 Partial Content" : "200 OK", count, contentType(file.getName()),
                partial ? "bytes " + start + "-" + end + "/" + length : null);
        if (head) {
            return;
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(start);
            byte[] buf = new byte[16384];
            while (count > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
                if (n <= 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
            out.flush();
        } finally {
            raf.close();
        }
    }

    private void serveRemote(String url, String range, boolean head, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        if (head) {
            conn.setRequestMethod("HEAD");
        }
        try {
            int code = conn.getResponseCode();
            long length = conn.getContentLengthLong();
            String type = conn.getContentType();
            String contentRange = conn.getHeaderField("Content-Range");
            String status = code + " " + (conn.getResponseMessage() == null ? "" : conn.getResponseMessage());
            if (code / 100 != 2) {
                writeStatus(out, status, 0, null, null);
                return;
            }
            writeStatus(out, status, length, type, contentRange);
            if (head) {
                return;
            }
            // Only a whole file (no range asked, or the server sent all of it) is kept.
            boolean fromStart = range == null || range.equals("bytes=0-");
            boolean whole = fromStart && (code == 200 || contentRange != null && contentRange.startsWith("bytes 0-"));
            File cacheFile = getCacheFile(url);
            File temp = new File(cacheFile.getPath() + ".download");
            OutputStream copy = null;
            if (whole && begin(url)) {
                copy = new FileOutputStream(temp);
            }
            long total = 0;
            boolean clientGone = false;
            boolean finished = false;
            InputStream body = conn.getInputStream();
            try {
                byte[] buf = new byte[16384];
                int n;
                while ((n = body.read(buf)) > 0) {
                    total += n;
                    if (copy != null) {
                        copy.write(buf, 0, n);
                    }
                    if (!clientGone) {
                        try {
                            out.write(buf, 0, n);
                        } catch (IOException e) {
                            // The player stopped reading; the copy is finished anyway unless
                            // nothing is being kept.
                            clientGone = true;
                            if (copy == null) {
                                break;
                            }
                        }
                    }
                }
                finished = true;
                if (!clientGone) {
                    out.flush();
                }
            } finally {
                body.close();
                if (copy != null) {
                    copy.close();
                    boolean complete = finished && (length <= 0 || total == length);
                    if (complete && total > 0 && (temp.renameTo(cacheFile) || cacheFile.exists())) {
                        Log.d(TAG, "cached " + url);
                    } else {
                        temp.delete();
                    }
                    end(url);
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    private synchronized boolean begin(String url) {
        return loading.add(url);
    }

    private synchronized void end(String url) {
        loading.remove(url);
    }

    private static void writeStatus(OutputStream out, String status, long length, String type, String contentRange)
            throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        if (type != null) {
            sb.append("Content-Type: ").append(type).append("\r\n");
        }
        if (length >= 0) {
            sb.append("Content-Length: ").append(length).append("\r\n");
        }
        if (contentRange != null) {
            sb.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        sb.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
        out.write(sb.toString().getBytes("ISO-8859-1"));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private static boolean isRemote(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private static String extensionOf(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash && path.length() - dot <= 5) {
            return path.substring(dot + 1).toLowerCase(Locale.US);
        }
        return "";
    }

    private static String contentType(String name) {
        String ext = extensionOf(name);
        if ("mp3".equals(ext)) {
            return "audio/mpeg";
        }
        if ("aac".equals(ext) || "m4a".equals(ext)) {
            return "audio/aac";
        }
        if ("mp4".equals(ext)) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode() & 0x7fffffff);
        }
    }
}
