package cn.zenrevik.boom.ui.main;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrevik.boom.R;
import cn.zenrevik.common.base.BaseActivity;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import me.yokeyword.fragmentation.ISupportFragment;

/**
 * The main host: its container holds the app's fragments, and the mini player bar sits below.
 */
public class MainActivity extends BaseActivity {

    ViewGroup mPlayLayout;
    ViewGroup mContainer;
    ImageView mIvPlayState;
    LottieAnimationView mLottieAnimationView;
    View mGuideView;
    RecyclerView mRvPlayList;

    private Unbinder unbinder;
    private boolean ready;
    private final List<Runnable> pending = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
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
        if (ready) {
            task.run();
        } else {
            pending.add(task);
        }
    }

    public void startFragment(ISupportFragment fragment) {
        start(fragment);
    }

    public void startFragmentWithMode(ISupportFragment fragment, int launchMode) {
        start(fragment, launchMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
