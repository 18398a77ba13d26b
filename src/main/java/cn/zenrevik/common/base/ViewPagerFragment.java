/*
 * The subclass supplies titles and pages, and setupViewPager builds an adapter over the child
 * FragmentManager, picks the first page, builds the tabs and links tabs and pager both ways.
 * restoredPage is the page to show when the pager is next set up: onCreate reads it from saved
 * state, onDestroyView refreshes it from the pager, and onSaveInstanceState writes it back.
 * pagerAdapter doubles as the set-up flag, so setup runs once per view and runs again for a new
 * view after onDestroyView clears it.
 */
package cn.zenrevik.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import cn.zenrevik.common.R;
import cn.zenrevik.common.view.LockableViewPager;

/**
 * A page of tabs: a TabLayout (id tab_layout) over a {@link LockableViewPager} (id view_pager)
 * whose pages the subclass names in {@link #getTitles()} and makes in {@link #createPage(int)}.
 * The pages made so far are in {@link #fragmentMap} by position. The first page shown is the one
 * under {@link #KEY_CURRENT_PAGE} in the arguments (then the saved state).
 * <p>
 * The pager is set up when the view is made, or, when {@link #isPagerDeferred()}, by the subclass
 * calling {@link #setupViewPager()} (typically from onLazyLoad or onCreate2, the first time the
 * page is shown). {@link #setupTabs(TabLayout, int)} builds the tabs; subclasses may replace them
 * with custom tabs. Subclasses may inflate their own layout holding those ids.
 */
public abstract class ViewPagerFragment extends BaseFragment {

    /** Argument (and saved state) key of the page to show first. */
    public static final String KEY_CURRENT_PAGE = "current_page";

    public LockableViewPager viewPager;
    protected TabLayout tabLayout;
    protected TabLayout mTabLayout;
    /** The pages made so far, by position. */
    protected Map<Integer, BaseFragment> fragmentMap = new HashMap<>();

    private PagesAdapter pagerAdapter;
    /**
     * -1 means no page is remembered; otherwise this is the page from saved state or from the view
     * last destroyed, and firstPage prefers it to the arguments.
     */
    private int restoredPage = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoredPage = savedInstanceState.getInt(KEY_CURRENT_PAGE, -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_view_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tab_layout);
        mTabLayout = tabLayout;
        viewPager = view.findViewById(R.id.view_pager);
        // When setup is deferred, viewPager and tabLayout are already found, so a later
        // setupViewPager can use them.
        if (!isPagerDeferred()) {
            setupViewPager();
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        onCreate2(savedInstanceState);
    }

    /** Called the first time the page is shown, after onLazyLoad. */
    public void onCreate2(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With the pager set up, the live page is saved; before that, or after the view is gone,
        // the remembered page is carried over so it survives another recreation.
        if (viewPager != null && pagerAdapter != null) {
            outState.putInt(KEY_CURRENT_PAGE, viewPager.getCurrentItem());
        } else if (restoredPage >= 0) {
            outState.putInt(KEY_CURRENT_PAGE, restoredPage);
        }
    }

    @Override
    public void onDestroyView() {
        if (viewPager != null && pagerAdapter != null) {
            // The page is read before the pager is dropped, so that a view rebuilt from the back
            // stack returns to the same page.
            restoredPage = viewPager.getCurrentItem();
        }
        pagerAdapter = null;
        viewPager = null;
        tabLayout = null;
        mTabLayout = null;
        super.onDestroyView();
    }

    /** The tab titles; their number is the number of pages. */
    protected abstract String[] getTitles();

    /** Makes the page at this position. */
    protected abstract BaseFragment createPage(int index);

    /** Whether the subclass sets the pager up itself (setupViewPager), later than onViewCreated. */
    protected boolean isPagerDeferred() {
        return false;
    }

    /** Gives the pager its pages and builds the tabs; does nothing if it is already set up. */
    protected void setupViewPager() {
        // viewPager is null before onViewCreated and after onDestroyView; a non-null adapter means
        // this view is already set up.
        if (viewPager == null || pagerAdapter != null) {
            return;
        }
        String[] titles = getTitles();
        // The adapter keeps this titles array, so the page count is fixed at setup, while
        // setupTabs reads getTitles again; the two must agree.
        pagerAdapter = new PagesAdapter(getChildFragmentManager(), titles);
        // This keeps every page alive: 4 titles give a limit of 3, so no page is torn down, and a
        // single title still gets 1.
        viewPager.setOffscreenPageLimit(Math.max(1, titles.length - 1));
        viewPager.setAdapter(pagerAdapter);
        int current = firstPage(titles.length);
        // The page is set without animation and before the listeners are added, so the start page
        // does not reach onPageTabSelected.
        viewPager.setCurrentItem(current, false);
        if (tabLayout != null) {
            setupTabs(tabLayout, current);
            // Swipes select the matching tab. The tab listener below then finds the pager already
            // on that page and only reports the selection, so the two never call each other in a
            // loop.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (viewPager != null && viewPager.getCurrentItem() != tab.getPosition()) {
                        viewPager.setCurrentItem(tab.getPosition());
                    }
                    onPageTabSelected(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    onReselect();
                }
            });
        }
    }

    private int firstPage(int count) {
        int page = restoredPage;
        // The order is the remembered page, then the argument, then 0. With 3 pages, an argument
        // of 5 becomes 0, and a restored 2 wins over any argument.
        if (page < 0 && getArguments() != null) {
            page = getArguments().getInt(KEY_CURRENT_PAGE, 0);
        }
        if (page < 0 || page >= count) {
            page = 0;
        }
        return page;
    }

    /** Builds one text tab per title, the one at selectedTabPosition selected. */
    protected void setupTabs(TabLayout tabLayout, int selectedTabPosition) {
        // Tabs are cleared first, so a second call, such as a subclass rebuilding its tabs, does
        // not append duplicates.
        tabLayout.removeAllTabs();
        String[] titles = getTitles();
        for (int i = 0; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]), i == selectedTabPosition);
        }
    }

    /** A tab was selected (by a tap or by swiping to its page). */
    protected void onPageTabSelected(TabLayout.Tab tab) {
    }

    /** The selected tab was tapped again. */
    public void onReselect() {
    }

    /** Goes to the first page; false when it is already shown. */
    public boolean backToFirstPage() {
        if (viewPager == null || viewPager.getCurrentItem() == 0) {
            return false;
        }
        viewPager.setCurrentItem(0, true);
        return true;
    }

    /** The pages, kept in the child FragmentManager; each page made is put in fragmentMap. */
    private class PagesAdapter extends FragmentPagerAdapter {

        private final String[] titles;

        PagesAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the child FragmentManager has no page
            // for that position. A null from createPage becomes an empty BaseFragment, so the
            // pager still has a page.
            BaseFragment page = createPage(position);
            return page != null ? page : new BaseFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are recorded here rather than in getItem because after a restore the
            // FragmentManager returns existing pages without calling getItem, and those must reach
            // fragmentMap too.
            Object page = super.instantiateItem(container, position);
            if (page instanceof BaseFragment) {
                fragmentMap.put(position, (BaseFragment) page);
            }
            return page;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
