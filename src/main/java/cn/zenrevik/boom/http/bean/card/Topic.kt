/*
 * Immutable topic summary with cover, id and title, compared by value.
 */
package cn.zenrevik.boom.http.bean.card

data class Topic(val cover: String,
                 val id: String,
                 val title: String)
