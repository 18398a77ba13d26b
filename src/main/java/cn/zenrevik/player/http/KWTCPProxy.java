/*
 * Resends a request over one plain TCP connection to a proxy host taken from config. request
 * writes an absolute-URL request line, Host and Connection: close headers and an optional
 * octet-stream body. readResponse then parses the status line, the headers and a chunked, sized or
 * read-to-close body into a KWTCPProxyResult. The singleton holds no per-call state: each call
 * opens and closes its own socket, and failures end up in errorMessage rather than as exceptions.
 */
package cn.zenrevik.player.http;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.config.ConfigFacade;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Locale;

/**
 * TCP 代理：HTTP 请求失败时，经由代理服务器的一条 TCP 连接重发同一个请求（绝对地址的 HTTP/1.1 请求，
 * Connection: close），读回状态和响应体。
 *
 * <p>The proxy address comes from the config ("appconfig" / "kwtcpproxyserver", port
 * "kwtcpproxyport"), loopback port 80 by default.
 */
public final class KWTCPProxy {

    private static final String TAG = "KWTCPProxy";
    /**
     * Used both as the connect timeout and as the read timeout, in milliseconds; a read stalled
     * for 15 s throws and ends as a failed result.
     */
    private static final int TIMEOUT = 15000;

    /**
     * success is true only for a 2xx status whose body was read in full; code stays 0 when no
     * status could be parsed.
     */
    public static final class KWTCPProxyResult {
        public boolean success;
        public int code;
        public byte[] data;
        public String errorMessage = "";
    }

    private static final KWTCPProxy instance = new KWTCPProxy();

    public static KWTCPProxy getInstance() {
        return instance;
    }

    private KWTCPProxy() {
    }

    /** Same as {@link #request}: GET, or POST of body when it is not null. */
    public KWTCPProxyResult sendRequest(String url, byte[] body) {
        return request(url, body);
    }

    public KWTCPProxyResult request(String url, byte[] body) {
        KWTCPProxyResult result = new KWTCPProxyResult();
        // An empty url returns at once with success false, and no connection is made.
        if (TextUtils.isEmpty(url)) {
            result.errorMessage = "empty url";
            return result;
        }
        String host = ConfigFacade.getString("appconfig", "kwtcpproxyserver", "127.0.0.1");
        int port = ConfigFacade.getInt("appconfig", "kwtcpproxyport", 80);
        Socket socket = null;
        try {
            // Parsed only for the Host header; a malformed url throws MalformedURLException, an
            // IOException that is caught below.
            URL u = new URL(url);
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            StringBuilder head = new StringBuilder();
            // The full url, not just the path, goes on the request line, as HTTP expects for a
            // proxy. A null body means GET; any other body, even an empty one, means POST.
            head.append(body == null ? "GET " : "POST ").append(url).append(" HTTP/1.1\r\n");
            head.append("Host: ").append(u.getHost());
            // getPort is -1 when the url names no port, so the default port is left out of Host.
            if (u.getPort() > 0) {
                head.append(':').append(u.getPort());
            }
            head.append("\r\n");
            // Because the server closes the connection, readResponse can read a body with no
            // length until end of stream.
            head.append("Connection: close\r\n");
            if (body != null) {
                head.append("Content-Type: application/octet-stream\r\n");
                head.append("Content-Length: ").append(body.length).append("\r\n");
            }
            head.append("\r\n");
            // ISO-8859-1 turns each char of the head into exactly one byte.
            out.write(head.toString().getBytes("ISO-8859-1"));
            if (body != null) {
                out.write(body);
            }
            out.flush();
            // The stream is buffered because readLine pulls single bytes. The same stream then
            // serves the body, so nothing read past the headers is lost.
            readResponse(new BufferedInputStream(socket.getInputStream()), result);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "proxy request failed: " + e);
            result.success = false;
            result.errorMessage = String.valueOf(e);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Reads byte by byte, dropping every CR and stopping at LF. It returns null only at end of
     * stream with nothing read, so a blank line comes back empty, not null.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }

    private static void readResponse(InputStream in, KWTCPProxyResult result) throws IOException {
        String status = readLine(in);
        if (status == null || !status.startsWith("HTTP/")) {
            result.errorMessage = "bad status line";
            return;
        }
        String[] parts = status.split(" ");
        // Takes the second space-separated token: "HTTP/1.1 404 Not Found" gives 404. A status
        // line without a space leaves code 0.
        result.code = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
        long length = -1;
        boolean chunked = false;
        String line;
        // Stops at the blank line after the headers or at end of stream. A line with no colon, or
        // with the colon first, is skipped.
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase(Locale.US);
            String value = line.substring(colon + 1).trim();
            if (name.equals("content-length")) {
                // When Content-Length appears twice, the last value wins.
                length = Long.parseLong(value);
            } else if (name.equals("transfer-encoding") && value.toLowerCase(Locale.US).contains("chunked")) {
                chunked = true;
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Chunked encoding wins over Content-Length when both are sent.
        if (chunked) {
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    break;
                }
                int semi = sizeLine.indexOf(';');
                // The size is hex, read before any ';' extension: "1a;x=y" gives 26. The zero-size
                // chunk ends the body, and nothing after it is read.
                int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
                if (size == 0) {
                    break;
                }
                int left = size;
                while (left > 0) {
                    int n = in.read(buf, 0, Math.min(buf.length, left));
                    if (n < 0) {
                        throw new IOException("chunk cut short");
                    }
                    body.write(buf, 0, n);
                    left -= n;
                }
                // Consumes the CRLF that follows each chunk's data.
                readLine(in);
            }
        } else {
            long left = length;
            int n;
            // With no Content-Length (left -1), reads until end of stream. Otherwise it reads at
            // most what is still owed: length 10000 reads 8192, then 1808.
            while ((left < 0 || left > 0) && (n = in.read(buf, 0, left < 0 ? buf.length : (int) Math.min(buf.length, left))) > 0) {
                body.write(buf, 0, n);
                if (left > 0) {
                    left -= n;
                }
            }
            // Only a known length can come up short; end of stream with bytes still owed is a
            // failure.
            if (left > 0) {
                throw new IOException("body cut short");
            }
        }
        result.data = body.toByteArray();
        // A complete answer that is not 2xx keeps its code and body but has success false.
        result.success = result.code >= 200 && result.code < 300;
    }
}
