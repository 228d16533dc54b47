package uts.sdk.modules.metaFileSaver

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.toDeferred
import kotlinx.coroutines.Deferred

/**
 * 文件保存工具类（JS 兼容层）
 * 提供 callback 模式的 API
 * 同时提供 saveFileAsyncByJs 供异步模式使用
 */
@Suppress("UNCHECKED_CAST")
open class MetaFileSaverByJs : MetaFileSaver() {
	companion object {
		/**
		 * 保存文件（JS 兼容版本，callback 模式）
		 * 按 dataType（未指定时自动识别）区分数据源类型（HTTP 链接、Base64 或文本内容）并完成保存
		 * 保存路径优先级：
		 * 1. 如果指定了 customDir（SAF 目录 URI），则通过 SAF 保存到该目录
		 * 2. 否则保存到下载目录（绝对路径）
		 * @param options 保存选项
		 */
		open fun saveFileByJs(options: FileSaveOptionsJSONObject) {
			// complete is always passed non-null, so saveFile takes its complete-wrapping path.
			// Each wrapper calls the JS callback only when it is set.
			MetaFileSaver.saveFile(FileSaveOptions(
				source = options.source,
				fileName = options.fileName,
				suffix = options.suffix,
				dataType = options.dataType,
				returnBlobUrl = options.returnBlobUrl,
				customDir = options.customDir,
				success = fun(result: UTSJSONObject) {
					options.success?.invoke(result)
				},
				fail = fun(result: UTSJSONObject) {
					options.fail?.invoke(result)
				},
				complete = fun(result: UTSJSONObject) {
					options.complete?.invoke(result)
				}
			))
		}

		/**
		 * 保存文件（JS 兼容版本，异步 Deferred 模式）
		 * @param options 保存选项
		 * @return 文件保存结果
		 */
		open suspend fun saveFileAsyncByJs(options: FileSaveAsyncOptionsJSONObject): Deferred<UTSJSONObject> {
			// The promise is converted to a Deferred for coroutine callers. No complete callback
			// is involved.
			return MetaFileSaver.`saveFileAsync`(FileSaveAsyncOptions(
				source = options.source,
				fileName = options.fileName,
				suffix = options.suffix,
				dataType = options.dataType,
				returnBlobUrl = options.returnBlobUrl,
				customDir = options.customDir
			)).toDeferred()
		}
	}
}
