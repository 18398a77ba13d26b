/*
 * Shows a paged list of one kind of message (likes, comments, followers, system, helper or
 * recommendations) and routes taps on rows or their child views to user, clip, web or topic
 * screens. The type string from the arguments picks the toolbar title, the empty-state hint and
 * the list request; psrc is a breadcrumb handed to every screen opened from here. A request with a
 * null msgId replaces the list, while loadMore passes the last row's msgid to append the next
 * page. After each page, the user ids of follower items are gathered and a second request fills in
 * their relationship values before the adapter redraws. Replying to a comment posts it through the
 * API, sets a per-comment flag in MMKV and redraws that row.
 */
package cn.zenrevik.boom.ui.message

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View

import cn.zenrevik.boom.R
import cn.zenrevik.boom.event.ChangeMainTabEvent
import cn.zenrevik.boom.event.MessageEvent
import cn.zenrevik.boom.http.ApiObserver
import cn.zenrevik.boom.http.HttpManager
import cn.zenrevik.boom.http.bean.BasePagingListData
import cn.zenrevik.boom.http.bean.comment.CommentPostBody
import cn.zenrevik.boom.http.bean.message.CommentMessage
import cn.zenrevik.boom.http.bean.message.HelpMessage
import cn.zenrevik.boom.http.bean.message.MessageDetail
import cn.zenrevik.boom.http.bean.message.MessageType
import cn.zenrevik.boom.http.bean.message.PriseMessage
import cn.zenrevik.boom.http.bean.message.SystemMessage
import cn.zenrevik.boom.http.bean.user.FriendUserInfo
import cn.zenrevik.boom.http.bean.user.RelationResult
import cn.zenrevik.boom.http.exception.ApiException
import cn.zenrevik.boom.stat.BehaviorLogger
import cn.zenrevik.boom.ui.make.ClipsMusicSearchFragment
import cn.zenrevik.boom.ui.message.adapte.MessageDetailAdapter
import cn.zenrevik.boom.ui.message.adapte.MessageDetailItem
import cn.zenrevik.boom.ui.mine.UserCenterFragment
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment
import cn.zenrevik.boom.ui.musicclips.dialog.InputDialog
import cn.zenrevik.boom.ui.search.TopicDetailFragment
import cn.zenrevik.boom.ui.web.WebFragment
import cn.zenrevik.boom.user.UnReadMessageManager
import cn.zenrevik.boom.manager.UserInfoManager
import cn.zenrevik.common.base.BasePagingFragment
import cn.zenrevik.common.ui.SpanStringBuilder
import cn.zenrevik.player.bean.CommentInfo

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tencent.mmkv.MMKV
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

class MessageDetailFragment : BasePagingFragment() {

