// 替身（stand-in）：uni-app 运行时 UTSAndroid.getDispatcher 返回的任务分发器；代码只取 "io"，
// async 把任务交给后台（IO）线程执行。
package io.dcloud.uts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class Dispatcher internal constructor() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 在分发器的线程上执行任务，param 交给任务 */
    fun async(task: (param: Any?) -> Unit, param: Any?) {
        scope.launch { task(param) }
    }

    /** 不取参数的任务 */
    fun async(task: () -> Unit, param: Any?) {
        scope.launch { task() }
    }
}
