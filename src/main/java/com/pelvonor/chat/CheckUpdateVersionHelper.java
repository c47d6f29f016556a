/*
 * Asks the server for the latest app version and, when it is newer than the installed version
 * code, shows NewVersionDialog with the release notes and download file name. The public entry
 * points differ in whether they run only once per process, whether "&manual=1" is added to the
 * query, whether a "no update" toast may appear and whether the PopLoading overlay is hidden on
 * response. All of them funnel into one private checkUpdate that sends a Volley JsonObjectRequest
 * through MySingleton's queue. checkBeautyVersion is a separate request that offers the returned
 * file without comparing versions.
 */
package com.pelvonor.chat;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.qingshu.modules.version.NewVersionDialog;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SoftVersion;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

public class CheckUpdateVersionHelper {

    /**
     * Set by the two automatic entry points so that each runs its check at most once per process;
     * the manual entry points neither read nor set it.
     */
    private static boolean checked = false;

    /**
     * Read inside the response callback, not when the request is sent, so a later call can change
     * it before an earlier response arrives; when true, an up-to-date result shows a toast.
     */
    private static boolean isManualUpdate = false;

    /**
     * 检查更新
     */
    public static void checkVersionUpdate(Activity context) {
        if (checked) {
            return;
        }
        isManualUpdate = false;
        checked = true;
        checkUpdate(context, true);
    }

    /**
     * 检查更新，但不关闭loading
     */
    public static void checkVersionUpdateNotHidePopLoading(Activity context) {
        if (checked) {
            return;
        }
        isManualUpdate = false;
        checked = true;
        // Passes false for needHidePopLoading, so an overlay the caller showed stays visible after
        // the response.
        checkUpdate(context, true, false);
    }

    /**
     * 检查更新
     */
    public static void checkUpdateManual(Activity context) {
        isManualUpdate = true;
        checkUpdate(context, true);
    }

    /**
     * Counts as manual, but needVersionInfo is false, so the URL omits "&manual=1" and a reply
     * without soft_version shows no failure toast.
     */
    public static void checkUpdateByNet(Activity context) {
        isManualUpdate = true;
        checkUpdate(context, false);
    }

    private static void checkUpdate(final Activity context, boolean needVersionInfo) {
        checkUpdate(context, needVersionInfo, true);
    }

    private static void checkUpdate(final Activity context, boolean needVersionInfo, boolean needHidePopLoading) {
        String softVersion = "soft_version";
        // needVersionInfo controls both the "&manual=1" query suffix and whether a reply lacking
        // soft_version shows the check-failed toast.
        if (needVersionInfo) {
            softVersion = softVersion + "&manual=1";
        }
        String url = ApiUtils.getApiUserInfo(softVersion);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (needHidePopLoading) {
                    // The overlay is hidden before parsing, so it goes away even if parsing
                    // throws.
                    PopLoading.getInstance().hide(context);
                }
                if (response.has("soft_version")) {
                    SoftVersion softVersion1 = JSON.parseObject(response.toString(), SoftVersion.class);
                    // support_number is tested before number; either one above the installed
                    // version code, with a non-empty filename, opens the same non-forced dialog.
                    // Example: installed code 10, support_number 9, number 12: the first test
                    // fails, the second passes and the dialog appears.
                    if ((softVersion1.getSoft_version() != null) && (softVersion1.getSoft_version().getSupport_number() > OtherUtils.getVersionCode(context))
                            && (!TextUtils.isEmpty(softVersion1.getSoft_version().getFilename()))) {
                        newUpdate(context, softVersion1.getSoft_version().getIntro(), softVersion1.getSoft_version().getFilename(), softVersion1.getSoft_version().getName(), false);
                    } else if ((softVersion1.getSoft_version() != null) && (softVersion1.getSoft_version().getNumber() > OtherUtils.getVersionCode(context))
                            && (!TextUtils.isEmpty(softVersion1.getSoft_version().getFilename()))) {
                        newUpdate(context, softVersion1.getSoft_version().getIntro(), softVersion1.getSoft_version().getFilename(), softVersion1.getSoft_version().getName(), false);
                    } else if (isManualUpdate) {
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.update_no_new), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (needVersionInfo) {
                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.update_check_faild));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // Network errors only hide the overlay; no message is shown.
            if (needHidePopLoading) {
                PopLoading.getInstance().hide(context);
            }
        });
        // Volley grows the timeout by timeout × multiplier on each retry, so a multiplier of 1
        // doubles it. The up to four attempts get 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * is_compel is forwarded to the dialog; every caller in this class passes false.
     */
    private static void newUpdate(Activity context, String content, String filename, String name, boolean is_compel) {
        NewVersionDialog mNewVersionDialog = new NewVersionDialog(context);
        mNewVersionDialog.show(name, content, filename, is_compel);
    }

    /**
     * Shows the overlay itself and hides it on both response and error; the query adds "to_full=1"
     * to the manual version request.
     */
    public static void checkBeautyVersion(Activity context) {
        PopLoading.getInstance().setText(context.getString(R.string.pop_loading)).show(context);
        String url = ApiUtils.getApiUserInfo("soft_version&manual=1&to_full=1");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(context);
                if (!MySingleton.showErrorCode(context, response)) {
                    if (response.has("soft_version")) {
                        SoftVersion softVersion = JSON.parseObject(response.toString(), SoftVersion.class);
                        // No version comparison is made here: whatever file the server names is
                        // offered, with a fixed intro text.
                        if (softVersion != null) {
                            String filename = softVersion.getSoft_version().getFilename();
                            String name = softVersion.getSoft_version().getName();
                            NewVersionDialog newVersionDialog = new NewVersionDialog(context);
                            newVersionDialog.show(name, "加载美颜工具", filename, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(context);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
