/*
 * Fetches an anti-stealing reply over a plain TCP socket on port 80 in the background, then hands
 * the outcome back on the messenger's handler thread. run connects and writes a random key, the
 * payload, the app name and a fixed marker. It then reads a status line, two numeric keys, and a
 * body whose length is their difference. Success or the first failure is posted once, and release
 * then closes the socket and drops the callback, so an instance serves one request.
 */
package cn.zenrevik.service.remote.downloader.strategy;

import android.text.TextUtils;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.config.ConfigFacade;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.player.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Random;

public final class UrlFetcher implements Runnable {
    private Socket socket;
    private String requestPayload;
    private ResultCallback callback;
    private ThreadMessageHandler messenger;

    public UrlFetcher(ThreadMessageHandler messenger, ResultCallback callback) {
        this.messenger = messenger;
        this.callback = callback;
    }

    public void start(String requestPayload, ResultCallback callback) {
        this.requestPayload = requestPayload;
        ThreadUtil.runInBackground(this);
    }

    /**
     * Closes the socket if it is open and clears the callback, so any later delivery finds no
     * callback; each delivery calls this afterwards.
     */
    public void release() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }

            socket = null;
        }

        callback = null;
    }

    @Override
    public void run() {
        // The server host comes from the app config, with a fixed default.
        String server = ConfigFacade.getString("appconfig", "kwudpdnsserver", "203.0.113.13");
        BufferedReader serverInput = null;
        PrintWriter serverOutput = null;

        try {
            socket = new Socket(server, 80);
        } catch (IOException e) {
            // Error codes mark the stage that failed: 1 connect, 2 stream setup, 3 sending the
            // request, 4 reading or checking the reply, 5 an empty result.
            deliverError(1, ErrorReporter.toMessage(e));
            return;
        }

        try {
            serverInput = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            serverOutput = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        } catch (Exception e) {
            if (serverInput != null) {
                try {
                    serverInput.close();
                } catch (Exception ex) {
                }
            }

            deliverError(2, ErrorReporter.toMessage(e));
            return;
        }

        String result = null;
        // A random key below 100000 that the server must echo back inside key1, which ties the
        // reply to this request.
        int inputKey = new Random(System.currentTimeMillis()).nextInt(100000);

        try {
            serverOutput.println(String.valueOf(inputKey));
            serverOutput.println(requestPayload);
            serverOutput.println(PlayerApp.getAppName());
            serverOutput.println("antistealing");
            serverOutput.flush();
            // end the request but keep the socket open for reading the reply
            socket.shutdownOutput();
        } catch (Exception e) {
            try {
                serverInput.close();
                serverOutput.close();
            } catch (Exception ex) {
            }

            deliverError(3, ErrorReporter.toMessage(e));
            return;
        }

        try {
            String status = serverInput.readLine();

            if (status == null) {
                throw new Exception("nodata");
            } else if (status.indexOf("ok") != 0) {
                throw new Exception("not ok");
            } else {
                String strKey1 = serverInput.readLine();

                if (strKey1 == null) {
                    throw new Exception("no key1");
                } else {
                    int key1 = Integer.parseInt(strKey1);
                    // the server answers with key1 = 2 * inputKey + payload length
                    int outputKey = (key1 - requestPayload.length()) / 2;

                    if (inputKey != outputKey) {
                        throw new Exception("inputKey = " + inputKey + " outputKey = " + outputKey);
                    } else {
                        String strKey2 = serverInput.readLine();

                        if (strKey2 == null) {
                            throw new Exception("no key2");
                        } else {
                            int key2 = Integer.parseInt(strKey2);
                            // The body length is the gap between the keys: key2 1120 after key1
                            // 1020 means 100 characters to read.
                            int retLen = key2 - key1;

                            if (retLen <= 0) {
                                throw new Exception("retLen<=0");
                            } else {
                                StringBuilder ret = new StringBuilder();
                                char[] buf = new char[Math.min(retLen, 4096)];
                                int readLen;

                                // Reads chunks of at most 4096 characters and never past retLen.
                                // If the stream ends early, the partial body is kept as long as it
                                // is not empty.
                                while (ret.length() < retLen
                                        && (readLen = serverInput.read(buf, 0, Math.min(buf.length, retLen - ret.length()))) > 0) {
                                    ret.append(buf, 0, readLen);
                                }

                                if (ret.length() <= 0) {
                                    throw new Exception("no result");
                                } else {
                                    result = ret.toString();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Catching Throwable also turns a NumberFormatException from a malformed key into
            // error 4.
            deliverError(4, ErrorReporter.toMessage(e));
            return;
        } finally {
            try {
                // Closing either socket stream also closes the socket itself.
                serverInput.close();
                serverOutput.close();
            } catch (Exception ex) {
            }
        }

        if (TextUtils.isEmpty(result)) {
            deliverError(5, "result empty");
        } else {
            deliverResult(result);
        }
    }

    private void deliverResult(final String result) {
        // Runs on the messenger's handler thread, so the callback receives the payload and result
        // there. The release that follows makes the delivery one-shot.
        MessageCenter.post(messenger.getHandler(), (MessageCenter.Caller) new MessageCenter.MessageTask() {
            @Override
            public void call() {
                if (callback != null) {
                    callback.onResult(requestPayload, true, result, 0, "");
                }

                release();
            }
        });
    }

    private void deliverError(final int code, final String message) {
        MessageCenter.post(messenger.getHandler(), (MessageCenter.Caller) new MessageCenter.MessageTask() {
            @Override
            public void call() {
                if (callback != null) {
                    callback.onResult(requestPayload, false, null, code, message);
                }

                release();
            }
        });
    }

    public interface ResultCallback {
        /**
         * condition is true with info holding the reply and code 0, or false with a null info, the
         * stage code and a message.
         */
        void onResult(String payload, boolean condition, String info, int code, String message);
    }
}
