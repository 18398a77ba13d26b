/*
 * Loads the tag list and publishes a finished clip as one multipart request built from text
 * fields, an optional image file and the audio file. Both requests are bound to the view until its
 * DESTROY_VIEW event. Results go back to the view: a list of tags, the first published phrase, or
 * an error code with a message.
 */
package cn.zenrevik.boom.ui.make.presenter.impl;

import android.text.TextUtils;

import cn.zenrevik.boom.http.CustomObserver;
import cn.zenrevik.boom.http.RetrofitClient;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.video.TagBean;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.log.LogHelper;
import cn.zenrevik.boom.manager.UserInfoManager;
import cn.zenrevik.boom.ui.make.presenter.IPublicPresenter;
import cn.zenrevik.boom.ui.make.view.IPublicView;
import cn.zenrevik.player.bean.PhraseBean;

import com.blankj.utilcode.util.ObjectUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 发布作品
 */
public class PublicPresenterImpl implements IPublicPresenter {
    protected final IPublicView view;

    public PublicPresenterImpl(IPublicView view) {
        this.view = view;
    }

    @Override
    public void attach() {

    }

    @Override
    public void detach() {

    }

    @Override
    public void loadTags() {
        // Each TagBean in the returned page is handed to the view as it is.
        RetrofitClient.getInstance().request(
                RetrofitClient.getApiService().getTagList()
                        .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)), new CustomObserver<BasePagingListData<TagBean>>() {

                    @Override
                    public void onNext(BasePagingListData<TagBean> t) {
                        showTags(t);
                    }

                    private void showTags(BasePagingListData<TagBean> t) {
                        view.showTags(t.getList());
                    }

                    // A failure leaves the tag list unchanged and shows nothing.
                    @Override
                    public void onFailure(ApiException e) {

                    }
                });
    }

    @Override
    public void publish(final String imgFile, String audioFile, int lyricStart,
                  float duration, String info, TopicBean topicBean, final String tagId,
                  String mid, final boolean declare, final boolean showLyric) {
        // The duration is truncated to whole seconds, so 14.8 becomes 14. Anything below 1 second,
        // such as 0.5, is sent as 15.
        int time = (int)duration;
        if(time < 1) {
            time = 15;
        }
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        requestBodyMap.put("lyricStart", RequestBody.create(MediaType.get("text/plain"), String.valueOf(lyricStart)));
        requestBodyMap.put("duration", RequestBody.create(MediaType.get("text/plain"), String.valueOf(time)));
        if (topicBean != null) {
            String topicId = topicBean.getId();
            // A topic without an id is sent with id "0". With no topic at all, neither topic field
            // is added.
            if (TextUtils.isEmpty(topicId)) {
                topicId = "0";
            }
            String topicName = topicBean.getName();
            RequestBody topicIdRB = RequestBody.create(MediaType.get("text/plain"), String.valueOf(topicId));
            RequestBody topicNameRB = RequestBody.create(MediaType.get("text/plain"), String.valueOf(topicName));
            requestBodyMap.put("topicId", topicIdRB);
            requestBodyMap.put("topicName", topicNameRB);
        }

        // The two flags are sent as "1" or "0".
        String s1 = declare ? "1" : "0";
        RequestBody declareRB = RequestBody.create(MediaType.get("text/plain"), String.valueOf(s1));
        requestBodyMap.put("intimate", declareRB);

        String s2 = showLyric ? "1" : "0";
        RequestBody showlyricRB = RequestBody.create(MediaType.get("text/plain"), String.valueOf(s2));
        requestBodyMap.put("showLyric", showlyricRB);

        RequestBody typeRB = RequestBody.create(MediaType.get("text/plain"), "2");
        requestBodyMap.put("type", typeRB);
        RequestBody midRB = RequestBody.create(MediaType.get("text/plain"), String.valueOf(mid));
        requestBodyMap.put("mid", midRB);

        if(!TextUtils.isEmpty(tagId)) {
            RequestBody tagIdRB = RequestBody.create(MediaType.get("text/plain"), String.valueOf(tagId));
            requestBodyMap.put("tagId", tagIdRB);
        }

        // String.valueOf turns a null info, mid, tagId or topic name into the text "null".
        RequestBody infoRB = RequestBody.create(MediaType.get("text/plain"), String.valueOf(info));
        requestBodyMap.put("info", infoRB);

        String uid = UserInfoManager.getInstance().getUid();
        RequestBody uidRB = RequestBody.create(MediaType.get("text/plain"), uid);
        requestBodyMap.put("uid", uidRB);

        String isGif = "0";
        // With no image, no image part is added and isGif stays "0". The extension check ignores
        // case, so a name ending in .GIF also counts as a GIF.
        if (imgFile != null) {
            RequestBody imgFileRB = MultipartBody.create(MediaType.get("application/octet-stream"), new File(imgFile));
            // The quote inside the key closes the part name and appends a filename attribute, so
            // the full local path is sent as the file name.
            requestBodyMap.put("imgFile\"; filename=\"" + imgFile, imgFileRB);

            String lowerImgFile = imgFile.toLowerCase();
            if (lowerImgFile.endsWith(".gif")) {
                isGif = "1";
            } else {
                isGif = "0";
            }
        }

        RequestBody isGifRB = RequestBody.create(MediaType.get("text/plain"), String.valueOf(isGif));
        requestBodyMap.put("isGif", isGifRB);

        // audioFile must be non-null, because new File(null) throws a NullPointerException.
        RequestBody audioRB = MultipartBody.create(MediaType.get("application/octet-stream"), new File(audioFile));
        requestBodyMap.put("audioFile\"; filename=\"" + audioFile, audioRB);

        RetrofitClient.getInstance().request(RetrofitClient.getApiService().publishPhrase(requestBodyMap)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)), new CustomObserver<BasePagingListData<PhraseBean>>() {

            @Override
            public void onNext(BasePagingListData<PhraseBean> t) {
                handlePublishResult(t);
            }

            private void handlePublishResult(BasePagingListData<PhraseBean> t) {
                // Success requires result 1 and a non-empty list, and only the first phrase is
                // shown. Anything else is logged as -1 and reported with code -1.
                if (t.getResult() == 1 && ObjectUtils.isNotEmpty(t.getList())) {
                    LogHelper.logPublish(0);
                    view.showPhrase(t.getList().get(0));
                } else {
                    LogHelper.logPublish(-1);
                    view.showMessage(-1, "");
                }
            }

            @Override
            public void onFailure(ApiException e) {
                // A network or API failure logs its error code and passes the exception message to
                // the view with code -2.
                LogHelper.logPublish(e.getCode());
                view.showMessage(-2, e.getMessage());
            }
        });
    }
}
