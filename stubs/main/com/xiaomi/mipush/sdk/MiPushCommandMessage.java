/* Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk), not served by any registry: only the members
   this app calls, written from its callers. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * The result of a command (register, set-alias...) sent to the receiver.
 */
public class MiPushCommandMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String command;
    private final long resultCode;

    public MiPushCommandMessage(String command, long resultCode) {
        this.command = command;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    /** 0 on success. */
    public long getResultCode() {
        return resultCode;
    }
}
