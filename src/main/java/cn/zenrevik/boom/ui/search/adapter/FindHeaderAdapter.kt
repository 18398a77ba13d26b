/*
 * Binds the discovery feed's header sections, choosing one of six layouts by each FindSection's
 * item type and filling it through a convert method for that type. The hot, recommend and all-tags
 * sections each hold a nested RecyclerView driven by a child adapter. Banner sections drive a
 * Banner, and mini-ball sections drive a BallsCollisionView. Taps go back through the single
 * FindClickListener in listener, and tag taps carry an event string. Bound banners and ball views
 * are recorded so the host can start or stop their motion together, and setNewData clears that
 * record before rebinding.
 */
package cn.zenrevik.boom.ui.search.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.find.BannerHeaderChild
import cn.zenrevik.boom.http.bean.find.BaseHeaderChild
import cn.zenrevik.boom.http.bean.find.FindSection
import cn.zenrevik.boom.http.bean.find.TagHeaderChild
import cn.zenrevik.boom.ui.widget.GridDividerDecoration
import cn.zenrevik.boom.ui.widget.ballview.BallInfo
import cn.zenrevik.boom.ui.widget.ballview.BallsCollisionView
import cn.zenrevik.common.ui.GlideImageLoader
import cn.zenrevik.player.bean.PhraseBean

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import java.util.ArrayList

/**
 * 发现流适配器
 */
class FindHeaderAdapter<datas : MutableList<FindSection>>(data: MutableList<FindSection>?) : BaseMultiItemQuickAdapter<FindSection, BaseViewHolder>(data) {

    /**
     * Host callback for taps in the feed. Each call site uses a safe call, so while this is null,
     * taps are ignored.
     */
    var listener: FindClickListener? = null
    /**
     * Ball views and banners bound since the last setNewData. startAnimations and stopAnimations
     * iterate these lists, so a view is only reached after it has been bound.
     */
    private val ballViews = ArrayList<BallsCollisionView>(1)
    private val banners = ArrayList<Banner>(1)

    /**
     * Item type numbers map to layouts here and to convert methods in convertByType, so the two
     * tables must agree. For example, type 4 inflates the banner layout and convertBanner fills
     * it.
     */
    init {
        addItemType(1, R.layout.item_find_header_hot)
        addItemType(2, R.layout.item_find_header_recommend)
        addItemType(3, R.layout.item_find_header_all)
        addItemType(4, R.layout.item_find_header_banner)
        addItemType(5, R.layout.item_find_header_music)
        addItemType(6, R.layout.item_find_header_mini)
    }

    override fun convert(helper: BaseViewHolder?, item: FindSection?) {
        convertByType(helper, item)
    }

    /**
     * Resumes banner auto-play and ball animation on every recorded view. It is the counterpart of
     * stopAnimations.
     */
    fun startAnimations() {
        banners.forEach {
            it.startAutoPlay()
        }
        ballViews.forEach {
            it.startAnimation()
        }
    }

    fun stopAnimations() {
        banners.forEach {
            it.stopAutoPlay()
        }
        ballViews.forEach {
            it.stopAnimation()
        }
    }

    /**
     * Dispatches on the holder's view type, not on the item. A null holder, or a type outside 1 to
     * 6, leaves the row unbound.
     */
    protected fun convertByType(helper: BaseViewHolder?, item: FindSection?) {
        if (helper == null) return
        when (helper.itemViewType) {
            1 -> {
                convertHot(helper, item)
            }
            2 -> {
                convertRecommend(helper, item)
            }
            3 -> {
                convertAllTags(helper, item)
            }
            4 -> {
                convertBanner(helper, item)
            }
            5 -> {
                convertMusic(helper, item)
            }
            6 -> {
                convertMiniBalls(helper, item)
            }
        }
    }

    /**
     * Sets the title and hides the more button. The ball view is refilled only when the section
     * has at least one child.
     */
    private fun convertMiniBalls(helper: BaseViewHolder, item: FindSection?) {
        helper.setText(R.id.item_find_header_title_name, item?.name)
        helper.setVisible(R.id.item_find_header_title_more, false)
        if (item != null && item.list != null && item.list.size > 0) {
            var ballView = helper.getView<BallsCollisionView>(R.id.item_find_header_mini_ballview)
            // Recorded before filling, so the host's animation calls reach this view.
            ballViews.add(ballView)
            ballView.setOnItemClickListener(object : BallsCollisionView.OnItemClickListener {
                override fun onItemClick(ballInfo: BallInfo?) {
                    // ballInfo is asserted non-null with !!, so a null ball reaching this callback
                    // throws before the listener is called.
                    listener?.onBallClick(ballInfo!!)
                }
            })
            // Clearing first stops balls from an earlier bind of this recycled view from piling
            // up. Children that are not BallInfo are skipped without notice.
            ballView.clearBalls()
            for (child in item.list) {
                if (child is BallInfo) {
                    ballView.addBall(child)
                }
            }
            ballView.postInvalidate()
        }
    }

