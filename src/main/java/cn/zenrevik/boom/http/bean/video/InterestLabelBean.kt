/*
 * Holds one interest label: cover, name, id and a string choice flag.
 */
package cn.zenrevik.boom.http.bean.video

data class InterestLabelBean(val cover: String,
                             val name: String,
                             val id: String,
                             val isChoose: String)
