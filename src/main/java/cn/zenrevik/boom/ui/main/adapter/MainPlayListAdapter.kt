/*
 * Binds music rows (album art, progress bar, "name - artist" title) and spins the album image of
 * the row that is playing. One shared ObjectAnimator serves the playing row, so setPlayingPosition
 * must be called before setPlaying or updateProgress, since both look up views at playingPosition.
 * Rebinding a row that is not the playing one, or detaching the playing row, cancels that animator
 * and resets rotation.
 */
package cn.zenrevik.boom.ui.main.adapter

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import cn.zenrevik.boom.R
import cn.zenrevik.common.image.ImageLoader2
import cn.zenrevik.player.bean.Music
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class MainPlayListAdapter(data: MutableList<Music>?) : BaseQuickAdapter<Music, BaseViewHolder>(R.layout.activity_main_play_list_item, data) {

  private var animator: ObjectAnimator? = null

  private var playingPosition = 0

  private var playing: Boolean = false

  public fun setPlayingPosition(position: Int) {
    playingPosition = position
  }

  public fun setPlaying(playing: Boolean) {
    this.playing = playing
    // The view may be null when no bound row holds this position, in which case startRotation
    // returns without animating.
    val view = getViewByPosition(playingPosition, R.id.iv_music_album)
    if (playing) startRotation(view)
    else animator?.cancel()
  }

  fun updateProgress(max: Int, current: Int) {
    val pb = getViewByPosition(playingPosition, R.id.pb_progress) as MaterialProgressBar? ?: return
    // The max is only filled in here when still not positive; bindItem sets it from item.duration,
    // so a duration of 0 with max 240000 ends up as 240000.
    if (pb.max <= 0) pb.max = max
    pb.progress = current
  }

  override fun convert(helper: BaseViewHolder, item: Music) {
    bindItem(helper, item)
  }

  override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
    onItemDetached(holder)
  }

  protected fun bindItem(helper: BaseViewHolder, item: Music) {
    val albumView = helper.getView<ImageView>(R.id.iv_music_album)
    ImageLoader2.loadRoundImage(albumView, item.albumPic)
    val pbProgress = helper.getView(R.id.pb_progress) as MaterialProgressBar
    pbProgress.max = item.duration
    pbProgress.progress = 0
    helper.setText(R.id.tv_music_name, item.name + " - " + item.artist)

    // adapterPosition is compared, so a rebound row that is not the playing one resets its
    // rotation and stops the shared animator when it spins this row's view.
    if (playing && playingPosition == helper.adapterPosition) {
      startRotation(albumView)
    } else {
      albumView.rotation = 0f
      if (animator?.target === albumView) animator?.cancel()
    }
  }

  private fun startRotation(view: View?) {
    if (view == null) return

    animator?.cancel()
    // The animation starts from the current angle, so a paused image resumes where it stopped,
    // turning once every 10 seconds at linear speed and repeating forever.
    animator = ObjectAnimator.ofFloat(view, "rotation", view.rotation, view.rotation + 360f).setDuration(10000)
    animator?.repeatCount = ObjectAnimator.INFINITE
    animator?.interpolator = LinearInterpolator()
    val anim = animator
    if (anim != null && !anim.isRunning) anim.start()
  }

  fun onItemDetached(holder: BaseViewHolder) {
    // Called from onViewDetachedFromWindow, so the base behaviour has to run here.
    super.onViewDetachedFromWindow(holder)
    // Only detaching the playing row stops the animator and clears its progress.
    if (playingPosition != holder.adapterPosition) return

    animator?.cancel()
    holder.getView<ImageView>(R.id.iv_music_album)?.rotation = 0f
    val pb = getViewByPosition(playingPosition, R.id.pb_progress)
    if (pb != null)
      (pb as MaterialProgressBar).progress = 0
  }

}
