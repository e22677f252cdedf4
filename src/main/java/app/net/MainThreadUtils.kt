/*
 * Kotlin shortcuts to BackgroundExecutor: run a lambda on its thread pool, or post it to the main
 * thread.
 */
package app.net

import app.util.BackgroundExecutor

/**
 * 主线程调度工具
 */
fun runInBackground(action: () -> Unit) {
    BackgroundExecutor.execute(action)
}

fun postOnMainThread(action: () -> Unit): Boolean {
    // uses the default delay
    return BackgroundExecutor.post(action)
}
