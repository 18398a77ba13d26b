/*
 * Presenter for a music-picking screen that loads hot songs, favourite songs and search-suggestion
 * words, and hands each result to a MakeMusicView. Every network request is bound to the
 * fragment's DESTROY_VIEW event, so results that arrive after the view is torn down are dropped
 * rather than delivered. Favourites come from the server when a user is logged in and from the
 * local database otherwise. Both favourite paths end in the same showFavorites or showLoadError
 * calls.
 */
package cn.zenrevik.boom.ui.make.clip.presenter;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.make.clip.IMakeMusicPresenter;
import cn.zenrevik.boom.ui.make.view2.MakeMusicView;
import cn.zenrevik.boom.ui.moredialog.presenter.impl.FavoritePresenterImpl;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.database.entity.LocalMusicEntity;
import cn.zenrevik.player.database.entity.MusicEntityDao;
import cn.zenrevik.player.database.entity.MusicEntityMapper;
import cn.zenrevik.player.database.entity.MusicListType;
import cn.zenrevik.player.util.UrlBuilder;

import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

public class MakeMusicPresenter extends FavoritePresenterImpl<MakeMusicView>
        implements IMakeMusicPresenter {

    /**
     * Typed reference kept alongside the instance handed to the superclass, so the callbacks can
     * reach the MakeMusicView-specific methods.
     */
    private final MakeMusicView view;

    public MakeMusicPresenter(MakeMusicView view) {
        super(view);
        this.view = view;
    }

    /**
     * An empty state is used as the cue to fetch hot songs, so an empty screen fills itself by the
     * same path as onConfirm.
     */
    @Override
    public void showEmptyState() {
        onConfirm();//加载热门歌曲
    }

    @Override
    public void onConfirm() { //热门歌曲
        // Requests hot music with the argument 3. A result goes to showHotMusic, and an API error
        // reaches the view only as its numeric code.
        HttpManager.getInstance().subscribe2(
                HttpManager.getApiService().getHotMusic(3)
                        .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<BaseListData<Music>>() {
                    @Override
                    public void onNext(BaseListData<Music> listData) {
                        onHotMusic(listData);
                    }

                    public void onHotMusic(BaseListData<Music> data) {
                        view.showHotMusic(data);
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        view.showErrorCode(e.getCode());
                    }
                }
        );
    }

    @Override
    public void onCancel() { //收藏歌曲
        // Login state is read on each call, so the same screen can switch between server and local
        // favourites from one call to the next.
        if (UserManager.getInstance().isLoggedIn()) {//已登录
            HttpManager.getInstance().subscribe2(
                    HttpManager.getApiService()
                            .getFavoriteMusic(null)
                            .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                    new ApiObserver<BaseListData<Music>>() {
                        @Override
                        public void onNext(BaseListData<Music> listData) {
                            onFavorites(listData);
                        }

                        public void onFavorites(BaseListData<Music> data) {
                            view.showFavorites(data);
                        }

                        @Override
                        public void onApiError(ApiException e) {
                            view.showLoadError(e);
                        }
                    }
            );
        } else {//未登录，显示本地收藏
            // Reads the local favourites list from the database, newest row first because it is
            // ordered by descending id.
            List<LocalMusicEntity> list = DatabaseManager.getMusicEntityDao().queryBuilder()
                    .where(MusicEntityDao.Properties.listid.eq(MusicListType.LOCAL_FAV_LIST.getListid()))
                    .orderDesc(MusicEntityDao.Properties.id)
                    .list();
            // A null or empty result counts as a load failure, and showLoadError then receives
            // null instead of an exception, so the view must accept a null argument.
            if (list != null && list.size() > 0) {
                // Sized to the entity count because each row maps to exactly one Music.
                List<Music> musicList = new ArrayList<>(list.size());
                for (LocalMusicEntity localMusicEntity : list) {
                    musicList.add(MusicEntityMapper.toMusicFromLocal(localMusicEntity));
                }
                // Wraps the local rows in the same BaseListData type the server returns, so the
                // view renders both sources the same way.
                BaseListData<Music> data = new BaseListData<>();
                data.setList(musicList);
                view.showFavorites(data);
            } else {
                view.showLoadError(null);
            }
        }
    }

    @Override
    public void showShareLink(String keyword) {
        // The keyword is turned into a full tips URL, and the reply is taken as a raw ResponseBody
        // and parsed by hand below.
        String url = UrlBuilder.buildTipsUrl(keyword);
        HttpManager.getInstance().subscribeWithoutMapping(
                HttpManager.getApiService()
                        .getSearchTips(url).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        onRelatedWords(responseBody);
                    }

                    public void onRelatedWords(ResponseBody responseBody) {
                        // Any failure while reading or decoding the body is caught and printed,
                        // and in that case showRelatedWords is not called.
                        try {
                            // Reads the whole body at once and decodes it as UTF-8.
                            String stringBody = new String(responseBody.bytes(), "utf-8");
                            List<String> list = new ArrayList<>(10);
                            // Each suggestion is a three-line record ending in CRLF, and only the
                            // RELWORD value is kept. Because '.' does not match line breaks, group
                            // 1 stays on its own line. For "RELWORD=abc\r\nSNUM=5\r\nRNUM=2\r\n"
                            // the list becomes ["abc"]. A record that lacks its final CRLF is not
                            // matched.
                            Matcher matcher = Pattern.compile("RELWORD=(.+)\\r\\nSNUM=(\\d+)\\r\\nRNUM=(\\d+)\\r\\n")
                                    .matcher(stringBody);
                            while (matcher.find()) {
                                list.add(matcher.group(1));
                            }
                            // When nothing matched, an empty list is still passed on.
                            view.showRelatedWords(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        view.showSearchErrorCode(e.getCode());
                    }
                }
        );
    }

    @Override
    public void showContentState() {

    }

}
