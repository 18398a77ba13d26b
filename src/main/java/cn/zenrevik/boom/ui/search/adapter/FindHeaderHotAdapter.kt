/*
 * Binds one row of the hot list: the tag's image, title and description, then up to two audio
 * previews from a TagHeaderChild's audioList. Each audio slot shows either a thumbnail or a
 * deleted image, plus either a like count or a lock icon. The tag area and both audio areas are
 * registered as child clicks, and FindHeaderAdapter's child listener turns them into tag or audio
 * events.
 */
package cn.zenrevik.boom.ui.search.adapter

import android.view.View
import android.widget.TextView

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.find.BaseHeaderChild
import cn.zenrevik.boom.http.bean.find.TagHeaderChild
import cn.zenrevik.common.ui.GlideImageLoader
import cn.zenrevik.common.view.TextViewUtils
import cn.zenrevik.player.bean.PhraseBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import pl.droidsonroids.gif.GifImageView

class FindHeaderHotAdapter(layoutResId: Int) : BaseQuickAdapter<BaseHeaderChild, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder?, item: BaseHeaderChild?) {
        convertChild(helper, item)
    }

    protected fun convertChild(helper: BaseViewHolder?, child: BaseHeaderChild?) {
        GlideImageLoader.showRoundedImage(helper?.getView(R.id.item_find_header_child_base_tag_image), child?.img, R.drawable.find_item_ver_def)
        helper?.setText(R.id.item_find_header_child_base_tag_title, child?.name)
        // The description is set only when the layout contains that view and the child is a
        // TagHeaderChild.
        if (helper?.getView<View>(R.id.item_find_header_child_base_tag_desc) != null && child is TagHeaderChild) {
            helper?.setText(R.id.item_find_header_child_base_tag_desc, child.info)
        }
        if (child is TagHeaderChild) {
            val audios = child.audioList
            // Each audio slot is bound from its audio when present; a slot without one is cleared,
            // and the parent still tolerates clicks on it.
            if (helper != null) {
                if (audios != null && audios.size >= 1) convertFirstAudio(helper, audios[0]) else clearAudio(helper, R.id.iv_image, R.id.tv_prise_count)
                if (audios != null && audios.size >= 2) convertSecondAudio(helper, audios[1]) else clearAudio(helper, R.id.iv_image2, R.id.tv_prise_count2)
            }
        }
        // These ids must match the branches in FindHeaderAdapter's child click listener, which
        // maps them to the hot-tag event and to the first or second audio.
        helper?.addOnClickListener(R.id.item_find_header_hot_tag_layout)
        helper?.addOnClickListener(R.id.item_find_header_hot_audio_layout1)
        helper?.addOnClickListener(R.id.item_find_header_hot_audio_layout2)
    }

    /**
     * Resets an unused slot to the placeholder image, with no left drawable and empty count text,
     * so a recycled row does not keep the previous row's audio.
     */
    private fun clearAudio(helper: BaseViewHolder, imageId: Int, countId: Int) {
        GlideImageLoader.showRoundedImage(helper.getView(imageId), null, R.drawable.find_item_ver_def)
        helper.getView<TextView>(countId).setCompoundDrawables(null, null, null, null)
        helper.setText(countId, "")
    }

    /**
     * Fills slot one. A deleted audio shows a fixed image instead of its thumbnail. When intimate
     * is 0 the count shows the like state and number, so isLike true with like 12 gives the liked
     * icon beside 12. Any other intimate value shows the lock icon with empty text.
     */
    fun convertFirstAudio(helper: BaseViewHolder, audioBean1: PhraseBean) {
        var ivImage = helper.getView<GifImageView>(R.id.iv_image)
        if (audioBean1.isDelete) {
            ivImage.setImageResource(R.drawable.video_delete_image)
        } else {
            GlideImageLoader.showRoundedImage(ivImage, audioBean1.thumbImg, R.drawable.find_item_ver_def)
        }
        // 设置点赞状态
        if (audioBean1.intimate == 0) {
            if (audioBean1.isLike()) {
                TextViewUtils.setLeftDrawable(helper.getView<TextView>(R.id.tv_prise_count), R.drawable.boom_search_topic_liked_normal)
            } else {
                TextViewUtils.setLeftDrawable(helper.getView<TextView>(R.id.tv_prise_count), R.drawable.boom_search_topic_like_normal)
            }
            helper.setText(R.id.tv_prise_count, audioBean1.like.toString())
        } else {
            TextViewUtils.setLeftDrawable(helper.getView<TextView>(R.id.tv_prise_count), R.drawable.word_lock_icon)
            helper.setText(R.id.tv_prise_count, "")
        }
    }

    /**
     * Applies the same rules as convertFirstAudio to the second slot's image and count views, so
     * the two methods must be changed together.
     */
    fun convertSecondAudio(helper: BaseViewHolder, audioBean1: PhraseBean) {
        var ivImage = helper.getView<GifImageView>(R.id.iv_image2)
        if (audioBean1.isDelete) {
            ivImage.setImageResource(R.drawable.video_delete_image)
        } else {
            GlideImageLoader.showRoundedImage(ivImage, audioBean1.thumbImg, R.drawable.find_item_ver_def)
        }
        // 设置点赞状态
        if (audioBean1.intimate == 0) {
            if (audioBean1.isLike()) {
                TextViewUtils.setLeftDrawable(helper.getView<TextView>(R.id.tv_prise_count2), R.drawable.boom_search_topic_liked_normal)
            } else {
                TextViewUtils.setLeftDrawable(helper.getView<TextView>(R.id.tv_prise_count2), R.drawable.boom_search_topic_like_normal)
            }
            helper.setText(R.id.tv_prise_count2, audioBean1.like.toString())
        } else {
            TextViewUtils.setLeftDrawable(helper.getView<TextView>(R.id.tv_prise_count2), R.drawable.word_lock_icon)
            helper.setText(R.id.tv_prise_count2, "")
        }
    }
}
