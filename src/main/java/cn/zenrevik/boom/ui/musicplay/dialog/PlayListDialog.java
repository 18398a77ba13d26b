/*
 * Bottom dialog that lists a TemporaryPlayList and lets the user jump to a song, delete one entry,
 * clear all, or cycle the play mode. newInstance hands in the list before the dialog shows.
 * onCreateView subscribes the play-control observer, onActivityCreated binds views, builds the
 * adapter and wires row listeners, and onDestroyView unsubscribes. Deleting the last row or
 * clearing the list stops playback, posts a PlayListChangeEvent for other screens and closes the
 * dialog.
 */
package cn.zenrevik.boom.ui.musicplay.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.event.PlayListChangeEvent;
import cn.zenrevik.boom.ui.musicplay.adapter.PlayListAdapter;
import cn.zenrevik.common.dialog.BaseBottomDialog;
import cn.zenrevik.common.view.MultipleStatusView;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.callback.SongListListener;
import cn.zenrevik.player.callback.impl.PlayControlObserver;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MessageItem;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.modulemgr.temporary.RecentPlayListHolder;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayList;

import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 播放列表删除所有项，删除某一项，以及显示播放列表功能的实现。
 */
public class PlayListDialog extends BaseBottomDialog {

    @BindView(R.id.tv_playlist_mode)
    ImageView imgPlayMode;

    @BindView(cn.zenrevik.video.R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.tv_playlist_clear)
    ImageView imgClearBtn;


    /**
     * Built in initView from the list's contents; every later step reads rows through it, and
     * onDestroy assumes it exists.
     */
    private PlayListAdapter adapter;
    private MultipleStatusView emptyView;
    /**
     * Source for both display and playback; when null the adapter starts empty and no scroll is
     * attempted.
     */
    private TemporaryPlayList playList;


