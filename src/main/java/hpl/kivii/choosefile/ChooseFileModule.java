/*
 * Bridges a Weex page to ChooseFileActivity. chooseFile keeps the callback and starts the activity
 * with request code 1087. The host must then pass the activity result to onActivityResult, which
 * turns the returned FileBean list or error into one JSON result and invokes the stored callback
 * once. Only one request can be pending at a time.
 */
package hpl.kivii.choosefile;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.view.ChooseFileActivity;

import java.util.ArrayList;

/**
 * 选择文件插件：打开ChooseFileActivity，把选中的文件交给回调
 * 回调：{code:0, respond:[{path,name,extension,size,lastModified,type}]}，
 * 出错 {code:-1, errMsg}，未确定就离开 {code:1, errMsg:"cancel"}
 */
public class ChooseFileModule extends WXModule {

    /**
     * Used both as the request code and as the result code the chooser page sets on success.
     */
    public static final int REQUEST_CODE = 1087;

    /**
     * Only one pending callback is kept. A second chooseFile call before a result replaces the
     * first callback, which is then never invoked.
     */
    private JSCallback mCallback;

    /**
     * @param options {extension:[String], paths:[{deep,path}], count:int, lan:"zh_CN"|"en"}
     */
    @JSMethod(uiThread = true)
    public void chooseFile(JSONObject options, JSCallback callback) {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        mCallback = callback;
        Intent intent = new Intent(activity, ChooseFileActivity.class);
        // Null options are sent as "{}", so the page always receives a JSON string.
        intent.putExtra("options", options == null ? "{}" : options.toJSONString());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes. It also ignores a result that arrives when no call is
        // pending, such as a second delivery.
        if (requestCode != REQUEST_CODE || mCallback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        // Success needs result code 1087, not RESULT_OK, and a "respond" extra.
        if (resultCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            // Sets the class loader so the FileBean parcelables can be rebuilt from the extras.
            data.setExtrasClassLoader(FileBean.class.getClassLoader());
            ArrayList<FileBean> list = data.getParcelableArrayListExtra("respond");
            JSONArray respond = new JSONArray();
            // A missing list still reports code 0, with an empty respond array.
            if (list != null) {
                for (FileBean bean : list) {
                    JSONObject item = new JSONObject();
                    item.put("path", bean.getPath());
                    item.put("name", bean.getName());
                    item.put("extension", bean.getExtension());
                    item.put("size", bean.getSize());
                    item.put("lastModified", bean.getLastModified());
                    item.put("type", bean.getType());
                    respond.add(item);
                }
            }
            result.put("code", 0);
            result.put("respond", respond);
        } else if (resultCode == REQUEST_CODE && data != null && data.hasExtra("errMsg")) {
            result.put("code", -1);
            result.put("errMsg", data.getStringExtra("errMsg"));
        } else {
            result.put("code", 1);
            result.put("errMsg", "cancel");
        }
        JSCallback callback = mCallback;
        // The field is cleared before the callback is invoked, so each chooseFile call gets at
        // most one answer.
        mCallback = null;
        callback.invoke(result);
    }
}
