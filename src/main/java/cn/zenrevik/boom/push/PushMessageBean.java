/*
 * Gson fills it from the message content, and with no setters only fromJson sets its fields. A
 * missing type reads as 0, and malformed JSON makes fromJson throw JsonSyntaxException.
 */
package cn.zenrevik.boom.push;

import com.google.gson.Gson;

/**
 * The JSON content of a push message: its type (which page opens, see IntentPushHandler), the id
 * of the clip or topic, or the URL of the web page.
 */
public class PushMessageBean {

    private int type;
    private String id;
    private String url;

    public static PushMessageBean fromJson(String json) {
        return new Gson().fromJson(json, PushMessageBean.class);
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