    companion object {
        /**
         * Both values go into the arguments bundle, which onCreate reads back.
         */
        fun newInstance(type: String, psrc: String): MessageDetailFragment {
            val args = Bundle()
            args.putString("type", type)
            args.putString("psrc",psrc)
            val fragment = MessageDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var type: String

    private lateinit var psrc: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calling toString on a null String? gives the text "null", so a missing type matches no
        // MessageType branch and the title becomes empty.
        type = arguments?.getString("type").toString()
        psrc = arguments?.getString("psrc").toString()
        // Type must already be set here because title is derived from it; for example, psrc "推送->"
        // with the comment type becomes "推送->评论->".
        psrc += "$title->"
    }

    /**
     * The same type reloads the first page in place through toggleBackNavigation; a different type
     * opens a new instance with "推送->" as its source. The !! throws if the new bundle has no type.
     */
    override fun onNewBundle(args: Bundle) {
        super.onNewBundle(args)
        if (args.getString("type") == type) {
            toggleBackNavigation(false)//直接重新请求接口然后刷新
        } else {
            start(newInstance(args.getString("type")!!, "推送->"))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the first list request, so the unread count for this type is cleared as soon
        // as the view exists.
        markMessagesRead()
        statusView.setCenterInParent()
        toolbar.title = title

        // Child clicks pick their target by the clicked view id; rows without a handled id do
        // nothing.
        adapter.setOnItemChildClickListener { _, v, position ->
            val messageItem = messageAdapter.getItem(position)!!
            when (v.id) {
                R.id.iv_avatar -> openUserCenter(position, messageItem)
                R.id.rl_comment_info, R.id.rl_video_info -> openMusicClip(position, messageItem)
                R.id.btn_reply -> showReplyDialog(position, messageItem)
                // The cast assumes only system-message rows carry this button.
                R.id.btn_to_view -> openSystemMessage(messageItem.detail.content as (SystemMessage))
            }
        }

        // Whole-row clicks branch on the adapter's view type, and each branch casts the content to
        // the class used for that type; any other view type ignores the click.
        adapter.setOnItemClickListener { _, _, position ->
            val messageItem = messageAdapter.getItem(position)!!
            when (messageAdapter.getItemViewType(position)) {
                7 -> {
                    val message = messageItem.detail.content as (HelpMessage)
                    message.videoId?.let { videoId ->
                        if (videoId.isNotEmpty()) {
                            // Nothing opens unless videoId is non-null and non-empty; the flag is
                            // true only when the helper message carries a commentId.
                            start(MusicClipsFragment.newInstance(videoId, !message.commentId.isNullOrEmpty(), psrc))
                        }
                    }
                }
                6 -> openSystemMessage(messageItem.detail.content as (SystemMessage))
                5 -> {
                    val content = messageItem.detail.content as (FriendUserInfo)
                    start(UserCenterFragment.newInstance(content.userId, psrc))
                }
            }
        }
    }

    /**
     * The prompt is prefixed with the commenter's name. The submitted text goes to sendComment
     * with the clip id, the comment id and the row position, so that exactly this row can be
     * redrawn on success.
     */
    private fun showReplyDialog(position: Int, item: MessageDetailItem) {
        val commentMessage = item.detail.content as CommentMessage
        InputDialog.newInstance("回复" + commentMessage.commentUserName + ":").apply {
            setCallback(object : InputDialog.TextSubmitListener {
                override fun accept(text: CharSequence) {
                    sendComment(
                            text.toString(),
                            commentMessage.tarId,
                            commentMessage.commentId,
                            position
                    )
                }
            })
        }.show(fragmentManager)
    }

    /**
     * View types 1 and 2 read PriseMessage.userId, while 3 and 4 read
     * CommentMessage.commentUserId; any other type does nothing.
     */
    private fun openUserCenter(position: Int, item: MessageDetailItem) {
        when (messageAdapter.getItemViewType(position)) {
            1, 2 -> {
                val content = item.detail.content as (PriseMessage)
                start(UserCenterFragment.newInstance(content.userId, psrc))
            }
            3, 4 -> {
                val content = item.detail.content as (CommentMessage)
                start(UserCenterFragment.newInstance(content.commentUserId, psrc))
            }
        }
    }

    /**
     * The boolean passed to MusicClipsFragment is true for types 1, 3 and 4 and false for type 2.
     */
    private fun openMusicClip(position: Int, item: MessageDetailItem) {
        when (messageAdapter.getItemViewType(position)) {
            1 -> {
                val content = item.detail.content as (PriseMessage)
                start(MusicClipsFragment.newInstance(content.tarId, true, psrc))
            }
            2 -> {
                val content = item.detail.content as (PriseMessage)
                start(MusicClipsFragment.newInstance(content.tarId,false, psrc))
            }
            3, 4 -> {
                val content = item.detail.content as (CommentMessage)
                start(MusicClipsFragment.newInstance(content.tarId, true, psrc))
            }
        }
    }

    /**
     * Targets are tried in order: url, then prodId, then topicId. The first non-empty one wins,
     * and if all three are empty the tap does nothing.
     */
    private fun openSystemMessage(message: SystemMessage) {
        if (!TextUtils.isEmpty(message.msgUrl)) {
            LogUtils.d("打开h5" + message.msgUrl)
            start(WebFragment.newInstance(message.msgUrl, psrc))
        } else if (!TextUtils.isEmpty(message.prodId)) {
            start(MusicClipsFragment.newInstance(message.prodId, false, psrc))
        } else if (!TextUtils.isEmpty(message.topicId)) {
            start(TopicDetailFragment.newInstance(message.topicId, "", psrc))
        }
    }

    /**
     * With no unread result held, the elvis gives false; MessageEvent is posted only when clearing
     * this type's count reports true.
     */
    private fun markMessagesRead() {
        val cleanCountWithType = UnReadMessageManager.unReadResult?.cleanCountWithType(type) ?: false
        if (cleanCountWithType) {
            EventBus.getDefault().post(MessageEvent())
        }
    }

    override fun initLayoutManager() {
        super.initLayoutManager()
    }

    /**
     * Recomputed on every access from type; an unrecognised type yields an empty string.
     */
    private val title: String
        get() {
            return when (type) {
                MessageType.MESSAGE_TYPE_PRISE.type -> {
                    "点赞"
                }
                MessageType.MESSAGE_TYPE_COMMENT.type -> {
                    "评论"
                }
                MessageType.MESSAGE_TYPE_FOCUS.type -> {
                    "粉丝"
                }
                MessageType.MESSAGE_TYPE_SYSTEM.type -> {
                    "系统消息"
                }
                MessageType.MESSAGE_TYPE_HELP.type -> {
                    "Boom音乐小助手"
                }
                MessageType.MESSAGE_TYPE_RECOMMEND.type -> {
                    "精品推荐"
                }
                else -> ""
            }
        }

    /**
     * The argument is ignored; any call simply reloads the first page.
     */
    override fun toggleBackNavigation(useBackNavigation: Boolean) {
        loadMessages(null)
    }

    /**
     * The last row's msgid is the paging cursor. With an empty list the index is -1, getItem
     * returns null, and the request is treated as a first load.
     */
    override fun loadMore() {
        val item = messageAdapter.getItem(messageAdapter.data.size - 1)
        loadMessages(item?.detail?.msgid)
    }

    override fun createAdapter(): BaseQuickAdapter<MessageDetailItem, BaseViewHolder> {
        return MessageDetailAdapter(null)
    }

    /**
     * Pages hold 20 items and the request sends the login's reg_time. Binding to DESTROY_VIEW
     * drops the response once the view is gone, so no callback touches a destroyed view.
     */
    private fun loadMessages(msgId: String?) {
        val loginInfo = UserInfoManager.getInstance().loginInfo
        val observable = HttpManager.getApiService()
                .getMessageList(type, msgId, 20, loginInfo.reg_time)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        HttpManager.getInstance().subscribe2(observable, object : ApiObserver<BasePagingListData<MessageDetail>>() {
            override fun onSuccess(listData: BasePagingListData<MessageDetail>) {
                val list = arrayListOf<MessageDetailItem>()
                // Ids are joined with a trailing comma; for example, followers a and b give
                // "a,b,".
                val uid = StringBuilder()
                listData.list.forEach {
                    list.add(MessageDetailItem(it))
                    if (it.type == MessageType.MESSAGE_TYPE_FOCUS.type) {
                        val friendUserInfo = it.content as FriendUserInfo
                        uid.append(friendUserInfo.userId)
                        uid.append(",")
                    }
                }
                // A null or empty cursor means a first load, which replaces the data and passes
                // the total; otherwise the page is appended.
                if (TextUtils.isEmpty(msgId)) {
                    showData(list, listData.total)
                } else {
                    appendData(list)
                }
                // Runs for appended pages too; loadRelations returns at once when the page had no
                // follower items.
                loadRelations(uid.toString())
            }

            override fun onError(e: ApiException) {
                onRequestError(e.code, e.message)
            }
        })
    }

    protected val messageAdapter: MessageDetailAdapter
        get() = adapter as MessageDetailAdapter

    override fun isLoadMoreEndHidden() = true

    private fun loadRelations(uid: String) {
        if (uid.isEmpty()) {
            return
        }
        val observable = HttpManager.getApiService().getRelations(uid.split(",")).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        HttpManager.getInstance().subscribe2(observable, object : ApiObserver<List<RelationResult>>() {
            override fun onSuccess(list: List<RelationResult>) {
                // Maps each returned tar_id to its relationship; a repeated tar_id keeps the last
                // value.
                val map = hashMapOf<String, Int>()
                list.forEach { map[it.tar_id] = it.relationship }
                // Walks every row in the adapter, not only the latest page, so rows loaded earlier
                // are updated as well. Rows with null content are skipped, and only user ids found
                // in the map get a new relationship.
                for (message in messageAdapter.data) {
                    if (message.detail.content == null) {
                        continue
                    }
                    val content = message.detail.content as FriendUserInfo
                    if (map.containsKey(content.userId)) {
                        content.relationship = map[content.userId]!!
                    }
                }
                adapter.notifyDataSetChanged()
            }

            // Failures are ignored, so rows keep whatever relationship they already had.
            override fun onError(e: ApiException) {}
        })
    }

    /**
     * Each known type gets a hint line followed by a styled clickable link, except the system
     * type, which returns plain text. Unknown types fall through to the base class message.
     */
    override fun getEmptyMessage(): CharSequence {
        val hint = SpanStringBuilder()
        when {
            type == MessageType.MESSAGE_TYPE_PRISE.type -> {
                hint.append("上传作品很快能收集一波赞哦～\n")
                        .appendWithSpans("制作作品", UnderlineSpan(), ForegroundColorSpan(Color.parseColor("#E73F7B")), object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                start(ClipsMusicSearchFragment.newInstance("make",psrc))
                            }
                        })
                return hint
            }
            type == MessageType.MESSAGE_TYPE_COMMENT.type -> {
                hint.append("你还没评论，发布作品让大家互动吧～\n")
                        .appendWithSpans("制作作品", UnderlineSpan(), ForegroundColorSpan(Color.parseColor("#E73F7B")), object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                start(ClipsMusicSearchFragment.newInstance("make",psrc))
                            }
                        })
                return hint
            }
            type == MessageType.MESSAGE_TYPE_FOCUS.type -> {
                hint.append("优秀的作品才能圈粉哦～\n")
                        .appendWithSpans("制作作品", UnderlineSpan(), ForegroundColorSpan(Color.parseColor("#E73F7B")), object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                start(ClipsMusicSearchFragment.newInstance("make",psrc))
                            }
                        })
                return hint
            }
            type == MessageType.MESSAGE_TYPE_SYSTEM.type -> {
                return "系统忙着呢，暂时没空给你推消息～"
            }
            type == MessageType.MESSAGE_TYPE_RECOMMEND.type -> {
                hint.append("稍安勿躁，正在努力整理精品内容～\n")
                        .appendWithSpans("看看热门内容", UnderlineSpan(), ForegroundColorSpan(Color.parseColor("#E73F7B")), object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                // Pops this screen first, then posts ChangeMainTabEvent(0).
                                pop()
                                EventBus.getDefault().post(ChangeMainTabEvent(0))
                            }
                        })
                return hint
            }
            type == MessageType.MESSAGE_TYPE_HELP.type -> {
                hint.append("这是专门给你反馈消息的地方\n不信发个作品试试？\n")
                        .appendWithSpans("制作作品", UnderlineSpan(), ForegroundColorSpan(Color.parseColor("#E73F7B")), object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                start(ClipsMusicSearchFragment.newInstance("make",psrc))
                            }
                        })
                return hint
            }
        }
        return super.getEmptyMessage()
    }

    /**
     * The behaviour log is sent before the request, whatever its outcome. commentId is passed to
     * postComment along with the clip id.
     */
    private fun sendComment(content: String, tarId: String, commentId: String, position: Int) {
        BehaviorLogger.sendVideoOpt("COMMENT", tarId, "")
        val commentPostBody = CommentPostBody(content)
        val observable = HttpManager.getApiService().postComment(tarId, commentPostBody, commentId)
        HttpManager.getInstance().subscribe2(observable, object : ApiObserver<CommentInfo>() {
            // The loading dialog appears as soon as the request is subscribed; both the success
            // path and the error path dismiss it.
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                showLoadingDialog()
            }

            override fun onSuccess(commentInfo: CommentInfo) {
                dismissLoadingDialog()
                ToastUtils.showShort("回复成功")
                // The key is "messageReply" plus the comment id, so the flag is stored separately
                // for each comment replied to; the row at position is then redrawn.
                MMKV.defaultMMKV().encode("messageReply" + commentId, true)
                adapter.notifyItemChanged(position)
            }

            override fun onError(e: ApiException) {
                ToastUtils.showShort(e.message)
                dismissLoadingDialog()
            }
        })
    }

    override fun useToolbar() = true

}
