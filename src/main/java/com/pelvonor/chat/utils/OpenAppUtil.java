/*
 * Opens a contact in WhatsApp, LINE or Messenger from a number or id. When the app cannot handle
 * the request or the launch throws, it copies the number or id to the clipboard and shows the
 * copy-success toast, so the user can paste it by hand.
 */
package com.pelvonor.chat.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.laolaiyue.dating.R;

public class OpenAppUtil {

    public static void openWhatsApp(Context context, String number) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=" + number;
            // Setting the package limits the intent to WhatsApp itself; resolveActivity returns
            // null when no matching activity is installed.
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                context.startActivity(i);
            }else {
                OtherUtils.copyToClipboard(context, number);
                ToastUtils.getInstance().showToast(context.getString(R.string.copy_success));
            }
        } catch (Exception e) {
            // The fallback on an exception is the same as on a failed resolve, with the toast
            // simply shown before the copy.
            ToastUtils.getInstance().showToast(context.getString(R.string.copy_success));
            OtherUtils.copyToClipboard(context, number);
        }
    }

    public static void openLineApp(Context context, String number) {
        // There is no resolve check here: parseUri can throw URISyntaxException and startActivity
        // throws when nothing handles the line scheme, and both end in the copy fallback.
        String url = "line://ti/p/~" + number;
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            context.startActivity(intent);
        } catch (Exception e) {
            OtherUtils.copyToClipboard(context, number);
            ToastUtils.getInstance().showToast(context.getString(R.string.copy_success));
        }
    }


    public static void openMessenger(Context context, String id) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String url = "fb://messaging/" + id;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Works the same way as WhatsApp, using the fb messaging scheme and a package
            // restriction before the resolve check.
            intent.setPackage("com.facebook.orca");
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(packageManager) != null) {
                context.startActivity(intent);
            } else {
                OtherUtils.copyToClipboard(context, id);
                ToastUtils.getInstance().showToast(context.getString(R.string.copy_success));
            }
        } catch (Exception e) {
            OtherUtils.copyToClipboard(context, id);
            ToastUtils.getInstance().showToast(context.getString(R.string.copy_success));
        }
    }
}