    /**
     * Refreshes every row when a song starts, so the highlight leaves the song before and follows
     * playback; the null check covers starts that arrive before initView builds the adapter.
     */
    private MessageItem playControlObserver = new PlayControlObserver() {
        @Override
        public void onPlayStarted(boolean fileExist) {
            if (adapter != null) {
                Music music = ModuleManager.getPlayControl().getCurrentMusic();
                adapter.refreshItem(music);
                adapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Stores the list directly on the new instance rather than in fragment arguments.
     */
    public static PlayListDialog newInstance(TemporaryPlayList playList) {
        PlayListDialog dialog = new PlayListDialog();
        dialog.setPlayList(playList);
        return dialog;
    }

    private void setPlayList(TemporaryPlayList playList) {
        this.playList = playList;
    }


    /**
     * 清除所有项
     */
    @OnClick(R.id.tv_playlist_clear)
    public void onClearBtnClick(View v) {
        // The confirmation cannot be cancelled, so only its two buttons close it. On yes, playback
        // stops before the list is emptied, other screens are told through the event bus, and this
        // dialog closes.
        new MaterialDialog.Builder(getActivity())
                .title("警告")
                .content("你确认要清空播放列表吗？")
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText("是")
                .negativeText("否")
                .onPositive((dialog, which) -> {
                    ModuleManager.getPlayControl().stop();
                    if (playList != null) {
                        playList.allClear();
                    }
                    EventBus.getDefault().post(new PlayListChangeEvent());
                    PlayListDialog.this.dismiss();
                })
                .build()
                .show();
    }


    /**
     * 切换播放模式
     */
    @OnClick(R.id.tv_playlist_mode)
    public void onModeBtnClick(View v) {
        // Cycles through the four modes 0 to 3: for example, mode 3 gives 4, which wraps to 0. The
        // new mode is saved to the player before the icon is redrawn.
        int mode = ModuleManager.getPlayControl().getPlayMode() + 1;
        if (mode >= 4) {
            mode = 0;
        }
        ModuleManager.getPlayControl().setPlayMode(mode);
        updatePlayModeIcon(mode);
    }

    /**
     * 更新播放模式图标
     *
     * @param mode 播放模式
     */
    private void updatePlayModeIcon(int mode) {
        // Maps modes 0 to 3 to the single, order, circle and random icons; any other value leaves
        // the current icon unchanged.
        switch (mode) {
            case 0:
                imgPlayMode.setImageResource(R.drawable.dlg_play_mode_single);
                break;
            case 1:
                imgPlayMode.setImageResource(R.drawable.dlg_play_mode_order);
                break;
            case 2:
                imgPlayMode.setImageResource(R.drawable.dlg_play_mode_circle);
                break;
            case 3:
                imgPlayMode.setImageResource(R.drawable.dlg_play_mode_random);
                break;
        }
    }


    @OnClick(R.id.img_close)
    public void onCloseBtnClick(View v) {
        dismiss();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must follow super, which in a DialogFragment puts the inflated view into the dialog that
        // initView binds against. initView must also precede initListeners, which attach to the
        // adapter it creates.
        initView();
        initListeners();
    }


    @Override
    public void onDestroy() {
        // Drops the row listeners, whose lambdas capture this dialog.
        adapter.setOnItemChildClickListener(null);
        adapter.setOnItemClickListener(null);
        super.onDestroy();
    }


    private void initView() {
        unbinder = ButterKnife.bind(this, getDialog());

        // 初始化列表数据
        adapter = new PlayListAdapter(playList == null ? null : playList.toList());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        // 设置空布局
        adapter.setEmptyView(R.layout.multiple_status_view, mRecyclerView);
        // Pulls the status view out of the inflated empty layout so its top padding can push the
        // empty state down by 120.
        emptyView = adapter.getEmptyView().findViewById(R.id.multiple_status_view);
        emptyView.setPaddingTop(120, true);

        updatePlayModeIcon(ModuleManager.getPlayControl().getPlayMode());

        // 列表滚动到当前播放的位置
        if (playList != null) {
            // Scrolls only when the player's current index is a valid row here; for example, index
            // 5 in a 3-song list is skipped. The scroll is queued through MessageCenter.asyncRun
            // rather than run inline.
            final int index = ModuleManager.getPlayControl().getCurrentIndex();
            if (index >= 0 && index < playList.size()) {
                MessageCenter.MessageTask task = new MessageCenter.MessageTask() {
                    @Override
                    public void call() {
                        mRecyclerView.scrollToPosition(index);
                    }
                };
                MessageCenter.asyncRun(task);
            }
        }
    }


    private void initListeners() {
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.item_play_page_list_del:
                    // 点击删除按钮
                    deleteItem(position);
                    break;
                default:
                    break;
            }
        });
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (this.adapter != null) {
                // Starts playback at the tapped row when the tapped and playing songs differ by
                // mid, or when either is null. Tapping the song already playing just closes the
                // dialog.
                Music play = ModuleManager.getPlayControl().getCurrentMusic();
                Music selected = (Music) adapter.getItem(position);
                if (play == null || selected == null || play.getMid() != selected.getMid()) {
                    ModuleManager.getPlayControl().play(playList, position);
                } else {
                    dismiss();
                    return;
                }
            }
            dismiss();
        });
    }

    /**
     * 删除列表中的具体一项
     *
     * @param position 具体位置
     */
    private void deleteItem(int position) {

        if (adapter != null) {
            // The queue is recognised by its list name. Its holder gets the position and adapter
            // data before the row leaves the adapter.
            if ("播放队列".equals(playList.getName())) {
                // 数据来源于播放队列
                RecentPlayListHolder.getInstance().removeAndNotify(position, adapter.getData());
                adapter.remove(position);
            } else {
                // 其他列表，通知列表观察者
                Music music = (Music) adapter.getItem(position);
                // The song was read before this removal. Observers of OBSERVER_LIST then receive
                // it as a one-item list under the player's current list name, both held in finals
                // for the anonymous callback.
                adapter.remove(position);
                final ArrayList<Music> list = new ArrayList<>(1);
                list.add(music);
                final MusicList musicList = ModuleManager.getPlayControl().getCurrentList();
                MessageCenter.asyncNotify(MsgID.OBSERVER_LIST, new MessageCenter.MessageCallback<SongListListener>() {
                    @Override
                    public void call() {
                        ob.onSongListsLoaded(musicList.getName(), list, null);
                    }
                });
            }

            // When the last row is gone the player stops, other screens are told and the dialog
            // closes; null adapter data skips this.
            if (adapter.getData() != null && adapter.getData().size() < 1) {
                ModuleManager.getPlayControl().stop();
                EventBus.getDefault().post(new PlayListChangeEvent());
                dismiss();
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subscribes here and unsubscribes in onDestroyView, so the highlight follows playback
        // only while the view exists.
        MessageCenter.attachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
        return inflater.inflate(R.layout.dialog_play_page_list, container, false);
    }


    @Override
    public void onDestroyView() {
        MessageCenter.detachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
        super.onDestroyView();
    }

}
