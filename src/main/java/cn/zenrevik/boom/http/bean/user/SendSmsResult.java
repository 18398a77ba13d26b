/*
 * Holds the send-time timestamp of an SMS code, kept as a string.
 */
package cn.zenrevik.boom.http.bean.user;

/**
 * 发送验证码
 */

public class SendSmsResult {
    // 发送验证码的时间戳
    private String tm;

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }
}
