/*
 * Offers drama list, search, info and page operations by forwarding each call to baseAOL, and only
 * when it is a DCDramaLoader. load first checks that the DJXSdk class can be found before handing
 * off to BaseLoader.load. A missing class stops the load and reports -5051. Listener-based methods
 * report -5051 with the method name when no DCDramaLoader is present. Methods that return a page
 * return null in that case instead.
 */
package io.dcloud.ads;

import android.app.Activity;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.interfaces.AOLLoader;
import io.dcloud.sdk.core.module.DCDramaLoader;

import java.util.List;
import java.util.Map;

public class DramaLoaderAdapter extends BaseLoader {
    public DramaLoaderAdapter(Activity activity, int ins) {
        super(activity, ins);
    }

    /**
     * instanceof is false for null, so this returns null both when no loader exists yet and when
     * the loader has another type.
     */
    private DCDramaLoader getDramaLoader() {
        if (baseAOL instanceof DCDramaLoader) {
            return (DCDramaLoader) baseAOL;
        }
        return null;
    }

    @Override
    public void load(DCloudAOLSlot params, ErrorCallback errorCallback) {
        try
        {
            // Only the class's presence is tested; when it is absent super.load never runs, and
            // with a null errorCallback the failure is silent.
            Class.forName("com.bytedance.sdk.djx.DJXSdk");
        }
        catch(ClassNotFoundException e){
            if (null != errorCallback) {
                errorCallback.onError(-5051, "当前环境没有穿山甲内容联盟SDK", null);
            }
            return;
        }
        super.load(params, errorCallback);
    }

    public void getDramaHistoryList(int pageNum, int pageSize, AOLLoader.DramaResultListener rl) {
        DCDramaLoader dramaLoader = getDramaLoader();
        if (null != dramaLoader) {
            dramaLoader.getDramaHistoryList(pageNum, pageSize, rl);
        } else {
            // With no DCDramaLoader the listener gets -5051 with the text ending in
            // "getDramaHistoryList", and nothing is loaded.
            reportUnsupported("getDramaHistoryList", rl);
        }
    }

    public void getDramaRecommendedList(int pageNum, int pageSize, AOLLoader.DramaResultListener rl) {
        DCDramaLoader dramaLoader = getDramaLoader();
        if (null != dramaLoader) {
            dramaLoader.getDramaRecommendedList(pageNum, pageSize, rl);
        } else {
            reportUnsupported("getDramaRecommendedList", rl);
        }
    }

    /**
     * Nothing is reported here on failure, so callers must check for null.
     */
    public DCDramaLoader.AOLDramaPage getDramaHomePage() {
        DCDramaLoader dramaLoader = getDramaLoader();
        if (null != dramaLoader) {
            return dramaLoader.getDramaHomePage();
        }
        return null;
    }

    /**
     * Calls the paged overload of getDramaHomePage, passing the raw filter map through unchanged.
     */
    public DCDramaLoader.AOLDramaPage getDramaHomePageFiltered(int pageNum, int pageSize, Map filter) {
        DCDramaLoader dramaLoader = getDramaLoader();
        if (null != dramaLoader) {
            return dramaLoader.getDramaHomePage(pageNum, pageSize, filter);
        }
        return null;
    }

    /**
     * categoryId is passed through as given; a missing loader reports -5051 ending in
     * "getDramaList".
     */
    public void getDramaList(int pageNum, int pageSize, String categoryId, AOLLoader.DramaResultListener rl) {
        DCDramaLoader dramaLoader = getDramaLoader();
        if (null != dramaLoader) {
            dramaLoader.getDramaList(pageNum, pageSize, categoryId, rl);
        } else {
            reportUnsupported("getDramaList", rl);
        }
    }

    public void getDramaCollectionList(int pageNum, int pageSize, AOLLoader.DramaResultListener rl) {
        DCDramaLoader dramaLoader = getDramaLoader();
        if (null != dramaLoader) {
            dramaLoader.getDramaCollectionList(pageNum, pageSize, rl);
        } else {
            reportUnsupported("getDramaCollectionList", rl);
        }
    }

    /**
     * relevant is passed through unchanged; a missing loader reports -5051 ending in
     * "searchDrama".
     */
    public void searchDrama(String keyWords, int pageNum, int pageSize, boolean relevant, AOLLoader.DramaResultListener rl) {
        DCDramaLoader dramaLoader = getDramaLoader();
        if (null != dramaLoader) {
            dramaLoader.searchDrama(keyWords, pageNum, pageSize, relevant, rl);
        } else {
            reportUnsupported("searchDrama", rl);
        }
    }

    /**
     * The raw id list goes to the loader as is, so its element type is up to the loader.
     */
    public void getDramaInfo(List dramaIds, AOLLoader.DramaResultListener rl) {
        DCDramaLoader dramaLoader = getDramaLoader();
        if (null != dramaLoader) {
            dramaLoader.getDramaInfo(dramaIds, rl);
        } else {
            reportUnsupported("getDramaInfo", rl);
        }
    }

    /**
     * This listener type takes a two-argument onError, so reportUnsupported cannot serve it and
     * the same message is built inline.
     */
    public void openDramaDetailPage(Activity activity, long dramaId, int page, int index, int from, Map extra, AOLLoader.DramaPageLoaderListener rl) {
        DCDramaLoader dramaLoader = getDramaLoader();
        if (null != dramaLoader) {
            dramaLoader.openDramaDetailPage(activity, dramaId, page, index, from, extra, rl);
        } else {
            if (null != rl) {
                rl.onError(-5051, "未知错误，请联系官方技术支持。openDramaDetailPage");
            }
        }
    }

    /**
     * Like getDramaHomePage, this returns null without reporting when no DCDramaLoader is present.
     */
    public DCDramaLoader.AOLDramaPage getDramaDetailPage(long dramaId, int page, int index, int from, Map extra) {
        DCDramaLoader dramaLoader = getDramaLoader();
        if (null != dramaLoader) {
            return dramaLoader.getDramaDetailPage(dramaId, page, index, from, extra);
        }
        return null;
    }

    /**
     * Uses code -5051, the same code load uses for the missing class. The text is a fixed prefix
     * with the method name appended, for example ending in "searchDrama". A null listener gets
     * nothing.
     */
    private void reportUnsupported(String method, AOLLoader.DramaResultListener rl) {
        if (null != rl) {
            rl.onError(-5051, "未知错误，请联系官方技术支持。" + method);
        }
    }
}
