/*
 * Shows a vertically paged list of phrase clips with playback, likes, comments, sharing and
 * following, filled either from a list handed in by the caller or by the presenter from a video
 * id, a tag id or the recommendation feed. onCreate reads the arguments, then onViewCreated runs
 * initViews, which creates the presenter and adapter, and bindListeners, which wires them, before
 * either adding the handed-in list or calling loadData. The presenter answers through the view
 * callbacks such as showPhrases, showPhrasesPage and onRequestError. currentPosition is the shared
 * cursor: the page tracker moves it through selectPosition, and the player callbacks, comment box,
 * dialogs and EventBus handlers all act on the item it points at. The EventBus subscribers keep
 * like, follow and deletion state in step across instances, and onDestroyView undoes the
 * registrations made in bindListeners.
 */
package cn.zenrevik.boom.ui.musicclips

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import cn.zenrevik.boom.R
import cn.zenrevik.boom.event.ChangeMainPagerEvent
import cn.zenrevik.boom.event.CollectMusicEvent
import cn.zenrevik.boom.event.CollectVideoEvent
import cn.zenrevik.boom.event.FocusChangeEvent
import cn.zenrevik.boom.event.VideoDeleteEvent
import cn.zenrevik.boom.http.bean.video.CollectVideoResult
import cn.zenrevik.boom.stat.BehaviorLogger
import cn.zenrevik.boom.ui.login.LoginActivity
import cn.zenrevik.boom.ui.main.FindView
import cn.zenrevik.boom.ui.mine.UserCenterFragment
import cn.zenrevik.boom.ui.musicclips.adapter.MusicClipsAdapter
import cn.zenrevik.boom.ui.musicclips.dialog.CommentDialog
import cn.zenrevik.boom.ui.musicclips.dialog.ShareDialog
import cn.zenrevik.boom.ui.musicclips.guide.GuideManager
import cn.zenrevik.boom.ui.musicplay.MusicPlayFragment
import cn.zenrevik.boom.ui.search.TopicDetailFragment
import cn.zenrevik.boom.ui.web.WebFragment
import cn.zenrevik.boom.user.UserManager
import cn.zenrevik.boom.util.TypeUtils
import cn.zenrevik.common.base.BaseFragment
import cn.zenrevik.common.dialog.ConfirmDialog
import cn.zenrevik.common.ui.GlideImageLoader
import cn.zenrevik.common.ui.HistoryLoadMoreView
import cn.zenrevik.common.ui.PagerSnapTracker
import cn.zenrevik.common.ui.ViewStateUtils
import cn.zenrevik.common.view.MultipleStatusView
import cn.zenrevik.player.bean.Music
import cn.zenrevik.player.bean.PhraseBean
import cn.zenrevik.player.callback.PlayerListenerAdapter
import cn.zenrevik.player.messagemgr.MessageCenter
import cn.zenrevik.player.messagemgr.MessageItem
import cn.zenrevik.player.messagemgr.MsgID
import cn.zenrevik.video.PlayerEventListener
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseViewHolder
import com.rey.material.widget.CheckedImageView
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.CheckBox
import android.widget.EditText
import cn.zenrevik.boom.ui.widget.HorizontalProgressBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements FindView and ClipsView so the presenter, created with this fragment as its view, can
 * push results and errors back through the overridden callbacks below.
 */
class MusicClipsFragment : BaseFragment(), FindView, ClipsView {

    // The views of fragment_video_play, looked up in the fragment's view; like the synthetic lookups
    // they give null once the view is gone, which the null checks below rely on.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> find(id: Int): T = view?.findViewById<View>(id) as T
    /**
     * Every access repeats the findViewById lookup and nothing is cached, so a read made after the
     * view is gone gives null even though the declared types are non-null.
     */
    private val constraintLayout: ConstraintLayout get() = find(R.id.constraintLayout)
    private val swipe_refresh_layout: SwipeRefreshLayout get() = find(R.id.swipe_refresh_layout)
    private val recycler_view: RecyclerView get() = find(R.id.recycler_view)
    private val ivVideoPlayType: CheckBox get() = find(R.id.ivVideoPlayType)
    private val bufferingView: HorizontalProgressBar get() = find(R.id.bufferingView)
    private val et_comment: EditText get() = find(R.id.et_comment)

