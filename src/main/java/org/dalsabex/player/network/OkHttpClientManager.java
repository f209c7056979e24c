/*
 * Runs asynchronous HTTP GETs through one shared OkHttp client and hands results and errors to a
 * ResultCallback on the main thread. Plain requests deliver the body as text. The image delegate
 * decodes the body into a Bitmap, sets it on an ImageView and delivers the URL instead. Both entry
 * points go through the private get, so they share the same success and failure paths.
 */
package org.dalsabex.player.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

// OkHttp封装, 异步GET, 回调都在主线程执行
public class OkHttpClientManager {
    private static final OkHttpClient client = new OkHttpClient();

    public static void getAsyn(String url, ResultCallback<String> callback) {
        get(url, null, callback);
    }

    public static DisplayImageDelegate getDisplayImageDelegate() {
        return new DisplayImageDelegate();
    }

    // 有imageView时解码成图片显示, 回调url
    private static void get(final String url, final ImageView imageView, final ResultCallback<String> callback) {
        // Bound to the main looper rather than the caller's thread, so callbacks land on the UI
        // thread even when get is called from a worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    final byte[] bytes = response.body().bytes();
                    // Decoding runs here on OkHttp's background thread; only the setImageBitmap
                    // call waits for the main thread.
                    final Bitmap bitmap = imageView == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // A body that cannot be decoded becomes an IOException, so it reaches onError
                    // just like a network failure.
                    if (imageView != null && bitmap == null) {
                        throw new IOException("Cannot decode image: " + url);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                            // The status code is not checked, so any body, including an error
                            // page, reaches onResponse; text mode decodes it with the platform
                            // default charset.
                            callback.onResponse(imageView == null ? new String(bytes) : url);
                        }
                    });
                } catch (IOException e) {
                    // Reuses onFailure so errors reading or decoding the body are also posted to
                    // the main thread.
                    onFailure(response.request(), e);
                }
            }
        });
    }

    public static class DisplayImageDelegate {
        public void displayImage(ImageView imageView, String url, ResultCallback<String> callback) {
            get(url, imageView, callback);
        }
    }

    public interface ResultCallback<T> {
        void onError(Request request, Exception e);

        void onResponse(T response);
    }
}
