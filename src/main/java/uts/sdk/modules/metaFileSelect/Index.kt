/*
 * Offers Android permission checks, a system file picker and a folder picker, each reporting
 * through success/fail/complete callbacks on an options object. File selection runs selectFile,
 * then checkPermission, then requestPermission when needed, then openFilePicker. openFilePicker
 * parks the options in currentSelectOptions, registers an activity-result listener and starts the
 * picker. The picker result reaches handleFileSelectResult, which copies each picked file in the
 * background through processUri and copyUriToPrivateFile. Folder selection follows the same
 * pattern through currentDirectoryOptions and handleDirectorySelectResult, and the *ByJs functions
 * wrap JSON options into the typed options before delegating.
 */
package uts.sdk.modules.metaFileSelect

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import androidx.core.content.ContextCompat
import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString
import java.io.File
import java.io.FileOutputStream

// ===== 常量 =====
val UniErrorSubject = "meta-file-select"

// ===== 当前操作的回调引用 =====
var currentSelectOptions: SelectFileOptions? = null
/**
 * Each global slot holds one pending request of its kind, so starting a second selection before
 * the first result arrives replaces the callbacks the result handler will use.
 */
var currentDirectoryOptions: SelectDirectoryOptions? = null

// 请求码常量
val REQUEST_CODE_SELECT_FILE = 1002
/**
 * The activity-result listeners use these codes to tell which result they are receiving, so the
 * two values must differ.
 */
val REQUEST_CODE_SELECT_DIRECTORY = 1003

// ===== 错误码与错误消息映射 =====
val SelectFileErrors = Map<Number, String>(
    _uA(
        _uA(9010001, "用户取消选择"),
        _uA(9010002, "权限被拒绝"),
        _uA(9010003, "系统错误"),
        _uA(9010004, "文件读取失败")
    )
)

// ===== 工具方法 =====
fun createSelectFileError(errCode: Number): SelectFileFail {
    // A code missing from SelectFileErrors gets an empty message rather than failing, e.g. 9010005
    // yields message "".
    val message = SelectFileErrors.get(errCode) ?: ""
    return SelectFileFail(UniErrorSubject, errCode, message)
}

// ===== 权限检查 =====
val checkPermission = fun(options: CheckPermissionOptions) {
    // Every public entry point starts with this lookup, and a null activity is reported as 9010003
    // through fail then complete.
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val errorRes = createSelectFileError(9010003)
        options.fail?.invoke(errorRes)
        options.complete?.invoke(errorRes)
        return
    }

    // On API 29 and above the result is always granted, so the READ_EXTERNAL_STORAGE check runs
    // only on API 23–28; e.g. on API 28 it depends on the runtime grant.
    val granted = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            // Android 13+ 无需存储权限
            true
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
            // Android 10+ 使用分区存储，无需检查存储权限
            true
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
            ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
        else -> {
            // Android 6 以下默认已授权
            true
        }
    }

    // The message follows the same API-level bands as granted, so the two always describe the same
    // branch.
    val result = CheckPermissionResult(
        granted = granted,
        message = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            "Android 13+ 无需存储权限"
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            "Android 10+ 使用分区存储"
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (granted) "已授权存储权限" else "未授权存储权限"
        } else {
            "Android 6 以下默认已授权"
        }
    )
    // checkPermission never calls fail once an activity exists; a denied permission is still
    // delivered to success with granted = false.
    options.success?.invoke(result)
    options.complete?.invoke(result)
}

