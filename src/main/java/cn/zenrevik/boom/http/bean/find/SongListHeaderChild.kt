/*
 * Song list header record whose getters expose the first tag's fields and turn hex color strings
 * into Android color ints, with 0 as the fallback.
 */
package cn.zenrevik.boom.http.bean.find

import android.graphics.Color

class SongListHeaderChild(
        name: String,
        img: String,
        val id: String,
        val layerColor: String?,
        val tags: List<SongListTagBean>?
) {
    val defaultTag: SongListTagBean?
        get() {
            if (tags != null && tags.isNotEmpty()) {
                return tags[0]
            }
            return null
        }

    val defaultTagName: String?
        get() {
            return defaultTag?.name
        }

    val defaultTagId: String?
        get() {
            return defaultTag?.id
        }

    val defaultTagColorStr: String?
        get() {
            return defaultTag?.color
        }

    val defaultTagColor: Int
        get() {
            val color = defaultTag?.color
            if (color != null && color.isNotEmpty()) {
                try {
                    // The stored string lacks the leading #, so "FF8800" becomes "#FF8800"; a
                    // string parseColor rejects is caught and yields 0.
                    return Color.parseColor("#$color")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return 0
        }

    val layerColor_2: Int
        get() {
            if (layerColor != null && layerColor.isNotEmpty()) {
                try {
                    return Color.parseColor("#${layerColor}")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return 0
        }
}
