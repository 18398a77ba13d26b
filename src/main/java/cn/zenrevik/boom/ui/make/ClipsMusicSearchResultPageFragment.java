/*
 * Shows one tab of music search results (songs, artists or albums, chosen by an integer result
 * type from the arguments) and pages through them with a SearchResultPresenter, whose results come
 * back through the SearchResultView callbacks. A SearchEvent carrying a new keyword resets the
 * list and asks for page 0. Later pages are appended. Taps open detail, player or lyric screens,
 * or play the song in place. A player observer attached in onCreateView and detached in
 * onDestroyView keeps the selected song row and its progress in step with playback.
 */
package cn.zenrevik.boom.ui.make;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.event.CollectMusicEvent;
import cn.zenrevik.boom.event.SearchEvent;
import cn.zenrevik.boom.http.bean.music.BaseSearchHttpResult;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.SearchAlbumBean;
import cn.zenrevik.boom.http.bean.music.SearchArtistBean;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.ui.make.adapter.MusicResultAlbumAdapter;
import cn.zenrevik.boom.ui.make.adapter.MusicResultArtistAdapter;
import cn.zenrevik.boom.ui.make.adapter.MusicResultMusicAdapter;
import cn.zenrevik.boom.ui.make.clip.presenter.SearchResultPresenter;
import cn.zenrevik.boom.ui.make.view2.SearchResultView;
import cn.zenrevik.boom.ui.moredialog.MusicMoreDialog;
import cn.zenrevik.boom.ui.musicplay.MusicPlayFragment;
import cn.zenrevik.boom.ui.musicplay.ShareMusicDialog;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.base.BasePagingFragment;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.callback.impl.PlayControlObserver;
import cn.zenrevik.player.callback.PlaybackListener;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.service.PlayDelegate;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Result types map in pairs to one adapter: 0 and 3 are songs, 1 and 4 are artists, 2 and 5 are
 * albums. Types 3, 4 and 5 also log result clicks and open full screens, while 0, 1 and 2 use
 * plainer tap handling.
 */
public class ClipsMusicSearchResultPageFragment extends BasePagingFragment implements SearchResultView {

    /**
     * Current search text. It is set from the arguments if present, and otherwise by the first
     * SearchEvent.
     */
    private String keyword;

    private int resultType;

    /**
     * Zero-based page last requested. The show*Result callbacks read it to decide between
     * replacing and appending.
     */
    private int pageIndex;

    private SearchResultPresenter presenter;

    private View headerView;
    private TextView hintView;
    /**
     * Song whose favorite state was last toggled from the more dialog. The fav callbacks only act
     * when their music id matches it.
     */
    private SearchMusicBean currentMusic;

    /**
     * Keyword last reported by onSupportVisible, so a tab shown again with the same keyword is not
     * counted twice.
     */
    private String lastKeyword;
    /**
     * Source path passed on to the next screens. Each screen appends its own segment, and a
     * keyword change rewrites its bracketed keyword.
     */
    private String psrc;

