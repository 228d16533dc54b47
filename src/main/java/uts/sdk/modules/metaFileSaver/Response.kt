/*
 * Builds the code/msg/data objects passed to callbacks: success uses code 200, and fail defaults
 * to code 44 with null data.
 */
package uts.sdk.modules.metaFileSaver

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

/**
 * 标准响应
 */
open class Response {
	companion object {
		/**
		 * 成功响应
		 */
		fun success(data: Any? = null, msg: String = "成功"): UTSJSONObject {
			return _uO(
				"code" to 200,
				"msg" to msg,
				"data" to data
			)
		}

		/**
		 * 错误响应
		 */
		fun fail(msg: String = "失败", code: Number = 44): UTSJSONObject {
			return _uO(
				"code" to code,
				"msg" to msg,
				"data" to null
			)
		}
	}
}