    /**
     * Taken from the adapter's empty view in initViews, so it stays null until then and is always
     * used through safe calls.
     */
    private var statusView: MultipleStatusView? = null
    /**
     * Assigned only in initViews, so loadData, toggleBackNavigation and the view callbacks must
     * not run before onViewCreated.
     */
    private lateinit var adapter: MusicClipsAdapter
    /**
     * Built in initViews with this fragment as its view; every call goes through ?. so nothing is
     * requested while it is null.
     */
    private var presenter: MusicClipsPresenter? = null

    /**
     * Adapter index of the page now playing; changed by selectPosition, by a refreshing
     * showPhrases, by onViewCreated for a handed-in list and by onVideoDeleteEvent.
     */
    private var currentPosition: Int = 0
    private var scrollHelper: PagerSnapTracker? = null
    /**
     * Position at which the recommend guide is shown, with -1 meaning none; toggleBackNavigation
     * resets it to -1 after showing the guide once.
     */
    private var guideIndex: Int = -1
    /**
     * List handed in through setPhraseBeans; it seeds the adapter, filters duplicates out of later
     * pages in showPhrasesPage and is cleared in onDestroyView.
     */
    private var phraseBeans: ArrayList<PhraseBean>? = null
    private var videoId: String? = null
    private var tagId: String? = null
    /**
     * Nullable because the arguments Bundle may be missing; both flags are only ever compared with
     * == true, so null behaves like false.
     */
    private var showShareDialog: Boolean? = null
    private var showCommentDialog: Boolean? = null

    /**
     * When true, load-more asks for home phrases instead of the recommendation feed, and a
     * handed-in list keeps load-more on.
     */
    private var loadRecommend: Boolean = false
    private var pageSource: String? = null
    /**
     * Registered with MessageCenter in bindListeners and removed again in onDestroyView.
     */
    private var appObserver: PlayerListenerAdapter? = null

