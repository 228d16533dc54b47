/*
 * Stateless static helpers for the plugin: they format byte sizes, cut a URL down to its last two
 * host labels, make MD5 hex digests, build timestamped random file names, check and create paths,
 * map data-URI prefixes to file extensions, URL-decode text, and validate and parse "#RRGGBB"
 * colours. getRootDomain, getMD5 and decodeURLString catch their checked exception, print it and
 * return null.
 */
package com.dorlavex.plugin;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Utils {

    // 格式化文件大小
    public static String formatFileSize(long size) {
        // Zero and negative sizes return early, which also keeps Math.log10 away from zero and
        // negative input.
        if (size <= 0) return "0B";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The unit index is the floor of the base-1024 logarithm; e.g. 1536 gives about 1.06, so
        // index 1 and 1536 / 1024 = "1.5 KB". Sizes of 1024^5 bytes or more give index 5, which
        // lies past the end of units.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The default locale is used for formatting, so the decimal separator may be a comma.
        return String.format(Locale.getDefault(),"%.1f %s", size / Math.pow(1024, digitGroups), units[digitGroups]);
    }

    // 获取域名
    public static String getRootDomain(String url) {
        try {
            // A malformed URL throws URISyntaxException, caught below to return null; a URI with
            // no host, such as a relative path, gives a null domain that is returned as is.
            URI uri = new URI(url);
            String domain = uri.getHost();
            if (domain != null) {
                String[] parts = domain.split("\\.");
                if (parts.length > 1) {
                    // Keeps only the last two dot-separated labels, e.g. "a.b.c" becomes "b.c"; a
                    // host with a single label is returned unchanged.
                    domain = parts[parts.length - 2] + "." + parts[parts.length - 1];
                }
            }
            return domain;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 计算MD5
    public static String getMD5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes as whatever
            // bytes that charset produces; null content throws a NullPointerException.
            byte[] digests = digest.digest(content.getBytes());
            StringBuilder str = new StringBuilder();
            for (byte b : digests) {
                // Masking with 0xFF turns a signed byte into 0–255 so negative bytes print as two
                // hex digits; single digits get a leading zero, giving 32 characters for the
                // 16-byte digest.
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() == 1) str.append('0');
                str.append(temp);
            }
            return str.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 判断字符串是否为空(null/空字符串)
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    // 生成文件名
    public static String generateFileName() {
        String name = "dorlavex";
        // Local time to the second plus the first five hex characters of a dash-free random UUID,
        // so names made within the same second still differ unless those five characters repeat.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String uuid = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 5);
        return name + "_" + timeStamp + "_" + uuid;
    }

    // 目录是否存在
    public static boolean isDirectoryExists(String path) {
        File folder = new File(path);
        return folder.exists() && folder.isDirectory();
    }

    // 创建目录
    public static boolean createDirectory(String path) {
        // Returns true only when this call created the folder; an existing path, whether folder or
        // file, or a failed mkdirs gives false.
        File folder = new File(path);
        boolean success = false;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }
        return success;
    }

    // 文件是否存在
    public static boolean isFileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    // 根据base64获取文件类型
    public static String detectFileTypeFromBase64(String base64) {
        // These are substring tests checked in a fixed order, and the first match wins; input with
        // no recognised prefix, including bare base64, falls through to ".jpg".
        if (base64.contains("data:image/png;base64,")) return ".png";
        if (base64.contains("data:image/gif;base64,")) return ".gif";
        if (base64.contains("data:image/jpg;base64,") || base64.contains("data:image/jpeg;base64,")) return ".jpg";
        if (base64.contains("data:image/webp;base64,")) return ".webp";

        if (base64.contains("data:text/plain;base64,")) return ".txt";
        if (base64.contains("data:audio/mpeg;base64,")) return ".mp3";
        if (base64.contains("data:video/mp4;base64,")) return ".mp4";
        if (base64.contains("data:video/quicktime;base64,")) return ".mov";
        if (base64.contains("data:audio/wav;base64,")) return ".wav";
        if (base64.contains("data:video/avi;base64,")) return ".avi";
        if (base64.contains("data:audio/aac;base64,")) return ".aac";
        if (base64.contains("data:text/csv;base64")) return ".csv";
        if (base64.contains("data:text/xml;base64,")) return ".xml";
        if (base64.contains("data:image/svg+xml;base64,")) return ".svg";
        if (base64.contains("data:image/x-icon;base64,")) return ".ico";
        if (base64.contains("data:application/pdf;base64,")) return ".pdf";
        if (base64.contains("data:text/html;base64,")) return ".html";
        if (base64.contains("data:application/json;base64,")) return ".json";

        return ".jpg";
    }

    // URL解码
    public static String decodeURLString(String text) {
        try {
            // URLDecoder also turns '+' into a space; malformed percent escapes throw an
            // IllegalArgumentException, which is not caught here.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 颜色字符串转int（不合法时为黑色）
    public static int colorStrToInt(String color) {
        // Only strings that pass isValidColorStr reach Color.parseColor, so null, "#fff" and
        // eight-digit "#AARRGGBB" values all give Color.BLACK.
        return isValidColorStr(color) ? Color.parseColor(color) : Color.BLACK;
    }

    // 判断颜色字符串是否合法(为#开头长度7的十六进制字符串)
    public static boolean isValidColorStr(String color) {
        if(TextUtils.isEmpty(color)) return false;
        // Exactly '#' followed by six characters; e.g. "#1a2B3c" passes, and "#fff" or "#ff000000"
        // fail here.
        if(color.length() != 7 || color.charAt(0) != '#') return false;
        for (int i = 1; i < color.length(); i++) {
            // Hex digits are accepted in either case.
            if("0123456789ABCDEFabcdef".indexOf(color.charAt(i)) < 0) return false;
        }
        return true;
    }

}
