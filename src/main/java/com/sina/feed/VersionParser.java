/*
 * Reads result, prompt and appurl from the version object of a JSON reply into a VersionInfo;
 * missing fields become empty strings.
 */
package com.sina.feed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionParser {

    public VersionParser() {
    }

    public Object parse(Context context, String data) throws JSONException {
        VersionInfo version = new VersionInfo();
        // A missing "version" object throws JSONException.
        JSONObject v = (new JSONObject(data)).getJSONObject("version");
        version.result = v.optString("result");
        version.prompt = v.optString("prompt");
        version.appUrl = v.optString("appurl");
        return version;
    }

    
}
