/*
 * Stand-in for the analytics library's GenerateAnalyzeData (com.lorlaren.analyticslib, not served
 * by any registry): holds the callback through which the app supplies the user id for each event.
 */
package com.lorlaren.analyticslib;

public class GenerateAnalyzeData {

    /** The name keeps the library's spelling. */
    public interface OnSendEventDataListenr {
        String getUserId();
    }
}
