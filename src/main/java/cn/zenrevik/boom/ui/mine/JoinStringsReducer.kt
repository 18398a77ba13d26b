/*
 * Reducer joining strings with commas: "1,2" and "3" give "1,2,3".
 */
package cn.zenrevik.boom.ui.mine

import io.reactivex.functions.BiFunction

object JoinStringsReducer : BiFunction<String, String, String> {
    override fun apply(t1: String, t2: String): String {
        return "$t1,$t2"
    }
}