    companion object {

        /** 推荐列表 */
        fun newInstance(psrc: String): MusicClipsFragment {
            val arguments = Bundle()
            val fragment = MusicClipsFragment()
            arguments.putString("", psrc)
            fragment.arguments = arguments
            return fragment
        }

        /** 根据 videoId 加载片段列表 */
        fun newInstance(videoId: String, showCommentDialog: Boolean, psrc: String): MusicClipsFragment {
            val arguments = Bundle()
            arguments.putString("videoId", videoId)
            arguments.putBoolean("showCommentDialog", showCommentDialog)
            arguments.putString("", psrc)
            val fragment = MusicClipsFragment()
            fragment.arguments = arguments
            return fragment
        }

        /** 根据话题加载片段列表 */
        fun newInstance(tagId: String, audioId: String, loadRecommend: Boolean, psrc: String): MusicClipsFragment {
            val arguments = Bundle()
            arguments.putString("tagId", tagId)
            arguments.putString("audioId", audioId)
            arguments.putBoolean("loadRecommend", loadRecommend)
            arguments.putString("", psrc)
            val fragment = MusicClipsFragment()
            fragment.arguments = arguments
            return fragment
        }

        /** 指定 phraseBeans 跳转 */
        fun newInstance(phraseBeans: ArrayList<PhraseBean>,
                        position: Int,
                        loadRecommend: Boolean,
                        showShareDialog: Boolean,
                        psrc: String,
                        loopPlay: Boolean): MusicClipsFragment {
            val arguments = Bundle()
            arguments.putInt("position", position)
            arguments.putString("", psrc)
            arguments.putBoolean("loadRecommend", loadRecommend)
            arguments.putBoolean("showShareDialog", showShareDialog)
            arguments.putBoolean("loopPlay", loopPlay)
            val fragment = MusicClipsFragment()
            // Copies the list, because onDestroyView clears phraseBeans and must not empty the
            // caller's list; the list travels through the setter, not the Bundle.
            fragment.setPhraseBeans(ArrayList(phraseBeans))
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Registers this fragment as the guide host and copies the arguments into fields; getBoolean
     * gives false for an absent key, and the fields stay null when there are no arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GuideManager.setMusicClipsHost(this)
        showShareDialog = arguments?.getBoolean("showShareDialog")
        showCommentDialog = arguments?.getBoolean("showCommentDialog")
        pageSource = arguments?.getString("")
        if (pageSource.isNullOrEmpty()) {
            pageSource = ""
        } else if (!pageSource!!.contains("")) {
            pageSource += ""
        }
        videoId = arguments?.getString("videoId")
        tagId = arguments?.getString("tagId")
        loadRecommend = arguments?.getBoolean("loadRecommend", false) ?: false
    }

    /**
     * Must be called before onViewCreated for the list to replace the network load.
     */
    fun setPhraseBeans(phraseBeans: ArrayList<PhraseBean>) {
        this.phraseBeans = phraseBeans
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so layout_ attributes on the layout's root are not applied
        // from the container.
        var rootView = inflater.inflate(R.layout.fragment_video_play, null)
        return rootView
    }

    /**
     * The order matters: initViews creates the adapter and presenter, bindListeners needs both,
     * and only then is data added or requested.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()

        bindListeners()

        // With a handed-in list no request is made; the list is shown as is and the start position
        // comes from the arguments.
        if (phraseBeans.isNullOrEmpty()) {
            loadData()
        } else {
            // 设置原始数据
            adapter.addData(phraseBeans!!)
            if (loadRecommend) {
                // For example, five handed-in beans give guideIndex 4, so the recommend guide
                // appears on the last of them, and load-more then fetches more items.
                guideIndex = phraseBeans!!.size - 1
                adapter.setEnableLoadMore(true)
            } else
                adapter.setEnableLoadMore(false)

            // A missing "position" argument reads as 0.
            val position = arguments?.getInt("position") ?: 0
            recycler_view.scrollToPosition(position)
            currentPosition = position
            adapter.setCurrentPosition(currentPosition)

            toggleBackNavigation(true)
            if (showShareDialog == true) {
                // The share dialog opens for the first bean of the list, whatever the start
                // position is.
                showShareDialog(phraseBeans!![0], true)
            }
        }
    }

    /**
     * Picks the source by priority, video id over tag id over the recommendation feed; when both a
     * video id and a tag id are set, only the video branch runs.
     */
    private fun loadData() {
        var videoId = this.videoId
        val tagId = this.tagId

        if (!videoId.isNullOrEmpty()) {
            presenter?.loadPhrasesByMusic(videoId)
            // Passing a null listener replaces the load-more listener set earlier in
            // bindListeners, so a single video's list never pages.
            adapter.setOnLoadMoreListener(null, recycler_view)
        } else if (!tagId.isNullOrEmpty()) {
            presenter?.loadMorePhrases(tagId, true, arguments?.getString("audioId"))
        } else {
            presenter?.loadRecommendPhrases(true)
            // Only the recommendation feed turns pull-to-refresh back on; initViews disables it
            // for every other source.
            swipe_refresh_layout.isEnabled = true
        }
    }

    private fun initViews() {
        // The back button shows whenever the page was opened with a list, a video or a tag.
        val needShowBack = !phraseBeans.isNullOrEmpty() || !videoId.isNullOrEmpty() || !tagId.isNullOrEmpty()
        setupToolbar(R.id.toolbar, needShowBack)

        presenter = MusicClipsPresenter(this)

        // loopPlay defaults to true, so only the list variant of newInstance can hide the toggle;
        // a hidden toggle is forced checked, which stops the auto-advance in onProgressChanged.
        val loopPlay = arguments?.getBoolean("loopPlay", true) ?: true
        if (loopPlay) {
            // 设置单曲循环
            ivVideoPlayType.visibility = View.VISIBLE
            val type = MMKV.defaultMMKV().decodeBool("mkGuideVideoPlayType", true) // 默认开启单曲循环
            ivVideoPlayType.setChecked(type)
        } else {
            ivVideoPlayType.visibility = View.GONE
            ivVideoPlayType.setChecked(true)
        }

        // disable the SwipeRefreshLayout
        swipe_refresh_layout.isEnabled = false

        recycler_view.layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.VERTICAL, false)
        adapter = MusicClipsAdapter(null, pageSource)
        adapter.bindToRecyclerView(recycler_view)
        // The empty view's layout holds the MultipleStatusView that is looked up below for the
        // loading, empty and error states.
        adapter.setEmptyView(R.layout.multiple_status_view, recycler_view)

        // Asks for the next page once the user is within two items of the end.
        adapter.setPreLoadNumber(2)
        adapter.setLoadMoreView(HistoryLoadMoreView()) // 上拉加载更多

        statusView = adapter.emptyView.findViewById(R.id.multiple_status_view)
        statusView?.setCenterInParent()
        statusView?.showLoading()

        // The tracker reports snapped page changes, and bindListeners routes them to
        // selectPosition.
        scrollHelper = PagerSnapTracker().apply {
            attachToRecyclerView(recycler_view)
        }

        // The comment box is shown only when this fragment stands alone, not nested inside a
        // parent fragment.
        et_comment.visibility = if (parentFragment == null) View.VISIBLE else View.GONE

        bufferingView?.setTimeInterval(300)
    }

