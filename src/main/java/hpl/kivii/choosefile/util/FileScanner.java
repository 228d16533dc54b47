/*
 * Walks directories under the external storage root and collects matching files as FileBean
 * entries, newest first. scan takes the directories to visit from ExtraOptions, or the root itself
 * when none are given. scanFile recurses through each directory with a filter that drops hidden
 * entries and empty files, and hasExtension applies the optional extension list. toFileBean copies
 * the path, name, lowercase extension, size and modification time of each match. Every ScanDir
 * path is relative to ROOT_PATH, which is fixed at construction.
 */
package hpl.kivii.choosefile.util;

import android.os.Environment;

import hpl.kivii.choosefile.bean.ExtraOptions;
import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.bean.ScanDir;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * file scanner with options
 */
public class FileScanner {

    /**
     * Every non-hidden directory is kept so recursion can descend into it, while files are kept
     * only if they are regular and non-empty.
     */
    private final FileFilter DEF_FILTER = file -> {
        if (file == null || file.isHidden()) return false;
        else if (file.isDirectory()) return true; // search all folders
        else return file.exists() && file.isFile() && file.length() > 0;
    };
    private final ExtraOptions options;
    private final String ROOT_PATH;

    public FileScanner(ExtraOptions options) {
        this.options = options;
        // Captured once; scanFile relies on every child path starting with this prefix when it
        // strips it off.
        ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public ArrayList<FileBean> scan() {
        ArrayList<FileBean> list = new ArrayList<>();
        ScanDir[] scanDirs = options == null ? null : options.getPaths();
        if (scanDirs == null || scanDirs.length == 0) {
            // With no configured directories, one deep scan starts at the root with an empty
            // relative path.
            scanDirs = new ScanDir[]{new ScanDir(true, "")};
        }
        // Each entry is walked on its own, so a file lying under two overlapping entries is added
        // twice.
        for (ScanDir scanDir : scanDirs) {
            scanFile(list, scanDir);
        }

        // sort by date last modified
        Collections.sort(list, (a, b) -> Long.compare(b.getLastModified(), a.getLastModified()));
        // The comparator compares b before a, so the list is ordered newest first. Long.compare
        // avoids the overflow that subtracting timestamps could cause.
        return list;
    }

    private void scanFile(ArrayList<FileBean> list, ScanDir scanDir) {
        // A null relative path is replaced by an empty one before joining it to ROOT_PATH.
        File root = new File(ROOT_PATH, scanDir.getPath() == null ? "" : scanDir.getPath());
        if (root.exists() && root.isDirectory()) {
            File[] files = root.listFiles(DEF_FILTER);
            // listFiles returns null when the directory cannot be read, and that case is treated
            // like an empty directory.
            if (files == null || files.length == 0) return;
            // Only the top level of the storage root is affected. For example, /sdcard/Android is
            // skipped, but /sdcard/Download/Android is scanned.
            boolean skipAndroid = root.getAbsolutePath().equals(ROOT_PATH);
            for (File file : files) {
                // skip /sdcard/Android
                if (skipAndroid && "Android".equalsIgnoreCase(file.getName())) continue;

                if (file.isDirectory() && scanDir.isDeep()) {
                    // search all files inside deeply
                    scanFile(list, new ScanDir(true, file.getAbsolutePath().substring(ROOT_PATH.length())));
                } else if (file.isFile() && hasExtension(file.getName())) {
                    list.add(toFileBean(file));
                }
            }
        }
    }

    private boolean hasExtension(String file) {
        String[] extensions = options == null ? null : options.getExtension();
        // With no extension list configured, every file passes.
        if (extensions == null || extensions.length == 0) return true;
        for (String ext : extensions) {
            // Matching is case-insensitive and needs the dot, so "Photo.JPG" matches "jpg" but
            // "notjpg" does not.
            if (file.toLowerCase().endsWith("." + ext.toLowerCase())) return true;
        }
        return false;
    }

    private FileBean toFileBean(File file) {
        FileBean bean = new FileBean();
        bean.setPath(file.getAbsolutePath());
        bean.setName(file.getName());
        bean.setExtension(FileTypeUtils.getExtension(file.getName()));
        bean.setSize(file.length());
        bean.setLastModified(file.lastModified());
        return bean;
    }
}
