/*
 * Renders an optional centred bold title and a wrapped body of text into a bitmap on a new thread,
 * then passes the bitmap to ImageUtils to be saved as PNG. convert reads all layout settings from
 * the JSON argument, measures the body with a StaticLayout, and sizes the bitmap to fit the title
 * band, margins, padding and body. It then draws the background, title and body in that order and
 * starts the save. The caller never gets a return value: the outcome arrives only through
 * ConversionListener, as code 200 with the saved file path or code 44 on failure.
 */
package com.dorlavex.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class TextToImageService {

    // 传入参数
    private final JSONObject argument;
    // 转换结果
    private final ConversionListener listener;

    /**
     * Both references are kept as given; argument is not read until the worker thread in convert
     * runs.
     */
    public TextToImageService(JSONObject argument, ConversionListener listener) {
        this.argument = argument;
        this.listener = listener;
    }

    /**
     * Returns at once; reading, drawing and saving all happen on the new thread, so context must
     * still be valid when beginSave is reached.
     */
    public void convert(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 主标题
                String title = argument.getString("title");
                // getInteger yields an Integer, and unboxing it into int throws a
                // NullPointerException on the worker thread when a key is absent; the thread then
                // ends before the listener is called.
                int titleSize = argument.getInteger("titleSize");
                int titleMarginTop = argument.getInteger("titleMarginTop");
                int titleMarginBottom = argument.getInteger("titleMarginBottom");
                String titleColor = argument.getString("titleColor");
                // 正文
                String text = argument.getString("text");
                // 图片宽度
                int width = argument.getInteger("width");
                // 文字大小
                int textSize = argument.getInteger("textSize");
                // 文字颜色
                String textColor = argument.getString("textColor");
                // 背景颜色
                String bgColor = argument.getString("bgColor");
                // 图片左右内边距
                int crossPadding = argument.getInteger("crossPadding");
                // 图片上下内边距
                int verticalPadding = argument.getInteger("verticalPadding");

                // 文字颜色
                int textColorInt = Utils.colorStrToInt(textColor);
                // Missing or malformed colour strings become black through colorStrToInt.
                int titleColorInt = Utils.colorStrToInt(titleColor);
                // 背景颜色（无效时为黑色）
                int bgColorInt = Utils.colorStrToInt(bgColor);

                Log.d("MUBAI", "run: " + text);

                // Without a title, its size and both margins are zeroed, so they add nothing to
                // the bitmap height or to the body's vertical offset below.
                if(TextUtils.isEmpty(title)) {
                    titleSize = 0;
                    titleMarginTop = 0;
                    titleMarginBottom = 0;
                }

                TextPaint textPaint = new TextPaint();

                textPaint.setColor(textColorInt);
                textPaint.setTextSize(textSize);
                textPaint.setSubpixelText(true);
                textPaint.setDither(true);

                // The body wraps at width minus both side paddings, with line spacing multiplier
                // 1.0 and no extra spacing; e.g. width 1080 with crossPadding 40 wraps at 1000 px.
                StaticLayout layout = new StaticLayout(text, textPaint, width - crossPadding * 2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                // Height is body height + 2 × verticalPadding + titleSize + both title margins;
                // e.g. body 600, padding 30, title 48, margins 20 and 10 gives 600 + 60 + 48 + 20
                // + 10 = 738.
                Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight() + verticalPadding * 2 + titleSize + titleMarginTop + titleMarginBottom, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(bgColorInt);
                Paint paint = new Paint();
                paint.setTextSize(titleSize); // 字体大小
                paint.setColor(titleColorInt);  // 采用的颜色
                paint.setTextAlign(Paint.Align.CENTER); // 文字居中
                paint.setFakeBoldText(true);
                paint.setSubpixelText(true);
                paint.setDither(true);
                if (!TextUtils.isEmpty(title)) {
                    // With CENTER alignment x is the horizontal centre, and y is the text
                    // baseline, placed titleSize below the top margin.
                    canvas.drawText(title, width / 2, titleSize + titleMarginTop, paint);
                }
                // save and restore keep the translation from affecting later drawing; the offset
                // matches the height terms used for the bitmap, so the body starts below the top
                // padding and the title block.
                canvas.save();
                canvas.translate(crossPadding, verticalPadding + titleSize + titleMarginTop + titleMarginBottom);
                layout.draw(canvas);
                canvas.restore();
                // 图片保存工具
                ImageUtils imageUtils = new ImageUtils(bitmap, ImageUtils.TYPE_PNG, new ImageUtils.ConversionListener() {
                    @Override
                    public void onResult(String uri, String filePath, String fileName, String fileType) {
                        // Only the saved file path is passed on, under "msg"; uri, fileName and
                        // fileType are dropped.
                        JSONObject json = new JSONObject();
                        json.put("code", 200);
                        json.put("msg", filePath);
                        listener.onResult(json);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // The failure reply carries only the code; the message from ImageUtils is
                        // not forwarded.
                        JSONObject json = new JSONObject();
                        json.put("code", 44);
                        listener.onResult(json);
                    }
                });
                // 图片保存
                imageUtils.beginSave(context);
            }
        }).start();
    }

    /**
     * Receives the single result object: code 200 with the path in msg, or code 44 alone.
     */
    public interface ConversionListener {
        void onResult(JSONObject resultJson);
    }

}
