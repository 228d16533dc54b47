/*
 * Holds one filter entry: required key and op strings, plus an untyped value that defaults to
 * null.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DBWhereCondition (
    @JsonNotNull
    open var key: String,
    @JsonNotNull
    open var op: String,
    open var value: Any? = null
) : UTSObject()
