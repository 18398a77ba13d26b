/*
 * Drives the user's own profile screen: loading user info, following and unfollowing, and syncing
 * locally stored collections to the server, on top of the avatar, cover and profile edits it
 * inherits. Sync is a chain: uploadCollectVideos reads collected videos on the io scheduler, joins
 * their names into one comma string and posts it; on success, or when there are no videos,
 * importLocalFavorites does the same for favourite music mids. After a successful import, or when
 * there are no favourites, clearCollectCache deletes both kinds of local records.
 */
package cn.zenrevik.boom.ui.mine

import android.text.TextUtils
import cn.zenrevik.boom.event.CollectMusicEvent
import cn.zenrevik.boom.http.ApiObserver
import cn.zenrevik.boom.http.HttpManager
import cn.zenrevik.boom.http.bean.BaseHttpResult
import cn.zenrevik.boom.http.bean.music.FavDataBean
import cn.zenrevik.boom.http.bean.user.UserFocusBean
import cn.zenrevik.boom.http.bean.user.UserInfo
import cn.zenrevik.boom.http.bean.video.CollectVideoResult
import cn.zenrevik.boom.http.exception.ApiException
import cn.zenrevik.boom.manager.UserInfoManager
import cn.zenrevik.common.ui.ThreadHelper
import com.blankj.utilcode.util.ToastUtils
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus

class MinePresenter(private var view: MineCallback?) : ProfilePresenter(view) {

    /**
     * Last built user-info request with lifecycle binding applied; replaced on each loadUserInfo
     * call.
     */
    private var userInfoRequest: Observable<BaseHttpResult<UserInfo>>? = null
    /**
     * Subscription of the latest user-info request, kept so a new load can cancel the previous
     * one.
     */
    private var disposable: Disposable? = null

