/*
 * Writes a bitmap as a PNG into the app's external Pictures directory and reports the outcome once
 * through a ConversionListener. Only type 2 is accepted. Any other type fails before a file is
 * created. The file name comes from Utils.generateFileName() with ".png" added.
 */
package com.dorlavex.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    // 图片类型（与 ImageToBase64Service 的类型顺序一致：1 jpg，2 png）
    public static final int TYPE_PNG = 2;

    // 待保存的图片
    private final Bitmap bitmap;
    // 图片类型
    private final int type;
    // 保存结果
    private final ConversionListener listener;

    public ImageUtils(Bitmap bitmap, int type, ConversionListener listener) {
        this.bitmap = bitmap;
        this.type = type;
        this.listener = listener;
    }

    // 保存图片到应用的图片目录
    public void beginSave(Context context) {
        // Type 1 and every value other than 2 fail here, and the bitmap is not touched.
        if (type != TYPE_PNG) {
            listener.onFailure("不支持的图片类型");
            return;
        }
        String fileType = ".png";
        String fileName = Utils.generateFileName() + fileType;
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            listener.onResult(Uri.fromFile(file).toString(), file.getAbsolutePath(), fileName, fileType);
        } catch (Exception e) {
            Log.d("MUBAI", "beginSave: " + e.getMessage());
            listener.onFailure("图片保存失败");
        }
    }

    public interface ConversionListener {
        void onResult(String uri, String filePath, String fileName, String fileType);

        void onFailure(String msg);
    }
}