// ===== 请求权限 =====
val requestPermission = fun(options: RequestPermissionOptions) {
    // The version bands match checkPermission: API 29+ and below API 23 succeed immediately, and
    // only API 23–28 can reach the system dialog.
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val errorRes = createSelectFileError(9010003)
        options.fail?.invoke(errorRes)
        options.complete?.invoke(errorRes)
        return
    }

    // Android 10+ 使用分区存储，无需请求权限
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val result = RequestPermissionResult(granted = true, message = "无需请求权限")
        options.success?.invoke(result)
        options.complete?.invoke(result)
        return
    }

    // Android 6-9 使用运行时权限
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // An existing grant skips the dialog and succeeds at once.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            val result = RequestPermissionResult(granted = true, message = "已授权")
            options.success?.invoke(result)
            options.complete?.invoke(result)
        } else {
            // 使用现有的请求权限方法
            val permissions = _uA(Manifest.permission.READ_EXTERNAL_STORAGE)
            // The first lambda receives the grant outcome and the second receives a denial; both
            // end by calling complete.
            UTSAndroid.requestSystemPermission(activity, permissions, { allRight, grantedList ->
                val message = if (allRight) "权限授予成功" else "权限被拒绝"
                val result = RequestPermissionResult(granted = allRight, message = message)
                if (allRight) {
                    options.success?.invoke(result)
                } else {
                    // A refusal goes to fail as a 9010002 error, while complete gets the
                    // RequestPermissionResult with granted = false rather than the error.
                    val errorRes = createSelectFileError(9010002)
                    options.fail?.invoke(errorRes)
                }
                options.complete?.invoke(result)
            }, { doNotAskAgain, grantedList ->
                val errorRes = createSelectFileError(9010002)
                // In the denial path, fail receives the error and complete receives a separate
                // result object with granted = false.
                options.fail?.invoke(errorRes)
                val result = RequestPermissionResult(granted = false, message = "权限被拒绝")
                options.complete?.invoke(result)
            })
        }
    } else {
        // Android 6 以下无需请求权限
        val result = RequestPermissionResult(granted = true, message = "默认已授权")
        // Below API 23, permissions are granted at install time, so no request is made.
        options.success?.invoke(result)
        options.complete?.invoke(result)
    }
}

// ===== 文件选择 =====
val selectFile = fun(options: SelectFileOptions) {
    // selectFile needs the activity up front, both for the permission calls and for launching the
    // picker.
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val errorRes = createSelectFileError(9010003)
        options.fail?.invoke(errorRes)
        options.complete?.invoke(errorRes)
        return
    }

    // 检查权限后打开文件选择器
    val checkOptions = CheckPermissionOptions(
        success = fun(result) {
            // checkPermission calls this synchronously; on API 29+ granted is always true, so the
            // picker opens without any request.
            if (result.granted) {
                openFilePicker(activity, options)
            } else {
                // 请求权限后再打开
                val requestOptions = RequestPermissionOptions(
                    success = fun(requestResult) {
                        // When requestPermission's success reports granted = false, it is still
                        // turned into a 9010002 failure here.
                        if (requestResult.granted) {
                            openFilePicker(activity, options)
                        } else {
                            val errorRes = createSelectFileError(9010002)
                            options.fail?.invoke(errorRes)
                            options.complete?.invoke(errorRes)
                        }
                    },
                    fail = fun(error) {
                        options.fail?.invoke(error)
                        options.complete?.invoke(error)
                    }
                )
                // A denial inside requestPermission arrives through the fail lambda above, which
                // forwards the error unchanged.
                requestPermission(requestOptions)
            }
        },
        fail = fun(error) {
            options.fail?.invoke(error)
            options.complete?.invoke(error)
        }
    )
    // The chain starts here; openFilePicker runs only after one of the success paths reports a
    // grant.
    checkPermission(checkOptions)
}

// 打开文件选择器
fun openFilePicker(activity: Activity, options: SelectFileOptions) {
    // 保存当前操作的回调
    currentSelectOptions = options

    // 创建 Intent
    val intent = Intent(Intent.ACTION_GET_CONTENT)
    // CATEGORY_OPENABLE limits results to items that can be opened as streams, which
    // copyUriToPrivateFile relies on.
    intent.addCategory(Intent.CATEGORY_OPENABLE)

    // 设置文件类型
    val fileType = options.type
    // A null or empty type list means any MIME type.
    if (fileType != null && fileType.length > 0) {
        if (numberEquals(fileType.length, 1)) {
            intent.type = fileType[0]
        } else {
            intent.type = "*/*"
            val mimeTypes = fileType.toTypedArray()
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        }
    } else {
        intent.type = "*/*"
    }

    // 设置是否多选
    val multiple = options.multiple ?: false
    // Without this extra the picker returns one item in data.data; with it, multiple items come
    // back in clipData.
    if (multiple) {
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    }

    // 启动文件选择器
    try {
        // 设置回调监听器
        UTSAndroid.onAppActivityResult { requestCode, resultCode, data ->
            if (requestCode == REQUEST_CODE_SELECT_FILE) {
                // The result is routed by request code, so results for other requests are ignored
                // here.
                handleFileSelectResult(resultCode, data)
            }
        }
        // The listener is registered before launching so the result cannot arrive without a
        // handler; a launch exception becomes 9010003.
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_FILE)
    } catch (e: Exception) {
        val errorRes = createSelectFileError(9010003)
        options.fail?.invoke(errorRes)
        options.complete?.invoke(errorRes)
    }
}

