/*
 * Adapts an optional lambda to ValueCallback<String> for evaluateJavascript results; a null lambda
 * ignores the value.
 */
package uts.sdk.modules.metaWebview

import android.webkit.ValueCallback

/** ValueCallback<String> 适配（evaluateJavascript 取返回值） */
class MWJsCallback(private val cb: ((String?) -> Unit)?) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        cb?.invoke(value)
    }
}
