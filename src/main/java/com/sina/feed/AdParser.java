/*
 * Turns the server's ads JSON into an AdList, keeping only ads whose package name is non-empty and
 * which the install database does not report as installed, then packs items so it holds just those
 * ads.
 */
package com.sina.feed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sina.util.InstallDb;

/**
 * 广告应用应用列表解析类
 */
public class AdParser {
    public Object parse(Context context,String data) throws JSONException {
        AdList ads = new AdList();
        // Null or empty input, or a missing or empty ads array, yields an AdList whose items were
        // never allocated.
        if (data == null || data.length() < 1) {
            return ads;
        }
        JSONObject json = new JSONObject(data);
        JSONArray array = json.optJSONArray("ads");
        if (array == null || array.length() == 0) {
            return ads;
        }
        InstallDb db= InstallDb.getInstance(context,"zan_install.db");
        String str = json.optString("size");
        if (str != null && !str.equals("")) {
            // A size value that is not an integer throws NumberFormatException.
            ads.size = Integer.parseInt(str);
        }
        ads.count = array.length();
        ads.allocate(array.length());
        int j = 0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);

            AdItem ad = new AdItem(ads);
            ad.id = o.optString("id");
            ad.name = o.optString("name");
            ad.icon = o.optString("icon");
            ad.intro = o.optString("intro");
            ad.packageName = o.optString("package");
            ad.appUrl = o.optString("appurl");
            ad.bigPic = o.optString("bigpic");
            ad.isLock=o.optString("islock");

            if (ad.packageName != null && !ad.packageName.equals("") && !db.isInstalled(ad.packageName)) {
                ads.items[i] = ad;
                // j counts kept ads; slots of skipped ads keep their placeholder.
                j++;
            }
        }

        if (j != ads.items.length) {
            AdItem[] notInstalled = new AdItem[j];

            for (int k = 0, p= 0; k < ads.items.length; k++) {
                // Kept ads always pass this test, since optString returns an empty string, never
                // null, for a missing id.
                if (ads.items[k].id != null) {
                    notInstalled[p] = ads.items[k];
                    p++;
                }
            }
            ads.items = notInstalled;
        }
        return ads;

    }
}
