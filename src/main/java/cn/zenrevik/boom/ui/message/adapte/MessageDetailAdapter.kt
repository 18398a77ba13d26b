/*
 * Binds message rows of several kinds into a RecyclerView list built on BaseMultiItemQuickAdapter.
 * The init block maps each MessageDetailItem type constant to a layout. convert hands every row to
 * bindItem, which casts the row's content to the bean that matches its view type and calls one
 * bind method. Likes and comments share two layouts and show or hide the reply views per type.
 * Taps on child views are only registered here and reach whatever item-child click listener the
 * screen sets. Focus rows share one listener that posts an EventBus event and writes the new
 * relationship back into the list data.
 */
package cn.zenrevik.boom.ui.message.adapte

import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v7.widget.AppCompatTextView
import android.text.Html
import android.text.TextUtils
import android.widget.ImageView

import cn.zenrevik.boom.R
import cn.zenrevik.boom.event.FocusChangeEvent
import cn.zenrevik.boom.http.bean.message.CommentMessage
import cn.zenrevik.boom.http.bean.message.HelpMessage
import cn.zenrevik.boom.http.bean.message.PriseMessage
import cn.zenrevik.boom.http.bean.message.SystemMessage
import cn.zenrevik.boom.http.bean.user.FriendUserInfo
import cn.zenrevik.boom.ui.widget.FocusButton
import cn.zenrevik.common.ui.GlideImageLoader

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tencent.mmkv.MMKV

import org.greenrobot.eventbus.EventBus

class MessageDetailAdapter(data: MutableList<MessageDetailItem>?) : BaseMultiItemQuickAdapter<MessageDetailItem, BaseViewHolder>(data) {
    /**
     * Two pairs of types share a layout: PRISE_REPLY and COMMENT_REPLY use the comment item
     * layout, and PRISE and COMMENT use the plain item layout. The bind methods for each pair
     * therefore show or hide the reply views themselves.
     */
    init {
        addItemType(MessageDetailItem.MESSAGE_TYPE_UNKNOW, R.layout.fragment_unknow_message)
        addItemType(MessageDetailItem.MESSAGE_TYPE_PRISE_REPLY, R.layout.fragment_message_prise_comment_item)
        addItemType(MessageDetailItem.MESSAGE_TYPE_PRISE, R.layout.fragment_message_prise_item)
        addItemType(MessageDetailItem.MESSAGE_TYPE_COMMENT, R.layout.fragment_message_prise_item)
        addItemType(MessageDetailItem.MESSAGE_TYPE_COMMENT_REPLY, R.layout.fragment_message_prise_comment_item)
        addItemType(MessageDetailItem.MESSAGE_TYPE_SYSTEM, R.layout.fragment_message_system_item)
        addItemType(MessageDetailItem.MESSAGE_TYPE_HEIP, R.layout.fragment_message_help_item)
        addItemType(MessageDetailItem.MESSAGE_TYPE_FOCUS, R.layout.fragment_message_focus_item)
    }

    override fun convert(helper: BaseViewHolder, item: MessageDetailItem) {
        bindItem(helper, item)
    }

    /**
     * Rows are recycled, so the background is set in both branches: is_new == 1 gives a dark row,
     * and any other value gives a transparent one.
     */
    protected fun bindItem(holder: BaseViewHolder, item: MessageDetailItem) {
        if (item.detail.is_new == 1) {
            holder.itemView.setBackgroundColor(Color.parseColor("#161616"))
        } else {
            holder.itemView.setBackgroundColor(mContext.resources.getColor(R.color.transparent))
        }
        // The casts hold because MessageDetailItem chose the view type from the same content's
        // class. An UNKNOW row gets only the background.
        when (holder.itemViewType) {
            MessageDetailItem.MESSAGE_TYPE_PRISE_REPLY -> {
                val priseMessage = item.detail.content as PriseMessage
                bindPriseReply(holder, priseMessage)
            }
            MessageDetailItem.MESSAGE_TYPE_PRISE -> {
                val priseMessage = item.detail.content as PriseMessage
                bindPrise(holder, priseMessage)
            }
            MessageDetailItem.MESSAGE_TYPE_COMMENT -> {
                val comment = item.detail.content as CommentMessage
                bindComment(holder, comment)
            }
            MessageDetailItem.MESSAGE_TYPE_COMMENT_REPLY -> {
                val comment = item.detail.content as CommentMessage
                bindCommentReply(holder, comment)
            }
            MessageDetailItem.MESSAGE_TYPE_FOCUS -> {
                bindFocus(holder, item.detail.content as FriendUserInfo)
            }
            MessageDetailItem.MESSAGE_TYPE_SYSTEM -> {
                val systemMessage=item.detail.content as SystemMessage
                bindSystem(holder, systemMessage)
            }
            MessageDetailItem.MESSAGE_TYPE_HEIP -> {
                val help=item.detail.content as HelpMessage
                bindHelp(holder, help)
            }
            MessageDetailItem.MESSAGE_TYPE_UNKNOW -> {
            }
        }
    }

