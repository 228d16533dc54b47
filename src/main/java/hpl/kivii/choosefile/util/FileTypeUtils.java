/*
 * Classifies file names by extension. getExtension takes the lowercase text after the last dot,
 * and contains compares it exactly against one of three extension tables for images, video and
 * audio. isImage, isVideo and isVoice wrap those tables. getFileType and getDrawable test them in
 * the order image, video, audio. getDrawable falls back to a switch over document, archive and web
 * extensions to choose an icon resource id.
 */
package hpl.kivii.choosefile.util;

import hpl.kivii.choosefile.R;
import hpl.kivii.choosefile.enums.FileType;

/**
 * 获取文件的Extension相关
 */
public class FileTypeUtils {

    /**
     * Entries must stay lowercase, because contains compares them with equals against an already
     * lowercased extension, so an uppercase entry would never match.
     */
    public static final String[] IMAGE_EXTENSIONS = new String[]{
            "jpeg", "jpg", "png", "webp", "gif", "bmp", "pic", "tif", "tga", "svg"
    };
    public static final String[] VIDEO_EXTENSIONS = new String[]{
            "mp4", "avi", "mpg", "mov", "swf", "rm", "ogg", "rmvb", "wmv", "asf", "asx",
            "mpeg", "mpe", "3gp", "m4v", "mkv", "flv", "vob"
    };
    public static final String[] VOICE_EXTENSIONS = new String[]{
            "aac", "alac", "flac", "mp3", "wma", "m4a", "ape"
    };

    public static String getExtension(String file) {
        // A name with no dot yields "". Otherwise the text after the last dot is taken: "a.tar.gz"
        // gives "gz", ".nomedia" gives "nomedia", and "name." gives "".
        if (file == null || !file.contains(".")) {
            return "";
        }
        return file.substring(file.lastIndexOf(".") + 1).toLowerCase();
    }

    /**
     * 通过文件extension，获取小图标
     */
    public static int getDrawable(String file) {
        // The media tables are checked before the switch, so their icons take precedence.
        if (isImage(file)) {
            return R.drawable.ic_file_image;
        } else if (isVideo(file)) {
            return R.drawable.ic_file_video;
        } else if (isVoice(file)) {
            return R.drawable.ic_file_voice;
        } else {
            // getExtension never returns null, so switching on its result cannot throw.
            switch (getExtension(file)) {
                case "txt":
                case "csv":
                case "log":
                    return R.drawable.ic_file_text;
                case "xls":
                case "xlsx":
                case "et":
                case "ett":
                case "wps":
                    return R.drawable.ic_file_excel;
                case "doc":
                case "docx":
                case "rtf":
                    return R.drawable.ic_file_word;
                case "dps":
                case "ppt":
                case "pptx":
                    return R.drawable.ic_file_ppt;
                case "htm":
                case "html":
                case "xml":
                    return R.drawable.ic_file_web;
                case "apk":
                    return R.drawable.ic_file_apk;
                case "zip":
                case "rar":
                case "7z":
                case "tar":
                case "iso":
                case "cab":
                    return R.drawable.ic_file_zip;
                case "pdf":
                    return R.drawable.ic_file_pdf;
            }
            // Any extension not listed, including names without one, gets the generic icon.
            return R.drawable.ic_file_other;
        }
    }

    /**
     * 是否图片
     */
    public static boolean isImage(String file) {
        return contains(IMAGE_EXTENSIONS, file);
    }

    /**
     * 是否视频
     */
    public static boolean isVideo(String file) {
        return contains(VIDEO_EXTENSIONS, file);
    }

    /**
     * 是否音频
     */
    public static boolean isVoice(String file) {
        return contains(VOICE_EXTENSIONS, file);
    }

    /**
     * The extensions array must be non-null, or the loop throws. A match must be exact, because
     * the file's extension is already lowercased.
     */
    public static boolean contains(String[] extensions, String file) {
        String extension = getExtension(file);
        for (String item : extensions) {
            if (item.equals(extension)) return true;
        }
        return false;
    }

    /**
     * Anything outside the three tables, including names without an extension, counts as DOCUMENT.
     * For example, "setup.apk" is DOCUMENT here even though getDrawable gives it the apk icon.
     */
    public static FileType getFileType(String file) {
        if (isImage(file)) {
            return FileType.IMAGE;
        } else if (isVideo(file)) {
            return FileType.VIDEO;
        } else if (isVoice(file)) {
            return FileType.VOICE;
        } else {
            return FileType.DOCUMENT;
        }
    }
}
