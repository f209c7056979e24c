/*
 * Builds the manual-capture URL for one camera index code and sends an async GET through
 * OkHttpClientManager. Errors and responses are passed to the caller's listener unchanged.
 */
package org.dalsabex.player.network;

import com.squareup.okhttp.Request;

public class EnforceLawHelper {
    // 获取执法拍摄信息
    public static void getEnforceLawInfo(final String cameraId, final OnEnforceLawInfoListener infoListener) {
        String url = "http://capture.example/api/v2/enterprise/demo/iot/manualCapture?cameraIndexCode=" + cameraId;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                infoListener.onError(request, e);
            }

            @Override
            public void onResponse(String response) {
                infoListener.onResponse(response);
            }
        });
    }

    /**
     * Callers get the raw response body as a string and parse it themselves.
     */
    public interface OnEnforceLawInfoListener {
        void onError(Request request, Exception e);

        void onResponse(String response);
    }
}
