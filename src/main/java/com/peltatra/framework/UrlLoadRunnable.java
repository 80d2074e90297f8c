package com.peltatra.framework;

final class UrlLoadRunnable implements Runnable {
    final EmbeddedWebViewClient client;
    final String url;

    UrlLoadRunnable(EmbeddedWebViewClient client, String url) {
        this.client = client;
        this.url = url;
    }

    /**
     * Runs on the thread started by EmbeddedWebViewClient, not the UI thread.
     */
    public void run() {
        client.activity.webView.loadUrl(url);
    }
}
