/*
 * Hosts the file picker. It reads JSON options from the launching intent and asks for storage
 * permission when it is lacking. A FileLoader then loads files grouped by type, and each group is
 * shown as one FileListFragment page in a ViewPager, with a horizontal RecyclerView of tabs kept
 * in step with the pager. Every page is handed the same mCheckList, which beforeCheck limits and
 * onCheckedChange counts. Searching, sorting and the first load all go through loadAllFileData
 * with the current query and sort type, while paging goes through onLoadMore. Confirming returns
 * the checked list as the result; a loader error returns the message and stack trace instead.
 */
package hpl.kivii.choosefile.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;

import hpl.kivii.choosefile.ChooseFileModule;
import hpl.kivii.choosefile.R;
import hpl.kivii.choosefile.bean.ExtraOptions;
import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.bean.ScanDir;
import hpl.kivii.choosefile.bean.TabFileList;
import hpl.kivii.choosefile.listener.OnCheckChangeListener;
import hpl.kivii.choosefile.listener.OnLoadMoreListener;
import hpl.kivii.choosefile.service.FileScannerService;
import hpl.kivii.choosefile.util.FileLoader;
import hpl.kivii.choosefile.util.KeyBoardUtils;
import hpl.kivii.choosefile.util.L;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 选择文件Activity，每个文件分类使用ViewPager中的一个页面展示
 */
public class ChooseFileActivity extends BaseActivity implements OnCheckChangeListener, OnLoadMoreListener {

