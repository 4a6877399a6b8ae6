/*
 * Stand-in for XUpdate (not served by the registries here): the http service an app hands to
 * XUpdate. Only what this app calls.
 */
package com.xuexiang.xupdate.proxy;

import java.io.File;

public interface IUpdateHttpService {

    /** Downloads url into path/fileName, reporting through callback. */
    void download(String url, String path, String fileName, DownloadCallback callback);

    interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long total);

        void onSuccess(File file);

        void onError(Throwable throwable);
    }
}
