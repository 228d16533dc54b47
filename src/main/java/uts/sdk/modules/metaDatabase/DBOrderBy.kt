package uts.sdk.modules.metaDatabase

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 排序配置
 */
open class DBOrderBy (
    @JsonNotNull open var field: String,
    open var order: String? = null,
) : UTSObject()
