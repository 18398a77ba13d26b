/*
 * Forwards playback commands from the app to a remote player service, reached through the
 * RemoteServiceConnection singleton. Commands that change playback (play, prefetch, stop, pause,
 * resume and seek) are wrapped in tasks and posted to the handler of the shared message hub, so
 * they run on that hub's thread rather than the caller's. Queries such as status, duration and
 * positions call the service directly and return a default value when the call throws. Failed
 * calls are reported to ErrorReporter and then passed to handleError, which leaves the exception
 * to the connection or else reconnects.
 */
package cn.zenrevik.service;

import android.text.TextUtils;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.service.connection.BaseServiceConnection;
import cn.zenrevik.service.connection.RemoteServiceConnection;
import cn.zenrevik.service.local.LocalPlayDelegate;
import cn.zenrevik.service.remote.PlayerRemote;

public final class PlayProxy {
    /**
     * Time in milliseconds of the last call accepted by the throttled path; it is written only
     * when onlyHighRequirement is true.
     */
    private long lastCallTime;
    /**
     * Supplies the handler that every posted task runs on; it is set once by the constructor.
     */
    private ThreadMessageHandler messageHub;

    /**
     * 设置播放代理
     */
    public void setDelegate(PlayDelegate delegate) {
        // Passed to the static LocalPlayDelegate.setDelegate, so nothing is kept in this instance.
        LocalPlayDelegate.setDelegate(delegate);
    }

