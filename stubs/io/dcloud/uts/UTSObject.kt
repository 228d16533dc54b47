// 替身（stand-in）：uni-app 运行时 io.dcloud.uts 的 UTSObject，插件选项类的基类。
package io.dcloud.uts

open class UTSObject

/** 标记 JSON 转换时不可为空的字段 */
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull
