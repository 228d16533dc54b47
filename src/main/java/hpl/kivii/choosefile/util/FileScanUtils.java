/*
 * Collects every non-hidden, non-empty regular file under the given root paths. It walks each root
 * depth-first with an explicit stack instead of recursion.
 */
package hpl.kivii.choosefile.util;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class FileScanUtils {

    /**
     * 扫描各根目录下的全部文件（跳过隐藏文件、空文件和根目录下的Android目录）
     */
    public static List<File> scanFile(String[] roots) {
        List<File> list = new ArrayList<>();
        // A null roots array gives an empty list.
        if (roots == null) {
            return list;
        }
        for (String root : roots) {
            File rootDir = new File(root);
            // Push and pop on an ArrayDeque make it a stack, so the walk goes depth-first.
            ArrayDeque<File> dirs = new ArrayDeque<>();
            dirs.push(rootDir);
            while (!dirs.isEmpty()) {
                File[] files = dirs.pop().listFiles();
                // listFiles returns null for a directory it cannot read, and that directory is
                // skipped.
                if (files == null) continue;
                for (File file : files) {
                    if (file.isHidden()) continue;
                    if (file.isDirectory()) {
                        // skip /sdcard/Android
                        if (!(rootDir.equals(file.getParentFile()) && "Android".equalsIgnoreCase(file.getName()))) {
                            dirs.push(file);
                        }
                    } else if (file.isFile() && file.length() > 0) {
                        list.add(file);
                    }
                }
            }
        }
        return list;
    }
}
