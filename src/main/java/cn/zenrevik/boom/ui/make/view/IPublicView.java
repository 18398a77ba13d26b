package cn.zenrevik.boom.ui.make.view;

import cn.zenrevik.boom.http.bean.video.TagBean;
import cn.zenrevik.common.base.BaseView;
import cn.zenrevik.player.bean.PhraseBean;

import java.util.List;

/**
 * 分享，标签等
 */

public interface IPublicView extends BaseView {


    /**
     * 标签获取结果
     * @param tagBeans 列表
     */
    void showTags(List<TagBean> tagBeans);


    /**
     * 随机短语获取
     * @param phraseBean 短语实体
     */
    void showPhrase(PhraseBean phraseBean);

    /**
     * 显示错误信息
     * @param code 代码
     * @param msg 消息
     */
    void showMessage(int code, String msg);

}
