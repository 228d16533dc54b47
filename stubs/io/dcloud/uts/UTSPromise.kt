// 替身（stand-in）：uni-app 运行时的 UTSPromise，以 kotlinx-coroutines 的 CompletableDeferred 承载。
package io.dcloud.uts

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    internal val deferred = CompletableDeferred<T>()

    init {
        try {
            // Reject keeps only the reason's string, not the value.
            executor({ deferred.complete(it) }, { deferred.completeExceptionally(Exception(it?.toString())) })
        } catch (e: Throwable) {
            deferred.completeExceptionally(e)
        }
    }
}

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = deferred
