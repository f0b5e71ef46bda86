/*
 * Reports whether the system has a default proxy host configured.
 */
package com.ld.sport.ui.webview;

import android.net.Proxy;
import android.os.Build;
import android.webkit.WebView;

public class WebViewProxyUtil {
    public static void disableWebViewProxy(WebView webView) {
    }


    /**
     * On Android M and later an empty host counts as no proxy. Earlier versions only check for
     * null.
     */
    public static boolean isProxySet() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Proxy.getDefaultHost() != null && !Proxy.getDefaultHost().isEmpty();
        } else {
            return Proxy.getDefaultHost() != null;
        }
    }
}
