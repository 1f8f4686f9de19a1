/*
 * Receives download events: a start signal, integer progress updates, and a final result string
 * with its URL.
 */
package com.zalrirex.sleeptracker.Request.Callback;

public interface DownloadCallback {
    void progressUpdate(int progress);

    void started();

    void finished(String result, String url);
}
