/*
 * Stand-in for the company base library's MyWebView (com.haopinjia.base.common, not served by any
 * registry): a plain android.webkit.WebView usable from layouts.
 */
package com.haopinjia.base.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