    private fun convertMusic(helper: BaseViewHolder, item: FindSection?) {
        helper.setText(R.id.item_find_header_music_title, item?.name)
        helper.setText(R.id.item_find_header_music_desc, item?.info)
        // When item is null the title, text and picture are all null. album_icon_def_50 is the
        // placeholder handed to the loader.
        GlideImageLoader.showRoundedImage(helper.getView(R.id.item_find_header_music_icon), item?.pic, R.drawable.album_icon_def_50)
    }

    private fun convertBanner(helper: BaseViewHolder, item: FindSection?) {
        var banner = helper.getView<Banner>(R.id.item_find_header_banner)
        if (banner != null) {
            // Each element of item.list becomes one page and BmImageLoader draws it. The click
            // callback maps the page position back to the same list, so the list order must stay
            // fixed while the banner shows it.
            banner.setImageLoader(BmImageLoader())
            banner.setImages(item?.list)
            banner.setOnBannerListener(object : OnBannerListener {
                override fun OnBannerClick(position: Int) {
                    // Only BannerHeaderChild entries reach onBannerClick, and other element types
                    // are ignored.
                    val t = item?.list!![position]
                    if (t != null && t is BannerHeaderChild) {
                        listener?.onBannerClick(t)
                    }
                }

            })
            // The banner is recorded after start(), so later stopAnimations calls can halt its
            // auto-play.
            banner.start()
            banners.add(banner)
        }
    }

    private fun convertAllTags(helper: BaseViewHolder, section: FindSection?) {
        helper.setText(R.id.item_find_header_title_name, section?.name)

        // Registers the title's more button as a child click. The tap is reported through this
        // adapter's item-child click listener, not through FindClickListener.
        helper.addOnClickListener(R.id.item_find_header_title_more)

        if (section != null) {
            val recyclerView = helper.getView<RecyclerView>(R.id.item_find_header_all_recycleview)
            // A recycled row keeps its layout manager and decorations, so each is added only once.
            // Adding the decoration on every bind would stack the spacing.
            if (recyclerView.layoutManager == null) {
                recyclerView.layoutManager = GridLayoutManager(mContext, 4)
            }
            if (recyclerView.itemDecorationCount < 1) {
                recyclerView.addItemDecoration(GridDividerDecoration(SizeUtils.dp2px(10f), 0))
            }

            var adapter = recyclerView.adapter
            if (adapter != null) {
                adapter = adapter as FindHeaderBaseAdapter
            }
            // A new FindHeaderBaseAdapter is built on every bind and replaces whatever adapter the
            // grid held. Its taps are reported as FIND_RECOMMEND_OTHER.
            adapter = FindHeaderBaseAdapter(R.layout.item_find_header_child_all_tag)
            adapter.onItemClickListener = otherClickListener
            adapter.setNewData(section.list)
            recyclerView.adapter = adapter
        }
    }


    /**
     * The section's first child is shown as the large recommended tag, and that child's own childs
     * fill a two-column grid below it. Taps on the large image and on grid items both report
     * FIND_RECOMMEND_BOOM.
     */
    private fun convertRecommend(helper: BaseViewHolder, section: FindSection?) {
        helper.setText(R.id.item_find_header_title_name, section?.name)
        helper.setVisible(R.id.item_find_header_title_more, false)

        helper.addOnClickListener(R.id.item_find_header_title_more)

        if (section != null) {
            // getOrNull together with as? turns an empty list or a child of another type into
            // null, and then only the title is set.
            val tag = section.list.getOrNull(0) as? TagHeaderChild
            if (tag != null) {
                GlideImageLoader.showRoundedImage(helper.getView(R.id.item_find_header_recommend_parenttag), tag.img, R.drawable.find_item_square_def)
                helper.setText(R.id.item_find_header_child_base_tag_title, tag.name)
                helper.setText(R.id.item_find_header_child_base_tag_desc, tag.info)

                helper.getView<ImageView>(R.id.item_find_header_recommend_parenttag)
                        .setOnClickListener(BoomClickListener(tag, this, helper))

                val recyclerView = helper.getView<RecyclerView>(R.id.item_find_header_recommend_recyclerview)
                if (recyclerView.layoutManager == null) {
                    recyclerView.layoutManager = GridLayoutManager(mContext, 2)
                }
                if (recyclerView.itemDecorationCount < 1) {
                    recyclerView.addItemDecoration(GridDividerDecoration(SizeUtils.dp2px(10f), 0))
                }
                var adapter = recyclerView.adapter
                if (adapter != null) {
                    adapter = adapter as FindHeaderTagAdapter
                }
                // As in the all-tags grid, a new adapter replaces the old one on each bind, and it
                // is bound to the tag's childs rather than to the section list.
                adapter = FindHeaderTagAdapter(R.layout.item_find_header_child_tag)
                adapter.onItemClickListener = boomClickListener
                adapter.setNewData(tag.childs)
                recyclerView.adapter = adapter
            }
        }
    }

