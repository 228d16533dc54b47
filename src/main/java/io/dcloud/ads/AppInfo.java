/*
 * Holds an app's id, key, alternate ids and extra settings read from a JSON object, and can turn
 * them back into JSON. parse fills the fields. It then either hands the "ext" object to a Platform
 * tagged with the current type, or copies the appid into ext, depending on whether an "ada" value
 * is present. toJson returns that ext object, or a new object with appid and appkey. setType must
 * run before parse for the Platform to get a type. containsAppId checks the main id and then the
 * alternate list.
 */
package io.dcloud.ads;

import android.text.TextUtils;

import io.dcloud.sdk.poly.api.Platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    private String appId;
    private JSONArray appIdList = new JSONArray();
    private String appKey;
    private String type;
    private Platform platform;
    private JSONObject ext;
    private String adaType;

    /**
     * With an ada type set, this returns the stored ext object itself, so changes a caller makes
     * to it change this object too; put errors are ignored.
     */
    public JSONObject toJson() {
        if (hasAdaType()) {
            return ext;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appId);
            jsonObject.put("appkey", appKey);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Null or empty JSON returns false and leaves every field as it was; otherwise each field is
     * overwritten, with "" or null for absent keys, so appIdList can become null.
     */
    public boolean parse(JSONObject appInfoJson) {
        if (appInfoJson != null && appInfoJson.length() > 0) {
            appId = appInfoJson.optString("appid");
            appIdList = appInfoJson.optJSONArray("appidh");
            appKey = appInfoJson.optString("appkey");
            ext = appInfoJson.optJSONObject("ext");
            adaType = appInfoJson.optString("ada");
            // There are three cases: ext without ada goes to the Platform, ext with ada gets appid
            // added, and no ext with ada gets a new ext holding only appid.
            if (ext != null) {
                if (!hasAdaType()) {
                    // A Platform given earlier through setPlatform is reused and updated, not
                    // replaced.
                    if (null == platform) {
                        platform = new Platform();
                    }
                    platform.setType(type);
                    platform.setPlatJson(ext);
                } else {
                    try {
                        ext.put("appid", appId);
                    } catch (JSONException e) {
                    }
                }
            } else if (hasAdaType()) {
                ext = new JSONObject();
                try {
                    ext.put("appid", appId);
                } catch (JSONException e) {
                }
            }
            return true;
        }
        return false;
    }

    public String getAdaType() {
        return adaType;
    }

    public boolean hasAdaType() {
        return !TextUtils.isEmpty(adaType);
    }

    public Platform getPlatform() {
        return platform;
    }

    public JSONArray getAppIdList() {
        return appIdList;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getType() {
        return type;
    }

    /**
     * appId_ must not be null, since calling equals on it would throw; a missing list entry reads
     * as "", so it only matches an empty argument.
     */
    public boolean containsAppId(String appId_) {
        if (appId_.equals(appId)) {
            return true;
        }
        if (appIdList != null && appIdList.length() > 0) {
            for (int i = 0; i < appIdList.length(); i++) {
                if (appId_.equals(appIdList.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setType(String type) {
        this.type = type;
    }
}
