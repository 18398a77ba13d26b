package cn.zenrevik.boom.event;

/**
 * 绑定手机事件
 */

public class BindMobileEvent {
}
