/*
 * Builds uniform reply objects: success gives code 200, a msg defaulting to "success" and optional
 * data; fail gives code 44 and msg, without data.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

open class Response {
    companion object{
        fun success(data:Any? = null, msg:String = "success"): UTSJSONObject {
            return _uO(
                "code" to 200,
                "msg" to msg,
                "data" to data
            )
        }
        
        fun fail(msg:String): UTSJSONObject {
            return _uO(
                "code" to 44,
                "msg" to msg
            )
        }
    }
}
