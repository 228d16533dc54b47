/*
 * Result of a file selection as four arrays of paths, names, sizes and types, each marked
 * @JsonNotNull.
 */
package uts.sdk.modules.metaFileSelect

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class SelectFileResult(
    filePaths: UTSArray<String>,
    fileNames: UTSArray<String>,
    fileSizes: UTSArray<Number>,
    fileTypes: UTSArray<String>
) : UTSObject() {
    @JsonNotNull
    var filePaths: UTSArray<String>
    @JsonNotNull
    var fileNames: UTSArray<String>
    @JsonNotNull
    var fileSizes: UTSArray<Number>
    @JsonNotNull
    var fileTypes: UTSArray<String>
    /**
     * Stores the given array references as they are, without copying them or checking that their
     * lengths match.
     */
    init {
        this.filePaths = filePaths
        this.fileNames = fileNames
        this.fileSizes = fileSizes
        this.fileTypes = fileTypes
    }
}