    private fun bindPrise(holder: BaseViewHolder, message: PriseMessage) {
        // Likes reuse the comment layouts, so the replied label and the reply button are hidden
        // here. The second setGone argument is the visibility flag, and false means GONE.
        holder.setGone(R.id.tv_replyed, false)
        holder.setGone(R.id.btn_reply, false)
        holder.setText(R.id.tv_comment_content, message.title)
        GlideImageLoader.showAvatar(holder.getView<ImageView>(R.id.iv_avatar), message.userIcon)
        holder.setText(R.id.tv_user_name, message.userName)
        holder.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(message.dateMills))
        GlideImageLoader.showImage(holder.getView<ImageView>(R.id.iv_video_image), message.tarImgUrl)
        holder.setText(R.id.tv_video_title, message.tarName)
        // Child clicks are only registered here; the handling lives in the item-child click
        // listener that the caller sets on the adapter.
        holder.addOnClickListener(R.id.rl_video_info)
        holder.addOnClickListener(R.id.iv_avatar)
    }

    private fun bindComment(holder: BaseViewHolder, message: CommentMessage) {
        // The replied label shows only when the flag stored under "messageReply" plus the comment
        // id is true, for example key messageReply42 for commentId 42. decodeBool yields false
        // when the key is absent, so the label stays hidden.
        val mmkv = MMKV.defaultMMKV()
        val isReply = mmkv.decodeBool("messageReply${message.commentId}")
        holder.setGone(R.id.tv_replyed, isReply)
        holder.setText(R.id.tv_comment_content, message.commentContent)
        GlideImageLoader.showAvatar(holder.getView<ImageView>(R.id.iv_avatar), message.commentUserIcon)
        holder.setText(R.id.tv_user_name, message.commentUserName)
        holder.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(message.dateMills))
        GlideImageLoader.showImage(holder.getView<ImageView>(R.id.iv_video_image), message.tarImgUrl)
        holder.setText(R.id.tv_video_title, message.tarName)
        holder.addOnClickListener(R.id.rl_video_info)
        holder.addOnClickListener(R.id.iv_avatar)
        // Unlike likes, comment rows also register the reply button, so a reply can be started
        // from this row.
        holder.addOnClickListener(R.id.btn_reply)
    }

    private fun bindPriseReply(holder: BaseViewHolder, message: PriseMessage) {
        holder.setGone(R.id.tv_replyed, false)
        holder.setGone(R.id.btn_reply, false)
        holder.setText(R.id.tv_comment_content, message.title)
        GlideImageLoader.showAvatar(holder.getView<ImageView>(R.id.iv_avatar), message.userIcon)
        holder.setText(R.id.tv_user_name, message.userName)
        holder.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(message.dateMills))
        // The reply layout adds the quoted comment text and makes the comment block, not the video
        // block, clickable.
        holder.setText(R.id.tv_reply_content, message.commentContent)
        holder.addOnClickListener(R.id.rl_comment_info)
        holder.addOnClickListener(R.id.iv_avatar)
    }

    //回复的 回复
    private fun bindCommentReply(holder: BaseViewHolder, message: CommentMessage) {
        // Uses the same replied flag as bindComment, keyed by this comment's id. The quoted text
        // comes from replyCommentContent instead of a video title.
        val mmkv = MMKV.defaultMMKV()
        val isReply = mmkv.decodeBool("messageReply${message.commentId}")
        holder.setGone(R.id.tv_replyed, isReply)
        holder.setText(R.id.tv_comment_content, message.commentContent)
        GlideImageLoader.showAvatar(holder.getView<ImageView>(R.id.iv_avatar), message.commentUserIcon)
        holder.setText(R.id.tv_user_name, message.commentUserName)
        holder.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(message.dateMills))
        holder.setText(R.id.tv_reply_content, message.replyCommentContent)
        holder.addOnClickListener(R.id.btn_reply)
        holder.addOnClickListener(R.id.rl_comment_info)
        holder.addOnClickListener(R.id.iv_avatar)
    }

    private fun bindSystem(holder: BaseViewHolder, message: SystemMessage) {
        holder.setText(R.id.tv_title, message.msgTitle)
        holder.setText(R.id.tv_message, message.msgIntro)
        // msgDate is in seconds and is scaled to milliseconds before the span to now is worked
        // out, for example 90 becomes 90000.
        holder.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(message.msgDate * 1000))
        // Visibility is set in both branches because a recycled row may still hold an earlier
        // image. A null or empty msgPic hides the image view.
        if (TextUtils.isEmpty(message.msgPic)) {
            holder.setGone(R.id.iv_message_image, false)
        } else {
            holder.setGone(R.id.iv_message_image, true)
            GlideImageLoader.showImage(holder.getView<ImageView>(R.id.iv_message_image), message.msgPic)
        }
        var tv_tag=holder.getView<AppCompatTextView>(R.id.tv_message_cate)
        tv_tag.text=message.cateName
        // SRC_IN tints the tag's background drawable with cateColor. That value must be a string
        // Color.parseColor accepts, such as #RRGGBB, or the call throws.
        tv_tag.background.setColorFilter(Color.parseColor(message.cateColor), PorterDuff.Mode.SRC_IN)

        // canJump decides both whether the view button shows and whether the whole row takes
        // clicks.
        holder.setGone(R.id.btn_to_view, message.canJump())
        holder.itemView.isClickable = message.canJump()
        holder.addOnClickListener(R.id.btn_to_view)
    }

    private fun bindHelp(holder: BaseViewHolder, message: HelpMessage) {
        // Null HTML fields become empty strings before Html.fromHtml parses them, so an absent
        // title renders as blank text.
        holder.setText(R.id.tv_title, Html.fromHtml(message.title?:""))
        holder.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(message.msgDate * 1000))
        // The arrow shows only when a non-blank videoId is present.
        holder.setGone(R.id.iv_right_arrow, !message.videoId.isNullOrBlank())
        // Type 8 rows show the feedback and its reply and hide the intro. Every other type hides
        // both feedback views and shows the intro only when it is non-empty. Each branch sets all
        // three views because rows are recycled.
        if (message.type==8){
            holder.setGone(R.id.tv_feedback, true)
            holder.setGone(R.id.tv_feedback_reply, true)
            holder.setGone(R.id.tv_intro, false)
            holder.setText(R.id.tv_feedback, Html.fromHtml(message.feedback?:""))
            holder.setText(R.id.tv_feedback_reply, Html.fromHtml(message.reply?:""))
        }else{
            holder.setGone(R.id.tv_feedback, false)
            holder.setGone(R.id.tv_feedback_reply, false)
            holder.setGone(R.id.tv_intro, !message.intro.isNullOrEmpty())
            holder.setText(R.id.tv_intro, Html.fromHtml(message.intro?:""))
        }
    }

    private fun bindFocus(holder: BaseViewHolder, info: FriendUserInfo) {
        holder.setText(R.id.tv_user_name, info.uname)
        holder.setText(R.id.tv_focus_time, TimeUtils.getFriendlyTimeSpanByNow(info.msgDate * 1000))
        GlideImageLoader.showAvatar(holder.getView<ImageView>(R.id.iv_avatar), info.img)
        val imgStatus = holder.getView<FocusButton>(R.id.btn_focus)
        // Every button gets the one shared stateListener, then the uid and relationship of this
        // row's user.
        imgStatus.setStateChangeListener(stateListener)
        imgStatus.uid = info.userId
        imgStatus.relationship = info.relationship
    }

    /**
     * Posts the change for other screens, then writes the new relationship into the first focus
     * row with the same uid, so a later rebind of that row shows the new state. Only the list data
     * changes; no notify call is made. Because of the break, later rows with the same uid keep
     * their old value.
     */
    private val stateListener = object : FocusButton.OnStateChangeListener {
        override fun onStateChanged(uid: String?, relationship: Int) {
            EventBus.getDefault().post(FocusChangeEvent(uid, relationship))
            for (item in this@MessageDetailAdapter.data){
                if(item.getItemType()==MessageDetailItem.MESSAGE_TYPE_FOCUS){
                    val info=item.detail.content as FriendUserInfo
                    if(info.userId==uid){
                        (item.detail.content as FriendUserInfo).relationship=relationship
                        break
                    }
                }
            }
        }
    }

}
