/*
 * Joins two strings with a comma, e.g. "a" and "b" give "a,b".
 */
package cn.zenrevik.boom.ui.mine

import io.reactivex.functions.BiFunction

object JoinStringsFunction : BiFunction<String, String, String> {
    override fun apply(t1: String, t2: String): String {
        return "$t1,$t2"
    }
}
