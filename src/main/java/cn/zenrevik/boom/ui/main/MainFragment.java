/*
 * Builds the four home tabs as child fragments in one container and reuses any that the child
 * manager restored under their title tags. Exactly one tab is shown at a time. Tab clicks go to
 * showTab, which hides the current tab and shows the chosen one; a ChangeMainTabEvent selects a
 * tab by index through the same listener. Back on any tab but the first returns to tab 0, and from
 * there the feed decides.
 */
package cn.zenrevik.boom.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.event.ChangeMainTabEvent;
import cn.zenrevik.boom.ui.mine.UserCenterFragment;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;
import cn.zenrevik.boom.ui.musictab.MusicTabFragment;
import cn.zenrevik.boom.ui.search.FindFragment;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.common.base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Page 0 of the main pager: the home tabs. Tab 0 is the clips feed, then discover, the music
 * tab and the user's own centre; the tabs' fragments are children kept alive and shown one at a time.
 */
public class MainFragment extends BaseFragment {

    /**
     * The titles double as the child fragment tags, so their order fixes the tab indices and the
     * values must stay distinct.
     */
    private static final String[] TITLES = {"推荐", "发现", "音乐", "我的"};

    /**
     * Indexed like TITLES and filled in onViewCreated; getFragments returns this array itself, not
     * a copy.
     */
    private final BaseFragment[] fragments = new BaseFragment[TITLES.length];
    private TabLayout tabLayout;
    /**
     * Index of the shown tab; a new instance starts at 0.
     */
    private int current;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    public BaseFragment[] getFragments() {
        return fragments;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // After a restore the child manager already holds the tabs, and looking them up by tag
            // keeps duplicates from being added.
            fragments[i] = (BaseFragment) fm.findFragmentByTag(TITLES[i]);
            if (fragments[i] == null) {
                fragments[i] = createTab(i);
                ft.add(R.id.main_tab_container, fragments[i], TITLES[i]);
            }
            // Every tab, new or restored, is shown or hidden explicitly, so exactly one is visible
            // after this commit.
            if (i == current) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
        }
        // commitNow attaches the tabs before the TabLayout listener exists, so showTab can hide
        // and show them at once.
        ft.commitNow();

        tabLayout = view.findViewById(R.id.main_tab_layout);
        for (String title : TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // The listener is added after this select, so the first select does not call showTab.
        tabLayout.getTabAt(current).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private BaseFragment createTab(int index) {
        // Index 2 falls to default and gets the music tab.
        switch (index) {
            case 0:
                return MusicClipsFragment.Companion.newInstance("首页->");
            case 1:
                return new FindFragment();
            case 3:
                // The user id is read from UserManager when the tab is created; the tab keeps that
                // value.
                return UserCenterFragment.newInstance(UserManager.getInstance().getUid2(), true, false, "");
            default:
                return MusicTabFragment.Factory.newInstance();
        }
    }

    private void showTab(int index) {
        // Reselecting the shown tab skips the transaction entirely.
        if (index == current) {
            return;
        }
        getChildFragmentManager().beginTransaction()
                .hide(fragments[current])
                .show(fragments[index])
                .commitNow();
        current = index;
    }

    /**
     * Runs on the main thread because it touches the TabLayout; select goes through the listener
     * to showTab, and an index with no tab is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeMainTab(ChangeMainTabEvent event) {
        TabLayout.Tab tab = tabLayout.getTabAt(event.getTab());
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back on another tab returns to the feed first.
        if (current != 0) {
            tabLayout.getTabAt(0).select();
            return true;
        }
        // On the feed tab the feed decides, and its result tells the caller whether Back was
        // consumed.
        return fragments[0].onBackPressed();
    }
}
