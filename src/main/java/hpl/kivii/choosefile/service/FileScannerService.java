/*
 * Runs a repeating background job while the service is alive. onCreate starts a java.util.Timer
 * that first fires after 30 seconds and then every 30 seconds. Each run builds a FilePool and
 * calls loadAllFiles, then prunes stored paths that no longer name a non-empty regular file.
 * onDestroy cancels the timer. onBind returns null, so the service is started rather than bound.
 */
package hpl.kivii.choosefile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import hpl.kivii.choosefile.db.FileDao;
import hpl.kivii.choosefile.db.FilePool;
import hpl.kivii.choosefile.util.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FileScannerService extends Service {

    /**
     * Both values are in milliseconds, as Timer.schedule expects: 30 * 1000 = 30000 ms.
     */
    private static final long DELAY = 30 * 1000L;
    private static final long PERIOD = 30 * 1000L;

    private Timer mTimer;

    public FileScannerService() {
    }

    @Override
    public void onCreate() {
        if (mTimer == null) {
            mTimer = new Timer();
            // Timer.schedule with a period uses fixed-delay execution, so a slow run pushes later
            // runs back instead of bunching them. The task runs on the timer's own thread, not the
            // main thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    FilePool pool = new FilePool(FileScannerService.this.getApplicationContext());
                    pool.loadAllFiles();
                    // The deletion check runs after loadAllFiles on the same thread, so the two
                    // never overlap within one run.
                    checkDeleteFiles();
                }
            }, DELAY, PERIOD);
        }
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            // cancel stops future runs but does not interrupt a run already in progress.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 每次扫描完文件后，检查下是否有文件已被删除的情况，如果有更新数据库
     */
    private void checkDeleteFiles() {
        FileDao fileDao = new FileDao(FileScannerService.this);
        ArrayList<String> files = fileDao.loadAllPath();
        L.i("check deleted files, file length: " + files.size());
        for (String path : files) {
            File file = new File(path);
            // A path is passed to fileDao.delete when it is missing, is a directory, or has zero
            // length. An existing but emptied 0-byte file is removed too.
            if (!file.exists() || !file.isFile() || file.length() == 0) {
                L.i("check deleted files, file not exists: " + path);
                fileDao.delete(path);
            }
        }
    }
}
