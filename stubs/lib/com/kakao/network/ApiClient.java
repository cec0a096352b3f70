// Stand-in for the Kakao SDK's network part (not served): sends an ApiRequest over HTTP(S).
package com.kakao.network;

import android.net.Uri;

import com.kakao.network.response.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiClient {

    private static final int TIMEOUT_MILLIS = 10000;

    public ApiClient() {
    }

    /**
     * Sends the request the ApiRequest describes (its method and URL) with the app key in the
     * Authorization header ("KakaoAK <app key>"), and returns the status code and the body (the
     * error body for an error status). Runs on the calling thread.
     */
    public ResponseData request(ApiRequest request) throws IOException {
        Uri uri = Uri.parse(request.getUrl());
        // The authority is taken decoded: Uri.Builder.authority() percent-encodes the ':' of a "host:port".
        String query = uri.getEncodedQuery();
        URL url = new URL(uri.getScheme() + "://" + uri.getAuthority() + uri.getEncodedPath() + (query == null ? "" : "?" + query));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Authorization", "KakaoAK " + request.getAppKey());
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        data.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return new ResponseData(status, data.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
