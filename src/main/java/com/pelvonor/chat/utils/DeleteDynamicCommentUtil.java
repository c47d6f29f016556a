/*
 * Deletes a dynamic comment with a Volley JSON request and shows a loading popup while it runs. On
 * a response that showErrorCode lets through, it shows a success toast and runs the callback. The
 * popup is hidden on both the response path and the error path.
 */
package com.pelvonor.chat.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;

public class DeleteDynamicCommentUtil {

    private DeleteDynamicCommentUtil() {
    }

    public interface DeleteSuccessCallback {
        void onSuccess();
    }

    public static void deleteComment(Context context, Object id, Object commonId, DeleteSuccessCallback callback) {
        PopLoading.getInstance().show(context);
        // The query string is built only from commonId.
        String apiUrl = ApiUtils.getApiDynamicDeleteComment("&id=" + commonId);
        // Passing a null request body makes Volley's JsonObjectRequest send a GET.
        JsonObjectRequest deleteCommentRequest = new JsonObjectRequest(apiUrl, null,
                response -> {
                    // The toast and callback run only when showErrorCode returns false for this
                    // response.
                    if (!MySingleton.showErrorCode(context, response)) {
                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.succeed));
                        if (callback != null) callback.onSuccess();
                    }

                    PopLoading.getInstance().hide(context);
                },
                error -> {
                    MySingleton.showVolleyError(context, error);
                    PopLoading.getInstance().hide(context);
                });
        // Timeout of 5 seconds with 3 retries; a backoff multiplier of 1 keeps every attempt at 5
        // seconds.
        deleteCommentRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(deleteCommentRequest);
    }
}
