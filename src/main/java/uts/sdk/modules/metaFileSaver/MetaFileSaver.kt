/*
 * Saves a URL download, decoded Base64, or text as a file, either into a local download directory
 * or, when customDir holds a SAF tree URI, into a new document there plus a copy in the download
 * directory. saveFile checks the source, picks the kind of data and hands off to one of three
 * savers. Each saver builds the file name on the calling thread, then does all I/O on the "io"
 * dispatcher. There it gets a stream bundle from openOutputStream, writes the same bytes to every
 * stream in it and reports through success or fail. saveFileAsync turns this callback flow into a
 * promise.
 */
package uts.sdk.modules.metaFileSaver

import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.console
import io.dcloud.uts._uO
import io.dcloud.uts.compareTo
import io.dcloud.uts.plus
import io.dcloud.uts.includes
import io.dcloud.uts.lastIndexOf
import io.dcloud.uts.split
import io.dcloud.uts.substring
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.URL
import java.util.Base64

/**
 * 文件保存工具类
 * 支持从 HTTP 链接、Base64 字符串或文本内容保存文件到下载目录
 * 适用于 Android 平台
 */
@Suppress("UNCHECKED_CAST")
open class MetaFileSaver {
	companion object {
		/**
		 * 保存文件（主入口）
		 * 按 dataType（未指定时自动识别）区分数据源类型（HTTP 链接、Base64 或文本内容）并完成保存
		 * 保存路径优先级：
		 * 1. 如果指定了 customDir（SAF 目录 URI），则通过 SAF 保存到该目录，并在下载目录保留本地副本
		 * 2. 否则保存到下载目录（优先使用应用专属目录下的 download 子目录）
		 * 注意：应用专属目录无需存储权限，但卸载后文件会被删除
		 * @param options 保存选项
		 */
		open fun saveFile(options: FileSaveOptions) {
			// 有 complete 时，以在 success 或 fail 之后调用 complete 的选项保存
			val complete = options.complete
			if (complete != null) {
				// With complete given, the call repeats with success and fail wrapped so complete
				// runs after either with the same result; the rebuilt options do not pass
				// complete. returnBlobUrl is carried along, but none of the savers here read it.
				return saveFile(FileSaveOptions(options.source, options.fileName, options.suffix, options.dataType, options.returnBlobUrl, options.customDir,
					success = fun(result: UTSJSONObject) { options.success?.invoke(result); complete(result) },
					fail = fun(result: UTSJSONObject) { options.fail?.invoke(result); complete(result) }))
			}
			try {
				val dataStr = options.source.trim()
				// The check uses the trimmed source, so a source of only spaces fails before any
				// type detection.
				if (dataStr.length === 0) {
					val errorMsg = "source 不能为空"
					if (options.fail != null) {
						options.fail?.invoke(Response.fail(errorMsg))
					}
					return
				}

				// Detection and the url and base64 branches use the trimmed string, but the text
				// branch gets the original source, so leading and trailing whitespace is saved as
				// written.
				val dataType = options.dataType ?: FileUtil.detectDataType(dataStr)
				// Any other dataType, including one passed explicitly, falls to the else branch
				// and fails.
				when (dataType) {
					"url" -> downloadFromUrl(dataStr, options)
					"base64" -> downloadFromBase64(dataStr, options)
					"text" -> saveFromText(options.source, options)
					else -> {
						val errorMsg = "source 必须是有效的 HTTP 链接、Base64 字符串或文本内容"
						if (options.fail != null) {
							options.fail?.invoke(Response.fail(errorMsg))
						}
					}
				}
			} catch(e: Throwable) {
				// Only exceptions thrown on this thread land here; errors in the savers'
				// background work are reported by the savers themselves.
				if (options.fail != null) {
					options.fail?.invoke(Response.fail("保存文件失败: " + e.message))
				}
			}
		}

		/**
		 * 获取下载目录路径（IO 线程调用）
		 * 优先使用应用专属目录，返回绝对路径
		 */
		private fun getDownloadDir(): String {
			// Fallback order: the app's external files dir plus "download"; then the public
			// Downloads directory; then the cache dir plus "download" if that lookup throws; and a
			// fixed path when there is no context.
			val context = UTSAndroid.getAppContext()
			if (context != null) {
				// 优先使用应用外部存储目录下的 download 子目录
				val externalDir = context.getExternalFilesDir(null)
				if (externalDir != null && externalDir.exists()) {
					val downloadDir = File(externalDir, "download")
					if (!downloadDir.exists()) {
						downloadDir.mkdirs()
					}
					return downloadDir.absolutePath
				}

				// 回退到公共下载目录
				try {
					val publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
					if (publicDir != null && !publicDir.exists()) {
						publicDir.mkdirs()
					}
					return publicDir?.absolutePath ?: "/sdcard/Download"
				} catch (e: Throwable) {
					// 最终回退到内部缓存目录
					val cacheDir = context.getCacheDir()
					val downloadDir = File(cacheDir, "download")
					if (!downloadDir.exists()) {
						downloadDir.mkdirs()
					}
					return downloadDir.absolutePath
				}
			}
			return "/sdcard/Download"
		}

		/**
		 * 打开输出流（指定 customDir 时通过 SAF 写入）
		 * @param customDir 自定义目录字符串（SAF URI）
		 * @param fullFileName 完整文件名（含扩展名）
		 * @return UTSJSONObject { stream: OutputStream, filePath: String, openPath: String, localStream?: OutputStream } 或 null
		 */
		private fun openOutputStream(customDir: String?, fullFileName: String): UTSJSONObject? {
			// An empty customDir counts as absent and takes the plain download-directory branch.
			if (customDir != null && customDir.length > 0) {
				try {
					val context = UTSAndroid.getAppContext()
					// Every failure in this branch returns null instead of throwing, so callers
					// only report "无法创建输出流"; the console line keeps the cause of caught
					// exceptions.
					if (context == null) return null

					val treeUri = Uri.parse(customDir);
					val contentResolver = context.getContentResolver();
					// customDir must be a tree URI, because getTreeDocumentId throws otherwise.
					// The root document URI lets createDocument add a child to that directory.
					val dirUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));

					// 本地副本路径（需位于下载目录内）
					val localDownloadDir = `getDownloadDir`()
					val localPath = localDownloadDir + "/" + fullFileName;
					val localFile = File(localPath)
					// This check runs before the SAF document is created, so a name that escapes
					// the download directory fails without leaving an empty document behind.
					ensureInsideDir(localDownloadDir, localFile)

					// 从文件名提取 MIME 类型
					val dotIdx = fullFileName.lastIndexOf(".")
					// Example: "report.pdf" has its dot at index 6 and gives "pdf"; "note." (text
					// saved with an empty suffix) has its dot last and falls back to "bin".
					val fileExt = if (dotIdx >= 0 && dotIdx < fullFileName.length - 1) fullFileName.substring(dotIdx + 1) else "bin"
					val mimeType = FileUtil.getMimeType(fileExt)

					val fileUri = DocumentsContract.createDocument(contentResolver, dirUri, mimeType, fullFileName)
					if (fileUri == null) return null
					val stream = contentResolver.openOutputStream(fileUri)
					if (stream == null) return null

					// 在下载目录创建本地副本文件（用于 openPath）
					val parentDir = localFile.getParentFile()
					if (parentDir != null && !parentDir.exists()) {
						parentDir.mkdirs()
					}
					// The local copy opens after the SAF document exists. If it fails, the SAF
					// stream is closed and the new document deleted before the rethrow reaches the
					// outer catch.
					val localStream = try {
						FileOutputStream(localFile)
					} catch (e: Throwable) {
						// 本地副本无法创建：关闭并删除刚创建的 SAF 文档
						stream.close()
						DocumentsContract.deleteDocument(contentResolver, fileUri)
						throw e
					}

					return _uO(
						"stream" to stream,
						"filePath" to fileUri.toString(),
						"localStream" to localStream,
						"openPath" to localPath
					)
				} catch (e: Throwable) {
					console.log("打开自定义目录输出流失败: " + e.message);
					return null;
				}
			} else {
				// 保存到下载目录
				val downloadDir = `getDownloadDir`();
				val fullPath = downloadDir + "/" + fullFileName;
				val file = File(fullPath);
				// Unlike the SAF branch, a failure here throws to the caller instead of returning
				// null.
				ensureInsideDir(downloadDir, file)
				val parentDir = file.getParentFile();
				if (parentDir != null && !parentDir.exists()) {
					parentDir.mkdirs()
				}
				return _uO(
					"stream" to FileOutputStream(file),
					"filePath" to fullPath,
					"openPath" to fullPath
				)
			}
		}

		/**
		 * 确认文件位于指定目录内
		 * @param baseDir 目录路径
		 * @param file 目标文件
		 */
		private fun ensureInsideDir(baseDir: String, file: File) {
			val basePath = File(baseDir).canonicalPath
			val filePath = file.canonicalPath
			// Canonical paths resolve ".." and symlinks, and the added separator also rejects the
			// directory itself. Example: base /a/download with name "../x.txt" resolves to
			// /a/x.txt, which lacks the "/a/download/" prefix, so it throws.
			if (!filePath.startsWith(basePath + File.separator)) {
				throw IllegalArgumentException("文件名无效: " + file.name)
			}
		}

		/**
		 * 从 HTTP 链接下载并保存文件
		 * @param url 文件 URL
		 * @param options 保存选项
		 */
		private fun downloadFromUrl(url: String, options: FileSaveOptions) {
			try {
				// 确定文件后缀
				var finalSuffix = options.suffix
				if (finalSuffix === null) {
					finalSuffix = FileUtil.extractSuffixFromUrl(url)
				}
				// An empty suffix, whether given or extracted, becomes "bin".
				if (finalSuffix.length === 0) {
					finalSuffix = "bin"
				}

				// 确定文件名
				var fileNameWithoutSuffix = options.fileName
				if (fileNameWithoutSuffix === null) {
					fileNameWithoutSuffix = FileUtil.generateFileName()
				}
				val fullFileName = `fileNameWithoutSuffix` + "." + finalSuffix

				// 下载文件
				val ioDispatcher = UTSAndroid.getDispatcher("io")
				// Callbacks run on the io dispatcher's thread, not the caller's; the outer catch
				// only covers work before this dispatch.
				ioDispatcher.async(fun() {
					try {
						val connection = URL(url).openConnection();
						// The 10 s limit applies to connecting and again to each read; a timeout
						// is reported through fail.
						connection.setConnectTimeout(10000)
						connection.setReadTimeout(10000)

						val inputStream = connection.getInputStream()
						// The input stream is already open, so it is closed by hand when creating
						// the output throws or returns null.
						val outputInfo = try {
							`openOutputStream`(options.customDir, fullFileName)
						} catch (e: Throwable) {
							inputStream.close()
							throw e
						}
						if (outputInfo === null) {
							inputStream.close()
							if (options.fail !== null) {
								options.fail?.invoke(Response.fail("无法创建输出流"))
							}
							return
						}

						val outputStream = outputInfo["stream"] as OutputStream;
						val localStream = outputInfo["localStream"] as OutputStream?;
						val buffer = ByteArray(1024)
						// 出错时也关闭输入流、输出流与本地副本流
						inputStream.use { outputStream.use { localStream.use {
							// Copies in 1 KB chunks until read returns -1, writing each chunk to
							// the target and, for SAF saves, to the local copy.
							var bytesRead = inputStream.read(buffer)

							while (bytesRead != -1) {
								outputStream.write(`buffer`, 0, `bytesRead`)
								localStream?.write(`buffer`, 0, `bytesRead`)
								bytesRead = inputStream.read(buffer)
							}
						} } }

						// 调用成功回调
						val resultData = _uO(
							"filePath" to (outputInfo["filePath"] as String),
							"openPath" to (outputInfo["openPath"] as String),
							"fileName" to fullFileName,
							"suffix" to finalSuffix
						)
						val response = _uO(
							"code" to 200,
							"msg" to "文件下载成功",
							"data" to resultData
						)
						if (options.success !== null) {
							options.success?.invoke(response)
						}
					} catch (e: Throwable) {
						if (options.fail !== null) {
							options.fail?.invoke(Response.fail("从 URL 下载失败: " + e.message))
						}
					}
				}, null)
			} catch (e: Throwable) {
				if (options.fail !== null) {
					options.fail?.invoke(Response.fail("从 URL 下载失败: " + e.message))
				}
			}
		}

		/**
		 * 从 Base64 字符串保存文件
		 * @param base64Str Base64 字符串（可能包含 data URI 前缀）
		 * @param options 保存选项
		 */
		private fun downloadFromBase64(base64Str: String, options: FileSaveOptions) {
			try {
				// 去除 data URI 前缀，提取 Base64 数据
				var base64Data = base64Str

				if (base64Str.includes("base64,")) {
					val parts = base64Str.split("base64,")
					// Example: "data:image/png;base64,iVBO" becomes "iVBO"; a string without
					// "base64," is decoded as is.
					base64Data = parts[1] ?: base64Str
				}

				// 确定文件后缀
				var finalSuffix = options.suffix
				if (finalSuffix === null) {
					// Detection sees the original string with any data URI prefix still attached,
					// not base64Data.
					finalSuffix = FileUtil.detectTypeFromBase64(base64Str)
				}
				if (finalSuffix.length === 0) {
					finalSuffix = "bin"
				}

				// 确定文件名
				var fileNameWithoutSuffix = options.fileName
				if (fileNameWithoutSuffix === null) {
					fileNameWithoutSuffix = FileUtil.generateFileName()
				}
				val fullFileName = `fileNameWithoutSuffix` + "." + finalSuffix

				// 解码并保存
				val ioDispatcher = UTSAndroid.getDispatcher("io")
				ioDispatcher.async(fun() {
					try {
						// 使用 java.util.Base64 解码
						val decoder = Base64.getDecoder()
						// The basic decoder rejects characters outside the Base64 alphabet, such
						// as line breaks, and the exception goes to fail. Decoding happens before
						// any output is opened, so bad input creates no file.
						val fileData = decoder.decode(base64Data)

						val outputInfo = `openOutputStream`(options.customDir, fullFileName)
						if (outputInfo === null) {
							if (options.fail !== null) {
								options.fail?.invoke(Response.fail("无法创建输出流"))
							}
							return
						}

						val outputStream = outputInfo["stream"] as OutputStream;
						val localStream = outputInfo["localStream"] as OutputStream?;
						// 写入出错时也关闭输出流与本地副本流
						outputStream.use { localStream.use {
							outputStream.write(`fileData`)
							localStream?.write(`fileData`)
						} }
						// 调用成功回调
						val resultData = _uO(
							"filePath" to (outputInfo["filePath"] as String),
							"openPath" to (outputInfo["openPath"] as String),
							"fileName" to fullFileName,
							"suffix" to finalSuffix,
							"size" to fileData.size
						)
						val response = _uO(
							"code" to 200,
							"msg" to "文件保存成功",
							"data" to resultData
						)
						if (options.success !== null) {
							options.success?.invoke(response)
						}
					} catch (e: Throwable) {
						if (options.fail !== null) {
							options.fail?.invoke(Response.fail("从 Base64 保存失败: " + e.message))
						}
					}
				}, null)
			} catch (e: Throwable) {
				if (options.fail !== null) {
					options.fail?.invoke(Response.fail("从 Base64 保存失败: " + e.message))
				}
			}
		}

		/**
		 * 从文本内容保存文件
		 * @param text 文本内容
		 * @param options 保存选项
		 */
		private fun saveFromText(text: String, options: FileSaveOptions) {
			try {
				// 确定文件后缀（保存文本默认使用 txt）
				var finalSuffix = options.suffix
				if (finalSuffix === null) {
					// Unlike the other savers, an explicitly empty suffix is kept, giving a name
					// that ends in ".".
					finalSuffix = "txt"
				}

				// 确定文件名
				var fileNameWithoutSuffix = options.fileName
				if (fileNameWithoutSuffix === null) {
					fileNameWithoutSuffix = FileUtil.generateFileName()
				}
				val fullFileName = `fileNameWithoutSuffix` + "." + finalSuffix

				// 保存文本
				val ioDispatcher = UTSAndroid.getDispatcher("io")
				ioDispatcher.async(fun() {
					try {
						// Kotlin's toByteArray encodes as UTF-8 by default.
						val fileData = text.toByteArray()

						val outputInfo = `openOutputStream`(options.customDir, fullFileName)
						if (outputInfo === null) {
							if (options.fail !== null) {
								options.fail?.invoke(Response.fail("无法创建输出流"))
							}
							return
						}

						val outputStream = outputInfo["stream"] as OutputStream;
						val localStream = outputInfo["localStream"] as OutputStream?;
						// 写入出错时也关闭输出流与本地副本流
						outputStream.use { localStream.use {
							outputStream.write(`fileData`)
							localStream?.write(`fileData`)
						} }
						// 调用成功回调
						val resultData = _uO(
							"filePath" to (outputInfo["filePath"] as String),
							"openPath" to (outputInfo["openPath"] as String),
							"fileName" to fullFileName,
							"suffix" to finalSuffix,
							"size" to fileData.size
						)
						val response = _uO(
							"code" to 200,
							"msg" to "文件保存成功",
							"data" to resultData
						)
						if (options.success !== null) {
							options.success?.invoke(response)
						}
					} catch (e: Throwable) {
						if (options.fail !== null) {
							options.fail?.invoke(Response.fail("从文本保存失败: " + e.message))
						}
					}
				}, null)
			} catch (e: Throwable) {
				if (options.fail !== null) {
					options.fail?.invoke(Response.fail("从文本保存失败: " + e.message))
				}
			}
		}

		/**
		 * 保存文件（异步版本）
		 * @param options 保存选项
		 * @return Promise<UTSJSONObject> Promise 对象，成功时返回结果数据，失败时返回错误消息
		 */
		open fun saveFileAsync(options: FileSaveAsyncOptions): UTSPromise<UTSJSONObject> {
			// The promise settles through whichever of success or fail the save calls;
			// returnBlobUrl is not forwarded.
			return UTSPromise<UTSJSONObject>(fun(resolve: (UTSJSONObject) -> Unit, reject: (message: String?) -> Unit) {
				val saveOptions = FileSaveOptions(
					source = options.source,
					fileName = options.fileName,
					suffix = options.suffix,
					dataType = options.dataType,
					customDir = options.customDir,
					success = fun(result: UTSJSONObject) {
						resolve(result)
					},
					fail = fun(result: UTSJSONObject) {
						val message = result.getString("msg")
						// A fail result without a msg string rejects with a fixed message.
						reject(message ?: "保存文件失败")
					}
				)
				`saveFile`(saveOptions)
			})
		}
	}
}