// 处理文件选择结果
fun handleFileSelectResult(resultCode: Int, data: Intent?) {
    // A missing slot means no pending selection, so a stray result is dropped silently.
    val options = currentSelectOptions
    if (options == null) {
        return
    }

    // A cancelled picker comes back with a non-OK code or no data, and both cases are reported as
    // 9010001.
    if (resultCode != Activity.RESULT_OK || data == null) {
        // 用户取消选择或出错
        val errorRes = createSelectFileError(9010001)
        options.fail?.invoke(errorRes)
        options.complete?.invoke(errorRes)
        currentSelectOptions = null
        return
    }

    // 获取当前的 Activity
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val errorRes = createSelectFileError(9010003)
        options.fail?.invoke(errorRes)
        options.complete?.invoke(errorRes)
        currentSelectOptions = null
        return
    }

    // These four arrays stay index-aligned: processUri pushes one entry to each for every URI.
    val filePaths = UTSArray<String>()
    val fileNames = UTSArray<String>()
    val fileSizes = UTSArray<Number>()
    val fileTypes = UTSArray<String>()

    // 在后台线程复制文件（大文件不阻塞主线程），完成后回调
    UTSAndroid.getDispatcher("io").async(fun() {
        // The callbacks run inside this background task, so the caller gets its result after
        // handleFileSelectResult has already returned.
        try {
            // 支持多选
            val clipData = data.clipData
            // clipData is filled for multi-select results; otherwise the single URI is in
            // data.data.
            if (clipData != null) {
                // 多文件选择
                for (i in 0 until clipData.itemCount) {
                    val uri = clipData.getItemAt(i).uri
                    // A null item URI throws here, and the catch turns the whole selection into
                    // 9010004, discarding entries already copied.
                    processUri(activity, uri!!, filePaths, fileNames, fileSizes, fileTypes)
                }
            } else {
                // 单文件选择
                val uri = data.data
                if (uri != null) {
                    processUri(activity, uri, filePaths, fileNames, fileSizes, fileTypes)
                }
            }

            // Any processed URI always yields a path, so this is empty only when data carried no
            // URI at all.
            if (filePaths.length > 0) {
                val successRes = SelectFileResult(
                    filePaths = filePaths,
                    fileNames = fileNames,
                    fileSizes = fileSizes,
                    fileTypes = fileTypes
                )
                options.success?.invoke(successRes)
                options.complete?.invoke(successRes)
            } else {
                val errorRes = createSelectFileError(9010004)
                options.fail?.invoke(errorRes)
                options.complete?.invoke(errorRes)
            }
        } catch (e: Exception) {
            val errorRes = createSelectFileError(9010004)
            options.fail?.invoke(errorRes)
            options.complete?.invoke(errorRes)
        }
    }, null)

    // Clearing the global slot is safe before the task finishes, because the task uses the local
    // options captured above.
    currentSelectOptions = null
}

