/*
 * Keeps the on-screen guides for the music clips screen and their persisted "already shown" flags
 * together in one place. Flags and the listen count are read from MMKV once at start-up, and each
 * change is written back, so a guide stays shown across launches. Screens first register a host,
 * then call postShowGuide with each page position they reach; that decides on the root view's next
 * frame whether to show a guide. All guides are drawn by one shared GuideView.
 */
package cn.zenrevik.boom.ui.musicclips.guide

import android.view.ViewGroup
import cn.zenrevik.boom.ui.musicclips.ClipsView
import cn.zenrevik.common.ui.ThreadHelper
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import io.reactivex.disposables.CompositeDisposable
import kotlin.random.Random

object GuideManager {
    private var musicClipsHost: ClipsView? = null
    /**
     * A set, so returning to a position already seen does not raise the count; its size is the
     * number of distinct positions since the last resetState.
     */
    private val shownPositions = mutableSetOf<Int>()
    private var slidingShown = false
    private var collectShown = false
    private var shareShown = false
    private var goUserCenterShown = false
    private var musicTabShown = false
    private var messageCenterShown = false
    /**
     * Built from the application context, so the single view can be moved between screens rather
     * than tied to one activity.
     */
    private val guideView: GuideView = GuideView(Utils.getApp())
    private val storage: MMKV = MMKV.defaultMMKV()

    private var listenMusicCount = 0

    private val disposables = CompositeDisposable()

    /**
     * Writes to storage only when the value changes, so repeated calls with the same value cost
     * nothing.
     */
    fun setMessageCenterShown(shown: Boolean) {
        if (messageCenterShown != shown) {
            messageCenterShown = shown
            storage.encode("mkGuideShowedMessageCenter", shown)
        }
    }

    fun isGoUserCenterShown(): Boolean {
        return goUserCenterShown
    }

    fun setGoUserCenterShown(shown: Boolean) {
        if (goUserCenterShown != shown) {
            goUserCenterShown = shown
            storage.encode("mkGuideShowGoUserCenter", shown)
        }
    }

    fun setListenMusicCount(count: Int) {
        listenMusicCount = count
        storage.encode("mkGuideShowedListenMusicCount", listenMusicCount)
    }

    fun setMusicClipsHost(host: ClipsView?) {
        musicClipsHost = host
    }

    fun getMusicClipsHost(): ClipsView? = musicClipsHost

    /**
     * Runs after the property initializers above, so storage already exists when the persisted
     * values are read back.
     */
    init {
        slidingShown = storage.decodeBool("mkGuideShowedSliding")
        collectShown = storage.decodeBool("mkGuideShowedCollect")
        shareShown = storage.decodeBool("mkGuideShowedShare")
        setListenMusicCount(storage.decodeInt("mkGuideShowedListenMusicCount", 0))
        setGoUserCenterShown(storage.decodeBool("mkGuideShowGoUserCenter"))
        musicTabShown = storage.decodeBool("mkGuideShowedMusicTab")
        setMessageCenterShown(storage.decodeBool("mkGuideShowedMessageCenter"))

    }

    fun postShowGuide(rootView: ViewGroup, position: Int) {
        // Deferred with post so the guide is attached after the root view has finished its current
        // layout pass.
        rootView.post {
            disposables.clear()

            // Without a registered host, no guide is shown, but the position is not recorded
            // either.
            if (musicClipsHost == null)
                return@post

            shownPositions.add(position)

            // The sliding guide takes priority: the first qualifying call ever shows it and skips
            // every later check.
            if (!slidingShown) {
                showSlidingGuide(rootView)
                return@post
            }

            // The later checks only return early at their thresholds (2, 5 and 8 distinct
            // positions), so from here no further guide is displayed.
            if (shownPositions.size == 1)
                return@post

            if (!collectShown && shownPositions.size >= 2)
                return@post

            if (!shareShown && shownPositions.size >= 5)
                return@post

            if (!isGoUserCenterShown() && shownPositions.size >= 8)
                return@post
        }
    }

    /**
     * 视频播放引导指引
     */
    private fun showSlidingGuide(rootView: ViewGroup) {
        guideView.showSlideGuide(rootView)
        storage.encode("mkGuideShowedSliding", true)
        slidingShown = true
    }

    /**
     * 推荐引导气泡
     */
    fun showRecommendGuide(rootView: ViewGroup, clickListener: (() -> Unit)?) {
        disposables.clear()

        // Shown after a 500 ms delay, and then marked as shown so it is not offered again.
        ThreadHelper.postDelayed({
            guideView.showRecommendGuide(rootView, clickListener)
            storage.encode("mkGuideShowGoUserCenter", true)
            setGoUserCenterShown(true)
        }, 500)
    }

    /**
     * Forgets the host and the positions seen, but keeps every persisted flag.
     */
    fun resetState() {
        musicClipsHost = null
        shownPositions.clear()
        if(!disposables.isDisposed)
            disposables.clear()
    }

    /**
     * Caps the listen guide at five showings: the first request always succeeds, and later ones
     * pass about half the time.
     */
    fun shouldShowListenGuide(): Boolean {
        if (listenMusicCount >= 5) {
            return false
        }

        if (listenMusicCount == 0) {
            setListenMusicCount(listenMusicCount + 1)
            return true
        }

        // Negative odd values give -1 here, so only even results pass; for example, count 1 and an
        // even draw returns true and stores 2.
        if (Random.nextInt() % 2 == 0) {
            setListenMusicCount(listenMusicCount + 1)
            return true
        }

        return false
    }
}
