/*
 * A process-wide cache of two gift lists, store gifts and egg gifts, used to look up a gift's name
 * by its id. initGiftData fetches both lists in one request, but only while either list is empty.
 * Its response callback replaces each list whose key is present in the reply, and lookups made
 * before the reply arrives return an empty string.
 */
package com.pelvonor.chat;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftHolderHelper {

    /**
     * Both lists start empty, so lookups work before any data is loaded.
     */
    private List<GiftList.GiftItem> storeGifts = new ArrayList<>();
    private List<GiftList.GiftItem> eggGifts = new ArrayList<>();

    /**
     * Linear scan comparing ids with TextUtils.equals, which also matches two nulls; returns the
     * first match's name, or "" when nothing matches.
     */
    public String getStoreGiftName(String giftId) {
        for (int i = 0; i < storeGifts.size(); i++) {
            if (TextUtils.equals(storeGifts.get(i).getId(), giftId)) {
                return storeGifts.get(i).getName();
            }
        }
        return "";
    }

    public String getEggGiftName(String giftId) {
        for (int i = 0; i < eggGifts.size(); i++) {
            if (TextUtils.equals(eggGifts.get(i).getId(), giftId)) {
                return eggGifts.get(i).getName();
            }
        }
        return "";
    }

    /**
     * A null argument is ignored and the previous list stays; a non-null list is kept by
     * reference.
     */
    public void setStoreGifts(List<GiftList.GiftItem> storeGifts) {
        if (storeGifts != null) {
            this.storeGifts = storeGifts;
        }
    }

    public void setEggGifts(List<GiftList.GiftItem> eggGifts) {
        if (eggGifts != null) {
            this.eggGifts = eggGifts;
        }
    }

    /**
     * True while either list is null or empty. If the server returns an empty egg list, every
     * later initGiftData call sends a new request.
     */
    public boolean needToInit() {
        if (storeGifts == null || storeGifts.size() == 0 || eggGifts == null || eggGifts.size() == 0) {
            return true;
        }
        return false;
    }

    public static GiftHolderHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GiftHolderHelper() {
    }

    public void initGiftData() {
        if (!needToInit()) {
            return;
        }

        String url = "egg_list";
        // The request code is GiftList.REQUEST_CODE and "egg_list" joined by "|", which ApiUtils
        // turns into the request URL.
        String mRequestCode = GiftList.REQUEST_CODE + "|" + url;
        String url1 = ApiUtils.getApiUserInfo(mRequestCode);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url1, null,
                response -> {
                    try {
                        // Each key is handled on its own, so a reply lacking one key leaves that
                        // list unchanged; a parse error is printed and the lists keep what was set
                        // before it.
                        if (response.has("egg_list")) {
                            GiftHolderHelper.getInstance().setEggGifts(JSON.parseArray(response.optString("egg_list"), GiftList.GiftItem.class));
                        }
                        if (response.has("gift_list")) {
                            GiftHolderHelper.getInstance().setStoreGifts(JSON.parseArray(response.optString("gift_list"), GiftList.GiftItem.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                });

        MySingleton.getInstance().sendRequest(jsonObjectRequest);

    }

    /**
     * Holder-class idiom: the instance is built when SingletonHolder is first accessed, and the
     * JVM's class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final GiftHolderHelper INSTANCE = new GiftHolderHelper();
    }
}
