/*
 * Presenter contract with two publish entry points: one is passed the video, cover, aspect ratio,
 * description, topic, location, music and flags, and the other takes no arguments.
 */
package cn.zenrevik.boom.ui.make.presenter;

import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.common.base.BasePresenter;

public interface IPublicPresenter extends BasePresenter {

    void publishVideo(String videoPath,String coverPath, int videoType, float aspectRatio, String videoDescription, TopicBean topic,
                      String location, String music, boolean allowDownload, boolean showLocation);

    void publish();

}
