package uts.sdk.modules.metaDatabase

/**
 * 字段在 JS 中的名称
 */
@Target(AnnotationTarget.PROPERTY)
annotation class JsName(val name: String)
