/*
 * Sorts and names the data strings that get saved. detectDataType sorts a source into url, base64
 * or text with the help of isHttpUrl and isBase64. detectTypeFromBase64 guesses a file suffix from
 * the start of base64 content, and extractSuffixFromUrl reads one from a URL. getMimeType maps a
 * suffix to a MIME type, and generateFileName builds a default name. The functions live on the
 * companion object, keep no shared state and need no call order.
 */
package uts.sdk.modules.metaFileSaver

import io.dcloud.uts.Date
import io.dcloud.uts.Math
import io.dcloud.uts.UTSRegExp
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.includes
import io.dcloud.uts.minus
import io.dcloud.uts.split
import io.dcloud.uts.substring
import io.dcloud.uts.times
import io.dcloud.uts.toLowerCase
import io.dcloud.uts.toString

/**
 * 文件工具类
 */
open class FileUtil {
    companion object {
        /**
         * Decides base64 by shape only: it strips any Data URI prefix, checks the length and tests
         * the characters at both ends. The content is never decoded.
         */
        open fun isBase64(str: String): Boolean {
            if (str.length == 0) {
                return false
            }
            var base64 = str
            // 检查是否包含 data:xxx;base64, 前缀
            if (base64.includes("base64,")) {
                // Only the text after the first "base64," is kept. Anything after a second marker
                // is dropped.
                val parts = base64.split("base64,")
                val second = parts[1]
                if (second != null) {
                    base64 = second
                }
            }
            val mod = base64.length % 4
            if (mod != 0) {
                // 没有 data:...;base64, 前缀时，长度不是 4 的倍数的按文本处理（如只含字母数字的单词），不补 '='
                if (!str.includes("base64,")) {
                    return false
                }
                // Prefixed input is padded up to a multiple of four. For example,
                // "data:x;base64,abcde" leaves "abcde" (length 5, mod 1), which gets three '='
                // signs and becomes "abcde===".
                val needed = 4 - mod
                var i = 0
                while (i < needed) {
                    base64 = base64 + "="
                    i++
                }
            }
            // Only the first 1000 and last 100 characters are tested, so invalid characters in the
            // middle of a long string go unnoticed.
            val headLimit = 1000
            val headEnd = if (base64.length <= headLimit) base64.length else headLimit
            val head = base64.substring(0, headEnd)
            val tailLimit = 100
            val tailStart = if (base64.length > tailLimit) (base64.length - tailLimit) else 0
            val tail = base64.substring(tailStart)
            // Base64 通常只包含 A-Z, a-z, 0-9, +, /, = 等字符
            val base64Regex = UTSRegExp("^[A-Za-z0-9+/=]+$", "")
            val headValid = base64Regex.test(head)
            val tailValid = base64Regex.test(tail)
            return headValid && tailValid
        }
        open fun isHttpUrl(str: String): Boolean {
            return str.startsWith("http://") || str.startsWith("https://")
        }
        /**
         * The checks run in a fixed order: http(s) prefix, then blob:, then base64. Anything that
         * fails all three is treated as text.
         */
        open fun detectDataType(str: String): String {
            if (isHttpUrl(str)) {
                return "url"
            }
            if (str.startsWith("blob:")) {
                // blob URL 暂时作为 text 处理（需要特殊处理）
                return "text"
            }
            if (isBase64(str)) {
                return "base64"
            }
            return "text"
        }
        /**
         * Compares the start of the payload with the base64 signatures of known formats and
         * returns "bin" when none matches.
         */
        open fun detectTypeFromBase64(base64Str: String): String {
            var base64 = base64Str
            // 处理 Data URI 格式
            if (base64.includes("base64,")) {
                val parts = base64.split("base64,")
                val second = parts[1]
                if (second != null) {
                    base64 = second
                }
            }
            // All the signatures checked below are shorter than these twelve characters.
            val prefixLen = 12
            val prefix = base64.substring(0, prefixLen)
            // PNG 文件头
            if (prefix.startsWith("iVBORw0KGgo")) {
                return "png"
            }
            // JPEG 文件头
            if (prefix.startsWith("/9j/")) {
                return "jpg"
            }
            // BMP 文件头
            if (prefix.startsWith("Qk0")) {
                return "bmp"
            }
            // GIF 文件头
            if (prefix.startsWith("R0lGODlh")) {
                return "gif"
            }
            // PDF 文件头
            if (prefix.startsWith("JVBERi0")) {
                return "pdf"
            }
            // 默认返回二进制类型
            return "bin"
        }
        open fun extractSuffixFromUrl(url: String): String {
            try {
                // 移除查询参数和hash
                val withoutQuery = url.split("?")[0].split("#")[0]
                // 获取最后一个点之后的内容
                val parts = withoutQuery.split(".")
                if (parts.length > 1) {
                    val potentialSuffix = parts[parts.length - 1].toLowerCase()
                    // 验证后缀是否合法（字母数字组合，长度合理）
                    val validSuffixRegex = UTSRegExp("^[a-z0-9]+$", "")
                    if (validSuffixRegex.test(potentialSuffix) && potentialSuffix.length <= 10) {
                        return potentialSuffix
                    }
                }
            } catch (e: Throwable) {
                console.log("提取 URL 后缀失败: " + e.message)
            }
            return ""
        }
        open fun generateFileName(): String {
            val timestamp = Date.now()
            // Math.random() is in [0, 1), so the random part is a whole number from 0 to 9999. Two
            // calls in the same millisecond can still return the same name.
            val random = Math.floor(Math.random() * 10000)
            return "file_" + timestamp.toString(10) + "_" + random.toString(10)
        }
        open fun getMimeType(suffix: String): String {
            var mimeType = "application/octet-stream" // 默认二进制类型
            val lowerSuffix = suffix.toLowerCase()
            // Matching is case-insensitive, because "PNG" is lowered first. Both "jpg" and "jpeg"
            // map to image/jpeg, and any unknown or empty suffix falls back to
            // application/octet-stream.
            when (lowerSuffix) {
                "png" -> {
                    mimeType = "image/png"
                }
                "jpg", "jpeg" -> {
                    mimeType = "image/jpeg"
                }
                "gif" -> {
                    mimeType = "image/gif"
                }
                "bmp" -> {
                    mimeType = "image/bmp"
                }
                "webp" -> {
                    mimeType = "image/webp"
                }
                "svg" -> {
                    mimeType = "image/svg+xml"
                }
                "pdf" -> {
                    mimeType = "application/pdf"
                }
                "txt" -> {
                    mimeType = "text/plain"
                }
                "json" -> {
                    mimeType = "application/json"
                }
                "xml" -> {
                    mimeType = "application/xml"
                }
                "zip" -> {
                    mimeType = "application/zip"
                }
                "mp3" -> {
                    mimeType = "audio/mpeg"
                }
                "mp4" -> {
                    mimeType = "video/mp4"
                }
                "webm" -> {
                    mimeType = "video/webm"
                }
                else -> {
                    mimeType = "application/octet-stream"
                }
            }
            return mimeType
        }
    }
}
