/*
 * Shows one section of tags as a paged two-column grid and opens a tag's music clips page when an
 * item is tapped. newInstance packs the type, name and source path into the arguments. onCreate
 * reads them and creates the presenter, which later calls back showTagPage with data or
 * setTagCount with an error code. sectionType chooses the request: 1 calls showPage, 3 calls
 * showPageError, and any other value sends no request. toggleBackNavigation reloads from page 1,
 * and loadMore asks for the next page.
 */
package cn.zenrevik.boom.ui.search

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.BasePagingListData
import cn.zenrevik.boom.http.bean.find.TagHeaderChild
import cn.zenrevik.boom.stat.BehaviorLogger
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment
import cn.zenrevik.boom.ui.search.adapter.FindHeaderTagMoreAdapter
import cn.zenrevik.boom.ui.search.presenter.PagePresenter
import cn.zenrevik.boom.ui.search.presenter.impl.SectionPresenterImpl
import cn.zenrevik.boom.ui.search.view.SearchTagView
import cn.zenrevik.boom.ui.widget.GridDividerDecoration
import cn.zenrevik.common.base.BasePagingFragment

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FindSectionFragment : BasePagingFragment(), SearchTagView {
    /**
     * Last requested page number: reset to 1 on reload, raised before each loadMore request, and
     * lowered again by setTagCount when a later page fails.
     */
    private var page = 1
    /**
     * Stays 0 until parseArguments runs; only 1 and 3 lead to requests or log events.
     */
    private var sectionType = 0
    private lateinit var mPrestener: PagePresenter
    private lateinit var mSecName: String
    /**
     * Built in parseArguments as the caller's psrc, then "->", then the section name, and passed
     * on to the clips page.
     */
    private lateinit var mPsrc: String

    override fun useToolbar(): Boolean = true

    override fun loadMore() {
        when (sectionType) {
            1 -> {
                // The counter rises before the request so setTagCount can roll it back. For
                // example, if page 2 fails the counter returns to 1, and the next loadMore asks
                // for page 2 again.
                page++
                mPrestener.showPage(page)
            }
            3 -> {
                page++
                mPrestener.showPageError(page)
            }
        }
    }

    private val itemClickListener = object : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
            // Reacts only to taps from this adapter type; a null item at that position is ignored.
            if (adapter is FindHeaderTagMoreAdapter) {
                val item = adapter.getItem(position) as TagHeaderChild?
                item?.let {
                    when (sectionType) {
                        1 -> {
                            // Types 1 and 3 log under different event names; any other type logs
                            // nothing but still opens the clips page.
                            BehaviorLogger.sendTagOpt("FIND_TAG_DETAIL_HOT", item.tagId.toString(), item.name)
                        }
                        3 -> {
                            BehaviorLogger.sendTagOpt("FIND_TAG_DETAIL_OTHER", item.tagId.toString(), item.name)
                        }
                    }
                    start(MusicClipsFragment.newInstance(item.tagId.toString(), "", false, mPsrc))
                }
            }
        }
    }

    override fun createAdapter(): BaseQuickAdapter<*, *> {
        val baseQuickAdapter = FindHeaderTagMoreAdapter(R.layout.item_find_header_child_base_tag)
        baseQuickAdapter.setOnItemClickListener(itemClickListener)
        // sectionType is read here, so this relies on parseArguments having run in onCreate;
        // otherwise the value is still 0 and descriptions stay hidden.
        baseQuickAdapter.setShowDesc(sectionType == 1)
        return baseQuickAdapter
    }

    override fun toggleBackNavigation(refresh: Boolean) {
        // The page is reset to 1 so the reply, with pn 1, replaces the list in showTagPage instead
        // of appending to it.
        page = 1

        when (sectionType) {
            1 -> {
                mPrestener.showPage(page)
            }
            3 -> {
                mPrestener.showPageError(page)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read first so sectionType is set before any request. Without arguments,
        // mSecName stays uninitialised and the later read in onViewCreated throws.
        parseArguments()
        mPrestener = SectionPresenterImpl(this)
        mPrestener.showEmptyState()
    }

    private fun parseArguments() {
        arguments?.let {
            sectionType = it.getInt(TYPE_KEY)
            // Throws if the name key is missing. A missing psrc becomes the text "null" through
            // string concatenation.
            mSecName = it.getString(NAME_KEY)!!
            mPsrc = it.getString(PSRC_KEY) + "->" + mSecName
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.id.toolbar, mSecName, true)
        // Pull-to-refresh is turned off, so the list only changes through loadMore and
        // toggleBackNavigation.
        mSwipeRefreshLayout.isEnabled = false
    }

    override fun initLayoutManager() {
        // Sets 15dp horizontal padding, a two-column grid, and a divider decoration built with
        // 10dp and 0.
        val padding = SizeUtils.dp2px(15f)
        mRecyclerView.setPadding(padding, 0, padding, 0)
        mRecyclerView.layoutManager = GridLayoutManager(Utils.getApp(), 2)

        mRecyclerView.addItemDecoration(GridDividerDecoration(SizeUtils.dp2px(10f), 0))
        mRecyclerView.setHasFixedSize(true)
    }

    override fun onDestroy() {
        mPrestener.showContentState()
        super.onDestroy()
    }

    override fun showTagPage(data: BasePagingListData<TagHeaderChild>?) {
        data?.let {
            // A reply with pn 1 or below replaces the list and passes the total; higher pages, for
            // example pn 3, are appended.
            if (it.pn <= 1) {
                showData(it.list, it.total)
            } else {
                appendData(it.list)
            }
        }

    }

    override fun setTagCount(code: Int) {
        // A failure on a later page only rolls the counter back and shows no error; a failure on
        // page 1 reports the code through onRequestError.
        if (page > 1) {
            page--
        } else {
            onRequestError(code, "加载失败")
        }

    }

    companion object Factory {
        private const val TYPE_KEY = "type"
        private const val NAME_KEY = "name"
        private const val PSRC_KEY = "psrc"
        private const val TAG_TYPE_KEY = "tag_type"
        /**
         * Stores the three values under their keys; parseArguments reads them back in onCreate.
         */
        fun newInstance(sectionName: String, sectionType: Int, psrc: String): FindSectionFragment {
            val bundle = Bundle()
            bundle.putInt(TYPE_KEY, sectionType)
            bundle.putString(NAME_KEY, sectionName)
            bundle.putString(PSRC_KEY, psrc)
            val fragment = FindSectionFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
