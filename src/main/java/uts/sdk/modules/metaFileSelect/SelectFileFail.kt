/*
 * Error payload taken by the fail callback of each typed options class here: a subject, a numeric
 * code and a message, all marked @JsonNotNull.
 */
package uts.sdk.modules.metaFileSelect

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SelectFileFail(
    errSubject: String,
    errCode: Number,
    errMsg: String
) : UTSObject() {
    @JsonNotNull
    var errSubject: String
    @JsonNotNull
    var errCode: Number
    @JsonNotNull
    var errMsg: String
    /**
     * All three values are required; none of the parameters has a default.
     */
    init {
        this.errSubject = errSubject
        this.errCode = errCode
        this.errMsg = errMsg
    }
}
