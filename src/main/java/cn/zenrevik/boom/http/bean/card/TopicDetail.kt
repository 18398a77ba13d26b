/*
 * Topic page data: cover, info text, title, a list of CardDetail entries and a total count.
 */
package cn.zenrevik.boom.http.bean.card

data class TopicDetail(val cover: String,
                       val info: String,
                       val list: List<CardDetail>,
                       val title: String,
                       val total: Int)
