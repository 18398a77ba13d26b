/*
 * Presenter for the music play screen: it issues Retrofit requests through RetrofitClient and
 * reports results to the IMusicPlayView it was built with. Every request observable is composed
 * with view.bindUntilEvent(DESTROY_VIEW), so the stream is cut off once the fragment's view is
 * destroyed. Song info and lyrics arrive as raw bodies through requestRaw and are read here.
 * Favorite and phrase-count calls go through request, which hands a parsed bean to the observer.
 * Each public method starts one independent request.
 */
package cn.zenrevik.boom.ui.musicplay.presenter.impl;

import android.text.TextUtils;

import cn.zenrevik.boom.http.CustomObserver;
import cn.zenrevik.boom.http.RetrofitClient;
import cn.zenrevik.boom.http.bean.BaseHttpResult;
import cn.zenrevik.boom.http.bean.CountBead;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.musicplay.presenter.IMusicPlayPresenter;
import cn.zenrevik.boom.ui.musicplay.view.IMusicPlayView;
import cn.zenrevik.player.bean.Music;

import com.trello.rxlifecycle2.android.FragmentEvent;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlayPresenterImpl implements IMusicPlayPresenter {

    private final IMusicPlayView view;

    private String pendingQuery = null;

    public MusicPlayPresenterImpl(IMusicPlayView view) {
        this.view = view;
    }

    @Override
    public void loadMusicInfo(String rid) {

        Observable<ResponseBody> observable = RetrofitClient.getApiService()
                .f(rid)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

        RetrofitClient.getInstance().requestRaw(observable, new CustomObserver<ResponseBody>() {
            @Override
            public void onFailure(ApiException e) {
                // Failures and parse errors are all reported through showCoverUrl as message text,
                // with a different message for each case.
                view.showCoverUrl(e.getMessage());
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // The body can be read only once, so it is read a single time into a string
                    // before parsing.
                    String jsonStr = responseBody.string();
                    if (!TextUtils.isEmpty(jsonStr)) {
                        Music music = parseMusic(jsonStr);
                        if (music != null) {
                            view.showMusic(music);
                        } else {
                            view.showCoverUrl("歌曲信息有误");
                        }
                    } else {
                        view.showCoverUrl("什么都没返回");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showCoverUrl("未知错误：" + e.getMessage());
                }
            }
        });

    }

    /**
     * Reads only the first element of a JSON array. It returns null for an empty array or when any
     * required key is missing or malformed, since getString and getInt throw JSONException.
     */
    private Music parseMusic(String jsonStr) {
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                Music music = new Music();
                music.setMid(Long.parseLong(jsonObject.getString("id")));
                music.setName(jsonObject.getString("name"));
                music.setAlbum(jsonObject.getString("album"));
                music.setArtistId(jsonObject.getInt("artistid"));
                music.setArtist(jsonObject.getString("artist"));
                // pay is optional: a missing or empty value leaves the default. A non-numeric
                // value throws NumberFormatException, which is not caught here.
                String pay = jsonObject.optString("pay");
                if (!TextUtils.isEmpty(pay)) {
                    music.setPay(Integer.valueOf(pay));
                }
                // The duration arrives as a string of seconds and is stored in milliseconds; for
                // example "215" becomes 215000.
                music.setDuration(Integer.parseInt(jsonObject.getString("duration")) * 1000);
                String formats = jsonObject.getString("formats");
                // AAC48 is checked first, so it wins when formats lists both AAC48 and MP3128.
                if (formats != null && formats.contains("AAC48")) {
                    music.getDefaultNetresponse();
                } else if (formats != null && formats.contains("MP3128")) {
                    music.getMp3NetResponse();
                }
                return music;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void loadCover(String rid) {

    }

    @Override
    public void loadLyrics(String rid) {
        Observable<ResponseBody> observable = RetrofitClient.getApiService()
                .getLyric(rid)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        RetrofitClient.getInstance().requestRaw(observable, new CustomObserver<ResponseBody>() {
            @Override
            public void onFailure(ApiException e) {
                view.showLoading();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // The whole body text is passed through as the lyric for this rid; a null body, a
                // read error or a request failure all lead to showLoading instead.
                if (responseBody != null) {
                    try {
                        String lyric = responseBody.string();
                        view.showTip(rid, lyric);
                    } catch (IOException e) {
                        e.printStackTrace();
                        view.showLoading();
                    }
                } else {
                    view.showLoading();
                }
            }
        });
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }

    @Override
    public void addFavorite(String phraseId) {
        Observable<FavDataBean> observable = RetrofitClient.getApiService()
                .addFavorite(phraseId)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        RetrofitClient.getInstance().request(observable, new CustomObserver<FavDataBean>() {
            @Override
            public void onFailure(ApiException e) {
                // On failure only the phrase id reaches the view, without the error.
                view.showSongName(phraseId);
            }

            @Override
            public void onNext(FavDataBean response) {
                // The phrase id is passed back with the result so the view can match the response
                // to the item it belongs to.
                view.showFavData(phraseId, response);
            }
        });
    }

    @Override
    public void removeFavorite(String phraseId) {
        Observable<FavDataBean> observable = RetrofitClient.getApiService()
                .removeFavorite(phraseId)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        RetrofitClient.getInstance().request(observable, new CustomObserver<FavDataBean>() {
            @Override
            public void onFailure(ApiException e) {
                view.showShareUrl(phraseId);
            }
            @Override
            public void onNext(FavDataBean response) {
                // Success goes to showFavResult, separate from addFavorite's showFavData callback.
                view.showFavResult(phraseId, response);
            }
        });
    }
    @Override
    public void toggleFavorite(String phraseId) {
        Observable<FavDataBean> observable = RetrofitClient.getApiService()
                .k(phraseId)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        RetrofitClient.getInstance().request(observable, new CustomObserver<FavDataBean>() {
            @Override
            public void onFailure(ApiException e) {
                // Failure only hides the loading indicator; no favorite state is changed.
                view.hideLoading();
            }

            @Override
            public void onNext(FavDataBean data) {
                view.showFavDetail(phraseId, data);
            }
        });
    }

    @Override
    public void checkPhrase(String rid) {
        Observable<BaseHttpResult<CountBead>> observable = RetrofitClient.getApiService()
                .getPhraseCount(rid)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        // The observer takes CountBead rather than the BaseHttpResult wrapper, because request
        // unwraps the result before calling onNext.
        RetrofitClient.getInstance().request(observable, new CustomObserver<CountBead>() {
            @Override
            public void onFailure(ApiException e) {

            }

            @Override
            public void onNext(CountBead response) {
                view.updateFavState(rid, response.hasPhrase());
            }
        });
    }
}
