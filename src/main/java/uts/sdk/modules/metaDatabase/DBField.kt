package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSObject

/**
 * 表字段定义
 */
open class DBField (
    open var name: String? = null,
    open var type: String? = null,
    open var primaryKey: Boolean? = null,
    open var autoIncrement: Boolean? = null,
    open var notNull: Boolean? = null,
    open var unique: Boolean? = null,
    open var defaultValue: Any? = null,
    open var maxLength: Number? = null,
) : UTSObject()
