/*
 * Mutable holder of a nullable card id and a comment count, compared by identity.
 */
package cn.zenrevik.boom.event

class SendCommentEvent(var cardId: String?, var commentNum: Int)
