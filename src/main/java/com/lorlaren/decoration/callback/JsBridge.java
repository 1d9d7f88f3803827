/*
 * Exposes methods to JavaScript in a WebView through the JavascriptInterface annotation, and the
 * WebView calls them on a background thread, not the UI thread. Each takes a JSON object string
 * and parses it into a Map with JsonConverter. Each does nothing further when the result is null
 * or empty.
 */
package com.lorlaren.decoration.callback;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.haopinjia.base.common.utils.JsonConverter;

import java.util.Map;
import java.util.Set;

public class JsBridge {

    private Boolean enabled = false;
    private Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void logEvent(String param) {
        Map map = JsonConverter.parseObjectFromJsonString(param, Map.class);
        if (map != null && !map.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            }
        }
    }

    @JavascriptInterface
    public void jumpTo(String param) {
        Map map = JsonConverter.parseObjectFromJsonString(param, Map.class);
        if (map != null && !map.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                // This is a substring test on the key: any key contained in wjapp_open_native
                // matches, such as open. For a matching entry, its value is parsed again as a
                // nested JSON object.
                if ("wjapp_open_native".contains(entry.getKey().toString())) {
                    Map map1 = JsonConverter.parseObjectFromJsonString(entry.getValue().toString(), Map.class);

                }
            }
        }
    }

}
