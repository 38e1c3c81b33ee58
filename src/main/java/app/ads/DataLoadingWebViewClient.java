/*
 * Makes links clicked in the WebView load in that same WebView instead of leaving it.
 */
package app.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DataLoadingWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