    /**
     * The hot section shows its tags in a vertical list separated by a transparent dp_10 divider.
     */
    private fun convertHot(helper: BaseViewHolder, section: FindSection?) {
        helper.setText(R.id.item_find_header_title_name, section?.name)

        helper.addOnClickListener(R.id.item_find_header_title_more)

        if (section != null) {
            val recyclerView = helper.getView<RecyclerView>(R.id.item_find_header_hot_recycleview)
            if (recyclerView.layoutManager == null) {
                recyclerView.layoutManager = LinearLayoutManager(mContext)
            }
            if (recyclerView.itemDecorationCount < 1) {
                recyclerView.addItemDecoration(com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(mContext)
                        .sizeResId(R.dimen.dp_10).color(Color.TRANSPARENT).build())
            }

            // Unlike the other nested grids, an existing FindHeaderHotAdapter is reused. as? gives
            // null for any other adapter type, and in that case a new one is created.
            var adapter = recyclerView.adapter as? FindHeaderHotAdapter
            if (adapter == null) {
                adapter = FindHeaderHotAdapter(R.layout.item_find_header_child_hot_tag)
            }
            // The listener and data are set again even when the adapter is reused, so the list
            // always shows the latest section.
            adapter.onItemChildClickListener = childClickListener
            adapter.setNewData(section.list)
            recyclerView.adapter = adapter
        }
    }

    /**
     * Drops the recorded views before the base class rebinds, so animation control only reaches
     * views bound for the new data.
     */
    override fun setNewData(data: MutableList<FindSection>?) {
        ballViews.clear()
        banners.clear()
        super.setNewData(data)
    }

    /**
     * Used by the recommend grid. The tapped item is cast to BaseHeaderChild, so the child adapter
     * must hold those.
     */
    private val boomClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
        if (adapter != null) {
            val tagChild = adapter.getItem(position) as BaseHeaderChild
            listener?.onTagClick("FIND_RECOMMEND_BOOM", tagChild)
        }
    }

    private val otherClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
        if (adapter != null) {
            val tagChild = adapter.getItem(position) as BaseHeaderChild
            listener?.onTagClick("FIND_RECOMMEND_OTHER", tagChild)
        }
    }

    /**
     * Handles the child views registered in FindHeaderHotAdapter, and the item must be a
     * TagHeaderChild or the cast throws. For example, with an audioList of one entry, a tap on
     * audio slot 1 sends entry 0, while a tap on slot 2 does nothing because the size is not above
     * 1.
     */
    private val childClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
        val tagChild = adapter.getItem(position) as TagHeaderChild

        when (view.id) {
            R.id.item_find_header_hot_tag_layout -> {
                listener?.onTagClick("FIND_RECOMMEND_HOT", tagChild)
            }
            R.id.item_find_header_hot_audio_layout1 -> {
                if (tagChild.audioList != null && tagChild.audioList.size > 0) {
                    listener?.onAudioClick(tagChild.audioList[0])
                }
            }
            R.id.item_find_header_hot_audio_layout2 -> {
                if (tagChild.audioList != null && tagChild.audioList.size > 1) {
                    listener?.onAudioClick(tagChild.audioList[1])
                }
            }
        }
    }

    /**
     * Implemented by the host. In this adapter, onTagClick carries FIND_RECOMMEND_BOOM,
     * FIND_RECOMMEND_OTHER or FIND_RECOMMEND_HOT to say which part of the feed was tapped.
     */
    interface FindClickListener {
        fun onBannerClick(t: BannerHeaderChild)

        fun onBallClick(t: BallInfo)

        fun onAudioClick(audioBean: PhraseBean)

        fun onTagClick(event: String, t: BaseHeaderChild)
    }

    /**
     * Banner image loader. path is a raw list element, and only a BannerHeaderChild gets its img
     * loaded; any other element leaves the ImageView untouched.
     */
    class BmImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            if (imageView != null && path != null && path is BannerHeaderChild) {
                GlideImageLoader.showRoundedImage(imageView, path.img, R.drawable.find_item_hor_def)
            }
        }
    }
}
