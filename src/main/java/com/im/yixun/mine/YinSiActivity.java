/*
 * Shows a web page in a WebView: the page at the "url" extra, or a bundled asset page when that
 * extra is null or empty. The title text changes only when a URL is given.
 */
package com.im.yixun.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.utils.StatusBarUtil;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.jsbridge.util.WebViewConfig;

public class YinSiActivity extends UI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_yin_si);

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A missing extra gives null here, which TextUtils.isEmpty treats the same as an empty
        // string.
        String url = getIntent().getStringExtra("url");

        WebView webView=findViewById(R.id.webView);
        // Every WebViewConfig call runs before loadUrl, so the first page load already uses these
        // settings.
        WebViewConfig.setWebSettings(this,webView.getSettings(), getApplicationInfo().dataDir);

        WebViewConfig.removeJavascriptInterfaces(webView);
        //参数isDebug表示是否需要允许WebView调试，开启后可以在chrome中进行调试。
        WebViewConfig.setWebViewAllowDebug(false);


        WebViewConfig.setAcceptThirdPartyCookies(webView);


        if (TextUtils.isEmpty(url)){
            // The fallback page comes from the app's assets folder, and the layout's title is left
            // unchanged.
            webView.loadUrl("file:///android_asset/js/yixun.html");

        }else {
            ((TextView)findViewById(R.id.title)).setText("亿迅官网");
            webView.loadUrl(url);

        }



    }
}