    fun loadUserInfo(uid: String) {
        // Proceeds when a uid is given or, with an empty uid, when a user is logged in; otherwise
        // nothing is requested.
        if (!TextUtils.isEmpty(uid) || UserInfoManager.getInstance().isLoggedIn) {
            // Disposing the earlier request keeps a slower old response from overwriting newer
            // user info.
            if (disposable != null && disposable?.isDisposed == false) {
                disposable?.dispose()
            }
            userInfoRequest = HttpManager.getApiService().getUserInfo(uid)
            // Binding to DESTROY_VIEW stops delivery once the fragment's view is gone.
            userInfoRequest = userInfoRequest?.compose(view?.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            HttpManager.getInstance()
                .subscribe2(userInfoRequest, object : ApiObserver<UserInfo>() {

                    // Errors leave the displayed user info unchanged.
                    override fun onError(e: ApiException?) {
                    }

                    override fun onSubscribe(d: Disposable?) {
                        super.onSubscribe(d)
                        // Stored for the cancel check at the start of the next load.
                        disposable = d
                    }

                    override fun onNext(result: UserInfo?) {
                        view?.setUserInfo(result)
                    }
                })
        }
    }

    fun followUser(uid: String) {
        val request = HttpManager.getApiService().followUser(uid)
            ?.compose(view?.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        HttpManager.getInstance().subscribe2(request, object : ApiObserver<UserFocusBean>() {
            override fun onError(e: ApiException?) {
                ToastUtils.showShort("关注失败")
            }

            override fun onNext(result: UserFocusBean?) {
                // Passes the relationship returned by the server to the view as its tab index.
                view?.setTabIndex(result!!.relationship)
            }
        })
    }

    fun unfollowUser(uid: String) {
        val request = HttpManager.getApiService().unfollowUser(uid)
            ?.compose(view?.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        HttpManager.getInstance().subscribe2(request, object : ApiObserver<UserFocusBean>() {
            override fun onError(e: ApiException?) {
                ToastUtils.showShort("取消关注失败")
            }

            override fun onNext(result: UserFocusBean?) {
                // As in followUser, the new relationship goes to setTabIndex.
                view?.setTabIndex(result!!.relationship)
            }
        })
    }

    fun syncCollectVideos() {
        uploadCollectVideos()
    }

    private fun uploadCollectVideos() {
        // The dialog stays up across both uploads and is dismissed on each terminal path of the
        // chain.
        view?.showLoadingDialog("正在同步数据")
        //1.加载本地收藏视频
        Flowable.fromCallable(LoadCollectVideoCallable)
            //2.开启执行线程
            .subscribeOn(Schedulers.io())
            //3.将每个元素拆分成单个元素并转换成一个Flowable对象
            .flatMap(KVEntityFlattener)
            //4.将Flowable中的每个单个元素转换成目标类型，这里是将ResourceEntity转换成id
            .map(KVEntityToId)
            //5.最终把id拼接成一个字符串
            .reduce(JoinStringsFunction)
            //6.开启UI线程
            .observeOn(AndroidSchedulers.mainThread())
            //7.订阅数据流处理
            .subscribe(object : Consumer<String> {

                // Runs only when at least one video is stored; names "11" and "12" arrive here as
                // "11,12".
                override fun accept(t: String) {
                    //这里进行网络请求收藏到个人云端
                    val params = mutableMapOf<String, RequestBody>()
                    // All joined names go in one audioId part, so every video is sent in a single
                    // request.
                    params["audioId"] = buildTextBody(t)
                    params["likeStatus"] = buildTextBody("1")
                    HttpManager.getInstance().subscribe2(HttpManager.getApiService().collectVideo(params)
                        ?.compose(view?.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                        object : ApiObserver<CollectVideoResult>() {
                            override fun onError(e: ApiException?) {
                                view?.dismissLoadingDialog()
                                ToastUtils.showShort("同步失败")
                            }

                            override fun onNext(result: CollectVideoResult?) {
                                // The favourites import starts only after the video upload
                                // succeeds, keeping the two steps in order.
                                importLocalFavorites()
                            }
                        })
                }
            }, object : Consumer<Throwable> {
                // A database or stream error ends the sync here: favourites are not imported and
                // no records are cleared.
                override fun accept(t: Throwable) {
                    view?.dismissLoadingDialog()
                    ToastUtils.showShort("同步失败:${t.message}")
                }
            },
                object : Action {
                    // Reduce completes without a value when no videos are stored, so the sync
                    // moves straight to favourites.
                    override fun run() {
                        //本地收藏导入
                        importLocalFavorites()

                    }
                }
            )
    }

    /**
     * Wraps a value as a text/plain body for the multipart parameter map.
     */
    private fun buildTextBody(value: String) = RequestBody.create(MediaType.parse("text/plain"), value)

    /**
     * 清理导入完成后的视频收藏记录和本地收藏记录
     */
    fun clearCollectCache() {
        // Hands the deletion task to ThreadHelper.execute instead of running the database deletes
        // in this method.
        ThreadHelper.execute(ClearCollectCacheTask)
    }

    /**
     * 本地收藏导入
     */
    private fun importLocalFavorites() {
        // Same shape as the video step: load on io, flatten, map each row to its mid, join with
        // commas, then handle on the main thread.
        Observable.fromCallable(LoadLocalFavCallable)
            .subscribeOn(Schedulers.io())
            .flatMap(MusicEntityFlattener)
            .map(MusicEntityToMid)
            .reduce(JoinStringsReducer)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<String> {
                // Called only with at least one favourite; mids 5 and 9 give "5,9", sent as one
                // importFavorites request.
                override fun accept(t: String) {
                    HttpManager.getInstance()
                        .subscribe2(HttpManager.getApiService().importFavorites(t),
                            object : ApiObserver<FavDataBean>() {
                                // A failed import leaves the local records in place, since cleanup
                                // runs only after success or when there is nothing to import.
                                override fun onError(e: ApiException?) {
                                    view?.dismissLoadingDialog()
                                    ToastUtils.showShort("本地收藏失败：${e?.message}")
                                }

                                override fun onNext(result: FavDataBean?) {
                                    view?.dismissLoadingDialog()
                                    ToastUtils.showShort("本地收藏导入成功")
                                    // Posts CollectMusicEvent so subscribers elsewhere learn that
                                    // favourites changed.
                                    EventBus.getDefault().post(CollectMusicEvent())

                                    //数据导入完成后清理本地记录
                                    clearCollectCache()
                                }
                            })
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    view?.dismissLoadingDialog()
                    ToastUtils.showShort("本地收藏失败：${t.message}")
                }
            }, object : Action {
                // With no favourites the stream completes empty; the dialog still closes and the
                // local records, including videos already uploaded, are cleared.
                override fun run() {
                    view?.dismissLoadingDialog()
                    //没有本地收藏时同样清理本地记录
                    clearCollectCache()
                }
            })
    }

    override fun showEmptyState() {
    }

    override fun showContentState() {
        // Clears only this class's view reference, so later callbacks here skip view calls;
        // ProfilePresenter keeps its own reference.
        view = null
    }
}
