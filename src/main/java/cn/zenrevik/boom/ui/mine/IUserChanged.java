package cn.zenrevik.boom.ui.mine;

/**
 * Callback for when a user's profile fields change.
 */
public interface IUserChanged {

    /**
     * 用户信息有变动时调用
     * @param userId 用户id
     * @param icon 头像
     * @param nickName 昵称
     * @param signature 个性签名
     */
    public void onUserChanged(String userId, String icon, String nickName, String signature);
}
