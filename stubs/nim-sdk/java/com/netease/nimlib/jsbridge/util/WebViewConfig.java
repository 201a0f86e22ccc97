/*
 * Stand-in for the IM vendor SDK's WebView settings helper: only the members the app calls,
 * applied through the platform WebView API.
 */
package com.netease.nimlib.jsbridge.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewConfig {

    public static void setWebSettings(Context context, WebSettings settings, String dataDir) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    public static void removeJavascriptInterfaces(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public static void setWebViewAllowDebug(boolean allowDebug) {
        WebView.setWebContentsDebuggingEnabled(allowDebug);
    }

    public static void setAcceptThirdPartyCookies(WebView webView) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
}
