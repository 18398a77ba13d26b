/*
 * Shows a two-tab music screen: tab 0 lists the current user's collected music and tab 1 lists
 * play history. getTitles drives everything else: its order matches the positions createPage maps
 * to page fragments, and its size sets how many tabs setupTabs builds. setupTabs replaces the
 * layout's tabs with custom-view tabs that hold a tab_text label. updateTabCount later rewrites
 * that label, so it only has an effect once setupTabs has built the tabs.
 */
package cn.zenrevik.boom.ui.musictab

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.zenrevik.boom.R
import cn.zenrevik.boom.ui.main.FindView
import cn.zenrevik.boom.ui.mine.CollectMusicFragment
import cn.zenrevik.boom.manager.UserInfoManager
import cn.zenrevik.common.base.BaseFragment
import cn.zenrevik.common.base.ViewPagerFragment

import com.blankj.utilcode.util.SizeUtils

class MusicTabFragment : ViewPagerFragment(), FindView {

    /**
     * Index 0 and 1 here must stay aligned with the positions handled in createPage.
     */
    override fun getTitles(): Array<String> = arrayOf("我的收藏", "最近播放")

    /**
     * 是否延迟加载
     */
    override fun isPagerDeferred(): Boolean {
        return true
    }

    override fun onCreate2(savedInstanceState: Bundle?) {
        super.onCreate2(savedInstanceState)
        setupViewPager()
    }

    /**
     * Position 0 builds the collection page for the uid read from UserInfoManager, with flag true
     * and a source path string; position 1 builds the history page; any other position gets a bare
     * BaseFragment.
     */
    override fun createPage(position: Int): BaseFragment {
        return when (position) {
            0 -> {
                CollectMusicFragment.newInstance(UserInfoManager.getInstance().getUid2(), true, "听歌->音乐收藏->")
            }
            1 -> {
                MusicPlayHistoryFragment.newInstance()
            }
            else -> BaseFragment()
        }
    }

    override fun onEmptyCallback() {
    }

    override fun onReselect() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_music_tab, container, false)
    }

    override fun setupTabs(tabLayout: TabLayout?, selectedTabPosition: Int) {
        super.setupTabs(tabLayout, selectedTabPosition)

        // Clears any tabs already present so that each title appears once after the loop below.
        tabLayout?.removeAllTabs()

        for (i in getTitles().indices) {
            val tab = mTabLayout.newTab().setCustomView(R.layout.custom_tab_item)
            // Both non-null assertions throw if custom_tab_item has no view with id tab_text.
            val textView = tab.customView!!.findViewById<TextView>(R.id.tab_text)!!
            textView.text = getTitles()[i]
            // 9dp converted to pixels, for example 27 px on a density-3 screen, applied as left
            // and right padding only.
            val padding = SizeUtils.dp2px(9f)
            tab.customView!!.setPadding(padding, 0, padding, 0)
            // Only the tab whose index equals selectedTabPosition is added as selected; if no
            // index matches, the loop selects none.
            mTabLayout.addTab(tab, selectedTabPosition == i)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.id.toolbar, "我的音乐", false)
    }

    /**
     * 数量大于 0 时在标题后显示数量，否则只显示标题
     */
    fun updateTabCount(index: Int, count: Int) {
        // For example updateTabCount(0, 5) sets the label to the first title followed by a space
        // and 5, while a count of 0 or below restores the bare title.
        if (count > 0) {
            // getTabAt returns null for an index with no tab, and the safe-call assignment then
            // skips the right side, so the titles array is not indexed.
            val customView = mTabLayout.getTabAt(index)?.customView
            customView?.findViewById<TextView>(R.id.tab_text)?.text = "${getTitles()[index]} $count"
        } else {
            val customView = mTabLayout.getTabAt(index)?.customView
            customView?.findViewById<TextView>(R.id.tab_text)?.text = getTitles()[index]
        }
    }

    companion object Factory {
        /**
         * The arguments bundle is attached but carries no values.
         */
        fun newInstance(): MusicTabFragment {
            val bundle = Bundle()
            val fragment = MusicTabFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
