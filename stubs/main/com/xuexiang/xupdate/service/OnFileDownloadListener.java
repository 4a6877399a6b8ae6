/*
 * Stand-in for XUpdate (not served by the registries here): progress of an APK download.
 */
package com.xuexiang.xupdate.service;

import java.io.File;

public interface OnFileDownloadListener {
    void onStart();

    void onProgress(float progress, long total);

    /** Returns whether XUpdate should install the file itself. */
    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
