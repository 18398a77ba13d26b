/*
 * Reads one message of the message list with a custom Gson deserializer, because the class of
 * content depends on the sibling type field. The deserializer reads the plain fields first. It
 * then uses contentClass to choose a class and hands content back to Gson to parse. Callers cast
 * getContent according to getType.
 */
package cn.zenrevik.boom.http.bean.message;

import cn.zenrevik.boom.http.bean.user.FriendUserInfo;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * One message of the message list: its id (the paging cursor), type (a {@link MessageType}
 * string), unread flag (is_new 1) and content, read into the class its type names: PriseMessage,
 * CommentMessage, FriendUserInfo (focus), HelpMessage, or SystemMessage (system, recommend,
 * new help).
 */
@JsonAdapter(MessageDetail.Deserializer.class)
public class MessageDetail {

    private String msgid;
    private String type;
    /**
     * 1 marks the message unread; the setter changes only this object.
     */
    private int is_new;
    private Object content;

    public String getMsgid() {
        return msgid;
    }

    public String getType() {
        return type;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public Object getContent() {
        return content;
    }

    /**
     * Compares the type strings by equals. Null or an unknown type falls through to SystemMessage,
     * as do "system", "recommend" and "newhelp".
     */
    static Class<?> contentClass(String type) {
        if (MessageType.MESSAGE_TYPE_PRISE.getType().equals(type)) return PriseMessage.class;
        if (MessageType.MESSAGE_TYPE_COMMENT.getType().equals(type)) return CommentMessage.class;
        if (MessageType.MESSAGE_TYPE_FOCUS.getType().equals(type)) return FriendUserInfo.class;
        if (MessageType.MESSAGE_TYPE_HELP.getType().equals(type)) return HelpMessage.class;
        return SystemMessage.class;
    }

    static class Deserializer implements JsonDeserializer<MessageDetail> {
        @Override
        public MessageDetail deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            MessageDetail detail = new MessageDetail();
            // Each field is read only when present and not JSON null, so missing keys give null or
            // 0 instead of an exception.
            detail.msgid = o.has("msgid") && !o.get("msgid").isJsonNull() ? o.get("msgid").getAsString() : null;
            detail.type = o.has("type") && !o.get("type").isJsonNull() ? o.get("type").getAsString() : null;
            detail.is_new = o.has("is_new") && !o.get("is_new").isJsonNull() ? o.get("is_new").getAsInt() : 0;
            JsonElement content = o.get("content");
            if (content != null && !content.isJsonNull()) {
                // Type was read above, which is why the plain fields come first. Example:
                // {"type":"focus","content":{...}} is parsed as FriendUserInfo. A missing or null
                // content stays null.
                detail.content = context.deserialize(content, contentClass(detail.type));
            }
            return detail;
        }
    }
}
