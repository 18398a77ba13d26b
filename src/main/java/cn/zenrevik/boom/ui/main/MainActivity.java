/*
 * Hosts the app's page stack and a mini player bar driven by the play control. onCreate loads the
 * main pager unless one was restored, sets up a horizontal, snapping play list, registers an
 * observer with MessageCenter and hands the starting intent to IntentPushHandler; onNewIntent does
 * the same with later intents. Play events and each resume call showPlayState, which reads the
 * play control afresh, while progress ticks go straight to the adapter. Tasks given to
 * runWhenReady wait for onPostCreate. onDestroy removes the observer and unbinds the views.
 */
package cn.zenrevik.boom.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.main.adapter.MainPlayListAdapter;
import cn.zenrevik.common.base.BaseActivity;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.callback.impl.PlayControlObserver;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.playcontrol.PlayControlImpl;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import me.yokeyword.fragmentation.ISupportFragment;

/**
 * The main host: its container holds the app's fragments (the main pager at the root), and the
 * mini player bar below shows the play list and plays or pauses it. A push message or a link in
 * the starting intent opens its page (IntentPushHandler).
 */
public class MainActivity extends BaseActivity {

    /**
     * These views must be set by the time ButterKnife.bind returns, because onCreate uses
     * mRvPlayList and mIvPlayState right after it.
     */
    ViewGroup mPlayLayout;
    ViewGroup mContainer;
    ImageView mIvPlayState;
    LottieAnimationView mLottieAnimationView;
    View mGuideView;
    RecyclerView mRvPlayList;

    private Unbinder unbinder;
    /**
     * Becomes true in onPostCreate and never goes back; until then runWhenReady queues tasks in
     * pending.
     */
    private boolean ready;
    /**
     * Tasks queued before onPostCreate; they run in the order added and the list is then cleared.
     */
    private final List<Runnable> pending = new ArrayList<>();
    private IntentPushHandler intentHandler;
    private MainPlayListAdapter playListAdapter;
    /** The song and the play state the bar shows. */
    private Music shownMusic;
    /**
     * The play state last pushed to the adapter, so setPlaying is called only when that state
     * flips or the list is rebuilt.
     */
    private boolean shownPlaying;

    /** Follows the play control, as the player page does: the bar's list, its row and button. */
    private final PlayControlObserver playerListener = new PlayControlObserver() {
        @Override
        public void onRealPlay() {
            showPlayState();
        }

        @Override
        public void onPause() {
            showPlayState();
        }

        @Override
        public void onContinue() {
            showPlayState();
        }

        @Override
        public void onStop(Music music, int stopType, int errorType, boolean finished) {
            showPlayState();
        }

        @Override
        public void onMusicChanged() {
            showPlayState();
        }

        @Override
        public void onProgress(int position, int duration) {
            // Progress bypasses showPlayState: only the adapter's progress changes, so a tick
            // never rebuilds or rescrolls the list.
            playListAdapter.updateProgress(duration, position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        // After a recreate the pager is restored with the activity, so a new one is loaded only
        // when none is found.
        if (findFragment(MainPagerFragment.class) == null) {
            loadRootFragment(R.id.container_id, MainPagerFragment.newInstance(0));
        }
        // Starts with no data; the first play event or onResume fills it through showPlayState.
        playListAdapter = new MainPlayListAdapter(null);
        mRvPlayList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Makes the horizontal list settle on one song row at a time, like a pager.
        new PagerSnapHelper().attachToRecyclerView(mRvPlayList);
        playListAdapter.bindToRecyclerView(mRvPlayList);
        mIvPlayState.setOnClickListener(v -> togglePlay());
        // Registered for the activity's whole life, including while stopped, until onDestroy
        // removes it.
        MessageCenter.addObserver(MsgID.OBSERVER_PLAYCONTROL, playerListener);
        intentHandler = new IntentPushHandler(this);
        intentHandler.handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent instead of the one that created the
        // activity.
        setIntent(intent);
        intentHandler.handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the bar with the play control each time the activity comes to the foreground.
        showPlayState();
    }

    private void togglePlay() {
        // Decides from the control's live state, not from shownPlaying, so a stale button cannot
        // send the opposite command.
        PlayControlImpl control = ModuleManager.getPlayControl();
        if (control.isPlaying()) {
            control.pause();
        } else {
            control.resume();
        }
    }

    /**
     * The play list in the bar, the playing song's row shown, and the button as play or pause. The
     * list is set anew only when it or the song changes: a pause or a continue only stops or goes
     * on with the row's cover and ring where they are.
     */
    private void showPlayState() {
        PlayControlImpl control = ModuleManager.getPlayControl();
        MusicList list = control.getPlayList();
        // The list is copied, and an empty one stands in for a missing one, so the adapter never
        // shares the play control's list.
        List<Music> songs = list == null ? new ArrayList<>() : new ArrayList<>(list.toList());
        Music current = control.getCurrentMusic();
        // Example: with the same songs, moving from song A to B gives changed, while a pause alone
        // does not and only reaches the play-state step. List.equals compares element by element
        // and in order.
        boolean changed = !songs.equals(playListAdapter.getData()) || !Objects.equals(current, shownMusic);
        if (changed) {
            shownMusic = current;
            playListAdapter.setNewData(songs);
            // The index is -1 when nothing plays or the song is outside the list; the row and
            // scroll position are then left as the new data puts them.
            int index = songs.indexOf(current);
            if (index >= 0) {
                playListAdapter.setPlayingPosition(index);
                mRvPlayList.scrollToPosition(index);
            }
        }
        boolean playing = control.isPlaying();
        // The state is pushed again after a rebuild so the fresh rows get it; otherwise it is
        // pushed only when it flips.
        if (changed || playing != shownPlaying) {
            shownPlaying = playing;
            playListAdapter.setPlaying(playing);
        }
        // The button is set on every call: selected means playing.
        mIvPlayState.setSelected(playing);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Set before draining, so a task that itself calls runWhenReady runs at once instead of
        // adding to pending mid-loop, which would throw ConcurrentModificationException.
        ready = true;
        for (Runnable task : pending) {
            task.run();
        }
        pending.clear();
    }

    /**
     * Runs the task once the activity has set up its root page: at once if it already has.
     */
    public void runWhenReady(Runnable task) {
        // ready never resets, so after the first onPostCreate every task runs synchronously on the
        // caller's thread.
        if (ready) {
            task.run();
        } else {
            pending.add(task);
        }
    }

    /**
     * Public entry points that let other classes push a page onto this activity's stack through
     * BaseActivity's start.
     */
    public void startFragment(ISupportFragment fragment) {
        start(fragment);
    }

    public void startFragmentWithMode(ISupportFragment fragment, int launchMode) {
        start(fragment, launchMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MessageCenter holds the observer; removing it stops play events from reaching this
        // destroyed activity's views.
        MessageCenter.removeObserver(MsgID.OBSERVER_PLAYCONTROL, playerListener);
        unbinder.unbind();
    }
}
