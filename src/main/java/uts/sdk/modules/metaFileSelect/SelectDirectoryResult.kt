/*
 * Result of a directory selection: the chosen directory's URI and its name, both marked
 * @JsonNotNull.
 */
package uts.sdk.modules.metaFileSelect

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SelectDirectoryResult(
    directoryUri: String,
    directoryName: String
) : UTSObject() {
    @JsonNotNull
    var directoryUri: String
    @JsonNotNull
    var directoryName: String
    /**
     * Both arguments are required, since neither parameter has a default.
     */
    init {
        this.directoryUri = directoryUri
        this.directoryName = directoryName
    }
}
