package cn.zenrevik.boom.event;

/**
 * 编辑资料事件
 */

public class EditProfileEvent {
}
