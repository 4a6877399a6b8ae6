/*
 * Downloads an update file for XUpdate. onStart runs on the calling thread, the request runs on
 * OkHttp's thread, and progress, success and error are posted to the main thread. The body is
 * streamed in 8 KiB chunks into path/fileName. Because the main looper runs posts in order, every
 * progress post comes before onSuccess.
 */
package com.galtarex.fobd.http;

import android.os.Handler;
import android.os.Looper;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * XUpdate的网络服务：用OkHttp下载文件，在主线程报告进度。
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void download(String url, final String path, final String fileName, final DownloadCallback callback) {
        callback.onStart();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the non-2xx case
                // that is turned into an IOException.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = new File(path);
                    // The result of mkdirs is not checked; a directory that cannot be made
                    // surfaces as an IOException from FileOutputStream and becomes onError.
                    dir.mkdirs();
                    final File file = new File(dir, fileName);
                    final long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    // An existing file of the same name is overwritten.
                    try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            // contentLength is -1 when the size is unknown, so progress stays 0.
                            // For example, a total of 16384 bytes gives 0.5 once 8192 bytes are
                            // written.
                            final float progress = total > 0 ? done / (float) total : 0;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress, total);
                                }
                            });
                        }
                    }
                    // Posted after the inner streams are closed, so the file is complete when
                    // onSuccess runs.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    postError(callback, e);
                }
            }
        });
    }

    private void postError(final DownloadCallback callback, final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }
}
