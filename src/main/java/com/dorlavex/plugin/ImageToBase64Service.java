/*
 * Loads an image file and encodes it as a Base64 string, prefixed with a data-URI header guessed
 * from the path. The work runs on a new thread, and the outcome goes to the listener as a JSON
 * object. "code" is 200 with the text in "msg", 44 when reading the bytes failed, or 45 when
 * resolving the path or closing the stream threw.
 */
package com.dorlavex.plugin;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ImageToBase64Service {
    private final ConversionListener listener;
    private String path;

    public ImageToBase64Service(String path, ConversionListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void convert(Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String fileType = "";
                // Matches the extension anywhere in the path, and the first match wins, so
                // "a.png.jpg" gets the jpg header. With no match, the prefix is empty and only raw
                // Base64 is returned.
                if (path.contains(".jpg") || path.contains(".jpeg")) {
                    fileType = "data:image/jpg;base64,";
                } else if (path.contains(".png")) {
                    fileType = "data:image/png;base64,";
                } else if (path.contains(".gif")) {
                    fileType = "data:image/gif;base64,";
                } else if (path.contains(".webp")) {
                    fileType = "data:image/webp;base64,";
                }

                Log.d("MUBAI", "run: " + path);
                path = path.replace("file://", "");
                try {
                    File file = new File(path);
                    // Resolving the canonical path can throw IOException. That exception reaches
                    // the outer catch and gives code 45.
                    String canonicalPath = file.getCanonicalPath();
                    byte[] data = null;
                    InputStream inputStream = null;
                    try {
                        // On API 26 and above, the file is opened through NIO with the stripped
                        // path. Older versions open it by its canonical path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            inputStream = Files.newInputStream(Paths.get(path));
                        } else {
                            inputStream = new FileInputStream(canonicalPath);
                        }
                        // The array is sized from available() before readFully fills it
                        // completely.
                        data = new byte[inputStream.available()]; //创建合适文件大小的数组
                        new DataInputStream(inputStream).readFully(data);    //读取文件中的内容到data[]数组
                    } catch (Exception e) {
                        // 读取失败时按data判断结果
                        data = null;
                    } finally {
                        if (inputStream != null) {
                            // If closing throws, the exception skips the result below and yields
                            // code 45.
                            inputStream.close();
                        }
                    }
                    if (data != null) {
                        // Base64.DEFAULT inserts line breaks into the encoded text.
                        String base64Str = Base64.encodeToString(data, Base64.DEFAULT);
                        String str = fileType + base64Str;
                        JSONObject res = new JSONObject();
                        res.put("code", 200);
                        res.put("msg", str);
                        listener.onResult(res);
                    } else {
                        // Code 44 carries no "msg" field.
                        JSONObject res = new JSONObject();
                        res.put("code", 44);
                        listener.onResult(res);
                    }
                } catch (Exception e) {
                    Log.d("MUBAI", "run: " + e.getMessage());
                    JSONObject res = new JSONObject();
                    res.put("code", 45);
                    listener.onResult(res);
                }
            }
        });
        thread.start();
    }

    public interface ConversionListener {
        void onResult(JSONObject resultJson);
    }
}