// 选择文件夹
val chooseDirectory = fun(options: SelectDirectoryOptions) {
    // The activity is captured by the listener below and later passed to
    // handleDirectorySelectResult for the permission grant.
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val errorRes = createSelectFileError(9010003)
        options.fail?.invoke(errorRes)
        options.complete?.invoke(errorRes)
        return
    }

    // 保存当前操作的回调
    currentDirectoryOptions = options

    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
    // These flags ask the picker to grant read, write and persistable access to the chosen tree.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)

    try {
        // 设置回调监听器
        UTSAndroid.onAppActivityResult { requestCode, resultCode, data ->
            if (requestCode == REQUEST_CODE_SELECT_FILE) {
                handleFileSelectResult(resultCode, data)
            }
            // This listener serves both request codes, so a file result arriving through it is
            // also routed to handleFileSelectResult.
            if (requestCode == REQUEST_CODE_SELECT_DIRECTORY) {
                handleDirectorySelectResult(activity, resultCode, data)
            }
        }
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_DIRECTORY)
    } catch (e: Exception) {
        val errorRes = createSelectFileError(9010003)
        options.fail?.invoke(errorRes)
        options.complete?.invoke(errorRes)
        currentDirectoryOptions = null
    }
}

// 处理文件夹选择结果
fun handleDirectorySelectResult(activity: Activity, resultCode: Int, data: Intent?) {
    // Like the file handler, this returns without callbacks if no folder request is pending.
    val options = currentDirectoryOptions
    if (options == null) {
        return
    }

    if (resultCode != Activity.RESULT_OK || data == null) {
        val errorRes = createSelectFileError(9010001)
        options.fail?.invoke(errorRes)
        options.complete?.invoke(errorRes)
        currentDirectoryOptions = null
        return
    }

    try {
        val uri = data.data
        if (uri == null) {
            val errorRes = createSelectFileError(9010004)
            options.fail?.invoke(errorRes)
            options.complete?.invoke(errorRes)
            currentDirectoryOptions = null
            return
        }

        // 获取持久权限
        val takeFlags = data.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Only read and write bits taken from the returned intent are persisted; this keeps the
        // tree URI usable after restarts, and a SecurityException lands in the catch as 9010004.
        activity.contentResolver.takePersistableUriPermission(uri, takeFlags)

        // 使用 URI 字符串作为路径
        val path = uri.toString()
        // The name falls back to an empty string when the URI has no path segments.
        val name = uri.lastPathSegment ?: ""

        // directoryUri is the content URI string, not a file-system path.
        val successRes = SelectDirectoryResult(directoryUri = path, directoryName = name)
        options.success?.invoke(successRes)
        options.complete?.invoke(successRes)
    } catch (e: Exception) {
        val errorRes = createSelectFileError(9010004)
        options.fail?.invoke(errorRes)
        options.complete?.invoke(errorRes)
    }

    // The slot is cleared on both the success path and the exception path.
    currentDirectoryOptions = null
}

// ===== 辅助方法 =====
/**
 * 处理单个 URI
 */
fun processUri(
    activity: Activity,
    uri: Uri,
    filePaths: UTSArray<String>,
    fileNames: UTSArray<String>,
    fileSizes: UTSArray<Number>,
    fileTypes: UTSArray<String>
) {
    // processUri always appends exactly one entry to each array, even when the metadata query or
    // the copy fails.
    val contentResolver = activity.contentResolver
    // An unknown MIME type is recorded as an empty string.
    val fileType = contentResolver.getType(uri) ?: ""

    // 获取文件信息
    var fileName = ""
    // The defaults remain when the provider lacks DISPLAY_NAME or SIZE columns: empty name and
    // size 0.
    var fileSize: Long = 0
    var cursor: Cursor? = null
    try {
        cursor = contentResolver.query(uri, null, null, null, null)
        // Only the first row is read; a query that returns no rows leaves the defaults in place.
        if (cursor != null && cursor.moveToFirst()) {
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (nameIndex >= 0) {
                fileName = cursor.getString(nameIndex) ?: ""
            }
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (sizeIndex >= 0) {
                fileSize = cursor.getLong(sizeIndex)
            }
        }
    } catch (e: Exception) {
        // 忽略查询错误
    } finally {
        cursor?.close()
    }

    // 复制文件到应用私有目录（同一次选择中已有同名文件时加序号，不覆盖前一个的副本）
    val copyName = if (fileName.length > 0 && fileNames.includes(fileName)) "${fileNames.length}_$fileName" else fileName
    // Example: with "a.pdf" already at index 0 and one name pushed, a second "a.pdf" is copied as
    // "1_a.pdf", while fileNames still records "a.pdf".
    val privatePath = copyUriToPrivateFile(activity, uri, copyName)
    // If the copy fails, the content URI string is used as the path instead, so callers may
    // receive either form.
    val path = if (privatePath.length > 0) privatePath else uri.toString()

    // The index of each push matches the file's position across all four result arrays.
    filePaths.push(path)
    fileNames.push(fileName)
    fileSizes.push(fileSize)
    fileTypes.push(fileType)
}

