/*
 * Shows the recently played songs stored in the local database and lets the user play, clip, share
 * or delete them. loadHistory reads the play-history rows on an IO thread, maps them to Music and
 * fills mAdapter, whose empty view holds the MultipleStatusView for loading, empty and retry
 * states. An edit mode, toggled by the manager and finish buttons, turns row taps into selection
 * and enables bulk deletion; outside it a tap starts playback. Each load or removal reports the
 * row count to a parent MusicTabFragment at tab index 1.
 */
package cn.zenrevik.boom.ui.musictab

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import butterknife.ButterKnife
import cn.zenrevik.boom.R
import cn.zenrevik.boom.event.PlayHistoryChangeEvent
import cn.zenrevik.boom.stat.BehaviorLogger
import cn.zenrevik.boom.ui.make.ClipsLyricFragment
import cn.zenrevik.boom.ui.mine.adapter.CollectMusicAdapter
import cn.zenrevik.boom.ui.musicplay.MusicPlayFragment
import cn.zenrevik.boom.ui.musicplay.ShareMusicDialog
import cn.zenrevik.boom.util.MusicStateUtils
import cn.zenrevik.common.base.BaseFragment
import cn.zenrevik.common.dialog.BaseOptionDialog
import cn.zenrevik.common.dialog.OptionItem
import cn.zenrevik.common.ui.HistoryLoadMoreView
import cn.zenrevik.common.ui.ThreadHelper
import cn.zenrevik.common.ui.setGone
import cn.zenrevik.common.ui.toggleGone
import cn.zenrevik.common.view.MultipleStatusView
import cn.zenrevik.player.bean.ListType
import cn.zenrevik.player.bean.Music
import cn.zenrevik.player.database.DatabaseManager
import cn.zenrevik.player.database.entity.MusicEntityDao
import cn.zenrevik.player.database.entity.MusicEntityMapper
import cn.zenrevik.player.database.entity.MusicListType
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayList
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.view.RxView
import com.tencent.mmkv.MMKV
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicPlayHistoryFragment : BaseFragment() {
    /**
     * Each view getter looks the view up again on every access through requireView, so it throws
     * if used before onCreateView returns or after the view is destroyed, and the !! fails if the
     * id is missing from the layout.
     */
    private val recycler_view: RecyclerView get() = requireView().findViewById(R.id.recycler_view)!!
    private val rb_select_all: CheckBox get() = requireView().findViewById(R.id.rb_select_all)!!
    private val tv_play_all: TextView get() = requireView().findViewById(R.id.tv_play_all)!!
    private val btn_manager: TextView get() = requireView().findViewById(R.id.btn_manager)!!
    private val btn_finish: TextView get() = requireView().findViewById(R.id.btn_finish)!!
    private val btn_delete: TextView get() = requireView().findViewById(R.id.btn_delete)!!

    /**
     * Assigned in initViews from the adapter's empty view; bindListeners and loadHistory read it,
     * so they must run after initViews.
     */
    private lateinit var mStatusView: MultipleStatusView

    /**
     * Passed as the source path to the player, clip and logging calls.
     */
    private var sourcePath = "听歌->最近播放->"

    /**
     * Holds the Music rows, the edit-mode flag and the selected ids; it has no data until
     * loadHistory fills it.
     */
    private val mAdapter = CollectMusicAdapter(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null root, so the root view's layout params from XML are not applied;
        // the binding is kept in unbinder.
        val view = inflater.inflate(R.layout.fragment_music_play_history, null)
        unbinder = ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: initViews assigns mStatusView, which bindListeners and loadHistory
        // both use.
        initViews()
        bindListeners()
        loadHistory()
    }

    private fun initViews() {
        setupToolbar(R.id.toolbar)
        recycler_view.run {
            layoutManager = LinearLayoutManager(_mActivity)
            setHasFixedSize(true)
            adapter = mAdapter
        }

        mAdapter.run {
            // The adapter shows this status layout whenever it has no rows, which is how the
            // loading, empty and retry states replace the list.
            setEmptyView(R.layout.multiple_status_view, recycler_view)
            setLoadMoreView(HistoryLoadMoreView())
        }
        mStatusView =
                mAdapter.emptyView.findViewById<MultipleStatusView>(R.id.multiple_status_view)!!.also {
                    it.setCenterInParent()
                    it.showLoading()
                }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads only if a history change arrived while hidden; clearing the flag afterwards
        // stops a reload on every return.
        if (needsRefresh) {
            loadHistory()
            needsRefresh = false
        }
    }

    private fun bindListeners() {
        mStatusView.apply {
            setOnRetryClickListener(View.OnClickListener { loadHistory() })
        }

        // The checkbox state after the tap decides: checked selects every row, unchecked clears
        // all selections.
        rb_select_all.setOnClickListener{ v ->
            if ((v as CheckBox).isChecked) {
                mAdapter.selectAll()
            } else {
                mAdapter.clearSelection()
            }
        }

        mAdapter.run {
            setOnItemClickListener { _, _, position ->
                if (isEditMode) {
                    toggleSelection(position)
                    with(rb_select_all) {
                        // The box is ticked only when every row is selected, e.g. 3 of 3;
                        // deselecting one of them unticks it.
                        isChecked = selectedIds.size == data.size
                    }
                } else {
                    // Outside edit mode the whole current list is copied into a fresh temporary
                    // play list, so playback starts at the tapped position and can continue
                    // through the rest of the history.
                    val playList = TemporaryPlayList(ListType.LIST_OFFLINE_RECENTLY_PLAY).also {
                        it.allInsert(data as List<Music>)
                    }
                    postStartFullFragment(MusicPlayFragment.newInstanceAt(playList,
                            position,
                            null,
                            sourcePath))
                }
            }
        }

        // throttleFirst keeps the first tap and drops further taps within 500 ms, so a double tap
        // cannot flip edit mode twice.
        disposables.add(RxView.clicks(btn_manager)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    toggleBackNavigation(!mAdapter.isEditMode)
                })

        // Both buttons invert the current mode; which one is visible is set in
        // toggleBackNavigation.
        disposables.add(RxView.clicks(btn_finish)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    toggleBackNavigation(!mAdapter.isEditMode)
                })

        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

                val options: List<OptionItem> = ArrayList<OptionItem>().apply {
                    add(OptionItem("制作音乐片段"))
                    add(OptionItem("分享"))
                    add(OptionItem("删除"))
                }

                val dialog = BaseOptionDialog.newInstance(options)
                // The which index follows the order the options were added: 0 makes a clip, 1
                // shares, 2 removes. The row is read at click time from the position captured when
                // the dialog opened.
                dialog.setOnItemClickListener { view12, which ->
                    val music = mAdapter.getItem(position) as Music
                    if (which == 0) {
                        // 制作音乐片段
                        if (MusicStateUtils.checkMusicPlayable(music)) {
                            BehaviorLogger.sendMakeMusicUse("100",
                                    "${music.mid}",
                                    music.name,
                                    sourcePath)
                            postStartFullFragment(ClipsLyricFragment.newInstance(music, 0, sourcePath))
                        }
                    } else if (which == 1) {
                        // 分享
                        if (MusicStateUtils.checkMusicPlayable(music)) {
                            ShareMusicDialog.newInstance(music, null).show(fragmentManager)
                        }
                    } else if (which == 2) {
                        // 移除
                        removeMusicAt(music, position)
                    }
                }
                dialog.show(fragmentManager)
            }
        })

        // 播放全部
        tv_play_all.setOnClickListener{
            if (ObjectUtils.isEmpty(mAdapter.data)) {
                ToastUtils.showShort("最近播放列表为空")
                return@setOnClickListener
            }

            // Play all starts at the index stored under "play_index", falling back to 0 when none
            // is stored, rather than at the first row.
            val playIndex = MMKV.defaultMMKV().getInt("play_index", 0)
            val playList = TemporaryPlayList(ListType.LIST_OFFLINE_RECENTLY_PLAY).also {
                it.allInsert(mAdapter.data as List<Music>)
            }
            postStartFullFragment(MusicPlayFragment.newInstanceAt(playList, playIndex, null, sourcePath))
        }

        // 删除选中音乐
        btn_delete.setOnClickListener {
            // The selection comes as a comma-separated id string; an empty one means nothing is
            // selected and the delete is refused with a toast.
            val selectedId = mAdapter.selectedIdString

            if (TextUtils.isEmpty(selectedId)) {
                ToastUtils.showShort("请选择要删除的音乐")
                return@setOnClickListener
            }

            deleteSelected(selectedId)
        }
    }

    /**
     * Every switch resets select-all to unchecked, then swaps the controls: edit mode exposes
     * select-all, delete and finish, normal mode exposes manager and play all.
     */
    private fun toggleBackNavigation(enterEditMode: Boolean) {
        mAdapter.isEditMode = enterEditMode
        rb_select_all.isChecked = false
        if (enterEditMode) {
            btn_manager.toggleGone(true, false)
            rb_select_all.setGone(false)
            btn_delete.setGone(false)
            btn_finish.setGone(false)
            tv_play_all.toggleGone(true, false)

        } else {
            btn_manager.setGone(false)
            rb_select_all.toggleGone(true, false)
            btn_delete.toggleGone(true, false)
            btn_finish.toggleGone(true, false)
            tv_play_all.setGone(false)
        }
    }

    private fun loadHistory() {
        // The loading state is shown only when nothing is displayed, so refreshing a non-empty
        // list keeps the old rows visible until the new ones arrive.
        if (ObjectUtils.isEmpty(mAdapter.data)) {
            mStatusView.showLoading()
        }

        disposables.add(Observable.fromCallable {
            // Reads only rows whose listid is the play-history list, highest id first, so the most
            // recently added entry lands at position 0.
            DatabaseManager.getMusicEntityDao().queryBuilder()
                    .where(MusicEntityDao.Properties.listid
                            .eq(MusicListType.PLAY_HISTORY.listid))
                    .orderDesc(MusicEntityDao.Properties.id)
                    .list()
        }.flatMap {
            // Each entity is emitted separately, mapped to Music, then collected back by toList,
            // so the subscriber gets one list even when the query returns nothing.
            Observable.fromIterable(it)
        }.map { t ->
            val music = MusicEntityMapper.toMusicFromLocal(t)
            music
        }.toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.isEmpty()) {
                        // An empty result clears the adapter so its empty view shows the history
                        // hint.
                        mAdapter.setNewData(null)
                        mStatusView.showEmpty(R.drawable.empty_icon_music_plau_history,
                                getEmptyHint())
                    } else {
                        mAdapter.setNewData(it)
                        mStatusView.showContent()
                    }

                    val parentFragment = parentFragment
                    if (parentFragment is MusicTabFragment) {
                        // Tab index 1 receives the row count after every load.
                        parentFragment.updateTabCount(1, mAdapter.data.size)
                    }
                })
    }

    private fun deleteSelected(ids: String) {
        ThreadHelper.runAsyncThen({
            // Matching compares whole id strings: for ids "12,40" a song with mid 40 matches,
            // while one with mid 4 does not.
            val list: List<String> = ids.split(",")
            // This database loop reads the adapter rows; the second block is the one that removes
            // the selected rows from the adapter.
            mAdapter.data?.let {
                for (i in it.indices) {
                    val music = it[i] as Music
                    if (list.contains(music.mid.toString())) {
                        DatabaseManager.getMusicEntityDao()
                                .delete(MusicEntityMapper.toLocalMusicEntity(music))
                    }
                }
            }
        }, {
            // Drops the selected rows from the adapter, then refreshes the tab count and, if
            // nothing remains, shows the empty state.
            mAdapter.deleteSelected()
            val parentFragment = parentFragment
            if (parentFragment is MusicTabFragment) {
                parentFragment.updateTabCount(1, mAdapter.data.size)
            }
            if (ObjectUtils.isEmpty(mAdapter.data)) {
                mStatusView.showEmpty(R.drawable.empty_icon_music_plau_history,
                        getEmptyHint())
            }
        })
    }

    private fun removeMusicAt(music: Music, position: Int) {
        // The adapter row and the counts change first so the list updates at once; the database
        // delete is handed to ThreadHelper.runAsync afterwards.
        mAdapter.remove(position)
        val parentFragment = parentFragment
        if (parentFragment is MusicTabFragment) {
            parentFragment.updateTabCount(1, mAdapter.data.size)
        }
        if (ObjectUtils.isEmpty(mAdapter.data)) {
            mStatusView.showEmpty(R.drawable.empty_icon_music_plau_history,
                    getEmptyHint())
        }

        ThreadHelper.runAsync {
            DatabaseManager.getMusicEntityDao()
                    .delete(MusicEntityMapper.toLocalMusicEntity(music))
        }
    }

    // Set when the history changes while hidden; the list reloads once visible again
    private var needsRefresh = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayHistoryEvent(changeEvent: PlayHistoryChangeEvent) {
        // EventBus delivers this on the main thread; a visible fragment reloads immediately, a
        // hidden one only marks a reload for onSupportVisible.
        if (isSupportVisible()) {
            needsRefresh = false
            loadHistory()
        } else {
            needsRefresh = true
        }
    }

    /**
     * Shared by every path that shows the empty state.
     */
    private fun getEmptyHint(): CharSequence {
        return "暂时没有播放的歌曲"
    }

    companion object {
        /**
         * Creates the fragment with an empty argument bundle; it takes no parameters.
         */
        fun newInstance(): MusicPlayHistoryFragment {
            val args = Bundle()

            val fragment = MusicPlayHistoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
