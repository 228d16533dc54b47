/*
 * JSON-object form of the restore options, holding the database name and source path.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSJSONObject

open class DBRestoreFileAsyncOptionsJSONObject : UTSJSONObject() {
    lateinit var databaseName: String
    lateinit var sourcePath: String
}
