/*
 * Groups the artist and style label lists; either list may be null.
 */
package cn.zenrevik.boom.http.bean.video

data class InterestLabelResult(val artistList: List<InterestLabelBean>?,
                               val styleList: List<InterestLabelBean>?)