    public static BaseFragment newInstance(String psrc,int type) {
        Bundle args = new Bundle();
        args.putString("psrc",psrc);
        args.putInt("result_type", type);
        ClipsMusicSearchResultPageFragment fragment = new ClipsMusicSearchResultPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read first so resultType is set before createAdapter picks an adapter by
        // it.
        readArguments();
        Log.d("PageFrag",this+"-onCreateView->");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // Attached here and detached in onDestroyView, so playback events only reach a live view.
        MessageCenter.attach(MsgID.OBSERVER_PLAYCONTROL, playerListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        presenter = new SearchResultPresenter(this);
        super.onViewCreated(view, savedInstanceState);
        statusView.setCenterInParent();
        toolbar.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(false);
        adapter.addHeaderView(createHeaderView());
        // Only the song types (0 and 3) keep the header with the result count visible.
        if(resultType == 1||resultType == 2||resultType == 4||resultType == 5){
            headerView.setVisibility(View.GONE);
        }
        adapter.setEnableLoadMore(false);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemChildClickListener(itemChildClickListener);
        presenter.subscribe();

    }

    /**
     * The header is inflated without a parent because the adapter's addHeaderView attaches it.
     * hintView is kept for the show*Result callbacks to fill.
     */
    private View createHeaderView() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_search_music_page_header, null);
        hintView = headerView.findViewById(R.id.search_music_page_hint);
        return headerView;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Logs a result-shown event only when the keyword differs from the last one logged.
        // Example: showing "a" logs and stores "a"; showing the tab again with "a" logs nothing;
        // after "b" arrives it logs again.
        if((lastKeyword == null) || !lastKeyword.equals(keyword)) {
            // An empty keyword returns before lastKeyword is updated, so the next non-empty
            // keyword is still logged.
            if (TextUtils.isEmpty(keyword)) return;
            lastKeyword = keyword;
            // 统计数据
            BehaviorLogger.sendSearchResultShow(""+resultType,lastKeyword);
            // The default stays SEARCH_MUSIC for any type outside 0–5.
            String id = "SEARCH_MUSIC";
            switch (resultType) {
                case 0:
                case 3:
                    id = "SEARCH_MUSIC";
                    break;
                case 1:
                case 4:
                    id = "SEARCH_ARTIST";
                    break;
                case 2:
                case 5:
                    id = "SEARCH_ALBUM";
            }
            MobclickAgent.onEvent(getActivity(), id, keyword);
        }
    }

    @Override
    public void onDestroyView() {
        MessageCenter.detach(MsgID.OBSERVER_PLAYCONTROL,playerListener);
        presenter.unsubscribe();
    	// Only in-place playback started from a type 0 list is stopped. Type 3 hands the song to
    	// MusicPlayFragment and never sets playedFromSearch.
    	if(resultType == 0&&playedFromSearch){
    		ModuleManager.getPlayControl().stop();
    	}
        super.onDestroyView();
    }

    @Override
    protected void toggleBackNavigation(boolean shouldGoBack) {
        // Whatever the flag, this reruns the search from page 0.
        reloadSearch();
    }

    @Override
    protected void loadMore() {
        // Pre-increment: after page 0 the first call requests page 1, so the result callbacks see
        // pageIndex >= 1 and append.
        loadPage(++pageIndex);
    }

    @NonNull
    @Override
    protected BaseQuickAdapter createAdapter() {

        // Any type outside 0–5 leaves this null.
        BaseQuickAdapter adapter = null;
        switch (resultType){
            case 0:
            case 3:
                adapter = new MusicResultMusicAdapter(null);
                break;
            case 1:
            case 4:
                adapter = new MusicResultArtistAdapter(null);
                break;
            case 2:
            case 5:
                adapter = new MusicResultAlbumAdapter(null);
                break;
        }
        return adapter;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus handler. An empty keyword clears nothing from the adapter and only switches the
     * status view to empty. A keyword equal to the current one is ignored, so repeat events cause
     * no reload.
     */
    @Subscribe
    public void onSearchKeyChange(SearchEvent event){
        Log.d("PageFrag",this+"-onSearchKeyChange->"+event.getKeyWord());
        String newKeyword = event.getKeyWord();
        if(TextUtils.isEmpty(newKeyword)){
            keyword = newKeyword;
            statusView.showEmpty();
        }else if(!newKeyword.equals(keyword)){
            // Swaps the bracketed keyword inside psrc. Example: keyword "abc", psrc "search[abc]",
            // new keyword "xyz" gives "search[xyz]". If the old bracket text is absent, psrc is
            // left unchanged.
            if(!TextUtils.isEmpty(psrc)) {
                psrc = psrc.replace("["+keyword+"]","["+newKeyword+"]");
            }
            keyword = newKeyword;
            reloadSearch();
        }
    }

    /**
     * Clears the list, shows loading and resets to page 0. With an empty keyword no request is
     * sent and the loading state stays.
     */
    private void reloadSearch(){
        adapter.setNewData(null);
        statusView.showLoading();
        pageIndex = 0;
        if(!TextUtils.isEmpty(keyword)){
            loadPage(pageIndex);
        }
    }

    /**
     * The parameter shadows the field, so callers must set the pageIndex field first, as
     * reloadSearch and loadMore do, because the callbacks read the field.
     */
    private void loadPage(int pageIndex) {
        switch (resultType) {
            case 0:
            case 3:
                presenter.applySticker(keyword, pageIndex);
                break;
            case 1:
            case 4:
                presenter.previewSticker(keyword, pageIndex);
                break;
            case 2:
            case 5:
                presenter.removeSticker(keyword, pageIndex);
                break;
        }
    }

    /**
     * Missing keys leave keyword and psrc null and resultType 0.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            keyword = arguments.getString("keyword");
            resultType = arguments.getInt("result_type");
            psrc = arguments.getString("psrc");
        }
    }

    @Override
    public void showMusicResult(BaseSearchHttpResult<SearchMusicBean> data) {
        // On page 0 the header shows the total count of matching songs, with the number in its own
        // color, and showData replaces the list using that total. Later pages only append.
        if (pageIndex < 1) {
            hintView.setText(new SpanUtils()
            .append("为你找到")
            .append(String.valueOf(data.getData().getTotal()))
            .setForegroundColor(Color.parseColor("#FF1F70"))
            .append("首相关歌曲")
            .create());
            showData(data.getData().getMusiclist(), data.getData().getTotal());
        } else {
            appendData(data.getData().getMusiclist());
        }
    }

    @Override
    public void showMusicError() {
        // Every result type reports failure through the same onRequestError call with a
        // load-failed message.
        onRequestError(0, "加载失败");
    }

    @Override
    public void showArtistResult(BaseSearchHttpResult<SearchArtistBean> data) {
        if (pageIndex < 1) {
            // Artist and album results clear the hint text. The header holding it is hidden for
            // those types anyway.
            hintView.setText("");
            showData(data.getData().getArtistlist(), data.getData().getTotal());
        } else {
            appendData(data.getData().getArtistlist());
        }
    }

    @Override
    public void showArtistError() {
        onRequestError(0, "加载失败");
    }

    @Override
    public void showAlbumResult(BaseSearchHttpResult<SearchAlbumBean> data) {
        if (pageIndex < 1) {
            hintView.setText("");
            showData(data.getData().getAlbumlist(), data.getData().getTotal());
        } else {
            appendData(data.getData().getAlbumlist());
        }
    }

    @Override
    public void showAlbumError() {
        onRequestError(0, "加载失败");
    }


    /**
     * Only a reply for the song in currentMusic updates its like flag. A success for another id,
     * from an earlier toggle, is ignored. Only a favorite, not an unfavorite, posts
     * CollectMusicEvent.
     */
    @Override
    public void onFavSuccess(String musicId, FavDataBean data) {
        if (currentMusic != null && TextUtils.equals(musicId, currentMusic.getMusic_id())) {
            currentMusic.setIs_like(true);
            ToastUtils.showShort("收藏成功");
            EventBus.getDefault().post(new CollectMusicEvent());
        }
    }

    @Override
    public void onFavFailed(String error) {
        ToastUtils.showShort("收藏失败");
    }

    @Override
    public void onUnfavSuccess(String musicId, FavDataBean data) {
        if (currentMusic != null && TextUtils.equals(musicId, currentMusic.getMusic_id())) {
            currentMusic.setIs_like(false);
            ToastUtils.showShort("取消收藏成功");

        }
    }

    @Override
    public void onUnfavFailed(String error) {
        ToastUtils.showShort("取消收藏失败");
    }

    /**
     * Requires a network connection, then dispatches by the runtime class of the fragment's own
     * adapter field, not the adapter passed to the callback.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
          if(!NetworkUtils.isConnected()){
            ToastUtils.showShort("暂无网络，请稍后重试");
            return;
          }
        	if (ClipsMusicSearchResultPageFragment.this.adapter == null) return;
            if (ClipsMusicSearchResultPageFragment.this.adapter instanceof MusicResultMusicAdapter) {
                onMusicItemClick((MusicResultMusicAdapter) ClipsMusicSearchResultPageFragment.this.adapter, position);
            } else if (ClipsMusicSearchResultPageFragment.this.adapter instanceof MusicResultArtistAdapter) {
                onArtistItemClick((MusicResultArtistAdapter) ClipsMusicSearchResultPageFragment.this.adapter, position);
            } else if (ClipsMusicSearchResultPageFragment.this.adapter instanceof MusicResultAlbumAdapter) {
                onAlbumItemClick((MusicResultAlbumAdapter) ClipsMusicSearchResultPageFragment.this.adapter, position);
            }
        }
    };

    private void onAlbumItemClick(MusicResultAlbumAdapter adapter, int position) {
        SearchAlbumBean item = adapter.getItem(position);
        if(item!= null) {
            // Type 5 logs the click and opens the detail screen with mode 4. Other album types
            // open it with mode 2. Both add an album segment to psrc.
            if(resultType == 5) {
                BehaviorLogger.sendSearchResultClick(""+resultType,item.getAlbum_id(),item.getAlbum_name());
                postStartFullFragment(ClipsMusicSearchResultDetailFragment.newInstance(item.getAlbum_id(), item.getAlbum_name(),psrc+"专辑->",4));
            }else{
                postStartFullFragment(ClipsMusicSearchResultDetailFragment.newInstance(item.getAlbum_id(), item.getAlbum_name(),psrc+"专辑->",2));
            }
        }
    }

    private void onArtistItemClick(MusicResultArtistAdapter adapter, int position) {
        SearchArtistBean item = adapter.getItem(position);
        if(item!=null) {
            // Type 4 logs the click and opens the detail screen with mode 3. Other artist types
            // open it with mode 1.
            if(resultType == 4){
                BehaviorLogger.sendSearchResultClick(""+resultType,item.getArtist_id(),item.getArtist_name());
                postStartFullFragment(ClipsMusicSearchResultDetailFragment.newInstance(item.getArtist_id(), item.getArtist_name(),psrc+"艺术家->",3));
            }else{
                postStartFullFragment(ClipsMusicSearchResultDetailFragment.newInstance(item.getArtist_id(), item.getArtist_name(),psrc+"艺术家->",1));
            }
        }
    }

    /**
     * Set once a song is played in place from this list. onDestroyView reads it to stop playback.
     */
    private boolean playedFromSearch;
    private PlaybackListener playerListener = new PlayControlObserver() {

        @Override
        public void onPlayRange(int progress, int total) {
            // Converts playback position to a fraction of the track duration. Example: progress
            // 30000 of a 120000 duration gives 0.25.
            if(adapter instanceof MusicResultMusicAdapter){
                ((MusicResultMusicAdapter) adapter).updateProgress(progress*1.0f/ModuleManager.getPlayControl().getDuration());
            }
        }

        @Override
        public void onPlayError(PlayDelegate.ErrorCode error) {
            // After an error the selection moves back to the player's current index.
            if(adapter instanceof MusicResultMusicAdapter){
                ((MusicResultMusicAdapter) adapter).setSelectedPosition(ModuleManager.getPlayControl().getCurrentIndex());
            }
        }

        /** A song started playing: its row stays selected, as the picker's does. */
        @Override
        public void onMusicLoaded(Music music, int position, int duration, boolean ended) {
            if(adapter instanceof MusicResultMusicAdapter){
                ((MusicResultMusicAdapter) adapter).selectMusic(music);
            }
        }
    };

    private void onMusicItemClick(MusicResultMusicAdapter adapter, int position) {
        SearchMusicBean item = adapter.getItem(position);
        if(!item.isFreePlay()){
          ToastUtils.showShort("该歌曲应版权方要求，暂时无法操作！");
          return ;
        }
        if(resultType == 3){
            BehaviorLogger.sendSearchResultClick(""+resultType,item.getMusic_id(),item.getMusic_name());
            postStartFullFragment(MusicPlayFragment.newInstance(item.getMusic(),null,psrc+"歌曲->"));
        }else{
            // psrc is written onto the Music object before play, so it travels with the track.
            item.getMusic().setPsrc(psrc+"歌曲->");
            ModuleManager.getPlayControl().play(item.getMusic());
            adapter.setSelectedPosition(position);
            playedFromSearch = true;
        }
    }

    /**
     * Handles the more button and the use button. The use button opens the lyric screen for
     * free-to-play songs and shows the restriction toast otherwise.
     */
    private void onMusicChildClick(View view, MusicResultMusicAdapter adapter, int position) {
        SearchMusicBean item = adapter.getItem(position);
        if(item == null) return;
       switch (view.getId()){
           case R.id.item_search_music_more:
               showMusicMoreDialog(adapter,position);
               break;
           case R.id.item_search_music_usebtn:
             if(item.isFreePlay()) {
                 BehaviorLogger.sendMakeMusicUse(""+resultType,item.getMusic_id(),item.getMusic_name(),psrc);
                 postStartFullFragment(ClipsLyricFragment.newInstance(item.getMusic(), 0, psrc));
             }else{
               ToastUtils.showShort("该歌曲应版权方要求，暂时无法操作！");
             }
             break;
       }
    }

    /**
     * 显示歌曲更多操作
     */
    private void showMusicMoreDialog(MusicResultMusicAdapter adapter, int position) {
        // The dialog's actions: 0 opens the lyric screen, 1 shares, 2 toggles favorite. Actions 0
        // and 1 require isFreePlay, while favoriting does not.
        SearchMusicBean item = adapter.getItem(position);
        if(item == null) return;


        MusicMoreDialog dialog = MusicMoreDialog.newInstance(item);
        dialog.setOnActionListener((view, action) -> {
            switch (action) {
                case 0:
                    if(item.isFreePlay()) {
                        MobclickAgent.onEvent(getActivity(), "MUSIC_MAKE_BTN",item.getMusic_id());
                        BehaviorLogger.sendMakeMusicUse(""+resultType,item.getMusic_id(),item.getMusic_name(),psrc);
                        postStartFullFragment(ClipsLyricFragment.newInstance(item.getMusic(), 0, psrc));
                    }else{
                        ToastUtils.showShort("该歌曲应版权方要求，暂时无法操作！");
                    }
                    break;
                case 1:
                    if(item.isFreePlay()) {
                        showShareDialog(item);
                    }else{
                        ToastUtils.showShort("该歌曲应版权方要求，暂时无法操作！");
                    }
                    break;
                case 2:
                    // Stored before the request so the fav callbacks can match their reply to this
                    // song.
                    currentMusic = item;
                    BehaviorLogger.sendMusicOpt("PRAISE_MUSIC",item.getMusic_id(),item.getMusic_name());
                    if (item.isIs_like()) {
                        // The current like flag picks the request: a liked song is unfavorited by
                        // id, any other is favorited with its Music object.
                        presenter.unfavorite(item.getMusic_id());
                    } else {
                        presenter.favorite(item.getMusic());
                    }
                    break;
            }
            // The listener returns a value, and null is returned for every action.
            return null;
        });
        dialog.show(getFragmentManager(), "MusicMoreDialog");
    }

    /**
     * The share dialog is given the song's Music object and no second argument.
     */
    private void showShareDialog(SearchMusicBean item) {
        if(item == null) return;
        ShareMusicDialog dialog = ShareMusicDialog.newInstance(item.getMusic(), null);
        dialog.show(getFragmentManager(), "MusicShareDialog");
    }

    /**
     * 列表子项点击
     */
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

          // Child clicks need a network connection, and only the song adapter has child views
          // handled here.
          if(!NetworkUtils.isConnected()){
            ToastUtils.showShort("暂无网络，请稍后重试");
            return;
          }
          if(ClipsMusicSearchResultPageFragment.this.adapter ==null) return;
            if(ClipsMusicSearchResultPageFragment.this.adapter instanceof MusicResultMusicAdapter){
                onMusicChildClick(view, (MusicResultMusicAdapter) ClipsMusicSearchResultPageFragment.this.adapter,position);
            }

        }
    };

}
