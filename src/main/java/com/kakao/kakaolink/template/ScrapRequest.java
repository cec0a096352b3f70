package com.kakao.kakaolink.template;

import android.net.Uri;

import com.kakao.network.ApiConfig;

/**
 * 스크랩형 템플릿 정보 조회 요청입니다.
 */
public class ScrapRequest extends LinkRequest {

    private String requestUrl;

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        final Uri.Builder builder = super.getUriBuilder();
        builder.path("v2/api/kakaolink/talk/template/scrap");
        builder.appendQueryParameter("request_url", requestUrl);
        return builder.build().toString();
    }

    /**
     * No template id or args are passed up, so the base builder adds only link_ver; the page to
     * scrap goes in request_url.
     */
    public ScrapRequest(ApiConfig config, String requestUrl) {
        super(config, null, null);
        this.requestUrl = requestUrl;
    }
}
