/*
 * Keeps link navigation inside EmbeddedMoreActivity's web view, except market: links, which are
 * handed to an external app.
 */
package com.peltatra.framework;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class EmbeddedWebViewClient extends WebViewClient {
    final EmbeddedMoreActivity activity;

    EmbeddedWebViewClient(EmbeddedMoreActivity activity) {
        this.activity = activity;
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        int type = 0;
        if (url.contains("http://")) {
            type = 1;
        }
        else if (url.contains("market:")) {
            type = 2;
        }

        if(type == 2)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
            }
            catch (ActivityNotFoundException ex) {
            }
        }
        else
        {
            activity.runOnUiThread(new UrlLoadRunnable(this, url));
        }

        // Returning true tells WebView not to load the URL itself; UrlLoadRunnable does the load,
        // and a market: link with no app to open it is silently dropped.
        return true;
    }
}