    /**
     * 播放music，并且使用规定的播放选项
     *
     * @param music        将要播放的歌曲
     * @param useList      是否要使用播放队列
     * @param listPosition 新歌曲在队列中的位置
     * @param startImmediately 是否立即开始播放
     * @return 错误代码
     */
    public ErrorCode playWithOptions(final Music music, final boolean useList, final int listPosition,
                                     final boolean startImmediately) {
        // A playable song needs a positive mid, a local file path or a sign; a null music, or one
        // lacking all three, is reported through ErrorReporter before the task is posted.
        if (music == null || (music.getMid() <= 0 && TextUtils.isEmpty(music.filePath) && TextUtils.isEmpty(music
                .getSign()))) {
            ErrorReporter.check(false, "没有本地文件也没有rid，无法播放");
        }

        // postTask never throttles, so true always maps to SUCCESS; TOOFAST could only come from a
        // rejected throttled post.
        return postTask(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                try {
                    RemoteServiceConnection.getInstance().getRemoteService().play(music, useList, listPosition,
                            startImmediately);
                } catch (Throwable e) {
                    // When the connection does not handle the exception itself, it reconnects, and
                    // the callback retries play once with the same arguments.
                    if (!RemoteServiceConnection.getInstance().handleException(e)) {
                        RemoteServiceConnection.getInstance().connect(() -> {
                            try {
                                RemoteServiceConnection.getInstance().getRemoteService().play(music, useList,
                                        listPosition, startImmediately);
                            } catch (Throwable throwable) {
                                ErrorReporter.check(false, throwable);
                                // A failed retry is reported and the connection is reset, with no
                                // further attempt.
                                RemoteServiceConnection.getInstance().resetConnection();
                            }
                        });
                    }
                }
            }
        }) ? ErrorCode.SUCCESS : ErrorCode.TOOFAST;
    }

    /**
     * 预下载歌曲
     */
    public void prefetch(final Music music) {
        postTask(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                try {
                    RemoteServiceConnection.getInstance().getRemoteService().prefetch(music);
                } catch (Throwable e) {
                    ErrorReporter.check(false, e);
                    // Unlike play, this command is not retried: handleError only reconnects, and
                    // the prefetch request is dropped.
                    handleError(e);
                }
            }
        });
    }

    /**
     * 取消预下载
     */
    public void cancelPrefetch() {
        postTask(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                try {
                    RemoteServiceConnection.getInstance().getRemoteService().cancelPrefetch();
                } catch (Throwable e) {
                    ErrorReporter.check(false, e);
                    handleError(e);
                }
            }
        });
    }

    /**
     * 停止播放当前歌曲
     */
    public boolean stop() {
        return postTask(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                try {
                    RemoteServiceConnection.getInstance().getRemoteService().stop();
                } catch (Throwable e) {
                    ErrorReporter.check(false, e);
                    handleError(e);
                }
            }
        });
    }

    /**
     * 暂停播放
     */
    public boolean pause() {
        return postTask(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                try {
                    RemoteServiceConnection.getInstance().getRemoteService().pause();
                } catch (Throwable e) {
                    ErrorReporter.check(false, e);
                    handleError(e);
                }
            }
        });
    }

    /**
     * 继续播放
     */
    public boolean resume() {
        return postTask(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                try {
                    RemoteServiceConnection.getInstance().getRemoteService().resume();
                } catch (Throwable e) {
                    ErrorReporter.check(false, e);
                    handleError(e);
                }
            }
        });
    }

    public boolean seekTo(final int position) {
        // Passes false, so seeks are posted without the 500 ms check and always return true.
        return postTaskThrottled(false, new MessageCenter.MessageTask() {
            @Override
            public void call() {
                try {
                    RemoteServiceConnection.getInstance().getRemoteService().seekTo(position);
                } catch (Throwable e) {
                    ErrorReporter.check(false, e);
                    handleError(e);
                }
            }
        });
    }

    /**
     * 获取当前播放状态
     */
    public PlayProxy.Status getStatus() {
        PlayProxy.Status status = PlayProxy.Status.INIT;
        // The service can be absent here; in that case the status stays INIT and no remote call is
        // made.
        PlayerRemote remote = RemoteServiceConnection.getInstance().getRemoteService();
        if (remote != null) {
            try {
                // The remote int is used as an ordinal of Status, so 3 gives PAUSE; a value
                // outside 0 to 4 throws, is handled like a failed call, and leaves INIT.
                status = Status.values()[remote.getStatus()];
            } catch (Throwable e) {
                handleError(e);
            }
        }

        return status;
    }

    /**
     * 获得歌曲时长
     */
    public int getDuration() {
        // Stays 0 when the service call throws, so a return of 0 also stands for a failed call.
        int duration = 0;

        try {
            duration = RemoteServiceConnection.getInstance().getRemoteService().getDuration();
        } catch (Throwable e) {
            ErrorReporter.check(false, e);
            handleError(e);
        }

        return duration;
    }

    /**
     * 获得播放进度
     */
    public int getCurrentPos() {
        int playPosition = 0;

        try {
            playPosition = RemoteServiceConnection.getInstance().getRemoteService().getCurrentPos();
        } catch (Throwable e) {
            ErrorReporter.check(false, e);
            handleError(e);
        }

        return playPosition;
    }

    /**
     * 获得缓冲进度
     */
    public int getBufferProgress() {
        int bufferPos = 0;

        try {
            bufferPos = RemoteServiceConnection.getInstance().getRemoteService().getBufferPos();
        } catch (Throwable e) {
            ErrorReporter.check(false, e);
            handleError(e);
        }

        return bufferPos;
    }

    /**
     * Called directly on the caller's thread, unlike pause and the other posted commands.
     */
    public void setNoRecoverPause() {
        try {
            RemoteServiceConnection.getInstance().getRemoteService().setNoRecoverPause();
        } catch (Throwable e) {
            ErrorReporter.check(false, e);
            handleError(e);
        }

    }

    /**
     * 播放歌曲 (the play module's name for playWithOptions).
     */
    public ErrorCode play(Music music, boolean useList, int listPosition, boolean startImmediately) {
        return playWithOptions(music, useList, listPosition, startImmediately);
    }

    protected PlayProxy(ThreadMessageHandler messageHub) {
        this.messageHub = messageHub;
    }

    /**
     * 消息队列发送普通消息
     */
    private boolean postTask(MessageCenter.MessageTask task) {
        // Always posts and returns true, since the throttle is off here.
        return postTaskThrottled(false, task);
    }

    /**
     * 先判断 task 是否太频繁了，然后发最终消息
     */
    private boolean postTaskThrottled(boolean onlyHighRequirement, MessageCenter.MessageTask task) {
        // Example: with lastCallTime at 1000, a call at 1300 is rejected (300 < 500), and a call
        // at 1600 is accepted and stores 1600.
        if (onlyHighRequirement) {
            if (System.currentTimeMillis() - lastCallTime < 500L) {
                return false;
            }

            // Only accepted calls move the window, so rejected calls do not extend it.
            lastCallTime = System.currentTimeMillis();
        }

        // The task runs later on the hub's handler thread; returning true means the task was
        // posted, not that the service command succeeded.
        MessageCenter.post(messageHub.getHandler(), task);

        return true;
    }

    // 异常未被连接处理时，重新连接服务
    private void handleError(Throwable e) {
        // A false result from handleException means the connection did not deal with the error;
        // connect(null) then reconnects without any follow-up action.
        if (!RemoteServiceConnection.getInstance().handleException(e)) {
            RemoteServiceConnection.getInstance().connect(null);
        }
    }

    /**
     * TOOFAST is returned only when a throttled post is rejected.
     */
    public static enum ErrorCode {
        SUCCESS, TOOFAST
    }

    /**
     * The declared order must match the ints returned by the remote getStatus, since getStatus
     * indexes values() with them.
     */
    public static enum Status {
        INIT, PLAYING, BUFFERING, PAUSE, STOP
    }

}