    override fun getPageName(): String = "VideoPlayFragment"

    /**
     * Scrolls back to the top; when far down it first jumps to index 1 so the smooth scroll covers
     * a single item, for example at position 30 it jumps to 1, then glides to 0.
     */
    override fun onEmptyCallback() {
        if (adapter.itemCount > 2 && currentPosition > 1) {
            recycler_view.scrollToPosition(1)
        }
        recycler_view.smoothScrollToPosition(0)
    }

    /**
     * pageVisible is checked after super runs; showPhrases sets it to false when data arrives
     * while hidden, so this refresh of the current item, without the guide animation, runs on the
     * next show.
     */
    override fun onPageShow() {
        super.onPageShow()
        if (!pageVisible) {
            GuideManager.setMusicClipsHost(this)
            toggleBackNavigation(false)
        }
    }

    /**
     * Releases the current holder and hides the keyboard whenever the page leaves the screen.
     */
    override fun onPageHide() {
        super.onPageHide()
        adapter.releaseHolder(getViewHolder(currentPosition))
        hideSoftInput()
    }

    /**
     * Time of the last accepted collect click, used for the 500 ms debounce in handleCollectClick.
     */
    private var lastClickTime = 0L
    private fun bindListeners() {
        swipe_refresh_layout.setOnRefreshListener {
            loadData()
        }
        // A retry requests the same source again and puts the status view back into loading.
        statusView?.setOnRetryClickListener {
            loadData()
            statusView?.showLoading()
        }
        scrollHelper?.setPageChangeListener(object : PagerSnapTracker.PageChangeListener {
            override fun onPageChanged(pos: Int, prePos: Int, holder: RecyclerView.ViewHolder?) {
                selectPosition(pos)
            }
        })
        adapter.setOnItemChildClickListener { _, view, position ->
            handleItemChildClick(view, position)
        }
        // A double tap only likes: it calls togglePraise when the current item is public and not
        // yet liked, and never unlikes.
        adapter.setAnimCallback(object : MusicClipsAdapter.AnimCallback {
            override fun onDoubleClick() {
                val phraseBean = adapter.getItem(currentPosition)
                if (phraseBean != null && !phraseBean.isPrivate && phraseBean.getIsLike() == 0) {
                    presenter?.togglePraise(phraseBean)
                }
            }
        })
        // Load-more source: a tag pages by tag, otherwise loadRecommend picks home phrases over
        // the recommendation feed; for a video id, loadData later removes this listener.
        adapter.setOnLoadMoreListener({
            val tagId = tagId
            if (!tagId.isNullOrEmpty()) {
                presenter?.loadMorePhrases(tagId, false, null)
            } else {
                if (loadRecommend) {
                    presenter?.loadHomePhrases()
                } else {
                    presenter?.loadRecommendPhrases(false)
                }
            }
        }, recycler_view)

        // Player callbacks drive the buffering bar, the lyric highlight and the holder animation
        // of the item at currentPosition.
        adapter.commentProvider.setProgressListener(object : PlayerEventListener() {
            override fun onPrepared() {
                bufferingView?.stopIndeterminate()
                adapter.startHolderAnim(getViewHolder(currentPosition))
            }

            // Auto-advance when single-loop is off and the item is not the last; for example with
            // three items at position 1 it moves to 2, and at 2 it stays.
            override fun onProgressChanged(dur: Int, pos: Int) {
                super.onProgressChanged(dur, pos)
                adapter.updateLyricHighlight(getViewHolder(currentPosition), pos.toLong())
                // 自动下滑
                if (currentPosition < adapter.data.size - 1 && !ivVideoPlayType.isChecked) {
                    recycler_view.smoothScrollToPosition(currentPosition + 1)
                    // Sets currentPosition at once so the following callbacks already act on the
                    // new item.
                    selectPosition(currentPosition + 1)
                }
            }

            override fun onPaused() {
                adapter.stopHolderAnim(getViewHolder(currentPosition))
                bufferingView?.stopIndeterminate()
            }

            override fun onResumed() {
                adapter.startHolderAnim(getViewHolder(currentPosition))
            }

            // Logs the reported play duration for the current item together with pageSource, and
            // resets the bar for the next play.
            override fun onPlayReport(playDuration: Int) {
                super.onPlayReport(playDuration)
                bufferingView?.resetProgress()
                adapter.getItem(currentPosition)?.apply {
                    BehaviorLogger.sendPhrasePlay(this, playDuration, 0, pageSource)
                }
            }

            override fun onBufferStart() {
                bufferingView?.startIndeterminate()
            }

            override fun onBufferEnd() {
                bufferingView?.stopIndeterminate()
            }

            // Progress updates are skipped while the page is not visible.
            override fun onProgress(l: Long) {
                if (isSupportVisible) {
                    adapter.updateLyricHighlight(getViewHolder(currentPosition), l)
                    bufferingView?.setProgress(l)
                }
            }

            override fun onError(e: Exception) {
                bufferingView?.resetProgress()
            }
        })

        // 全局播放
        appObserver = object : PlayerListenerAdapter() {
            override fun onStateChanged(playWhenReady: Boolean, isPlaying: Boolean) {
                adapter.onPlayStateChanged(playWhenReady, isPlaying)
                if (playWhenReady
                        && adapter.data.isEmpty()) {
                    statusView?.showLoading()
                    loadData()
                }
            }
        }
        MessageCenter.addObserver(MsgID.OBSERVER_APP, appObserver as MessageItem)

        // Handles only the send action: empty text gets a toast, otherwise the comment is posted
        // for the current item; returning false leaves other actions to their default handling.
        et_comment.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val content = et_comment.text.toString()
                if (content.isEmpty()) {
                    ToastUtils.showShort("")
                    return@setOnEditorActionListener true
                }
                val item = adapter.getItem(currentPosition)
                presenter?.postComment(content, item?.id)
                hideSoftInput()
                return@setOnEditorActionListener true
            }
            false
        }
        // Focus is refused for private or deleted items, so no comment can be typed for them.
        et_comment.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus && adapter.getItem(currentPosition)?.isPrivate == true) {
                ToastUtils.showShort("隐私内容不可评论")
                et_comment.clearFocus()
                return@setOnFocusChangeListener
            }

            if (hasFocus && adapter.getItem(currentPosition)?.isDelete == true) {
                ToastUtils.showShort("被删除内容不可评论")
                et_comment.clearFocus()
                return@setOnFocusChangeListener
            }
        }

        // The new state is saved under the same MMKV key that initViews reads, so the choice
        // survives to the next opening.
        ivVideoPlayType.setOnClickListener {
            ivVideoPlayType.toggle()
            MMKV.defaultMMKV().encode("mkGuideVideoPlayType", ivVideoPlayType.isChecked)
            if (ivVideoPlayType.isChecked) {
                ToastUtils.showShort("单曲循环已开启")
            } else {
                ToastUtils.showShort("单曲循环已关闭")
            }
        }
    }

    /**
     * May be null, as every caller here handles a missing item at currentPosition.
     */
    fun getCurrentPhrase() = adapter.getItem(currentPosition)

    /**
     * Moves the cursor to the new page, refreshes its playback state with animation and closes any
     * comment input in progress.
     */
    private fun selectPosition(position: Int) {
        currentPosition = position
        adapter.setCurrentPosition(currentPosition)
        toggleBackNavigation(true)
        et_comment.clearFocus()
        hideSoftInput()
    }

    /**
     * Ignores clicks whose position no longer has an item.
     */
    private fun handleItemChildClick(view: View, position: Int) {
        val phraseBean = adapter.getItem(position) ?: return
        when (view.id) {
            // The share flag from the arguments is passed on as the dialog's showMsg.
            R.id.btn_share -> showShareDialog(phraseBean, showShareDialog == true)
            R.id.iv_comment -> showCommentDialog(phraseBean, true)
            R.id.btn_collect -> handleCollectClick(position, phraseBean, view as CheckedImageView)
            R.id.iv_avatar -> {
                if (phraseBean.isDelete) {
                    ToastUtils.showShort("作品已被删除")
                    return
                }
                // Standing alone it opens the user center; nested, it posts an event telling the
                // main pager to switch, carrying the uid and 1.
                if (parentFragment == null) {
                    postStartFullFragment(UserCenterFragment.newInstance(phraseBean.uid, pageSource))
                } else {
                    // 通知主页面切换到用户页
                    EventBus.getDefault().post(ChangeMainPagerEvent(phraseBean.uid, 1))
                }
                MobclickAgent.onEvent(Utils.getApp(), "HOME_BTN")
            }
            R.id.tv_topic_name -> {
                if (phraseBean.isDelete) {
                    ToastUtils.showShort("作品已被删除")
                    return
                }
                postStartFullFragment(TopicDetailFragment.newInstance(phraseBean.topicId, null, pageSource))
                MobclickAgent.onEvent(Utils.getApp(), "TOPIC_BTN")
            }
            R.id.tv_trans_anim_view, R.id.iv_anim_view -> {
                if (phraseBean.isDelete) {
                    ToastUtils.showShort("作品已被删除")
                    return
                }
                presenter?.loadMusicDetail(phraseBean)
            }
            R.id.btn_focus_user -> {
                // The follow button changes state at once, before the follow request answers;
                // logged-out users are sent to login instead.
                if (UserManager.getInstance().isLoggedIn) {
                    presenter?.followUser(phraseBean.uid, position)
                    ViewStateUtils.setViewState(view, true, false)
                } else {
                    startActivity(Intent(activity, LoginActivity::class.java))
                }
            }
        }
    }

    /**
     * Debounces at 500 ms: clicks at 1000 and 1300 ms drop the second; lastClickTime is set before
     * the private and deleted checks, so rejected clicks also restart the window.
     */
    private fun handleCollectClick(position: Int, bean: PhraseBean, view: CheckedImageView) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClickTime < 500) {
            return
        }
        lastClickTime = currentTimeMillis
        if (bean.isPrivate) {
            ToastUtils.showShort("隐私内容不可点赞")
            return
        }
        // A deleted item can still be unliked when its button is already checked; only a new like
        // is refused.
        if (!view.isChecked && bean.isDelete) {
            ToastUtils.showShort("被删除内容不可点赞")
            return
        }

        // Flips the button before the request answers; showCollectResult later sets it from the
        // result.
        view.toggle()
        presenter?.togglePraise(bean)
    }

    /**
     * showMsg is false when the dialog is opened automatically from showPhrases, so the refusal
     * toasts are silent there.
     */
    private fun showCommentDialog(bean: PhraseBean, showMsg: Boolean) {
        if (bean.isPrivate) {
            if (showMsg) ToastUtils.showShort("隐私内容不可评论")
            return
        }
        if (bean.isDelete) {
            if (showMsg) ToastUtils.showShort("被删除内容不可评论")
            return
        }
        CommentDialog.newInstance(bean.id).show(fragmentManager, "CommentDialog")
    }

    /**
     * The deleted-item toast always shows; showMsg is only passed on to the dialog.
     */
    private fun showShareDialog(bean: PhraseBean, showMsg: Boolean) {
        if (bean.isDelete) {
            ToastUtils.showShort("被删除内容不可分享")
            return
        }
        // Returning true means the interceptor handled the tap itself; false leaves the dialog's
        // own handling.
        ShareDialog.newInstance(bean, object : ShareDialog.ShareInterceptor {
            override fun intercept(bean: PhraseBean, v: View): Boolean {
                when (v.id) {
                    R.id.tv_how_make -> {
                        postStartFullFragment(WebFragment.newInstance("http://h5.example/howmake.html", ""))
                        return true
                    }
                    R.id.tv_del_self -> {
                        // On confirmation the delete acts on the item at currentPosition at that
                        // moment, not on the bean the dialog was opened with.
                        ConfirmDialog.showConfirm(_mActivity, "", "") { _, _ ->
                            presenter?.deletePhrase(adapter.getItem(currentPosition)?.id, currentPosition)
                        }.show()
                        return true
                    }
                }
                return false
            }
        }, showMsg).show(fragmentManager)
    }

    /**
     * Null when the row is not laid out or when the view is gone, which every caller tolerates.
     */
    private fun getViewHolder(position: Int): BaseViewHolder? {
        return recycler_view?.findViewHolderForAdapterPosition(position) as? BaseViewHolder
    }

    /**
     * A null layout means the view has been destroyed, so late presenter results are dropped.
     */
    override fun showPhrases(list: List<PhraseBean>, refresh: Boolean) {
        if (swipe_refresh_layout == null) return

        // A refresh replaces the list and restarts at position 0; otherwise the page is appended
        // and load-more is marked complete.
        if (refresh) {
            adapter.setNewData(list)
            swipe_refresh_layout.isRefreshing = false
            adapter.setCurrentPosition(0)
            currentPosition = 0

            if (adapter.data.isEmpty()) {
                statusView?.showEmpty()
            }
            if (isSupportVisible) {
                toggleBackNavigation(true)
            } else {
                pageVisible = false
                // for catching onPageShow event
            }
        } else {
            adapter.addData(list)
            adapter.loadMoreComplete()
        }
        // One-shot: opens the comment dialog for the first item of the first delivered list,
        // silently, then clears the flag.
        if (showCommentDialog == true) {
            list.firstOrNull()?.let { showCommentDialog(it, false) }
            showCommentDialog = false
        }
    }

    /**
     * Kept so onDestroyView can remove the pending post; each call of toggleBackNavigation
     * replaces it.
     */
    private var progressRunnable: Runnable? = null

    /**
     * Does nothing without a current item; the work is posted to the RecyclerView so the holder
     * exists after layout, and it reads currentPosition when it runs, not when posted.
     */
    private fun toggleBackNavigation(anim: Boolean) {
        val phraseBean = adapter.getItem(currentPosition) ?: return
        progressRunnable = Runnable {
            // A missing item or duration gives a maximum of 0.
            bufferingView?.setMaxProgress((adapter.getItem(currentPosition)?.duration ?: 0).toFloat())
            bufferingView?.setProgress(0)

            val holder = getViewHolder(currentPosition)
            adapter.updateHolderPlaying(holder, anim)

            // Preloads the next item's cover image; loadCoverImage ignores positions beyond the
            // end.
            loadCoverImage(currentPosition + 1)

            if (anim) {
                // The recommend guide shows once at guideIndex and scrolls one item on when
                // finished; any other position gets the ordinary guide for that index.
                if (currentPosition == guideIndex) {
                    GuideManager.showRecommendGuide(constraintLayout) {
                        recycler_view?.smoothScrollToPosition(currentPosition + 1)
                    }
                    guideIndex = -1
                } else {
                    GuideManager.postShowGuide(constraintLayout, currentPosition)
                }
            }
        }
        recycler_view.post(progressRunnable)
    }

    /**
     * Only in-range positions are loaded; for example, with three items, position 3 is ignored.
     */
    private fun loadCoverImage(position: Int) {
        if (adapter.data.isNotEmpty() && position >= 0 && position < adapter.data.size) {
            val bean = adapter.getItem(position)
            GlideImageLoader.preloadImage(bean?.staticImg)
        }
    }

    /**
     * A null layout means the view is gone, so the error is dropped.
     */
    override fun onRequestError(code: Int, error: String) {
        if (swipe_refresh_layout == null) return

        var message = error
        // Code 1006 replaces the server's message with a fixed text.
        if (code == 1006) {
            message = "该片段已被删除，去看看别的吧~"
        }

        swipe_refresh_layout.isRefreshing = false
        // An empty list shows a full-page state, no-network for code 1002 and the error text
        // otherwise; with data already shown, only the load-more footer fails.
        if (adapter.data.isEmpty()) {
            if (code == 1002) {
                statusView?.showNoNetwork()
            } else {
                statusView?.showError(message)
            }
        } else {
            adapter.loadMoreFail()
        }
    }

    /**
     * A null result only shows a toast; otherwise every item with this id gets the new like flag
     * and count, and an event is posted for each match.
     */
    override fun showCollectResult(result: CollectVideoResult?, audioId: String) {
        if (result == null) {
            ToastUtils.showShort("")
            return
        }
        if (adapter.data.isEmpty()) return
        if (result.result == 1) {
            EventBus.getDefault().post(CollectMusicEvent())
            ToastUtils.showShort("")
        } else {
            ToastUtils.showShort("取消收藏成功")
        }
        for (i in 0 until adapter.data.size) {
            val phraseBean = adapter.getItem(i)
            if (phraseBean?.id == audioId) {
                phraseBean?.setIsLike(result.result)
                phraseBean?.setLike(result.number)
                val collectEvent = CollectVideoEvent(phraseBean)
                EventBus.getDefault().post(collectEvent)
                // Stops at the first match that is the current page, after setting its button from
                // the result; earlier non-current matches are updated through the data alone.
                if (currentPosition == i) {
                    val holder = getViewHolder(currentPosition)
                    holder?.getView<CheckedImageView>(R.id.btn_collect)?.apply {
                        isChecked = result.result == 1
                    }
                    return
                }
            }
        }
    }

    /**
     * Hidden instances copy the like state into their own items and redraw those rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun collectVideoEvent(event: CollectVideoEvent) {
        // will handle in the isSupportVisible=true page
        if (isSupportVisible) {
            return
        }

        for (i in 0 until adapter.data.size) {
            val bean = adapter.getItem(i)
            if (bean?.id == event.bean.id) {
                bean?.apply {
                    setIsLike(event.bean.getIsLike())
                    setLike(event.bean.like)
                }
                adapter.refreshNotifyItemChanged(i)
            }
        }
    }

    /**
     * Posts the relationship for the uid of the item at position; focusChangeEvent applies it in
     * every subscribed instance, this one included.
     */
    override fun showPlayProgress(relationship: Int, position: Int) {
        val uid = adapter.getItem(position)?.uid
        EventBus.getDefault().post(FocusChangeEvent(uid, relationship))
    }

    /**
     * Empties and unfocuses the comment box.
     */
    override fun onLoadFinished() {
        ToastUtils.showShort("")
        et_comment.setText("")
        et_comment.clearFocus()
    }

    /**
     * Updates every item by that uid; the current row's follow button changes directly, others are
     * re-bound, for example the same uid at 0 and 3 with 0 current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun focusChangeEvent(event: FocusChangeEvent) {
        for (i in 0 until adapter.data.size) {
            val bean = adapter.getItem(i)
            if (event.uid == bean?.uid) {
                bean?.relationship = event.relationship
                if (i == currentPosition) {
                    val holder = getViewHolder(i)
                    holder?.getView<View>(R.id.btn_focus_user)?.apply {
                        visibility = if (TypeUtils.isSupportedType(event.relationship)) View.GONE else View.VISIBLE
                    }
                } else {
                    adapter.refreshNotifyItemChanged(i)
                }
            }
        }
    }

    /**
     * Opens the music player for the chosen item, passing the page source on.
     */
    override fun showPhrase(music: Music, item: PhraseBean) {
        postStartFullFragment(MusicPlayFragment.newInstance(music, item, pageSource))
        MobclickAgent.onEvent(Utils.getApp(), "ORI_MUSIC_BTN")
    }

    /**
     * A failed page marks load-more failed; an empty page completes it without adding anything.
     */
    override fun showPhrasesPage(phraseBeans: List<PhraseBean>, failed: Boolean, hasMore: Boolean) {
        if (failed) {
            adapter.loadMoreFail()
        } else {
            adapter.loadMoreComplete()
            if (phraseBeans.isEmpty()) {
                return
            }
            // Drops items already in the handed-in list, so ids A and B handed in and a page of A
            // and C add only C; the cast needs the presenter to pass a mutable list.
            if (!this.phraseBeans.isNullOrEmpty()) {
                val idList = this.phraseBeans!!.map { it.id }.toMutableList()
                val iterator = (phraseBeans as MutableList<PhraseBean>).iterator()
                while (iterator.hasNext()) {
                    if (idList.contains(iterator.next().id)) {
                        iterator.remove()
                    }
                }
                idList.clear()
            }
            adapter.addData(phraseBeans)
        }
    }

    /**
     * Broadcasts the deletion so onVideoDeleteEvent removes the clip in every subscribed instance.
     */
    override fun showClipError(videoId: String, position: Int) {
        EventBus.getDefault().post(VideoDeleteEvent(videoId))
    }

    /**
     * Removes the first item with the deleted id; when it was the current one the cursor is
     * clamped to the last row and the visible page refreshes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoDeleteEvent(event: VideoDeleteEvent) {
        val data = adapter.data
        if (data.isEmpty()) return
        for (i in 0 until data.size) {
            val bean = data[i]
            if (bean.id == event.videoId) {
                adapter.stopCurrentAnim()
                adapter.remove(i)
                if (adapter.data.isEmpty()) statusView?.showEmptyText("")
                if (i == currentPosition) {
                    if (i >= adapter.itemCount) {
                        currentPosition = adapter.itemCount - 1
                        adapter.setCurrentPosition(currentPosition)
                    }
                    if (isSupportVisible) {
                        toggleBackNavigation(true)
                    }
                }
                break
            }
        }
    }

    /**
     * Runs its cleanup before super so the views are still reachable; the observer removal is
     * wrapped so a failure there cannot stop super from running.
     */
    override fun onDestroyView() {
        adapter.startCurrentAnim()
        presenter?.onDestroy()

        scrollHelper?.detach()
        recycler_view.removeCallbacks(progressRunnable)
        progressRunnable = null
        GuideManager.resetState()
        // Clears the list before dropping it; a list made by newInstance is this fragment's own
        // copy.
        phraseBeans?.clear()
        phraseBeans = null
        try {
            MessageCenter.removeObserver(MsgID.OBSERVER_APP, appObserver as MessageItem)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroyView()
    }
}
