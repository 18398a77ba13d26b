/*
 * RxJava consumer that ignores each emitted string and runs the wrapped Runnable, doing nothing
 * when it is null.
 */
package cn.zenrevik.common.util

private class AsyncRunAction(val action: Runnable?) : io.reactivex.functions.Consumer<String> {

    private fun runAction(s: String) {
        action?.run()
    }

    override fun accept(t: String) {
        runAction(t)
    }
}