// 复制 URI 内容到应用私有目录
fun copyUriToPrivateFile(activity: Activity, uri: Uri, fileName: String): String {
    // Every failure, including an unreadable stream or an I/O error, returns an empty string,
    // which processUri treats as a request to fall back to the URI.
    try {
        val inputStream = activity.contentResolver.openInputStream(uri)
        // The resolver can return a null stream, which is treated like any other failure.
        if (inputStream == null) {
            return ""
        }

        // 获取应用外部文件目录，不可用时使用缓存目录
        val baseDir = activity.getExternalFilesDir(null) ?: activity.cacheDir
        // All copies share the selected_files folder, and mkdirs creates any missing parents.
        val outputDir = File(baseDir, "selected_files")
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }

        // 创建输出文件（只取文件名部分，避免路径穿越）
        val safeFileName = if (fileName.length > 0) File(fileName).name else "selected_${Date.now().toString(10)}"
        // FileOutputStream truncates an existing file of the same name, so a later selection with
        // the same name replaces the earlier copy.
        val outputFile = File(outputDir, safeFileName)

        // 复制文件（出错时也关闭输入流与输出流）
        inputStream.use {
            // Nested use blocks close the output stream first and the input stream second, even
            // when a read or write throws.
            FileOutputStream(outputFile).use { outputStream ->
                val buffer = ByteArray(4096)
                var bytesRead: Int
                // read returns -1 at end of stream; only the bytesRead bytes of each 4096-byte
                // chunk are written.
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
            }
        }

        // The absolute path points inside app-specific storage, either external files or the
        // cache.
        return outputFile.absolutePath
    } catch (e: Exception) {
        // Returning an empty string keeps exceptions from reaching processUri.
        return ""
    }
}

// ===== 原生实现导出方法（用于 JS 端调用）=====
fun checkPermissionByJs(options: CheckPermissionOptionsJSONObject) {
    // Each JSON callback is forwarded unchanged, so callers from JS see the same results and
    // errors as native callers.
    val checkOptions = CheckPermissionOptions(
        success = { result -> options.success?.invoke(result) },
        fail = { error -> options.fail?.invoke(error) },
        complete = { res -> options.complete?.invoke(res) }
    )
    checkPermission(checkOptions)
}

/**
 * This uses the same forwarding pattern as checkPermissionByJs, but targets requestPermission.
 */
fun requestPermissionByJs(options: RequestPermissionOptionsJSONObject) {
    val requestOptions = RequestPermissionOptions(
        success = { result -> options.success?.invoke(result) },
        fail = { error -> options.fail?.invoke(error) },
        complete = { res -> options.complete?.invoke(res) }
    )
    requestPermission(requestOptions)
}

/**
 * type and multiple are copied as they are, so a missing value keeps the defaults: any MIME type
 * and single selection.
 */
fun selectFileByJs(options: SelectFileOptionsJSONObject) {
    val selectOptions = SelectFileOptions(
        type = options.type,
        multiple = options.multiple,
        success = { result -> options.success?.invoke(result) },
        fail = { error -> options.fail?.invoke(error) },
        complete = { res -> options.complete?.invoke(res) }
    )
    selectFile(selectOptions)
}

/**
 * This wraps only callbacks, since folder selection takes no other options.
 */
fun chooseDirectoryByJs(options: SelectDirectoryOptionsJSONObject) {
    val directoryOptions = SelectDirectoryOptions(
        success = { result -> options.success?.invoke(result) },
        fail = { error -> options.fail?.invoke(error) },
        complete = { res -> options.complete?.invoke(res) }
    )
    chooseDirectory(directoryOptions)
}
