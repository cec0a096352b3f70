// Stand-in for the Kakao SDK's network part (not served): one call to Kakao's API server.
package com.kakao.network;

import android.net.Uri;

public abstract class ApiRequest {

    private final ApiConfig config;

    public ApiRequest(ApiConfig config) {
        this.config = config;
    }

    /** HTTP method of the call, e.g. "GET". */
    public abstract String getMethod();

    /** Full URL of the call, query included. */
    public abstract String getUrl();

    /** Builder for a URL on Kakao's API server; subclasses add the path and parameters. */
    public Uri.Builder getUriBuilder() {
        return new Uri.Builder().scheme("https").authority(ServerHosts.API_AUTHORITY);
    }

    public String getAppKey() {
        return config.getAppKey();
    }

    public String getAppVersion() {
        return config.getAppVersion();
    }
}
