/*
 * Two-page horizontal pager: page 0 is MainFragment and page 1 is the user center, with the tab
 * strip hidden so paging happens by swipe or by events. When a drag starts, the clip currently
 * shown in MainFragment's first child is read and its author is loaded into the user center, so
 * the profile is filled before it scrolls into view. Back presses go to page 0's fragment when it
 * is shown and otherwise return to page 0. Event bus handlers switch pages and turn pop transition
 * animations off, and onPageHide turns them back on; all paths read pages from the inherited
 * fragmentMap by index.
 */
package cn.zenrevik.boom.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.zenrevik.boom.event.ChangeMainPagerEvent;
import cn.zenrevik.boom.event.FragmentNoAnimEvent;
import cn.zenrevik.boom.ui.mine.UserCenterFragment;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;
import cn.zenrevik.boom.ui.musicclips.guide.GuideManager;
import cn.zenrevik.common.base.BaseActivity;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.base.ViewPagerFragment;
import cn.zenrevik.player.bean.PhraseBean;

import com.blankj.utilcode.util.ObjectUtils;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPagerFragment extends ViewPagerFragment implements PagerScrollable {

    /**
     * Set by FragmentNoAnimEvent and cleared when the page hides.
     */
    private boolean popNoAnim;

    public static MainPagerFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(KEY_CURRENT_PAGE, page);
        MainPagerFragment fragment = new MainPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // Guards both an empty page map and a MainFragment with no children yet,
                        // since the lines below index into both.
                        if (ObjectUtils.isEmpty(fragmentMap)
                                || ObjectUtils.isEmpty(((MainFragment) fragmentMap.get(0)).getFragments())) {
                            return;
                        }
                        // load the profile of the clip currently shown before the user page appears
                        MusicClipsFragment musicClipsFragment = (MusicClipsFragment) ((MainFragment) fragmentMap.get(0)).getFragments()[0];
                        PhraseBean phraseBean = musicClipsFragment.getCurrentPhrase();
                        showUserProfile(phraseBean);
                        break;
                }
            }
        });
    }

    @Override
    protected String[] getTitles() {
        // Two entries, both empty, since the tab strip is hidden.
        return new String[]{"", ""};
    }

    @Override
    protected BaseFragment createPage(int index) {
        if (index == 0) {
            return MainFragment.newInstance();
        } else if (index == 1) {
            return UserCenterFragment.newInstance("", false, false,"侧边栏->");
        }
        // Only indexes 0 and 1 produce a page; any other index yields null.
        return null;
    }

    @Override
    public boolean backToFirstPage() {
        // Returns true only when it had to scroll back, telling the caller the back event was
        // consumed.
        if (viewPager.getCurrentItem() == 0) {
            return false;
        } else {
            viewPager.setCurrentItem(0, true);
            return true;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (ObjectUtils.isEmpty(fragmentMap)) {
            return false;
        }
        // On page 0 the main page decides; on page 1 back scrolls to page 0 and is always
        // consumed.
        if (viewPager.getCurrentItem() == 0) {
            return fragmentMap.get(0).onBackPressed();
        } else {
            return backToFirstPage();
        }
    }

    @Override
    protected void onPageTabSelected(TabLayout.Tab tab) {
        super.onPageTabSelected(tab);
        if (ObjectUtils.isNotEmpty(fragmentMap)) {
            onPageShow();
        }
        // Reaching the user center tab marks that guide as seen in GuideManager.
        if (tab.getPosition() == 1) {
            GuideManager.INSTANCE.setGoUserCenterShown(true);
        }
    }

    @Override
    protected boolean isStatEnabled() {
        return false;
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        // Restores the animator from onCreateFragmentAnimator, so a no-animation request lasts
        // only until the page hides.
        popNoAnim = false;
        setFragmentAnimator(onCreateFragmentAnimator());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPopNoAnimEvent(FragmentNoAnimEvent event) {
        popNoAnim = true;
        // An empty FragmentAnimator turns transition animations off until onPageHide resets them.
        setFragmentAnimator(new FragmentAnimator());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeMainPager(ChangeMainPagerEvent event) {
        // Scrolls to the event's page, then points the user center at the event's uid; page 1 must
        // already be in fragmentMap for the cast and call.
        viewPager.setCurrentItem(event.getPosition(), true);
        ((UserCenterFragment) fragmentMap.get(1)).updateQuery(
                event.getUid(), null, null, "", "推荐->视频播放页->");
    }

    @Override
    public void setCanScroll(int position) {
        // Swiping is allowed only for position 0; in both cases this fragment is then registered
        // with the hosting BaseActivity.
        if (position == 0) {
            viewPager.setCanScroll(true);
        } else {
            viewPager.setCanScroll(false);
        }
        ((BaseActivity) activity).addFragment(this);
    }

    public void showUserProfile(PhraseBean bean) {
        // A null bean leaves the user center unchanged.
        if (bean != null)
            ((UserCenterFragment) fragmentMap.get(1)).updateQuery(
                    bean.getUid(), bean.getUname(), bean.getPic(), "", "侧边栏->");
    }

}