    /**
     * Request code passed to both permission outcomes; the handlers here do not look at its value.
     */
    private static final int EXTERNAL_REQUEST = 13;
    private EditText mEtSearch;
    private TextView mTvInfo;
    /**
     * Parsed launch options; null when parsing yields nothing or fails, in which case beforeCheck
     * allows every check.
     */
    private ExtraOptions mOptions;
    /**
     * One fragment per loaded file group, in the same order as mTabs; both lists are rebuilt
     * together in resultData.
     */
    private List<FileListFragment> mFragments;
    private FragmentStatePagerAdapter mPagerAdapter;
    private List<String> mTabs;
    private TabAdapter mTabAdapter;
    private ViewPager mVpContent;
    /**
     * Handed to every page fragment when it is created, and read back as the result in onClickOk.
     */
    private ArrayList<FileBean> mCheckList;
    private ProgressDialog progressDialog;
    /**
     * Created on the first tap of the sort button; while it is null, loads use sort type 0.
     */
    private SortPopupWindow mSortPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options are read first because setLanguage changes the resource locale, and that must
        // happen before setContentView inflates the layout so its strings use that locale.
        initOptions();
        getWindow().setStatusBarColor(Color.WHITE);
        // The light status bar flag makes the status bar icons dark so they stay visible on the
        // white bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        setContentView(R.layout.activity_choose_file);
        initView();
        initEvent();
        // Without storage permission the user must choose: declining finishes the activity, while
        // authorising requests permission and, once it is granted, onPermsGranted starts the load.
        if (lacksStoragePermissions()) {
            String msg = getString(R.string.cf87_permissions_msg1);
            // Android 11 and later get a different explanation text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11+
                msg = getString(R.string.cf87_permissions_msg2);
            }
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.cf87_prompt))
                    .setMessage(msg)
                    .setNegativeButton(getString(R.string.cf87_unauthorized), (dialog, which) -> onPermsDenied(EXTERNAL_REQUEST))
                    .setPositiveButton(getString(R.string.cf87_authorize_now), (dialog, which) -> requestStoragePermission(EXTERNAL_REQUEST))
                    .show();
        } else {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the popup, the lists and the loader so none of them outlives the activity; the
        // loader gets its own onDestroy before it is dropped.
        if (mSortPopupWindow != null) {
            mSortPopupWindow.dismiss();
            mSortPopupWindow = null;
        }
        if (mFragments != null) {
            mFragments.clear();
            mFragments = null;
        }
        if (mCheckList != null) {
            mCheckList.clear();
            mCheckList = null;
        }
        if (mTabs != null) {
            mTabs.clear();
            mTabs = null;
        }
        if (fileLoader != null) {
            fileLoader.onDestroy();
            fileLoader = null;
        }
    }

    @Override
    protected void onPermsGranted(int requestCode) {
        loadData();
    }

    @Override
    protected void onPermsDenied(int requestCode) {
        finish();
    }

    /**
     * Parses the "options" JSON extra into ExtraOptions and normalises it. Any exception is
     * swallowed, so a malformed extra leaves mOptions null, or partly normalised if the failure
     * came after parsing, and the picker runs without those options.
     */
    private void initOptions() {
        String options = getIntent().getStringExtra("options");
        L.i(options);
        try {
            mOptions = JSON.parseObject(options, ExtraOptions.class);
            if (mOptions != null) {
                String[] exts = mOptions.getExtension();
                ScanDir[] paths = mOptions.getPaths();
                if (exts != null && exts.length > 0) {
                    // Drops empty entries and duplicates, e.g. {"pdf", "", "pdf"} becomes {"pdf"};
                    // if nothing remains, the extension filter is set to null rather than left as
                    // an empty array.
                    Set<String> extensions = new HashSet<>();
                    for (String e : exts) {
                        if (!TextUtils.isEmpty(e)) {
                            extensions.add(e);
                        }
                    }
                    if (extensions.isEmpty()) {
                        mOptions.setExtension(null);
                    } else {
                        mOptions.setExtension(extensions.toArray(new String[extensions.size()]));
                    }
                }
                if (paths != null && paths.length > 0) {
                    // A single deep entry with an empty path clears the whole path list, whatever
                    // the other entries are.
                    for (ScanDir dir : paths) {
                        if (TextUtils.isEmpty(dir.getPath()) && dir.isDeep()) {
                            mOptions.setPaths(null);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
        L.i(mOptions);
        // The language comes from the options' lan value and is skipped when there are no options.
        setLanguage(mOptions != null ? mOptions.getLan() : null);
    }

    /**
     * Only "zh_CN" and "en" (in any case) switch the locale; anything else, including null, keeps
     * the device locale. The underscore becomes a hyphen, so "zh_CN" becomes the language tag
     * "zh-CN".
     */
    private void setLanguage(String lan) {
        if ("zh_CN".equalsIgnoreCase(lan) || "en".equalsIgnoreCase(lan)) {
            Locale locale = Locale.forLanguageTag(lan.replace('_', '-'));
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }
    }

    private void initView() {
        mEtSearch = findViewById(R.id.et_search);
        mTvInfo = findViewById(R.id.tv_info);
        RecyclerView rvTabs = findViewById(R.id.rv_tabs);
        mVpContent = findViewById(R.id.vp_content);
        mCheckList = new ArrayList<>();
        mFragments = new ArrayList<>();
        mTabs = new ArrayList<>();
        // Keeps up to four pages on each side of the current one alive, so switching between
        // nearby tabs does not rebuild their fragments.
        mVpContent.setOffscreenPageLimit(4);
        mVpContent.setAdapter(
                mPagerAdapter =
                        new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                            @Override
                            public Fragment getItem(int position) {
                                return mFragments.get(position);
                            }

                            @Override
                            public int getCount() {
                                return mFragments.size();
                            }

                            @Override
                            public int getItemPosition(Object object) {
                                // Reporting every page as gone makes notifyDataSetChanged drop and
                                // recreate all pages after resultData swaps in new fragments;
                                // otherwise the pager would keep showing the old ones.
                                return PagerAdapter.POSITION_NONE;
                            }
                        });
        // Tab taps scroll the pager smoothly, and the page listener below sends pager swipes back
        // to the tab adapter, so the two stay in sync in both directions.
        mTabAdapter = new TabAdapter(this, mTabs, position -> mVpContent.setCurrentItem(position, true));
        rvTabs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTabs.setAdapter(mTabAdapter);
    }

    private void initEvent() {
        findViewById(R.id.iv_close)
                .setOnClickListener(v -> {
                    // While files are checked, the close button first clears every selection and
                    // the count text; only a press with nothing checked leaves the screen.
                    if (mFragments != null && mCheckList != null && !mCheckList.isEmpty()) {
                        mCheckList.clear();
                        for (FileListFragment fragment : mFragments) {
                            fragment.clearCheck();
                        }
                        mTvInfo.setText("");
                    } else {
                        onBackPressed();
                    }
                });
        findViewById(R.id.tv_ok).setOnClickListener(v -> onClickOk());
        findViewById(R.id.iv_sort)
                .setOnClickListener(v -> {
                    // The popup is built once and reused; picking a sort reloads all groups
                    // through loadAllFileData.
                    if (mSortPopupWindow == null) {
                        mSortPopupWindow = new SortPopupWindow(this, this::loadAllFileData);
                    }
                    mSortPopupWindow.show(v);
                });
        findViewById(R.id.tv_search).setOnClickListener(v -> toSearch());
        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Search runs on the keyboard search action or on Enter; the key event can be null for
            // editor actions, hence the null check.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                toSearch();
                return true;
            }
            return false;
        });
        mVpContent.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mTabAdapter != null) {
                    mTabAdapter.setCurrent(position);
                }
            }
        });
    }

    /**
     * A new search drops the current selection before reloading, since the loaded groups will be
     * replaced.
     */
    private void toSearch() {
        KeyBoardUtils.closeKeyboard(mEtSearch);
        mCheckList.clear();
        mTvInfo.setText("");
        loadData();
    }

    /**
     * Shows a non-cancelable progress dialog that resultData later dismisses. It then loads with
     * the current sort type (0 until the sort popup exists) and the current search text, and
     * starts FileScannerService.
     */
    private void loadData() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.newInstance("");
        }
        progressDialog.show(getSupportFragmentManager());
        progressDialog.setCancelable(false);
        loadAllFileData(mSortPopupWindow == null ? 0 : mSortPopupWindow.getType());
        startService(new Intent(this, FileScannerService.class));
    }


    /**
     * Created lazily in loadAllFileData and kept for later searches, sorts and page loads;
     * released in onDestroy.
     */
    private FileLoader fileLoader;

    private void resultData(@NonNull List<TabFileList> result) {
        progressDialog.dismiss();
        // An empty result shows the empty view and returns early, so the previous pages, tabs and
        // selection are left as they were, only hidden.
        if (result.isEmpty()) {
            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_empty).setVisibility(View.GONE);
            findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
        }
        // 加载完成更新Tab
        if (result.isEmpty()) return;
        // A non-empty result replaces every page, so checks made against the old pages are dropped
        // first.
        mCheckList.clear();
        mFragments.clear();
        mTabs.clear();
        for (TabFileList list : result) {
            // Each group becomes one page, given its numeric type and the shared mCheckList; its
            // tab label is the string resource named by the group's type.
            FileListFragment fragment =
                    FileListFragment.newInstance(list.getFileType().type, mCheckList);
            fragment.setData(list.getFileBeans());
            mFragments.add(fragment);
            mTabs.add(getString(list.getFileType().name));
        }
        // Both adapters must be notified after the lists change; the pager relies on POSITION_NONE
        // to rebuild its pages.
        mPagerAdapter.notifyDataSetChanged();
        mTabAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the checked files under "respond", using ChooseFileModule.REQUEST_CODE as the result
     * code; if mCheckList is already null, the activity closes with no result set.
     */
    private void onClickOk() {
        if (mCheckList != null) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("respond", mCheckList);
            setResult(ChooseFileModule.REQUEST_CODE, intent);
        }
        finish();
    }

    /**
     * Builds the throwable's toString followed by one stack frame per line. It then returns the
     * message under "errMsg" and the full trace under "e" with the same result code, and closes
     * the picker.
     */
    private void resultError(@NonNull Throwable throwable) {
        StringBuilder trace = new StringBuilder();
        trace.append(throwable.toString());
        StackTraceElement[] elements = throwable.getStackTrace();
        for (StackTraceElement element : elements) {
            trace.append(System.lineSeparator());
            trace.append(element.toString());
        }
        L.e(trace);
        Intent intent = new Intent();
        intent.putExtra("errMsg", throwable.getMessage());
        intent.putExtra("e", trace.toString());
        setResult(ChooseFileModule.REQUEST_CODE, intent);
        finish();
    }

    /**
     * Called before a file's check is toggled; returning false blocks the toggle. With options
     * missing every toggle is allowed, and a count of 0 or less sets no limit here.
     */
    @Override
    public boolean beforeCheck(FileBean bean, int position) {
        if (mOptions == null || mCheckList == null) {
            return true;
        }
        int count = mOptions.getCount();
        // Multi-select limit: with count 3 and three files checked, checking a fourth is refused
        // with a hint, while unchecking one of the three still passes because it is already in the
        // list.
        if (count > 1 && count <= mCheckList.size() && !mCheckList.contains(bean)) {
            // 已达到可选数量上限时提示
            toast(String.format(Locale.getDefault(), getString(R.string.cf87_select_items_hint), count));
            return false;
        } else if (count == 1 && mCheckList.size() == 1) {
            if (bean.equals(mCheckList.get(0))) {
                // 单选时再次点击已选中的文件不做处理
                return false;
            } else {
                // 单选时选中其他文件，先清除之前的选中
                for (FileListFragment fragment : mFragments) {
                    // Every page is cleared, not just the current one, because the previous check
                    // may sit in another tab.
                    fragment.clearCheck();
                }
            }
        }
        return true;
    }

    @Override
    public void onCheckedChange() {
        // Shows the size of mCheckList through the hint format, or blank text when nothing is
        // checked.
        if (mCheckList.isEmpty()) {
            mTvInfo.setText("");
        } else {
            mTvInfo.setText(String.format(
                    Locale.getDefault(),
                    getString(R.string.cf87_selected_items_hint),
                    mCheckList.size()));
        }
    }

    /**
     * The loader is built once with the options read at start-up and reused by later loads; each
     * call reloads all groups with the given sort type and the current search text.
     */
    private void loadAllFileData(int sortType) {
        if (fileLoader == null) {
            fileLoader = new FileLoader(getApplicationContext(), mOptions,
                    new FileLoader.OnFileLoadComplete() {
                        @Override
                        public void onPost(ArrayList<TabFileList> data) {
                            resultData(data);
                        }

                        @Override
                        public void onLoadMore(int type, ArrayList<FileBean> data) {
                            // More results go to the first page whose file type matches; with no
                            // matching page they are dropped.
                            for (FileListFragment fragment : mFragments) {
                                if (fragment.getFileType() == type) {
                                    fragment.loadMoreResult(data);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            resultError(e);
                        }
                    });
        }
        fileLoader.loadFiles(sortType, mEtSearch.getText().toString());
    }

    @Override
    public void onLoadMore(int type, int page) {
        if (fileLoader != null) {
            int sort = mSortPopupWindow == null ? 0 : mSortPopupWindow.getType();
            fileLoader.loadMore(type, sort, mEtSearch.getText().toString(), page);
        }
    }
}
