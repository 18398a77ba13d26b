/*
 * Observable source that runs the optional Runnable on subscribe, then emits one empty string
 * without calling onComplete.
 */
package cn.zenrevik.common.util

private class AsyncRunSubscribe (val action: Runnable?):io.reactivex.ObservableOnSubscribe<String>{
    override fun subscribe(it: io.reactivex.ObservableEmitter<String>) {
        action?.run()
        it.onNext("")
    }
}
