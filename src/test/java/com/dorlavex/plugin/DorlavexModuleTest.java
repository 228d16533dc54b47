/*
 * Robolectric tests that drive DorlavexModule end to end against a real Activity context, one test
 * per feature area. Results arrive through the Result callback, which blocks the test thread until
 * the module answers or 20 seconds pass. host builds a fresh module before each test, and the file
 * tests write into that activity's files directory. Text-to-speech readiness is reported by hand
 * through the shadow engine's init listener, so the test controls when the service sees an
 * initialised engine.
 */
package com.dorlavex.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DorlavexModuleTest {

    private DorlavexModule module;
    private File dir;

    // 记录页面收到的结果（服务在后台线程回调）
    private static class Result implements JSCallback {
        /**
         * Opens after one invocation; a later invoke only overwrites data.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Written on the callback's thread and read by the waiting test thread.
         */
        private volatile Object data;

        @Override
        public void invoke(Object data) {
            this.data = data;
            latch.countDown();
        }

        JSONObject get() throws InterruptedException {
            // Fails the test instead of hanging when the module never calls back within 20
            // seconds.
            assertTrue("callback not invoked", latch.await(20, TimeUnit.SECONDS));
            return (JSONObject) data;
        }
    }

    @Before
    public void host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new DorlavexModule();
        // The module reads its Context through this instance, so it must be set before any call.
        module.mWXSDKInstance = new WXSDKInstance(activity);
        dir = activity.getFilesDir();
    }

    private TextToSpeech initTTS(Result result) {
        module.initTTS(result);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Readiness is reported as SUCCESS every time, so the service's own language check alone
        // decides between 200 and 44.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void textToSpeech() throws Exception {
        // 引擎不支持英语时为 44
        Result unsupported = new Result();
        // No language has been made available yet, so init fails even though the engine reported
        // SUCCESS.
        initTTS(unsupported);
        assertEquals(44, unsupported.get().getIntValue("code"));

        // Marks English available. The second initTTS also shuts down the first engine through
        // destroy.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        Result ok = new Result();
        TextToSpeech tts = initTTS(ok);
        assertEquals(200, ok.get().getIntValue("code"));
        // TextToSpeech keeps pitch and rate in this private bundle as ints scaled by 100, so the
        // asserts below read 1.0 as 100.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // 初始值：音调 50 -> 1.0，语速 65 -> 0.975
        assertEquals(100, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        // Rate 0.975 scaled by 100 is 97.5, truncated to 97 when stored as an int.
        assertEquals(97, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

        module.speak("hello world");
        assertEquals("hello world", shadowOf(tts).getLastSpokenText());

        // 0..100 之外的值先截到 0..100：音调映射到 0..2.0，语速映射到 0..1.5
        module.setPitch(150);
        module.setSpeechRate(300);
        // 150 clamps to 100, the top of the 0..2.0 range, which is stored as 200.
        assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        // 300 clamps to 100, which maps to 1.5 and is stored as 150.
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        module.setPitch(25);
        module.setSpeechRate(40);
        // 25 maps to 25/100*2.0 = 0.5, stored as 50.
        assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        // 40 maps to 40/100*1.5 = 0.6, stored as 60.
        assertEquals(60, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

        module.stop();
        assertTrue(shadowOf(tts).isStopped());
        // destroy shuts the engine down, beyond only stopping speech.
        module.destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }

    /**
     * Builds a fixed option set that varies only the body text and background colour, then waits
     * for the conversion result.
     */
    private JSONObject textToImage(String text, String bgColor) throws Exception {
        JSONObject options = new JSONObject();
        options.put("title", "标题");
        options.put("titleSize", 40);
        options.put("titleMarginTop", 10);
        options.put("titleMarginBottom", 10);
        options.put("titleColor", "#FF0000");
        options.put("text", text);
        options.put("width", 400);
        options.put("textSize", 24);
        options.put("textColor", "#00FF00");
        options.put("bgColor", bgColor);
        options.put("crossPadding", 20);
        options.put("verticalPadding", 30);
        Result result = new Result();
        module.textToImage(options, result);
        return result.get();
    }

    @Test
    public void textToImage() throws Exception {
        JSONObject two = textToImage("第一行\n第二行", "#FFFFFF");
        assertEquals(200, two.getIntValue("code"));
        String path = two.getString("msg");
        // msg carries the path of a PNG written to disk. The path doubles as the assertion
        // message, so a failure shows it.
        assertTrue(path, path.endsWith(".png") && new File(path).isFile());
        Bitmap image = BitmapFactory.decodeFile(path);
        // Output width follows the width option exactly.
        assertEquals(400, image.getWidth());

        // 文字越多图片越高（无效的背景颜色同样出图）
        JSONObject one = textToImage("第一行", "white");
        assertEquals(200, one.getIntValue("code"));
        Bitmap shorter = BitmapFactory.decodeFile(one.getString("msg"));
        assertEquals(400, shorter.getWidth());
        // Lower bound from the options alone, before any body text: title size 40 + title margins
        // 10 + 10 + vertical padding 30 twice = 120 pixels.
        assertTrue(shorter.getHeight() > 40 + 10 + 10 + 30 * 2);
        // Two body lines must give a taller image than one.
        assertTrue(image.getHeight() > shorter.getHeight());

        // 颜色不合法（非 #RRGGBB）时为黑色
        assertEquals(0xFFFFFFFF, Utils.colorStrToInt("#FFFFFF"));
        assertEquals(0xFF000000, Utils.colorStrToInt("white"));
        assertEquals(0xFF000000, Utils.colorStrToInt("#FFF"));
        assertEquals(0xFF000000, Utils.colorStrToInt("#GGGGGG"));
        assertEquals(0xFF000000, Utils.colorStrToInt(null));
    }

    @Test
    public void imageToBase64() throws Exception {
        File png = new File(dir, "a.png");
        // A 4x4 bitmap keeps the encoded PNG small; the file's bytes are what the result must
        // reproduce.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Result result = new Result();
        module.imageToBase64("file://" + png.getAbsolutePath(), result);
        JSONObject json = result.get();
        assertEquals(200, json.getIntValue("code"));
        String msg = json.getString("msg");
        assertTrue(msg.startsWith("data:image/png;base64,"));
        // Decoding the part after the data-URI header must give the file's bytes exactly, so the
        // file is encoded as stored and is not re-compressed.
        byte[] bytes = Base64.decode(msg.substring("data:image/png;base64,".length()), Base64.DEFAULT);
        assertArrayEquals(Files.readAllBytes(png.toPath()), bytes);

        Result missing = new Result();
        module.imageToBase64(new File(dir, "none.png").getAbsolutePath(), missing);
        assertEquals(44, missing.get().getIntValue("code"));
    }

    /**
     * Runs a module call that takes a JSCallback as its last argument and returns the result once
     * it arrives.
     */
    private JSONObject call(java.util.function.Consumer<JSCallback> method) throws Exception {
        Result result = new Result();
        method.accept(result);
        return result.get();
    }

    @Test
    public void writeReadAndMoveFiles() throws Exception {
        final String path = new File(dir, "note.txt").getAbsolutePath();
        // The content mixes Chinese text and newlines, so reading it back checks that both survive
        // the round trip.
        JSONObject written = call(cb -> module.writeFile(path, "第一行\nsecond\n", cb));
        assertEquals(200, written.getIntValue("code"));
        JSONObject read = call(cb -> module.readFile(path, cb));
        assertEquals("第一行\nsecond\n", read.getString("msg"));

        final File folder = new File(dir, "out");
        assertTrue(folder.mkdirs());
        // Copies into an existing folder under a new name; the copy's bytes are checked as UTF-8
        // below.
        JSONObject moved = call(cb -> module.moveFile(path, folder.getAbsolutePath(), "copy.txt", cb));
        // For this operation a successful msg is a fixed status text, not a path.
        assertEquals("成功", moved.getString("msg"));
        assertEquals("第一行\nsecond\n", new String(Files.readAllBytes(new File(folder, "copy.txt").toPath()), "UTF-8"));

        // Each failure case keeps the other argument valid, so the message shows which check
        // failed.
        JSONObject noSource = call(cb -> module.moveFile(path + ".x", folder.getAbsolutePath(), "b.txt", cb));
        assertEquals(44, noSource.getIntValue("code"));
        assertEquals("源文件不存在或不是一个文件", noSource.getString("msg"));
        JSONObject noFolder = call(cb -> module.moveFile(path, folder.getAbsolutePath() + "/none", "b.txt", cb));
        assertEquals("目标路径不存在或不是一个文件夹", noFolder.getString("msg"));

        // Reading a missing file fails with a generic read-error message rather than a not-found
        // one.
        JSONObject readMissing = call(cb -> module.readFile(path + ".x", cb));
        assertEquals("数据读取失败！", readMissing.getString("msg"));
    }

    @Test
    public void saveFileByBase64() throws Exception {
        final byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Input in data-URI form; the saved file gets a .png extension.
        final String base64 = "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
        // A null file name makes the module generate one in the target folder.
        JSONObject saved = call(cb -> module.saveFileByBase64(base64, dir.getAbsolutePath(), null, cb));
        assertEquals(200, saved.getIntValue("code"));
        File file = new File(saved.getString("msg"));
        assertEquals(dir, file.getParentFile());
        // Generated names start with dorlavex_ and keep the .png extension.
        assertTrue(file.getName(), file.getName().startsWith("dorlavex_") && file.getName().endsWith(".png"));
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));

        // An absent target folder fails and is not created as a side effect, as the check below
        // confirms.
        JSONObject noFolder = call(cb -> module.saveFileByBase64(base64, dir.getAbsolutePath() + "/none", "a", cb));
        assertEquals(44, noFolder.getIntValue("code"));
        assertEquals("目标路径不存在或不是一个文件夹", noFolder.getString("msg"));
        assertFalse(new File(dir, "none").exists());

        // Base64 不合法（"=" 在中间）时回调失败
        JSONObject bad = call(cb -> module.saveFileByBase64("data:image/png;base64,iVBO=w0K", dir.getAbsolutePath(), "b", cb));
        // Invalid Base64 fails with code 44 and writes no file; b.png is the name that would have
        // been used.
        assertEquals(44, bad.getIntValue("code"));
        assertEquals("Base64数据解析失败", bad.getString("msg"));
        assertFalse(new File(dir, "b.png").exists());
    }
}
