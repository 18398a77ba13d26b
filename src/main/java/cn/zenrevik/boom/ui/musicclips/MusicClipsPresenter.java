/*
 * Presenter for the music clips screen: it turns view actions into API calls and hands the results
 * back to ClipsView. Phrase lists come from four endpoints. The paged audio-phrase endpoint shares
 * the page and noMoreData fields, and once a page comes back short it falls back to the home feed.
 * Likes go to the server when the user is logged in and to the local key-value table otherwise; a
 * local like also saves the song into the local favourites list. Every request is bound to the
 * view's DESTROY_VIEW event, and the praise and music-detail requests are also tracked here so
 * onDestroy can dispose them.
 */
package cn.zenrevik.boom.ui.musicclips;

import android.text.TextUtils;

import cn.zenrevik.boom.event.CollectMusicEvent;
import cn.zenrevik.boom.http.bean.BaseHttpResult;
import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.bean.comment.CommentPostBody;
import cn.zenrevik.boom.http.bean.user.UserFocusBean;
import cn.zenrevik.boom.http.bean.video.CollectVideoResult;
import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.boom.util.MusicStateUtils;
import cn.zenrevik.common.base.ContentStateView;
import cn.zenrevik.common.ui.ThreadHelper;
import cn.zenrevik.player.bean.CommentInfo;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.database.entity.MusicEntityMapper;
import cn.zenrevik.player.database.entity.MusicListType;
import cn.zenrevik.player.database.entity.ResourceEntity;
import cn.zenrevik.player.database.entity.LocalMusicEntity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class MusicClipsPresenter implements ContentStateView {

    private boolean firstLoad = true;//第一次请求数据
    private ClipsView view;
    private Disposable disposable;
    private MaterialDialog dialog;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public MusicClipsPresenter(ClipsView view) {
        this.view = view;
    }

    /**
     * The ContentStateView callbacks are empty here, so the presenter drives the screen only
     * through ClipsView.
     */
    @Override
    public void showEmptyState() {
    }

    /**
     * One-based page number for loadMorePhrases. It is reset on refresh and advanced after each
     * successful page, so it always names the next page to ask for.
     */
    private int page = 1;
    private boolean noMoreData = false;// 是否还有更多数据

    /**
     * Asks for 10 recommended phrases and passes refresh through, so the view decides whether to
     * replace the list or append to it.
     */
    public void loadRecommendPhrases(boolean refresh) {

        Observable<BaseListData<PhraseBean>> recommendPhrase = HttpManager.getApiService().getRecommendPhrases(10).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

        HttpManager.getInstance().subscribe2(recommendPhrase.compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<BaseListData<PhraseBean>>() {

                    @Override
                    public void onNext(BaseListData<PhraseBean> data) {
                        view.showPhrases(data.getList(), refresh);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        view.onRequestError(e.getCode(), e.getMessage());
                    }
                });

    }

    /**
     * Phrases for one song always replace the current list, because refresh is passed as true.
     */
    public void loadPhrasesByMusic(String mid) {

        Observable<BaseListData<PhraseBean>> recommendPhrase = HttpManager.getApiService().getPhrasesByMusic(mid).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

        HttpManager.getInstance().subscribe2(recommendPhrase.compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<BaseListData<PhraseBean>>() {

                    @Override
                    public void onNext(BaseListData<PhraseBean> data) {
                        view.showPhrases(data.getList(), true);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        view.onRequestError(e.getCode(), e.getMessage());
                    }
                });
    }

    /**
     * Pages through the phrases of one audio key. A refresh restarts at page 1, and a load-more
     * after the last short page switches to the home feed instead of asking for an empty page.
     */
    public void loadMorePhrases(String audioKey, boolean refresh, String plat) {
        if (refresh) {
            page = 1;
        }

        // Once the audio phrases run out, load-more keeps pulling home phrases, so the list never
        // ends.
        if (!refresh && noMoreData) {
            loadHomePhrases();
            return;
        }

        // An empty plat is sent as null, and the filter is then left out of the request.
        Observable<BaseListData<PhraseBean>> recommendPhrase
                = HttpManager.getApiService().getAudioPhrases(audioKey, TextUtils.isEmpty(plat) ? null : plat, page)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

        HttpManager.getInstance().subscribe2(recommendPhrase.compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<BaseListData<PhraseBean>>() {

                    @Override
                    public void onNext(BaseListData<PhraseBean> data) {
                        ++page;
                        // A full page holds 20 items. If a page returns 20, page moves to 2 and
                        // paging goes on; if it returns 7, noMoreData becomes true and the next
                        // non-refresh call goes to loadHomePhrases.
                        noMoreData = data.getList().size() < 20;
                        view.showPhrases(data.getList(), refresh);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        view.onRequestError(e.getCode(), e.getMessage());
                    }
                });
    }

    /**
     * Loads 20 home phrases. The view gets firstLoad so it can treat the first page differently
     * from later appends.
     */
    public void loadHomePhrases() {
        Observable<BaseListData<PhraseBean>> recommendPhrase
                = HttpManager.getApiService().getHomePhrases(20).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

        HttpManager.getInstance().subscribe2(recommendPhrase.compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<BaseListData<PhraseBean>>() {

                    @Override
                    public void onNext(BaseListData<PhraseBean> data) {
                        view.showPhrasesPage(data.getList(), false, firstLoad);
                        // firstLoad is cleared only after a success, so a failed first request
                        // still counts as the first load on the retry.
                        firstLoad = false;
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // On failure the view gets a null list with the error flag set, and
                        // firstLoad is left unchanged.
                        view.showPhrasesPage(null, true, firstLoad);
                    }
                });
    }

    /**
     * Logged-in users toggle the like on the server; guests toggle it in the local database only.
     */
    public void togglePraise(PhraseBean phrase) {
        boolean isLogin = UserManager.getInstance().isLoggedIn();

        if (isLogin) {
            // The requested status is the inverse of the current one: 0 unlikes an already liked
            // phrase and 1 likes it.
            praiseVideo(phrase.getId(), phrase.isLike() ? 0 : 1, phrase.getInfo());
        } else {
            toggleLocalCollect(phrase);
        }
    }

    private void praiseVideo(String videoId, int like, String info) {
        // Disposes any earlier praise request still running, so only the latest toggle can report
        // back to the view.
        compositeDisposable.clear();

        BehaviorLogger.sendVideoOpt("PRAISE_VIDEO", videoId, info);
        HashMap<String, RequestBody> map = new HashMap<>();
        // Both fields go as text/plain multipart parts; likeStatus is the 0 or 1 chosen in
        // togglePraise.
        map.put("audioId", RequestBody.create(MediaType.get("text/plain"), videoId));
        map.put("likeStatus", RequestBody.create(MediaType.get("text/plain"), String.valueOf(like)));
        Observable<CollectVideoResult> playVideo = HttpManager.getApiService().likePhrase(map).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        HttpManager.getInstance().subscribe2(playVideo.compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<CollectVideoResult>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Tracked in compositeDisposable so the next toggle or onDestroy can
                        // cancel it.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(CollectVideoResult collectVideoResult) {
                        view.showCollectResult(collectVideoResult, videoId);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // On failure only a toast is shown; the view is not told, so the like
                        // state on screen stays unchanged.
                        ToastUtils.showShort("收藏失败");
                    }
                });
    }

    /**
     * Guest likes are stored as resource rows keyed by the phrase id. The view is updated first,
     * and then the table is changed on the calling thread.
     */
    private void toggleLocalCollect(PhraseBean phrase) {
        if (phrase.isLike()) {
            view.showCollectResult(new CollectVideoResult(0), phrase.getId());
            // Unliking deletes every row whose KEY_ID matches the phrase id, so duplicate rows are
            // removed as well.
            DatabaseManager.getKVEntityDao().deleteInTx(DatabaseManager.getKVEntityDao().queryRaw("where KEY_ID = ?", phrase.getId()));
        } else {
            view.showCollectResult(new CollectVideoResult(1), phrase.getId());
            // The null id lets the database assign the key. The row stores the phrase's toString()
            // under the "collect_video" tag.
            DatabaseManager.getKVEntityDao().insert(new ResourceEntity(null,
                    "collect_video", phrase.getId(), phrase.toString()));
            // A local like also saves the phrase's song into the local favourites list; a local
            // unlike leaves that list unchanged.
            collectMusic(phrase);
        }

    }

    /**
     * On success the returned relationship is handed to the view with the row position, so only
     * that item is updated.
     */
    public void followUser(String uid, int position) {
        Observable<BaseHttpResult<UserFocusBean>> userFollowRequest = HttpManager.getApiService().followUser(uid).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        HttpManager.getInstance().subscribe2(userFollowRequest, new ApiObserver<UserFocusBean>() {

            @Override
            public void onNext(UserFocusBean userFocusBean) {
                ToastUtils.showShort("关注成功");
                view.showPlayProgress(userFocusBean.getRelationship(), position);
            }

            @Override
            public void onFailure(ApiException e) {
                ToastUtils.showShort("关注失败");
            }
        });
    }

    /**
     * A blank audioId returns without a request. On success the view is only told that loading
     * finished; the returned comment is not passed on.
     */
    public void postComment(String content, String audioId) {
        if (TextUtils.isEmpty(audioId)) {
            return;
        }

        Observable<BaseHttpResult<CommentInfo>> postCommentObservable
                = HttpManager.getApiService().postComment(audioId, new CommentPostBody(content), null).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        HttpManager.getInstance().subscribe2(postCommentObservable,
                new ApiObserver<CommentInfo>() {
                    @Override
                    public void onNext(CommentInfo commentInfo) {
                        view.onLoadFinished();
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        ToastUtils.showShort(e.getMessage());
                    }
                });
    }

    /**
     * Shows a cancelable loading dialog, then fetches the song behind the phrase. Dismissing the
     * dialog by back press or an outside tap disposes the request through the disposable field.
     */
    public void loadMusicDetail(PhraseBean phrase) {
        dialog = view.showLoadingDialog();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Reads the field when the dialog closes, so it cancels whichever detail request
        // onSubscribe stored last.
        dialog.setOnDismissListener(dialogInterface -> {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        });
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().getMusicDetail(phrase.getMid()).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<Music>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(disposable);
                        // Kept so the dialog's dismiss listener and onDestroy can cancel this
                        // request.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Music music) {
                        view.dismissLoadingDialog();
                        // A null song and error code -2 both show the same "not yet added" toast.
                        if (music == null) {
                            ToastUtils.showShort("歌曲即将录入，暂时无法操作");
                            return;
                        }

                        // If checkMusicPlayable rejects the song, the method returns here and the
                        // view is not shown the phrase.
                        if (!MusicStateUtils.checkMusicPlayable(music)) {
                            return;
                        }

                        // The server duration is multiplied by 1000 before use, so 215 becomes
                        // 215000.
                        music.setDuration(music.getDuration() * 1000);
                        view.showPhrase(music, phrase);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        view.dismissLoadingDialog();
                        if (e.getCode() == -2) {
                            ToastUtils.showShort("歌曲即将录入，暂时无法操作");
                        } else {
                            ToastUtils.showShort("" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Fetches the song behind the phrase and saves it into the local favourites list. Network
     * failures are ignored and null songs are skipped.
     */
    public void collectMusic(PhraseBean phrase) {
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().getMusicDetail(phrase.getMid()).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<Music>() {

                    @Override
                    public void onNext(Music music) {
                        if (null == music) {
                            return;
                        }

                        music.setDuration(music.getDuration() * 1000);
                        final LocalMusicEntity localMusicEntity = MusicEntityMapper.toLocalMusicEntity(music);
                        localMusicEntity.setListid(MusicListType.LOCAL_FAV_LIST.getListid());
                        // The id is forced to 0 on the mapped entity before it is inserted.
                        localMusicEntity.setId(0L);

                        // The database work runs off the main thread; the delete-then-insert
                        // replaces an existing favourite with the same rid, so the song is not
                        // stored twice.
                        ThreadHelper.runInBackground(() -> {
                            // 执行插入或更新收藏歌曲的操作
                            List<LocalMusicEntity> queryLocalMusic =
                                    DatabaseManager.getMusicEntityDao().queryRaw("where rid = ? and listid = ?",
                                            String.valueOf(localMusicEntity.getRid()),
                                            String.valueOf(MusicListType.LOCAL_FAV_LIST.getListid()));
                            // Only the first matching row is deleted before the new one is
                            // inserted.
                            if (ObjectUtils.isNotEmpty(queryLocalMusic)) {
                                DatabaseManager.getMusicEntityDao().delete(queryLocalMusic.get(0));
                            }
                            DatabaseManager.getMusicEntityDao().insert(localMusicEntity);
                            // Sent after the insert, so listeners that reload the favourites list
                            // see the new song.
                            EventBus.getDefault().post(new CollectMusicEvent());

                        });
                    }

                    // Failures are ignored on purpose; the phrase like already succeeded locally.
                    @Override
                    public void onFailure(ApiException e) {

                    }
                });
    }

    /**
     * Deletes a phrase on the server, with a progress dialog from subscribe to finish. A blank
     * videoId does nothing.
     */
    public void deletePhrase(String videoId, int position) {
        if (TextUtils.isEmpty(videoId)) return;
        Observable<Object> deletePhraseObservable = HttpManager.getApiService().deletePhrase(videoId).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        HttpManager.getInstance().subscribe2(deletePhraseObservable, new ApiObserver<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                view.showProgressDialog("正在删除");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish closes the dialog on both the success and the failure path.
                view.dismissLoadingDialog();
            }

            @Override
            public void onNext(Object o) {
                ToastUtils.showShort("删除成功");
                // showClipError is how the view drops the clip at this position after a delete.
                view.showClipError(videoId, position);
            }

            @Override
            public void onFailure(ApiException e) {
                // Code 200 is handled as a success and -404 as already deleted. In both cases the
                // item is removed from the view; only other codes keep it and show a failure
                // toast.
                if (e.getCode() == 200) {
                    view.showClipError(videoId, position);
                    ToastUtils.showShort("删除成功");
                } else if (e.getCode() == -404) {
                    view.showClipError(videoId, position);
                    ToastUtils.showShort("该片段已被删除");
                } else {
                    ToastUtils.showShort("删除失败");
                }
            }
        });
    }

    @Override
    public void showContentState() {

    }

    /** Ends the requests still running when the view goes. */
    public void onDestroy() {
        // The praise request lives in compositeDisposable, and the music-detail request lives in
        // the single disposable field.
        compositeDisposable.clear();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
