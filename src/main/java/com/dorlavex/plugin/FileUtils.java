/*
 * Reads, writes, copies and saves files from Base64, each on its own new background thread, so
 * every call returns at once and the result arrives later through the shared listener. The
 * listener is called on that worker thread, not on the caller's. Every operation reports through
 * onResult or onFailure with a fixed Chinese message, except that a Base64 save returns the saved
 * path. The Context arguments are not read by any method.
 */
package com.dorlavex.plugin;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * One listener serves all four operations. Concurrent calls share it, so callbacks from
     * different threads can interleave.
     */
    private final ConversionListener listener;
    /**
     * Public and mutable log tag. Only WriteFile logs with it.
     */
    public static String TAG = "MUBAI";

    public FileUtils(ConversionListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the whole file as text and passes the text to onResult.
     */
    public void readFile(final String FilePath, Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileInputStream inputStream = null;
                BufferedReader reader = null;
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    inputStream = new FileInputStream(new File(FilePath));
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    // Each line is followed by "\n", so "a\r\nb" becomes "a\nb\n". An empty file
                    // yields "".
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    listener.onResult(stringBuilder.toString());
                } catch (Exception e) {
                    // Any exception, including a missing file, is reduced to one fixed message,
                    // and the exception detail is dropped.
                    listener.onFailure("数据读取失败！");
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The input stream is closed separately, so it is released even if the reader
                    // was never created.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();

    }

    /**
     * Opening a FileOutputStream without append truncates an existing file. The text is encoded
     * with getBytes(), which uses the platform default charset.
     */
    public void WriteFile(final String FilePath, final String FileContent, Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream outputStream = null;
                try {
                    File file = new File(FilePath);
                    // If the parent folder is missing, createNewFile throws IOException, and it is
                    // reported through the catch below.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    outputStream = new FileOutputStream(file);
                    outputStream.write(FileContent.getBytes());
                    listener.onResult("成功");
                } catch (Exception e) {
                    // Only this method logs the exception message before sending its generic
                    // failure.
                    Log.d(TAG, "run: " + e.getMessage());
                    listener.onFailure("写入失败");
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();

    }

    /**
     * Copies the source into destinationPath under newFileName and leaves the source in place. It
     * checks the source first, then the folder, and stops at the first failure.
     */
    public void moveFile(final String sourceFilePath, final String destinationPath, final String newFileName, Context context) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File sourceFile = new File(sourceFilePath);
                File destinationFolder = new File(destinationPath);

                if (!sourceFile.exists() || !sourceFile.isFile()) {
                    listener.onFailure("源文件不存在或不是一个文件");
                    return;
                }

                if (!destinationFolder.exists() || !destinationFolder.isDirectory()) {
                    listener.onFailure("目标路径不存在或不是一个文件夹");
                    return;
                }

                File destinationFile = new File(destinationFolder, newFileName);

                // Try-with-resources closes both streams, even when read or write throws.
                try (FileInputStream inputStream = new FileInputStream(sourceFile);
                     FileOutputStream outputStream = new FileOutputStream(destinationFile, false)) {

                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at the end of the file. A 2500-byte file is copied as chunks
                    // of 1024, 1024 and 452 bytes.
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    listener.onResult("成功");
                } catch (IOException e) {
                    listener.onFailure("文件复制失败");
                }
            }
        });
        thread.start();
    }

    public void saveFileByBase64(String base64, String savePath, String fileName, Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fileOutputStream = null;
                try {

                    File file = new File(savePath);
                    if (!(file.exists() && file.isDirectory())) {
                        listener.onFailure("目标路径不存在或不是一个文件夹");
                        return;
                    }
                    // Drops a data-URI header, so "data:image/png;base64,AAAA" becomes "AAAA".
                    // With no comma, indexOf gives -1 and substring(0) keeps the whole string.
                    String base64Data = base64.substring(base64.indexOf(",") + 1);
                    byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
                    // 根据Base64字符串判断文件类型
                    String fileType = Utils.detectFileTypeFromBase64(base64);
                    // The extension comes from the full original string, header included, and is
                    // appended directly after the name: savePath + "/" + name + fileType.
                    String name = fileName;
                    if (Utils.isNullOrEmpty(name)) {
                        // 生成文件名
                        name = Utils.generateFileName();
                    }
                    // 保存文件到指定路径
                    String fullPath = savePath + "/" + name + fileType;
                    // 创建输出流并写入数据到新文件
                    try {
                        // Any failure while opening or writing gets the permission message. The
                        // outer catch only handles the IllegalArgumentException that Base64.decode
                        // throws on bad input.
                        fileOutputStream = new FileOutputStream(new File(fullPath));
                        fileOutputStream.write(bytes);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // On success this method reports the saved path, not a fixed text.
                        listener.onResult(fullPath);
                    } catch (Exception e) {
                        listener.onFailure("应用存储权限未授权");
                    }
                } catch (IllegalArgumentException e) {
                    listener.onFailure("Base64数据解析失败");
                } finally {
                    // This close covers the case where write threw before the explicit close
                    // above.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();

    }

    /**
     * Receives either a result string or a failure message. Which one depends on the branch each
     * method takes.
     */
    public interface ConversionListener {
        void onResult(String str);

        void onFailure(String err);
    }
}
