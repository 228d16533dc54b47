/*
 * Robolectric tests drive the file chooser end to end. chooseFile on the module starts
 * ChooseFileActivity for a result, and the test rebuilds that activity from the captured intent
 * and clicks its views. It then forwards the activity's result code and intent back to the module,
 * whose callback appends each JSON payload to a shared list. Static helpers create sized,
 * timestamped files on the shadow external storage, grant or deny the all-files app op, and read
 * tab labels and row names by binding adapter views directly. waitFor polls with main-looper idles
 * because scans finish asynchronously, and the last two tests cover image preview gestures and the
 * background scanner service against FileDao.
 */
package hpl.kivii.choosefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import hpl.kivii.choosefile.db.FileDao;
import hpl.kivii.choosefile.enums.FileType;
import hpl.kivii.choosefile.photoview.PhotoView;
import hpl.kivii.choosefile.service.FileScannerService;
import hpl.kivii.choosefile.view.ChooseFileActivity;
import hpl.kivii.choosefile.view.FileAdapter;
import hpl.kivii.choosefile.view.FileListFragment;
import hpl.kivii.choosefile.view.imagepreview.ImagePreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ChooseFileModuleTest {

    /**
     * Activity the WXSDKInstance wraps; chooseFile starts the chooser from it, so its shadow
     * records the intent and request code that open reads back.
     */
    private Activity host;
    private ChooseFileModule module;
    /**
     * Every payload the module callback delivers, in arrival order; finish returns the newest, so
     * a test may open the chooser more than once.
     */
    private final List<JSONObject> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test gets a fresh set-up host and module, and storage is granted by default;
        // refusedStoragePermissionFinishes revokes it afterwards.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new ChooseFileModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
        allowStorage(true);
    }

    // 被测：宿主调用 chooseFile，打开的页面即 ChooseFileActivity
    private ChooseFileActivity open(String options) {
        module.chooseFile(JSONObject.parseObject(options), data -> results.add((JSONObject) data));
        // The request code must match ChooseFileModule.REQUEST_CODE, because finish hands that
        // same code to onActivityResult; the intent carries the parsed options into the chooser
        // built on the next line.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ChooseFileModule.REQUEST_CODE, started.requestCode);
        return Robolectric.buildActivity(ChooseFileActivity.class, started.intent).setup().get();
    }

    // 宿主把页面结果转给模块
    private JSONObject finish(ChooseFileActivity a) {
        // Runs work posted to the main looper, such as the chooser finishing, before isFinishing
        // and the shadowed result are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // The result is forwarded by hand, passing the chooser's shadowed result code and intent
        // to the module as the host would.
        module.onActivityResult(ChooseFileModule.REQUEST_CODE,
                shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return results.get(results.size() - 1);
    }

    /**
     * Sets the MANAGE_EXTERNAL_STORAGE app op for this app's uid to allowed or errored, and adds
     * an external storage volume so Environment calls resolve to a real directory.
     */
    static void allowStorage(boolean allow) {
        // 设备的外部存储卷（Robolectric 默认没有）
        ShadowEnvironment.addExternalDir("sdcard");
        Context app = RuntimeEnvironment.getApplication();
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(),
                allow ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Writes size zero bytes, so the byte count is the size the chooser reports, and sets the
     * modification time that the default newest-first order uses; e.g. d20.txt is written with 100
     * - 20 = 80 bytes, the size asserted in the result.
     */
    static File file(String path, int size, long time) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        f.setLastModified(time);
        return f;
    }

    /**
     * Tries up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds plus
     * idle time, then asserts once more so a condition that never holds fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Matches the fragment by its file type code and requires a created view; returns null when
     * the tab is absent, which names turns into an empty list.
     */
    static RecyclerView list(ChooseFileActivity a, FileType type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileListFragment && ((FileListFragment) f).getFileType() == type.type
                    && f.getView() != null) {
                return f.getView().findViewById(R.id.rv_content);
            }
        }
        return null;
    }

    // 列表第i项（绑定后的视图）
    static View item(RecyclerView rv, int i) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // A new holder is created and bound for position i instead of reading laid-out children,
        // so rows outside the visible area can still be read and clicked.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    static List<String> names(ChooseFileActivity a, FileType type) {
        List<String> names = new ArrayList<>();
        RecyclerView rv = list(a, type);
        if (rv != null) {
            // Stops one short of getItemCount because the last position is the footer row; with
            // all 52 documents loaded the adapter holds 53 items and the footer sits at 52.
            for (int i = 0; i < rv.getAdapter().getItemCount() - 1; i++) {
                names.add(((TextView) item(rv, i).findViewById(R.id.tv_name)).getText().toString());
            }
        }
        return names;
    }

    // 底栏的已选提示（列表项里也有 tv_info）
    static TextView info(ChooseFileActivity a) {
        // Scoped to the parent of tv_ok, because each list row also has a tv_info and a plain
        // findViewById could return a row's view.
        return ((View) a.findViewById(R.id.tv_ok).getParent()).findViewById(R.id.tv_info);
    }

    static List<String> tabs(ChooseFileActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv_tabs);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            tabs.add(((TextView) item(rv, i).findViewById(R.id.tv_tab)).getText().toString());
        }
        return tabs;
    }

    @Test
    public void choosesFilesByTabSearchSortPageAndCount() throws Exception {
        // A hundred seconds back, so every timestamp, including now + 51 s for the last file, lies
        // in the past.
        long now = System.currentTimeMillis() - 100_000;
        file("Pictures/p1.jpg", 5, now);
        file("Music/s.mp3", 5, now);
        file("Download/x.doc", 5, now);
        // Files d00 to d51: d_i gets 100 - i bytes and time now + i seconds, so d51 is newest and
        // appears first, and d00 is oldest and appears last.
        for (int i = 0; i < 52; i++) {
            file(String.format("Download/d%02d.txt", i), 100 - i, now + i * 1000L);
        }
        // The extension filter keeps jpg and txt, so s.mp3 and x.doc yield no tabs and only the
        // image and document tabs remain; lan picks the Chinese locale asserted two lines below.
        ChooseFileActivity a = open("{count:2, extension:['jpg','txt'], lan:'zh_CN'}");
        waitFor(() -> tabs(a).size() == 2);
        assertEquals(List.of("图片", "文档"), tabs(a));
        assertEquals(Locale.SIMPLIFIED_CHINESE, a.getResources().getConfiguration().locale);
        // 第一页按时间倒序 50 个，滑到底部加载第二页
        List<String> docs = names(a, FileType.DOCUMENT);
        assertEquals(50, docs.size());
        assertEquals("d51.txt", docs.get(0));
        RecyclerView rv = list(a, FileType.DOCUMENT);
        // Scrolling to the last position, the footer, is what triggers the next page: 50 more
        // would be allowed, but only d01 and d00 remain.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor(() -> names(a, FileType.DOCUMENT).size() == 52);
        assertEquals("d00.txt", names(a, FileType.DOCUMENT).get(51));
        // 加载完成后底栏不再转圈
        FileAdapter adapter = (FileAdapter) rv.getAdapter();
        RecyclerView.ViewHolder footer = adapter.createViewHolder(rv, adapter.getItemViewType(52));
        // The same footer holder is bound first as loading and then as no-more, checking that the
        // progress animation started by the first bind is cleared when the holder is reused.
        adapter.setState(FileAdapter.STATE_LOADING);
        adapter.bindViewHolder(footer, 52);
        adapter.setState(FileAdapter.STATE_NO_MORE);
        adapter.bindViewHolder(footer, 52);
        assertNull(footer.itemView.findViewById(R.id.iv_progress).getAnimation());

        // 按名称搜索
        ((EditText) a.findViewById(R.id.et_search)).setText("d1");
        a.findViewById(R.id.tv_search).performClick();
        // Name search for d1 matches d10 to d19, ten files; p1.jpg lacks "d1", so the image tab
        // disappears, and d19 is newest, so it comes first.
        waitFor(() -> tabs(a).size() == 1 && names(a, FileType.DOCUMENT).size() == 10);
        assertEquals("d19.txt", names(a, FileType.DOCUMENT).get(0));
        // 排序：名称正序（rb4）
        a.findViewById(R.id.iv_sort).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.rb4).performClick();
        waitFor(() -> "d10.txt".equals(names(a, FileType.DOCUMENT).get(0)));
        assertEquals("d11.txt", names(a, FileType.DOCUMENT).get(1));
        // 再次搜索沿用所选排序
        ((EditText) a.findViewById(R.id.et_search)).setText("d2");
        a.findViewById(R.id.tv_search).performClick();
        // Waiting for a d2 name at the top ensures the second search's results have replaced the
        // first ones before checking order.
        waitFor(() -> names(a, FileType.DOCUMENT).size() == 10 && names(a, FileType.DOCUMENT).get(0).startsWith("d2"));
        // Name order gives d20 first, while the default time order would have put d29 first, so
        // this shows the sort survived the new search.
        assertEquals("d20.txt", names(a, FileType.DOCUMENT).get(0));

        // count 2：第三个被拒绝
        RecyclerView docList = list(a, FileType.DOCUMENT);
        // Clicks d20, d21 and d22; with count 2 the third is refused with a toast and the
        // selection stays at two.
        for (int i = 0; i < 3; i++) {
            item(docList, i).performClick();
        }
        assertEquals("最多只能选择2个文件", ShadowToast.getTextOfLatestToast());
        assertEquals("已选择2个文件", info(a).getText().toString());

        a.findViewById(R.id.tv_ok).performClick();
        JSONObject result = finish(a);
        assertEquals(0, result.getIntValue("code"));
        JSONArray respond = result.getJSONArray("respond");
        assertEquals(2, respond.size());
        JSONObject first = respond.getJSONObject(0);
        assertEquals("d20.txt", first.getString("name"));
        assertEquals("txt", first.getString("extension"));
        // 80 bytes: d20.txt was written with 100 - 20 bytes.
        assertEquals(80, first.getLongValue("size"));
        assertEquals(FileType.DOCUMENT.type, first.getIntValue("type"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/d20.txt").getAbsolutePath(),
                first.getString("path"));
        assertEquals("d21.txt", respond.getJSONObject(1).getString("name"));
    }

    @Test
    public void singleChoiceReplacesAndCloseClearsThenCancels() throws Exception {
        long now = System.currentTimeMillis() - 100_000;
        file("Download/a.txt", 5, now + 1000);
        file("Download/b.txt", 5, now);
        // a.txt is a second newer, so it sits at position 0 and b.txt at 1; with count 1, clicking
        // b.txt replaces a.txt instead of being refused.
        ChooseFileActivity a = open("{count:1}");
        waitFor(() -> names(a, FileType.DOCUMENT).size() == 2);
        RecyclerView rv = list(a, FileType.DOCUMENT);
        item(rv, 0).performClick();
        item(rv, 1).performClick();
        a.findViewById(R.id.tv_ok).performClick();
        JSONArray respond = finish(a).getJSONArray("respond");
        assertEquals(1, respond.size());
        assertEquals("b.txt", respond.getJSONObject(0).getString("name"));

        // 有选中时关闭只清除选中，再次关闭才离开（取消）
        ChooseFileActivity b = open("{count:3, lan:'en'}");
        waitFor(() -> names(b, FileType.DOCUMENT).size() == 2);
        item(list(b, FileType.DOCUMENT), 0).performClick();
        TextView info = info(b);
        assertEquals("1 files selected", info.getText().toString());
        b.findViewById(R.id.iv_close).performClick();
        assertEquals("", info.getText().toString());
        assertFalse(b.isFinishing());
        b.findViewById(R.id.iv_close).performClick();
        JSONObject result = finish(b);
        // Leaving without confirming reports code 1 with errMsg cancel, the same failure code the
        // refused-permission test expects.
        assertEquals(1, result.getIntValue("code"));
        assertEquals("cancel", result.getString("errMsg"));
    }

    // 指定扫描目录时只列出这些目录里的文件（deep:false 不进子目录）
    @Test
    public void scanPathsLimitTheFiles() throws Exception {
        long now = System.currentTimeMillis() - 100_000;
        file("Download/top.txt", 5, now);
        file("Download/sub/inner.txt", 5, now);
        file("Documents/other.txt", 5, now);
        file("Pictures/p.jpg", 5, now);
        // Download is scanned without descending, so sub/inner.txt is left out; Documents is not
        // listed, so other.txt is absent; Pictures is scanned deeply.
        ChooseFileActivity a = open("{paths:[{deep:false, path:'Download'}, {deep:true, path:'Pictures'}]}");
        waitFor(() -> tabs(a).size() == 2);
        assertEquals(List.of("top.txt"), names(a, FileType.DOCUMENT));
        assertEquals(List.of("p.jpg"), names(a, FileType.IMAGE));
    }

    @Test
    public void refusedStoragePermissionFinishes() {
        allowStorage(false);
        // With the app op denied the chooser shows a dialog; its negative button must finish the
        // page with failure code 1.
        ChooseFileActivity a = open("{}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, finish(a).getIntValue("code"));
    }

    /**
     * One tap is a down and an up at the same point 50 ms apart, followed by 100 ms of looper time
     * for gesture and animation callbacks; two taps in a row form a double tap.
     */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void imageIconOpensPreviewAtItAndPhotoTapCloses() throws Exception {
        long now = System.currentTimeMillis() - 100_000;
        // Real 40x30 PNGs are written so the preview can decode an actual image; p0 is newest, so
        // the list order is p0, p1, p2.
        for (int i = 0; i < 3; i++) {
            File f = new File(Environment.getExternalStorageDirectory(), "Pictures/p" + i + ".png");
            f.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            f.setLastModified(now - i * 1000L);
        }
        ChooseFileActivity a = open("{}");
        waitFor(() -> names(a, FileType.IMAGE).size() == 3);
        // Clicking the type icon of row 1 opens the preview at index 1, which the pager's current
        // item confirms.
        item(list(a, FileType.IMAGE), 1).findViewById(R.id.iv_type).performClick();
        ImagePreviewActivity p = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ViewPager vp = p.findViewById(R.id.vpImage);
        assertEquals(1, vp.getCurrentItem());
        PhotoView[] photo = new PhotoView[1];
        // The visible page's PhotoView is the child whose left edge equals the pager's scroll
        // offset; the wait ends once that view has its drawable.
        waitFor(() -> {
            for (int i = 0; i < vp.getChildCount(); i++) {
                if (vp.getChildAt(i).getLeft() == vp.getScrollX()) photo[0] = (PhotoView) vp.getChildAt(i);
            }
            return photo[0] != null && photo[0].getDrawable() != null;
        });
        // 双击依次放大到 2、4 倍，再回到 1 倍
        float x = photo[0].getWidth() / 2f, y = photo[0].getHeight() / 2f;
        for (float scale : new float[]{2f, 4f, 1f}) {
            tap(photo[0], x, y);
            tap(photo[0], x, y);
            assertEquals(scale, photo[0].getScale(), 0.01f);
        }
        // After 500 ms with no tap, the page is still open, so the double taps did not close it;
        // only the single tap that follows does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(p.isFinishing());
        tap(photo[0], x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(p.isFinishing());
        // 布局里设了图片（src）的PhotoView可以创建
        assertNotNull(new PhotoView(p, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/ic_check").build()).getDrawable());
    }

    // 服务每 30 秒扫描一次（java.util.Timer，真实时间）
    @Test
    public void scannerServiceAddsNewFilesAndDropsDeletedOnes() throws Exception {
        long now = System.currentTimeMillis() - 100_000;
        // The DAO shares the application database with the service; gone.txt is recorded and then
        // deleted on disk, and new.txt exists on disk but not in the table.
        FileDao dao = new FileDao(RuntimeEnvironment.getApplication());
        File gone = file("Download/gone.txt", 5, now);
        dao.insertAll(List.of(gone));
        gone.delete();
        String added = file("Download/new.txt", 5, now).getAbsolutePath();
        ServiceController<FileScannerService> service = Robolectric.buildService(FileScannerService.class).create();
        try {
            // Sleeps through the first 30-second scan, then polls up to 30 times at 500 ms until
            // new.txt is present and gone.txt has been removed.
            Thread.sleep(30_000);
            List<String> paths = List.of();
            for (int i = 0; i < 30 && (!paths.contains(added) || paths.contains(gone.getAbsolutePath())); i++) {
                Thread.sleep(500);
                try {
                    paths = dao.loadAllPath();
                } catch (SQLiteException busy) { // 扫描线程正在写
                }
            }
            assertTrue(paths.contains(added));
            assertFalse(paths.contains(gone.getAbsolutePath()));
        } finally {
            // The service is destroyed in finally, so it is torn down even when an assertion
            // fails.
            service.destroy();
        }
    }
}
