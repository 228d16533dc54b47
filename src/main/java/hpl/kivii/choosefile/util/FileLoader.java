/*
 * Loads chooser files on one background thread and delivers the results on the main thread through
 * OnFileLoadComplete. loadFiles chooses the source: it scans the directories given in the options,
 * or it fills an empty database first. It then returns the first page of each non-empty category.
 * loadMore reuses the same source for later pages. After onDestroy, no results are delivered.
 */
package hpl.kivii.choosefile.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import hpl.kivii.choosefile.bean.ExtraOptions;
import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.bean.ScanDir;
import hpl.kivii.choosefile.bean.TabFileList;
import hpl.kivii.choosefile.db.FileDao;
import hpl.kivii.choosefile.db.FilePool;
import hpl.kivii.choosefile.enums.FileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在子线程加载文件，在主线程回调。
 * 默认从文件数据库分页读取（数据库为空时先扫描一遍SD卡）；
 * 选项中指定了扫描目录时，扫描这些目录后在内存中分页。
 */
public class FileLoader {

    /**
     * Page n starts at offset n × 50. For example, page 2 covers items 100 to 149.
     */
    public static final int PAGE_SIZE = 50;

    private final Context context;
    private final ExtraOptions options;
    private final OnFileLoadComplete listener;
    private final FileDao fileDao;
    /**
     * A single thread runs tasks in the order they were submitted, so a loadMore queued after
     * loadFiles sees the scanList that loadFiles set.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 指定扫描目录时的扫描结果
    private ArrayList<FileBean> scanList;
    /**
     * Written by onDestroy and read on the main thread inside post, so it is volatile.
     */
    private volatile boolean destroyed;

    public FileLoader(Context context, ExtraOptions options, OnFileLoadComplete listener) {
        this.context = context;
        this.options = options;
        this.listener = listener;
        this.fileDao = new FileDao(context);
    }

    public void loadFiles(int sort, String key) {
        executor.execute(() -> {
            try {
                ScanDir[] paths = options == null ? null : options.getPaths();
                if (paths != null && paths.length > 0) {
                    scanList = new FileScanner(options).scan();
                } else if (fileDao.count() == 0) {
                    new FilePool(context).loadAllFiles();
                }
                ArrayList<TabFileList> result = new ArrayList<>();
                for (FileType type : FileType.values()) {
                    ArrayList<FileBean> list = load(type.type, sort, key, 0);
                    // Empty categories are left out, so the result has one entry per category that
                    // has files.
                    if (!list.isEmpty()) {
                        result.add(new TabFileList(type, list));
                    }
                }
                post(() -> listener.onPost(result));
            } catch (Throwable e) {
                // Any Throwable, including an Error, is reported to onError instead of ending the
                // worker silently.
                post(() -> listener.onError(e));
            }
        });
    }

    public void loadMore(int type, int sort, String key, int page) {
        executor.execute(() -> {
            try {
                ArrayList<FileBean> list = load(type, sort, key, page);
                post(() -> listener.onLoadMore(type, list));
            } catch (Throwable e) {
                post(() -> listener.onError(e));
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
        // shutdownNow drops queued tasks and interrupts the running one. The destroyed flag stops
        // results that were already posted.
        executor.shutdownNow();
    }

    private ArrayList<FileBean> load(int type, int sort, String key, int page) {
        if (scanList == null) {
            // The extension filter from the options is applied only on this database path.
            return fileDao.load(type, sort, key,
                    options == null ? null : options.getExtension(),
                    PAGE_SIZE, page * PAGE_SIZE);
        }
        ArrayList<FileBean> list = new ArrayList<>();
        // A null or empty key matches every name. Matching ignores case.
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        for (FileBean bean : scanList) {
            // The category comes from the file name through FileTypeUtils.
            if (FileTypeUtils.getFileType(bean.getName()).type == type
                    && (TextUtils.isEmpty(k) || bean.getName().toLowerCase(Locale.ROOT).contains(k))) {
                // This changes the shared bean inside scanList, not a copy.
                bean.setType(type);
                list.add(bean);
            }
        }
        Comparator<FileBean> comparator = comparator(sort);
        if (comparator != null) {
            // An unknown sort value keeps the scan order.
            Collections.sort(list, comparator);
        }
        // With 120 matches, page 2 gives from=100 and to=120 (20 items). Page 3 gives from=120 and
        // to=120, an empty list.
        int from = Math.min(page * PAGE_SIZE, list.size());
        int to = Math.min(from + PAGE_SIZE, list.size());
        // Copied so the caller does not hold a view of the temporary list.
        return new ArrayList<>(list.subList(from, to));
    }

    // 与FileDao.load的六种排序一致
    private static Comparator<FileBean> comparator(int sort) {
        switch (sort) {
            case 0://时间倒序
                return (a, b) -> Long.compare(b.getLastModified(), a.getLastModified());
            case 1://时间正序
                return (a, b) -> Long.compare(a.getLastModified(), b.getLastModified());
            case 2://名称倒序
                // Name ordering uses String.compareTo, which is case-sensitive: "B" sorts before
                // "a".
                return (a, b) -> b.getName().compareTo(a.getName());
            case 3://名称正序
                return (a, b) -> a.getName().compareTo(b.getName());
            case 4://大小倒序
                return (a, b) -> Long.compare(b.getSize(), a.getSize());
            case 5://大小正序
                return (a, b) -> Long.compare(a.getSize(), b.getSize());
            default:
                return null;
        }
    }

    private void post(Runnable runnable) {
        // The destroyed check happens when the task runs, so work that finished just before
        // onDestroy is dropped too.
        mainHandler.post(() -> {
            if (!destroyed) {
                runnable.run();
            }
        });
    }

    public interface OnFileLoadComplete {
        void onPost(ArrayList<TabFileList> data);

        void onLoadMore(int type, ArrayList<FileBean> data);

        void onError(Throwable e);
    }
}
