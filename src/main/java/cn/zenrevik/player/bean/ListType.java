/*
 * Each constant carries one fixed name, set in its constructor and returned unchanged by
 * getTypeName.
 */
package cn.zenrevik.player.bean;

/**
 * Kinds of song lists; the name is the list's display and storage name.
 */
public enum ListType {
    LIST_ERROR_TYPE("错误列表"),
    LIST_DEFAULT("默认列表"),
    LIST_TEMPORARY_PLAY_LIST("临时列表"),
    LIST_RECENTLY_PLAY("最近播放"),
    LIST_OFFLINE_RECENTLY_PLAY("离线最近播放"),
    LIST_MY_FAVORITE("我喜欢听"),
    LIST_USER_CREATE("自建列表"),
    LIST_RADIO("电台");

    private final String typeName;

    ListType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
