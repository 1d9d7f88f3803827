/*
 * Stand-in for the analytics library's AnalyzeAgent (com.lorlaren.analyticslib, not served by any
 * registry). Its server is not rebuilt: each event is recorded in memory with the user id from
 * the app's listener, the channel and the app id (readable through getEvents), and logged through
 * JLog when the configuration's debug flag is on. Events before init are dropped.
 */
package com.lorlaren.analyticslib;

import com.haopinjia.base.common.utils.JLog;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnalyzeAgent {
    private static final String TAG = "AnalyzeAgent";
    private static final AnalyzeAgent INSTANCE = new AnalyzeAgent();

    /** One recorded event. params is a copy of the event map at the time of the call. */
    public static class Event {
        public final String name;
        public final String pageId;
        public final Map<String, String> params;
        public final String userId;
        public final String channel;
        public final String appId;
        public final long time;

        Event(String name, String pageId, Map<String, String> params, String userId,
              String channel, String appId, long time) {
            this.name = name;
            this.pageId = pageId;
            this.params = params;
            this.userId = userId;
            this.channel = channel;
            this.appId = appId;
            this.time = time;
        }

        @Override
        public String toString() {
            return name + " page=" + pageId + " params=" + params + " user=" + userId
                    + " channel=" + channel + " app=" + appId;
        }
    }

    private AnalyzelibConfiguration config;
    private GenerateAnalyzeData.OnSendEventDataListenr listener;
    private final List<Event> events = new ArrayList<Event>();

    public static AnalyzeAgent getInstance() {
        return INSTANCE;
    }

    public void init(AnalyzelibConfiguration config, GenerateAnalyzeData.OnSendEventDataListenr listener) {
        this.config = config;
        this.listener = listener;
    }

    public void onAppStart() {
        record("app_start", null, null);
    }

    public void onAppEnd() {
        record("app_end", null, null);
    }

    public void onPageStart() {
        record("page_start", null, null);
    }

    public void onPageEnd(String pageId, AnalyEventMap map) {
        record("page_end", pageId, map);
    }

    public void onCustomEvent(String eventName, String pageId, AnalyEventMap map) {
        record(eventName, pageId, map);
    }

    /** A copy of the events recorded so far, oldest first. */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<Event>(events);
        }
    }

    private void record(String name, String pageId, AnalyEventMap map) {
        AnalyzelibConfiguration config = this.config;
        if (config == null) {
            return;
        }
        Map<String, String> params = map == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<String, String>(map.getMap()));
        String userId = listener == null ? null : listener.getUserId();
        Event event = new Event(name, pageId, params, userId, config.channel, config.appId,
                System.currentTimeMillis());
        synchronized (events) {
            events.add(event);
        }
        if (config.debugEnable) {
            JLog.v(TAG, event.toString());
        }
    }
}
