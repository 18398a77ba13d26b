/*
 * Contract for a publish screen that shows messages and publishes a video with its cover, size,
 * duration, playback speed, description, topic and music settings.
 */
package cn.zenrevik.boom.ui.make.view;

import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.common.base.ContentStateView;

public interface PublishView extends ContentStateView {

    public void showMessage(String message);

    public void publishVideo(String videoPath, String coverUrl, int width, int height, int duration,
                      float speed, String description, TopicBean topic, String videoUrl,
                      String musictype, int musicId, boolean hasCutMusic, boolean canExport);
}
