/*
 * Caches the site menu configuration as a raw JSON string for the whole process, fetching it over
 * Volley only while the cache is empty. Later callers receive the cached string synchronously
 * until clearMenuConfig empties it again.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

public class IndexHelper {

    /**
     * An empty string means not loaded; any non-empty value is served as is.
     */
    private String menuConfig = "";

    public static IndexHelper getInstance() {
        return ProviderHolder.sInstance;
    }

    public void clearMenuConfig() {
        menuConfig = "";
    }

   /**
    * The callback runs synchronously when cached and asynchronously otherwise; callers arriving
    * before the first response each start their own request.
    */
   public void getMenuConfig(Context context, IMenuConfigCallBack callBack) {
        if (TextUtils.isEmpty(menuConfig)) {
            getMenuConfigFromServer(context, callBack);
        } else {
            if (callBack != null) {
                callBack.onMenuConfig(menuConfig);
            }
        }
    }

    private void getMenuConfigFromServer(Context context, IMenuConfigCallBack callBack) {
        String url = ApiUtils.getApiSiteMenu();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    // Only responses that pass the error-code check are cached, so a failed
                    // request leaves the cache empty and the next call retries.
                    if (!MySingleton.showErrorCode(context, response)) {
                            menuConfig = response.toString();
                            if (callBack != null) {
                                callBack.onMenuConfig(menuConfig);
                            }

                    } else {
                        if (callBack != null) {
                            callBack.onMenuConfigError();
                        }
                    }
                },
                error -> {
                    MySingleton.showVolleyError(context, error);
                    if (callBack != null) {
                        callBack.onMenuConfigError();
                    }
                });

        // A 5000 ms timeout, up to 3 retries and a backoff multiplier of 1.0, so each retry keeps
        // the same timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public interface IMenuConfigCallBack {
        void onMenuConfig(String string);
        void onMenuConfigError();
    }

    /**
     * The nested holder creates the single instance on the first getInstance call.
     */
    private static class ProviderHolder {

        private static final IndexHelper sInstance = new IndexHelper();
    }
}
