package com.peltatra.framework;

final class UrlLoadRunnable implements Runnable {
    final EmbeddedWebViewClient client;
    final String url;

    UrlLoadRunnable(EmbeddedWebViewClient client, String url) {
        this.client = client;
        this.url = url;
    }

    /**
     * Runs on the UI thread, where EmbeddedWebViewClient posts it.
     */
    public void run() {
        client.activity.webView.loadUrl(url);
    }
}
