/*
 * Full-screen web page that loads a URL passed through start(), with an optional title, a
 * back/close header, a load progress bar and a JavaScript bridge. Every in-page navigation goes
 * through PageWebViewClient. It sends tel: links to the dialer, adds a flash=yes query parameter
 * to some URLs and records each new URL for analytics. Downloads are handed to another app through
 * an ACTION_VIEW intent. Page-view analytics follow onResume and onPause, with analyEvent carrying
 * the current URL.
 */
package com.lorlaren.decoration.pages.decoration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.haopinjia.base.common.utils.AppUtil;
import com.haopinjia.base.common.utils.JLog;
import com.haopinjia.base.common.widget.MyWebView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.callback.JsBridge;
import com.lorlaren.decoration.pages.AppBaseActivity;

public class InsertAdWebViewActivity extends AppBaseActivity {
    private MyWebView webView;
    private String url;
    private String title;

    private ProgressBar progressBar;
    private AnalyEventMap analyEvent = new AnalyEventMap();

    /**
     * Puts url and title into extras, where readIntentExtras reads them back; a null or empty
     * title leaves the layout's default header text.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, InsertAdWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Extras are read before the views are set up, because the header uses title and the
        // WebView loads url.
        readIntentExtras();
        setupViews();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        url = extras.getString("url");
        title = extras.getString("title");
    }

    private void setupViews() {
        setupHeader();
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (MyWebView) findViewById(R.id.myWebView);
        configureWebView();
        webView.loadUrl(url);

        //处理Android  webview不能下载文件
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The download URL is opened with a browsable VIEW intent, so another app handles
                // the download instead of this WebView.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    private void setupHeader() {
        JLog.v(TAG, "initHead");
        View headView = findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        ImageView leftImage = (ImageView) findViewById(R.id.head_left_img);
        leftImage.setImageResource(R.mipmap.back_white);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow first steps back through web history and closes only when there
                // is none; the right header text always closes at once.
                goBackOrClose();
            }
        });
        TextView closeButton = (TextView) findViewById(R.id.head_right_text);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsertAdWebViewActivity.this.finish();
            }
        });
        TextView titleBar = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleBar.setText(title);
        }
    }

    private void goBackOrClose() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Loads a blank page before finishing, replacing the current page content.
            webView.loadUrl("about:blank");
            InsertAdWebViewActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Null check because webView is assigned only in setupViews; the page is blanked
            // before destroy.
            webView.loadUrl("about:blank");
            webView.destroy();
        }
    }

    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        settings.setJavaScriptEnabled(true);
        // Caching is turned off below, so every load goes to the network.
        settings.setAllowFileAccess(true);
        // 默认字符集
        settings.setDefaultTextEncodingName("utf-8");
        // 设置是否缓存
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // Lays the page out at its own viewport width and zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //设置不允许用户使用缩放控件
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        //如果不设置WebViewClient，请求会跳转系统浏览器
        webView.addJavascriptInterface(new JsBridge(this), "wjkjNative");
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
        webView.onResume();
        // The analytics URL is set on each resume, after the page-view record has started.
        analyEvent.put("url",url);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity's own pause handling.
        webView.onPause();
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
    }

    @Override
    public String getPageId() {
        return "webview_detail";
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing "tel:" has that prefix removed and is passed to the dialer;
            // returning true stops the WebView from loading it.
            if (url.contains("tel:")) {
                AppUtil.dialPhoneNumber(getApplicationContext(), url.replace("tel:", ""));
                return true;
            }
            boolean flagAdded = false;
            // Example: ".../a" becomes ".../a?flash=yes" and ".../a?x=1" becomes
            // ".../a?x=1&flash=yes". The rewritten URL is loaded and true is returned, which
            // cancels the original navigation. When the reload passes through here again it
            // already has the flag, so it is not rewritten a second time.
            if (url.contains("jm8")) {
                if (!url.contains("flash=yes")) {
                    url += (url.contains("?") ? "&" : "?") + "flash=yes";
                    view.loadUrl(url);
                    flagAdded = true;
                }
            }
            //数据打点增加 URL
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
            analyEvent.put("url",url);
            // A URL that was not rewritten falls through to the default handling, which loads it
            // in this WebView.
            return flagAdded || super.shouldOverrideUrlLoading(view, url); //直接在当前WebView里加载
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is hidden both here and when progress reaches 100, whichever happens first.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; below that it is made visible if needed and shows the
            // current percentage.
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                if (View.VISIBLE != progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
