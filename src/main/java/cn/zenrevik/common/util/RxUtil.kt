package cn.zenrevik.common.util

/**
 * The action runs asynchronously on the Android main thread, even when called from it; a null
 * action just completes.
 */
fun runOnMainThread(action: Runnable?) {

    io.reactivex.Observable.just("")
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe {
            action?.run()
        }
}
/**
 * The action runs asynchronously on a Schedulers.io() thread; a null action just completes.
 */
fun runOnIoThread(action: Runnable?) {
    io.reactivex.Observable.just("")
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe {
            action?.run()
        }
}
