package com.brabelor.http;

import com.brabelor.http.api.AdSyncApiService;
import com.brabelor.lib.LogUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.q;
import okhttp3.r;
import okhttp3.u;
import okhttp3.w;
import okhttp3.y;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {
    private static HttpManager sHttpManager;
    private u mClient;
    private String mBaseUrl;

    private HttpManager() {}

    public static HttpManager getInstance() {
        if (sHttpManager == null) {
            sHttpManager = new HttpManager();
        }
        return sHttpManager;
    }

    public void setServerUrl(boolean isDev) {
        this.mBaseUrl = isDev ? CSyncApi.API_HOST_DEV : CSyncApi.API_HOST;
    }

    public void setServerUrl(String url) {
        this.mBaseUrl = url;
    }

    public String getServerUrl() {
        return this.mBaseUrl;
    }

    public AdSyncApiService getApiService() {
        if (mBaseUrl == null) {
            mBaseUrl = CSyncApi.API_HOST;
        }

        Retrofit retrofit = null;
        if (mClient == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(mBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(mBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(mClient)
                    .build();
        }
        return retrofit.create(AdSyncApiService.class);
    }

    public u getClient() {
        return mClient;
    }

    public void setClient(u client) {
        this.mClient = client;
    }

    /**
     * header를 설정하고 싶은 경우 호출한다.
     * singleton instance를 사용하기 때문에 한 번만 호출한다.
     * 예)
     * Map<String, String> headerMap = new HashMap<>();
     * headerMap.put("x-api-key",  ">> API KEY <<");
     * HttpManager.getInstance().setHeader(headerMap);
     * @param headerMap - 설정할 헤더를 map 구조로 전달한다.
     */
    public void setHeader(final Map<String, String> headerMap) {
    	if (null != mClient) {
    		return;
    	}
    	
        u.a_2 httpBuilder = new u.a_2();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.a(HttpLoggingInterceptor.Level.BODY);
        httpBuilder = httpBuilder
                .a(new r() {
                    @Override
                    public y intercept(r.a_2 chain) throws IOException {
                        w original = chain.a();
                        w.a_2 builder = original.e()
                                .a(q.a(headerMap))
                                .a(original.b(), original.d());
                        w request = builder.a();
                        return chain.a(request);
                    }
                });
        if (LogUtil.isDebug()) {
            httpBuilder = httpBuilder.a(logging);
        }
        mClient = httpBuilder.a();
    }
}
