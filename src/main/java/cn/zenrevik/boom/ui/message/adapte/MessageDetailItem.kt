/*
 * Wraps a MessageDetail for the multi-type adapter and fixes its view type once, in the
 * constructor, from the message's type and its content. The adapter reads getItemType to pick a
 * layout and then casts detail.content to the bean that type implies. The mapping here and the
 * casts in the adapter must therefore agree.
 */
package cn.zenrevik.boom.ui.message.adapte

import cn.zenrevik.boom.http.bean.message.CommentMessage
import cn.zenrevik.boom.http.bean.message.HelpMessage
import cn.zenrevik.boom.http.bean.message.MessageDetail
import cn.zenrevik.boom.http.bean.message.MessageType
import cn.zenrevik.boom.http.bean.message.PriseMessage
import cn.zenrevik.boom.http.bean.message.SystemMessage

import com.chad.library.adapter.base.entity.MultiItemEntity

class MessageDetailItem(message: MessageDetail) : MultiItemEntity {

    var detail: MessageDetail
    /**
     * Stays MESSAGE_TYPE_UNKNOW when content is null or when no rule below matches.
     */
    private var itemType = MESSAGE_TYPE_UNKNOW

    init {
        this.detail = message
        val type = detail.type
        val content = detail.content
        // Each && short-circuits, so a cast runs only after the outer type matches, and a like or
        // comment with any other tarType falls to the else branch. For example, a like with
        // tarType "1" becomes PRISE_REPLY and one with "2" becomes PRISE. A comment with "3"
        // becomes COMMENT_REPLY and one with "4" becomes COMMENT.
        if (content != null) {
            //未支持的类型显示为未知消息
            this.itemType = when {
                (type == MessageType.MESSAGE_TYPE_PRISE.type && (content as PriseMessage).tarType == "1") -> MESSAGE_TYPE_PRISE_REPLY
                (type == MessageType.MESSAGE_TYPE_PRISE.type && (content as PriseMessage).tarType == "2") -> MESSAGE_TYPE_PRISE
                (type == MessageType.MESSAGE_TYPE_COMMENT.type && (content as CommentMessage).tarType == "3") -> MESSAGE_TYPE_COMMENT_REPLY
                (type == MessageType.MESSAGE_TYPE_COMMENT.type && (content as CommentMessage).tarType == "4") -> MESSAGE_TYPE_COMMENT
                (type == MessageType.MESSAGE_TYPE_FOCUS.type) -> MESSAGE_TYPE_FOCUS
                (type == MessageType.MESSAGE_TYPE_SYSTEM.type) -> {//系统消息
                    // msgType must parse as an integer or parseInt throws; values above 3 map to
                    // UNKNOW.
                    if (Integer.parseInt((content as SystemMessage).msgType) > 3) {
                        MESSAGE_TYPE_UNKNOW
                    } else {
                        MESSAGE_TYPE_SYSTEM
                    }
                }
                (type == MessageType.MESSAGE_TYPE_HELP.type) -> {
                    // Help types above 10 map to UNKNOW, so the adapter draws its unknown layout.
                    if ((content as HelpMessage).type > 10) {
                        MESSAGE_TYPE_UNKNOW
                    } else {
                        MESSAGE_TYPE_HEIP
                    }
                }
                (type == MessageType.MESSAGE_TYPE_RECOMMEND.type) -> {//推荐消息
                    // Recommend messages allow values up to 5, so msgType "4" is SYSTEM here but
                    // would be UNKNOW for a system message.
                    if (Integer.parseInt((content as SystemMessage).msgType) > 5) {
                        MESSAGE_TYPE_UNKNOW
                    } else {
                        MESSAGE_TYPE_SYSTEM
                    }
                }
                (type == MessageType.MESSAGE_TYPE_NEW_HELP.type) -> {
                    if (Integer.parseInt((content as SystemMessage).msgType) > 3) {
                        MESSAGE_TYPE_UNKNOW
                    } else {
                        MESSAGE_TYPE_SYSTEM
                    }
                }
                else -> MESSAGE_TYPE_UNKNOW
            }
        }
    }

    override fun getItemType(): Int {
        return itemType
    }

    companion object {
        /**
         * These are the adapter's view types, and each one is mapped to a layout in the adapter's
         * init block.
         */
        const val MESSAGE_TYPE_UNKNOW = 0
        const val MESSAGE_TYPE_PRISE_REPLY = 1
        const val MESSAGE_TYPE_PRISE= 2
        const val MESSAGE_TYPE_COMMENT = 3
        const val MESSAGE_TYPE_COMMENT_REPLY= 4
        const val MESSAGE_TYPE_FOCUS = 5
        const val MESSAGE_TYPE_SYSTEM = 6
        const val MESSAGE_TYPE_HEIP = 7
    }
}
