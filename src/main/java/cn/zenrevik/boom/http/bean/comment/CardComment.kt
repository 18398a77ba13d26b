/*
 * One comment on a card with its author; is_like and like_count are var, so they can change in
 * place while the other fields stay fixed.
 */
package cn.zenrevik.boom.http.bean.comment

import cn.zenrevik.boom.http.bean.card.CardPersonalInfo

data class CardComment(val content: String,
                       val id: String,
                       var is_like: Int,
                       var like_count: Int,
                       val time: String,
                       val user: CardPersonalInfo)
