/*
 * Turns a square entry's JSON text into a typed object chosen by its numeric type code. getContent
 * asks getClassType for the Gson target type, parses info on the first call and caches the result
 * for later calls.
 */
package cn.zenrevik.boom.http.bean.find

import cn.zenrevik.boom.http.bean.BaseListData
import cn.zenrevik.boom.http.bean.card.CardDetail
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import android.util.Log
import java.lang.reflect.Type

data class MusicSquareDetail(var type: Int, var info: String) {
    // cached result of parsing info
    private var tranData: Any? = null

    companion object {
        const val SQUARE_TYPE_BANNER = 4
        const val SQUARE_TYPE_MUSIC_RECOMMEND = 5
        const val SQUARE_TYPE_NAVIGATION = 7
        const val SQUARE_TYPE_SONG_LIST = 8
        const val SQUARE_TYPE_CARD = 11
    }

    fun getContent(): Any? {
        val classType = getClassType(type)
        try {
            if (tranData != null) {
                Log.d("", "type : ${classType.javaClass},,,${classType.javaClass == tranData!!.javaClass}")
                return tranData
            }

            // A thrown parse error or a null result leaves the cache empty, so the next call
            // parses again; unknown type codes parse as Any.
            tranData = Gson().fromJson<Any?>(info, classType)
            return tranData
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun getClassType(type: Int): Type {
        when (type) {
            SQUARE_TYPE_BANNER -> return object : TypeToken<BaseListData<BannerHeaderChild>>() {}.type
            SQUARE_TYPE_MUSIC_RECOMMEND -> return object : TypeToken<SquareMusicRecommend>() {}.type
            SQUARE_TYPE_CARD -> return object : TypeToken<CardDetail>() {}.type
            SQUARE_TYPE_NAVIGATION -> return object : TypeToken<BaseListData<NavigationItem>>() {}.type
            SQUARE_TYPE_SONG_LIST -> return object : TypeToken<BaseListData<SquareSongList>>() {}.type
        }
        return object : TypeToken<Any>() {}.type
    }
}
