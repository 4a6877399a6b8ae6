/*
 * Stand-in for XUpdate (not served by the registries here): one update run. download() fetches
 * the APK through the configured IUpdateHttpService into the APK cache folder.
 */
package com.xuexiang.xupdate;

import android.content.Context;
import android.net.Uri;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;

public class UpdateManager {
    public static final int DOWNLOAD_FAILED = 4000;

    private final Context context;
    private final String apkCacheDir;

    private UpdateManager(Builder builder) {
        context = builder.context;
        apkCacheDir = builder.apkCacheDir;
    }

    public void download(String url, final OnFileDownloadListener listener) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) name = "update.apk";
        XUpdate.get().httpService.download(url, apkCacheDir, name, new IUpdateHttpService.DownloadCallback() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onProgress(float progress, long total) {
                listener.onProgress(progress, total);
            }

            @Override
            public void onSuccess(File file) {
                if (listener.onCompleted(file)) {
                    _XUpdate.startInstallApk(context, file);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                listener.onError(throwable);
                if (XUpdate.get().failureListener != null) {
                    XUpdate.get().failureListener.onFailure(new UpdateError(DOWNLOAD_FAILED, String.valueOf(throwable)));
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private String apkCacheDir;

        Builder(Context context) {
            this.context = context;
            File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            apkCacheDir = cache.getPath();
        }

        public Builder apkCacheDir(String dir) {
            this.apkCacheDir = dir;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(this);
        }
    }
}
