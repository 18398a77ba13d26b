/*
 * Sends publishing requests for the make screen. showMessage looks up tags by keyword, and
 * publishVideo builds a multipart map of text fields plus the image and audio files and posts it.
 * Both requests are bound to the view's DESTROY_VIEW event. Each publish result is logged through
 * BehaviorLogger with code 0 for success, -999 for an unsuccessful or empty result, or the
 * ApiException code.
 */
package cn.zenrevik.boom.ui.make.clip.presenter;

import android.text.TextUtils;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.video.TagBean;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.make.view.PublishView;
import cn.zenrevik.boom.ui.make.view2.TagView;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.player.bean.PhraseBean;

import com.blankj.utilcode.util.ObjectUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@SuppressWarnings({"rawtypes","unchecked"})
public class TagUploadPresenter implements PublishView {

  protected final TagView view;

  public TagUploadPresenter(TagView view) {
    this.view = view;
  }

  @Override
  public void showEmptyState() {
    
  }

  @Override
  public void showMessage(String key) {
    HttpManager.getInstance().subscribe2(
        HttpManager.getApiService().getTags(key).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
        new ApiObserver<BasePagingListData<TagBean>>() {
        @Override
        public void onSuccess(BasePagingListData<TagBean> data) {
          // Tag lookup errors are ignored, and the view keeps its current tags.
          view.showTags(data.getList());
        }

        @Override
        public void onError(ApiException e) {
        }
      });
  }

  @Override
  public void publishVideo(String imgPath, String video_url, int lyric_line,int start_time,int end_time,float duration,
      String txt, TopicBean bean, String tagId, String mid, int style_type, boolean is_top, boolean has_lyric) {
    // Duration is truncated to whole units, and any value below 1 is sent as 15.
    int dura = (int) duration;
    dura = dura < 1 ? 15 : dura;
    Map<String, RequestBody> imgParams = new HashMap<>();
    imgParams.put("lyricStart",RequestBody.create(MediaType.parse("text/plain"), String.valueOf(lyric_line)));
    // start_time is sent under the key width and end_time under the key height.
    imgParams.put("width",RequestBody.create(MediaType.parse("text/plain"), String.valueOf(start_time)));
    imgParams.put("height",RequestBody.create(MediaType.parse("text/plain"), String.valueOf(end_time)));
    imgParams.put("duration",RequestBody.create(MediaType.parse("text/plain"), String.valueOf(dura)));

    if (bean != null) {
      String id = bean.getId();
      // A topic with no id is sent as 0. A null name becomes the text null through String.valueOf.
      id = TextUtils.isEmpty(id) ? "0" : id;
      String name = bean.getName();
      RequestBody r_id = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(id));
      RequestBody r_name = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(name));
      imgParams.put("topicId",r_id);
      imgParams.put("topicName",r_name);
    }
    // Booleans are sent as 1 or 0.
    String top = is_top ? "1" : "0";
    imgParams.put("intimate",RequestBody.create(MediaType.parse("text/plain"), String.valueOf(top)));
    String lyric = has_lyric ? "1" : "0";
    imgParams.put("showLyric",RequestBody.create(MediaType.parse("text/plain"), String.valueOf(lyric)));
    imgParams.put("type",RequestBody.create(MediaType.parse("text/plain"), String.valueOf(style_type)));
    imgParams.put("mid",RequestBody.create(MediaType.parse("text/plain"), String.valueOf(mid)));

    if (!TextUtils.isEmpty(tagId)) {
      imgParams.put("tagId",RequestBody.create(MediaType.parse("text/plain"), String.valueOf(tagId)));
    }

    imgParams.put("info",RequestBody.create(MediaType.parse("text/plain"), String.valueOf(txt)));
    imgParams.put("uid",RequestBody.create(MediaType.parse("text/plain"), UserManager.getInstance().getUid2()));

    boolean isGif = false;
    if (imgPath != null) {
      RequestBody image = RequestBody.create(MediaType.parse("application/octet-stream"),
              new File(imgPath));
      // The key ends the name quote and appends a filename attribute, so the image part carries
      // its local path as file name.
      imgParams.put("imgFile\"; filename=\"" + imgPath, image);
      // GIF is detected from the file extension, ignoring case. With no image, isGif is 0.
      isGif = imgPath.toLowerCase().endsWith(".gif");
    }
    imgParams.put("isGif",RequestBody.create(MediaType.parse("text/plain"), isGif ? "1" : "0"));
    // The audio file is always attached from the local path in video_url.
    RequestBody video = RequestBody.create(MediaType.parse("application/octet-stream"), new File(video_url));
    imgParams.put("audioFile\"; filename=\"" + video_url, video);
    HttpManager.getInstance().subscribe2(
        HttpManager.getApiService().publishVideo(imgParams).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
        new ApiObserver<BasePagingListData<PhraseBean>>() {
        @Override
        public void onSuccess(BasePagingListData<PhraseBean> data) {
          // Success needs result 1 and a non-empty list. Only the first phrase is passed to the
          // view.
          if (data.getResult() == 1 && ObjectUtils.isNotEmpty(data.getList())) {
            BehaviorLogger.sendMakePublic(mid, bean == null ? "" : bean.getName(), tagId, 0);
            view.showPhrase(data.getList().get(0));
          } else {
            BehaviorLogger.sendMakePublic(mid, bean == null ? "" : bean.getName(), tagId, -999);
            // showTagAt gets -1 for an unsuccessful result, or -2 with the error message when the
            // request fails.
            view.showTagAt(-1, "");
          }
        }

        @Override
        public void onError(ApiException e) {
          BehaviorLogger.sendMakePublic(mid, bean == null ? "" : bean.getName(), tagId, e.getCode());
          view.showTagAt(-2, e.getMessage());
        }
      });
  }

  @Override
  public void showContentState() {

  }

}
