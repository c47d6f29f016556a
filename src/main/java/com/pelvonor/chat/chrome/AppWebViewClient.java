/*
 * Decides each navigation in a WebView: web links load in the same view, anything else is launched
 * as an intent, and in both cases the WebView does not load it itself. Both
 * shouldOverrideUrlLoading overloads, the string one and the request one, go through handle.
 */
package com.pelvonor.chat.chrome;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the app's web pages: http and https links open in the same web view, other
 * schemes (tel:, mailto:, weixin://, alipays://, intent: ...) are handed to the app that handles
 * them; a link nothing handles is ignored.
 */
public class AppWebViewClient extends WebViewClient {

    private final Context mContext;

    public AppWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handle(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handle(view, request.getUrl().toString());
    }

    private boolean handle(WebView view, String url) {
        // A null URL returns false, leaving the load to the WebView.
        if (url == null) {
            return false;
        }
        // Lower-cased only for the scheme tests; the original url is the one loaded or parsed.
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            view.loadUrl(url);
            return true;
        }
        try {
            Intent intent;
            if (lower.startsWith("intent:")) {
                // The parsed intent is limited to browsable activities, and its explicit component
                // and selector are cleared, so only apps that accept links can receive it.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // Starting an activity from a non-Activity context needs NEW_TASK.
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException | java.net.URISyntaxException e) {
            // A link no app handles, or a malformed intent URI, is logged and ignored.
            e.printStackTrace();
        }
        // Returns true even when nothing opened the link, so the WebView never tries to load a
        // non-web scheme.
        return true;
    }
}
