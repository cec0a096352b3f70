/*
 * Keeps one shared instance that builds Retrofit service proxies for AdSyncApiService against a
 * chosen base URL. The URL comes from setServerUrl or, if none was set, becomes CSyncApi.API_HOST
 * on the first getApiService call. An OkHttpClient, built once by setHeader or supplied with
 * setClient, is attached to every Retrofit built afterwards, and asynchronous callbacks are posted
 * to the Android main thread. So setServerUrl and setHeader must run before getApiService for
 * their settings to reach the returned service.
 */
package com.brabelor.http;

import android.os.Handler;
import android.os.Looper;

import com.brabelor.http.api.AdSyncApiService;
import com.brabelor.lib.LogUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {
    private static HttpManager sHttpManager;
    private OkHttpClient mClient;
    private String mBaseUrl;

    private HttpManager() {}

    /**
     * Created on the first call and reused afterwards, so URL and client settings are shared by
     * every caller.
     */
    public static HttpManager getInstance() {
        if (sHttpManager == null) {
            sHttpManager = new HttpManager();
        }
        return sHttpManager;
    }

    public void setServerUrl(boolean isDev) {
        this.mBaseUrl = isDev ? CSyncApi.API_HOST_DEV : CSyncApi.API_HOST;
    }

    /**
     * The string is not checked here; an invalid URL only fails when getApiService hands it to
     * Retrofit's baseUrl, which throws IllegalArgumentException.
     */
    public void setServerUrl(String url) {
        this.mBaseUrl = url;
    }

    public String getServerUrl() {
        return this.mBaseUrl;
    }

    /**
     * A new Retrofit and proxy are built on every call, so a URL or client changed between calls
     * applies only to services obtained afterwards.
     */
    public AdSyncApiService getApiService() {
        if (mBaseUrl == null) {
            mBaseUrl = CSyncApi.API_HOST;
        }

        Retrofit retrofit = null;
        // With no client set, Retrofit uses its own default OkHttpClient, so no custom headers or
        // logging apply.
        if (mClient == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(mBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(mBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .client(mClient)
                    .build();
        }
        return retrofit.create(AdSyncApiService.class);
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public void setClient(OkHttpClient client) {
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
    	// Once any client exists, from an earlier call or from setClient, later calls do nothing,
    	// so only the first header map is used.
    	if (null != mClient) {
    		return;
    	}
    	
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpBuilder = httpBuilder
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request original = chain.request();
                        // Headers.of replaces the whole header set with the map, so headers
                        // already on the request are dropped; the map is read on every request, so
                        // later changes to it reach later requests.
                        Request.Builder builder = original.newBuilder()
                                .headers(Headers.of(headerMap))
                                .method(original.method(), original.body());
                        Request request = builder.build();
                        return chain.proceed(request);
                    }
                });
        // Added after the header interceptor, so the BODY-level log, present only in debug builds,
        // shows the rewritten headers and full bodies.
        if (LogUtil.isDebug()) {
            httpBuilder = httpBuilder.addInterceptor(logging);
        }
        mClient = httpBuilder.build();
    }
}
